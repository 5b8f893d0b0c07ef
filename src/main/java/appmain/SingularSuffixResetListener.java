/*
 * Action handler that passes the CustomAttestDialog given at construction, together with each
 * event, to the static CustomAttestDialog.resetSingularSuffix.
 */
package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SingularSuffixResetListener implements ActionListener {

    SingularSuffixResetListener(CustomAttestDialog customAttestDialog) {
        owner = customAttestDialog;
    }

    @Override
    public final void actionPerformed(ActionEvent actionevent) {
        CustomAttestDialog.resetSingularSuffix(owner, actionevent);
    }

    private CustomAttestDialog owner;
}
