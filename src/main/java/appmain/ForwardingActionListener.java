/*
 * Action listener that passes each action event unchanged to the dialog's okButtonActionPerformed,
 * where ButtonActionListener calls cancel instead.
 */
package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ForwardingActionListener implements ActionListener {
    private RelataCustomDialog dialog;

    ForwardingActionListener(final RelataCustomDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(final ActionEvent e) {
        this.dialog.okButtonActionPerformed(e);
    }
}
