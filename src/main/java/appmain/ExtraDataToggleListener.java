/*
 * Re-applies the enabled state of the label and text area each time the dialog's checkbox is
 * clicked.
 */
package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ExtraDataToggleListener implements ActionListener {

  private ExtraDataDialog dialog=null;
  
  ExtraDataToggleListener(ExtraDataDialog dialog) {
  	this.dialog=dialog;
  }

	@Override
	@SuppressWarnings("synthetic-access")
  public final void actionPerformed(ActionEvent e) {
  	dialog.updateFieldsEnabled();
	}

}
