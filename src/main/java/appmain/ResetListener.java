package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ResetListener implements ActionListener
{
	public final void actionPerformed(ActionEvent e)
	{
		dialog.reset();
	}

	ResetListener(AvvocatoDialog d)
	{
		dialog = d;
	}

	private AvvocatoDialog dialog;
}
