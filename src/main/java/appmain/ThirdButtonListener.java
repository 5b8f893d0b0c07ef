package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ThirdButtonListener implements ActionListener {

    ThirdButtonListener(CustomAttestDialog customAttestDialog) {
        owner = customAttestDialog;
    }

    @Override
    public final void actionPerformed(ActionEvent actionevent) {
        CustomAttestDialog.resetSingularSuffix(owner, actionevent);
    }

    private CustomAttestDialog owner;
}
