package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SaveListener implements ActionListener
{
	public final void actionPerformed(ActionEvent e)
	{
		dialog.save(e);
	}

	SaveListener(AvvocatoDialog d)
	{
		dialog = d;
	}

	private AvvocatoDialog dialog;
}
