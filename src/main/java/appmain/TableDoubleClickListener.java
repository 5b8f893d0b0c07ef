package appmain;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;

final class TableDoubleClickListener extends MouseAdapter
{
	public final void mouseClicked(MouseEvent e)
	{
		if (e.getClickCount() == 2 && panel.editable)
		{
			JTable t = (JTable) e.getSource();
			if (t.equals(panel.getTable()))
				if (panel.getEditButton().isVisible() && panel.getEditButton().isEnabled())
					panel.editRow();
		}
	}

	TableDoubleClickListener(TableEditorPanel p)
	{
		panel = p;
	}

	private TableEditorPanel panel;
}
