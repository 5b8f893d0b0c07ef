/*
 * Text area that strips characters outside ISO-8859-15 from text inserted via replaceSelection,
 * and mirrors its enabled state onto linked.
 */
package app.widgets;

import java.awt.Component;

import javax.swing.JTextArea;

public final class LatinTextArea extends JTextArea {

	public boolean hasSelection = false;
	public Object linked = null;

	public LatinTextArea() { super(); }

	public final void setEnabled(boolean enabled)  {
		super.setEnabled(enabled);
		if( linked != null ) {
			((Component) linked).setEnabled(enabled);
		}
	}

	public final void replaceSelection(String content) {
		String text;
		// Flags a LimitedDocument while a selection is replaced and clears the flag afterwards, so
		// later edits take the normal path.
		if( getDocument() instanceof LimitedDocument ) {
			((LimitedDocument) getDocument()).setSelectionPending(
					(((text = getSelectedText()) != null) && (text.length() > 0))
			);
		}
		super.replaceSelection(LimitedDocument.toIso885915(content));
		if( getDocument() instanceof LimitedDocument ) {
			((LimitedDocument) getDocument()).setSelectionPending(false);
		}
	}

}
