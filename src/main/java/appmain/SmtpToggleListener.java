package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SmtpToggleListener implements ActionListener
{
	public final void actionPerformed(ActionEvent e)
	{
		AvvocatoDialog.onSmtpCheckToggled(dialog, e);
	}

	SmtpToggleListener(AvvocatoDialog d)
	{
		dialog = d;
	}

	private AvvocatoDialog dialog;
}
