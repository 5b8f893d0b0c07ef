/*
 * Abstract base for masked input fields. Subclasses convert between the text and an encoded value
 * and check it against a list, while setEnabled mirrors the state onto linked, which must be a
 * Component.
 */
package app.widgets;

import java.awt.Component;

import javax.swing.JFormattedTextField;

public abstract class FormattedFieldBase extends JFormattedTextField {

	public boolean changed = false;
	public Object linked = null;

	public FormattedFieldBase() { super(); }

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

}
