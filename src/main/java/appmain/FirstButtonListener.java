package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class FirstButtonListener implements ActionListener {

    FirstButtonListener(CustomAttestDialog customAttestDialog) {
        owner = customAttestDialog;
    }

    @Override
    public final void actionPerformed(ActionEvent actionevent) {
        CustomAttestDialog.resetPluralSuffix(owner, actionevent);
    }

    private CustomAttestDialog owner;
}
