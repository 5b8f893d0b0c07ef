/*
 * Reset button for the plural prefix: after a Yes on the prompt it copies defaults.title into the
 * field, leaving current unchanged until OK.
 */
package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

final class PluralPrefixResetListener implements ActionListener
{
  private CustomAttestDialog dialog;

  PluralPrefixResetListener(CustomAttestDialog dialog)
  {
    this.dialog=dialog;
  }
  
  @Override
  public final void actionPerformed(ActionEvent e)
  {
    CustomAttestDialog dlg = dialog;
    // OK_OPTION equals YES_OPTION in JOptionPane, so a Yes answer passes; focus returns to the
    // field either way.
    if(AppSettings.askOption(dlg,"Confermare ripristino dicitura di default?",JOptionPane.YES_NO_OPTION)==JOptionPane.OK_OPTION)
    {
    	dlg.getPluralPrefixField().setText(dlg.defaults.title);
    }
    dlg.getPluralPrefixField().requestFocusInWindow();
  }
  
}
