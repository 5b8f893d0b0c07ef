package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DeleteRowListener implements ActionListener
{
	public final void actionPerformed(ActionEvent e)
	{
		panel.deleteRow();
	}

	DeleteRowListener(TableEditorPanel p)
	{
		panel = p;
	}

	private TableEditorPanel panel;
}
