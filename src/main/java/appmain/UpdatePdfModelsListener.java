/*
 * Action listener that calls updatePdfModels on the MainFrame it was built with, for every action
 * event, ignoring the event's contents.
 */
package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class UpdatePdfModelsListener implements ActionListener {
    private MainFrame frame;

    UpdatePdfModelsListener(final MainFrame frame) {
        this.frame = frame;
    }

    @Override
    public final void actionPerformed(final ActionEvent e) {
        this.frame.updatePdfModels();
    }
}
