/*
 * Handles OK in AttestConfAutoDialog: writes configSet back to the dialog's ini file only if some
 * type was edited, then sets result true and hides the dialog.
 */
package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ConfirmButtonListener implements ActionListener
{
  private AttestConfAutoDialog dialog;

  ConfirmButtonListener(AttestConfAutoDialog dialog)
  {
    this.dialog=dialog;
  }// end of ConfirmButtonListener - costruttore
  
  
  @Override
  public final void actionPerformed(ActionEvent e)
  {
    AttestConfAutoDialog dlg = dialog;
    
    try
    {
      if (dlg.modified)
      {
	      PdfFilingGenerator pfg = new PdfFilingGenerator();
	      pfg.saveAttestationConfig(dlg.configSet,dlg.iniFile);
      }
      // Reached only if the save, when there is one, did not throw; a failed save is logged and
      // shown and the dialog stays open.
      dlg.result = true;
      dlg.setVisible(false);
    }
    catch(Throwable t)
    {
      AppSettings.logAndShowException(t);
    }
  }// end of actionPerformed() - ConfirmButtonListener
  
  
}// end of ConfirmButtonListener
