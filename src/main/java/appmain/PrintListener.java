package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PrintListener implements ActionListener
{
	public final void actionPerformed(ActionEvent e)
	{
		dialog.print(e);
	}

	PrintListener(AvvocatoDialog d)
	{
		dialog = d;
	}

	private AvvocatoDialog dialog;
}
