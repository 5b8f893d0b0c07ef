/*
 * Confirms the extra-data dialog. It stores the trimmed text in extraData when the box is ticked,
 * or an empty string otherwise. It then sets result and hides the dialog.
 */
package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ExtraDataOkListener implements ActionListener {

	private ExtraDataDialog dialog=null;
	
	ExtraDataOkListener(ExtraDataDialog dialog) {
  	this.dialog=dialog;
  }

	@Override
	@SuppressWarnings("synthetic-access")
	public final void actionPerformed(ActionEvent e) {
  	ExtraDataDialog dialog=this.dialog;
    if(dialog.getEnableExtraCheckBox().isSelected()) {
      dialog.extraData=dialog.getExtraDataArea().getText().trim();
    }
    else {
      dialog.extraData="";
    }
		dialog.result=true;
		dialog.setVisible(false);
	}

}
