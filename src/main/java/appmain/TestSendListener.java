package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class TestSendListener implements ActionListener
{
	public final void actionPerformed(ActionEvent e)
	{
		AvvocatoDialog.onTestSend(dialog, e);
	}

	TestSendListener(AvvocatoDialog d)
	{
		dialog = d;
	}

	private AvvocatoDialog dialog;
}
