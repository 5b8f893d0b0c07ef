/*
 * Abstract text field base that links a LimitedDocument back to itself, filters replaced text to
 * ISO-8859-15, and mirrors its enabled state onto linked.
 */
package app.widgets;

import java.awt.Component;

import javax.swing.JTextField;
import javax.swing.text.Document;

public abstract class TextFieldBase extends JTextField {

	public boolean hasSelection = false;
	public Object linked = null;
	public Object secondaryLinked = null;
	public Object tertiaryLinked = null;

	public TextFieldBase() { super(); }

	public abstract String getEncodedValue();
	public abstract void setEncodedValue(String encoded);
	public abstract boolean matchesList(String[] list);

	public void setEnabled(boolean enabled)  {
		Component component;
		super.setEnabled(enabled);
		if( linked != null ) {
			((Component) (component = (Component) linked)).setEnabled(enabled);
		}
	}

	public void replaceSelection(String content) {
		String text;
		// Flags a LimitedDocument while a selection is replaced, so DateDocument defers the
		// removal to its insert; the flag is cleared afterwards.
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

	public void setDocument(Document doc) {
		// The JTextField constructor installs its default model through setDocument, so a
		// LimitedDocument from createDefaultModel gets its component during construction.
		if( doc instanceof LimitedDocument ) {
			((LimitedDocument) doc).setComponent(this);
		}
		super.setDocument(doc);
	}

}
