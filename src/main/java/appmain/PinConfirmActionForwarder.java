/*
 * Checks the PIN dialog's input when the user confirms. A blank entry refocuses the field and
 * shows an error that says "otp" or "PIN", depending on whether the title contains "OTP".
 * Otherwise the dialog is marked confirmed and hidden.
 */
package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

final class PinConfirmActionForwarder
  implements ActionListener
{
  PinConfirmActionForwarder(PinDialog owner)
  {
    this.owner = owner;
  }
  @Override
  public final void actionPerformed(ActionEvent e)
  {
    String pin = owner.pinField.getPasswordText();
    // Because of trim, input made only of whitespace counts as empty.
    if(pin.trim().length() <= 0)
    {
      owner.pinField.requestFocus();
      AppSettings.showMessageDefault("E' necessario specificare il codice " + (owner.getTitle().contains("OTP") ? "otp" : "PIN"), JOptionPane.ERROR_MESSAGE);
      return;
    } else
    {
      owner.result = true;
      owner.setVisible(false);
      return;
    }
  }
  private PinDialog owner;
}
