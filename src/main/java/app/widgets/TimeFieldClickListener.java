/*
 * Puts the caret at the start of the clicked TimeField when the field given at construction has
 * empty trimmed text.
 */
package app.widgets;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

// listener per gli eventi relativi alla formattedtextfield TimeField

public final class TimeFieldClickListener extends MouseAdapter {

	private TimeField timef;

	public TimeFieldClickListener(TimeField tf) {
		super();
		this.timef = tf;
	}
	
	public final void mouseClicked(MouseEvent e) {

		TimeField tf;
		String value;
		
		if( (tf = (TimeField) e.getSource()) != null ) {
			// The text comes from the stored field, while the caret move goes to the event source.
			if( ((value = timef.getTrimmedText()) == null) || (value.length() <= 0) ) {
				tf.setCaretPosition(0);
			}
		}

	}

}
