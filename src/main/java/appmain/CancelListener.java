package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CancelListener implements ActionListener
{
	public final void actionPerformed(ActionEvent e)
	{
		dialog.cancel();
	}

	CancelListener(AvvocatoDialog d)
	{
		dialog = d;
	}

	private AvvocatoDialog dialog;
}
