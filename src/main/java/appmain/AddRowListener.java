package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AddRowListener implements ActionListener
{
	public final void actionPerformed(ActionEvent e)
	{
		panel.addNewRow();
	}

	AddRowListener(TableEditorPanel p)
	{
		panel = p;
	}

	private TableEditorPanel panel;
}
