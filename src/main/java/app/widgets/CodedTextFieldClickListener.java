package app.widgets;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

// listener per gli eventi relativi al CodedTextField

public final class CodedTextFieldClickListener extends MouseAdapter {
	
	public CodedTextFieldClickListener(CodedTextField ctf) {}

	public final void mouseClicked(MouseEvent e) {

		CodedTextField ctf;
		String value;
		
		if( (ctf = (CodedTextField) e.getSource()) != null ) {
			if( ((value = ctf.getCleanText()) == null) || (value.length() <= 0) ) {
				ctf.setCaretPosition(0);
			}
		}

	}

}
