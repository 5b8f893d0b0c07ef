/*
 * OK button of CustomAttestDialog: copies all four text fields into dlg.current in place, sets
 * result true and hides the dialog.
 */
package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PluralPrefixConfirmListener implements ActionListener
{
  private CustomAttestDialog dialog;

  PluralPrefixConfirmListener(CustomAttestDialog dialog)
  {
    this.dialog=dialog;
  }
  
  @Override
  public final void actionPerformed(ActionEvent e)
  {
    CustomAttestDialog dlg = dialog;
    
    // This FieldGroup is the same object held in the parent's configSet, so these assignments are
    // the edit; ConfirmButtonListener saves it later.
    dlg.current.title=dlg.getPluralPrefixField().getText();
    dlg.current.value=dlg.getPluralSuffixField().getText();
    dlg.current.label=dlg.getSingularPrefixField().getText();
    dlg.current.note=dlg.getSingularSuffixField().getText();
    dlg.result = true;
    dlg.setVisible(false);
  }
}
