/*
 * Confirm handler for AnagraficheDialog: it sets result to true first and then hides the dialog,
 * so the value is in place when visibility changes.
 */
package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DialogConfirmListener implements ActionListener {

    private AnagraficheDialog dialog;

    DialogConfirmListener(AnagraficheDialog anagraficheDialog) {
        this.dialog = anagraficheDialog;
    }

    @Override
    public final void actionPerformed(ActionEvent actionevent) {
        this.dialog.result = true;
        this.dialog.setVisible(false);
    }
}
