/*
 * Closes the notice dialog. It writes the checkbox choice as S or N to the settings file only when
 * it differs from the cached flag, then updates the flag so file and memory match. Finally it sets
 * result and hides the dialog.
 */
package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RemoteSignOkListener implements ActionListener {

	private RemoteSignDialog dialog=null;

  RemoteSignOkListener(RemoteSignDialog dialog) {
  	this.dialog=dialog;
  }

	@Override
  public final void actionPerformed(ActionEvent e) {
  	RemoteSignDialog dialog=this.dialog;

		if(AppSettings.remoteSignNoWarning!=dialog.getNoWarningBox().isSelected()) {
		  String value=(dialog.getNoWarningBox().isSelected()?"S":"N");
		  AppSettings.setPropertyInFile(AppSettings.getSlpctIniPath(),"FirmaRemotaNoWarning",value);
		  AppSettings.remoteSignNoWarning=dialog.getNoWarningBox().isSelected();
		}

		dialog.result=true;
		dialog.setVisible(false);

	}

}
