package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class EditRowListener implements ActionListener
{
	public final void actionPerformed(ActionEvent e)
	{
		panel.editRow();
	}

	EditRowListener(TableEditorPanel p)
	{
		panel = p;
	}

	private TableEditorPanel panel;
}
