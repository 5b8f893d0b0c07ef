/*
 * Esci button of CustomAttestDialog: calls the dialog's inherited cancel() and writes nothing back
 * to the FieldGroup being edited.
 */
package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PluralPrefixCancelListener implements ActionListener
{	
	private CustomAttestDialog dialog;

	PluralPrefixCancelListener(CustomAttestDialog dialog)
	{
		this.dialog=dialog;
	}
	
	@Override
	public final void actionPerformed(ActionEvent e)
	{
		dialog.cancel();
	}
  
}
