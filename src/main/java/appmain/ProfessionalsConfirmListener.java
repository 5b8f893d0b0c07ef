/*
 * Confirm handler for ProfessionalsDialog: it sets result to true, copies the table's modified
 * flag into confirmed, then hides the dialog. Apart from result, this matches cancel().
 */
package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ProfessionalsConfirmListener implements ActionListener {

    private ProfessionalsDialog dialog;

    ProfessionalsConfirmListener(ProfessionalsDialog professionalsDialog) {
        this.dialog = professionalsDialog;
    }

    @Override
    public final void actionPerformed(ActionEvent actionevent) {
        this.dialog.result = true;
        this.dialog.confirmed = this.dialog.getProfessionalsTable().modified;
        this.dialog.setVisible(false);
    }
}
