/*
 * Action handler that passes the CustomAttestDialog given at construction, together with each
 * event, to the static CustomAttestDialog.resetPluralSuffix.
 */
package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PluralSuffixResetListener implements ActionListener {

    PluralSuffixResetListener(CustomAttestDialog customAttestDialog) {
        owner = customAttestDialog;
    }

    @Override
    public final void actionPerformed(ActionEvent actionevent) {
        CustomAttestDialog.resetPluralSuffix(owner, actionevent);
    }

    private CustomAttestDialog owner;
}
