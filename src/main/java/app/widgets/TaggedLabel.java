/*
 * Label carrying a public linked reference to an associated object.
 */
package app.widgets;

import javax.swing.JLabel;

public class TaggedLabel extends JLabel {

	public Object linked = null;

	public TaggedLabel() { 
		super();
	}

	public TaggedLabel(String text) {
		super(text);
	}

}
