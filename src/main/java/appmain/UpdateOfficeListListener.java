/*
 * Action listener that calls updateOfficeList on the MainFrame it was built with, for every action
 * event, ignoring the event's contents.
 */
package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class UpdateOfficeListListener implements ActionListener {
    private MainFrame frame;

    UpdateOfficeListListener(final MainFrame frame) {
        this.frame = frame;
    }

    @Override
    public final void actionPerformed(final ActionEvent e) {
        this.frame.updateOfficeList();
    }
}
