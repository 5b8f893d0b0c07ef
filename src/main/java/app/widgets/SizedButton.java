/*
 * Button with a plain font at the static fontSz size; changing fontSz affects only buttons created
 * afterwards.
 */
package app.widgets;

import java.awt.Font;

import javax.swing.JButton;

public final class SizedButton extends JButton {
	
	public static int fontSz = 11;
	
	public Object linked = null;
	
	public SizedButton() { 
		super();
		Font font = getFont();
		setFont(new Font(font.getName(), Font.PLAIN, fontSz));
		eswebgrafic.Settings.applyStyle(this);
	}
	
}
