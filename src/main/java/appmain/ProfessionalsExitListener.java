/*
 * Esci handler that delegates to the dialog's cancel(), so result becomes false and confirmed
 * takes the table's modified flag before the dialog hides.
 */
package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ProfessionalsExitListener implements ActionListener {

    ProfessionalsExitListener(ProfessionalsDialog professionalsDialog) {
        this.owner = professionalsDialog;
    }

    @Override
    public final void actionPerformed(ActionEvent actionevent) {
        this.owner.cancel();
    }

    private ProfessionalsDialog owner;
}
