package appmain;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Azione associata al tasto Invio sulla tabella: apre la modifica della riga
 * selezionata, se la modifica e' abilitata.
 */
final class EnterKeyAction extends AbstractAction
{
	public final void actionPerformed(ActionEvent e)
	{
		if (panel.editable && panel.getEditButton().isVisible() && panel.getEditButton().isEnabled())
			panel.editRow();
	}

	EnterKeyAction(TableEditorPanel p)
	{
		panel = p;
	}

	private TableEditorPanel panel;
}
