/*
 * Handles the edit button: finds the section selected in the dialog's combo box and opens an
 * editor on that section's text in the working note. When the editor is confirmed, it stores the
 * edited text back and marks the dialog as changed.
 */
package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

final class EditActionListener implements ActionListener {

	private DepositNoteAutoDialog dialog = null;
	
	
	EditActionListener(DepositNoteAutoDialog dialog) {
		this.dialog = dialog;
	}
	
	
	@Override
	public final void actionPerformed(ActionEvent evt) {
		DepositNoteAutoDialog lcDialog = dialog;
		
		int i = lcDialog.getCbEleNotaDeposito().getSelectedIndex();
		// -1 means nothing is selected; the user is told and nothing is edited.
		if (i < 0) {
			AppSettings.showMessageDefault("specificare una sezione da modificare", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		String text = null;
		
		// The combo index maps straight onto sectionsShown; for example, index 2 is eleFirma,
		// which is edited through newNote.third.
		NoteSection e = (NoteSection)lcDialog.sectionsShown.elementAt(i);
		switch (e) {
			case eleIni: text = lcDialog.newNote.first;		break;
			case eleDeposito: text = lcDialog.newNote.second;		break;
			case eleFirma: text = lcDialog.newNote.third;		break;
		}
		
		// A null section text opens no editor.
		if (text != null) {
			try {
				SectionEditDialog dlg = new SectionEditDialog(lcDialog, text, 480, 500);
				dlg.setTitle("Nota di deposito automatica: " + PdfFilingGenerator.depositSections[e.ordinal()]);
				
				// Only a confirmed editor writes back and sets dataChanged; in both cases the
				// editor is disposed afterwards.
				if (dlg.showCentered()) {
					String newText = dlg.editedText;
					switch (e) {
						case eleIni: lcDialog.newNote.first = newText;	break;
						case eleDeposito: lcDialog.newNote.second = newText;	break;
						case eleFirma: lcDialog.newNote.third = newText;	break;
					}
					lcDialog.dataChanged = true;
				}
				dlg.dispose();
			} catch (Throwable t) {
				AppSettings.logAndShowException(t);
			}
		}
	}
}
