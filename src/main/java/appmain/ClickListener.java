/*
 * Copies to the clipboard, through the owner form, the String held in the linked field of a
 * clicked TaggedLabel.
 */
package appmain;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import app.widgets.TaggedLabel;

public final class ClickListener extends MouseAdapter {
	private FormPanel owner;

	public ClickListener(final FormPanel owner) {
		this.owner = owner;
	}

	@Override
	public final void mouseClicked(MouseEvent e) {
		TaggedLabel label = (TaggedLabel) e.getSource();
		if (label != null) {
			String s = (String) label.linked;
			owner.copyToClipboard(s);
		}
	}
}
