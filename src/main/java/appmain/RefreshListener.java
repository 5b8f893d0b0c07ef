package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RefreshListener implements ActionListener
{
	public final void actionPerformed(ActionEvent e)
	{
		dialog.cancel();
	}

	RefreshListener(AnagraficheDialog d)
	{
		dialog = d;
	}

	private AnagraficheDialog dialog;
}
