/*
 * Swing action listener that calls cancel on the RelataCustomDialog it was built with, whatever
 * action event arrives.
 */
package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ButtonActionListener implements ActionListener {
    private RelataCustomDialog dialog;

    ButtonActionListener(final RelataCustomDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(final ActionEvent e) {
        this.dialog.cancel();
    }
}
