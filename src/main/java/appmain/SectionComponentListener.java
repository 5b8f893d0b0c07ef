/*
 * Reacts to property changes whose new value is a JComponent: when that component lies inside the
 * owner FormPanel's container, it asks the owner to scroll the component into view.
 */
package appmain;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

final class SectionComponentListener implements PropertyChangeListener {
	private FormPanel owner = null;

	SectionComponentListener(FormPanel owner) {
		this.owner = owner;
	}

	@Override
	public void propertyChange(PropertyChangeEvent ev) {
		if ((ev.getNewValue() instanceof JComponent)) {
			JComponent comp = (JComponent)ev.getNewValue();
			if (owner.container.isAncestorOf(comp)) {
                            owner.scrollToVisible(comp);
			}
		}
	}
}
