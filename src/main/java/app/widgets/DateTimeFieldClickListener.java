/*
 * Puts the caret at the start of the clicked DateTimeField, taken from the event source, when its
 * date part is empty, so typing begins at the first mask position.
 */
package app.widgets;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

// listener per gli eventi relativi al DateTimeField

public final class DateTimeFieldClickListener extends MouseAdapter {

	public DateTimeFieldClickListener(DateTimeField dtf) {}

	public final void mouseClicked(MouseEvent e) {

		DateTimeField dtf;
		String value;
		
		if( (dtf = (DateTimeField) e.getSource()) != null ) {
			if( ((value = dtf.getDatePart()) == null) || (value.length() <= 0) ) {
				dtf.setCaretPosition(0);
			}
		}

	}

}
