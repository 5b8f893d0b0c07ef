package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AnagraficheCancelListener implements ActionListener
{
	public final void actionPerformed(ActionEvent e)
	{
		dialog.cancel();
	}

	AnagraficheCancelListener(AnagraficheDialog d)
	{
		dialog = d;
	}

	private AnagraficheDialog dialog;
}
