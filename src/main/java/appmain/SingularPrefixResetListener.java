/*
 * Action handler that passes the CustomAttestDialog given at construction, together with each
 * event, to the static CustomAttestDialog.resetSingularPrefix.
 */
package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SingularPrefixResetListener implements ActionListener {

    SingularPrefixResetListener(CustomAttestDialog customAttestDialog) {
        owner = customAttestDialog;
    }

    @Override
    public final void actionPerformed(ActionEvent actionevent) {
        CustomAttestDialog.resetSingularPrefix(owner, actionevent);
    }

    private CustomAttestDialog owner;
}
