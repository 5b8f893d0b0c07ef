/*
 * Puts the caret at the start of the clicked DateField, taken from the event source, when its
 * cleaned text is empty, so typing begins at the day.
 */
package app.widgets;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

// listener per gli eventi relativi al DateField

public final class DateFieldClickListener extends MouseAdapter {
	
	public DateFieldClickListener(DateField ctf) {}

	public final void mouseClicked(MouseEvent e) {

		DateField ctf;
		String value;
		
		if( (ctf = (DateField) e.getSource()) != null ) {
			if( ((value = ctf.getCleanText()) == null) || (value.length() <= 0) ) {
				ctf.setCaretPosition(0);
			}
		}

	}

}
