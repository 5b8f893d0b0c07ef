package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ViewPswListener implements ActionListener
{
	public final void actionPerformed(ActionEvent e)
	{
		AvvocatoDialog.onTogglePasswordEcho(dialog, e);
	}

	ViewPswListener(AvvocatoDialog d)
	{
		dialog = d;
	}

	private AvvocatoDialog dialog;
}
