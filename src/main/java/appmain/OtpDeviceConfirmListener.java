/*
 * Confirm-button handler for OtpDeviceDialog: an empty selection gets an error message and focus
 * back on the combo, otherwise result is set to true and the dialog is hidden.
 */
package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

final class OtpDeviceConfirmListener implements ActionListener 
{
    private OtpDeviceDialog dialog;

    OtpDeviceConfirmListener(OtpDeviceDialog pDialog)
    {
        dialog = pDialog;
    }

	@Override
	public final void actionPerformed(ActionEvent e)
	{
		if (dialog.deviceCombo.getSelectedIndex()<0)
		{
			AppSettings.showMessageDefault("E' obbligatorio specificare il dispositivo OTP", JOptionPane.ERROR_MESSAGE);
			dialog.deviceCombo.requestFocusInWindow();
		}
		else
		{
			dialog.result = true;
			// Hidden, not disposed, so result and the chosen device stay readable after the dialog
			// closes.
			dialog.setVisible(false);
		}
	} 
}
