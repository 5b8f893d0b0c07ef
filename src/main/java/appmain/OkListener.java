package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class OkListener implements ActionListener
{
	public final void actionPerformed(ActionEvent e)
	{
		AvvocatoDialog.onConfirm(dialog, e);
	}

	OkListener(AvvocatoDialog d)
	{
		dialog = d;
	}

	private AvvocatoDialog dialog;
}
