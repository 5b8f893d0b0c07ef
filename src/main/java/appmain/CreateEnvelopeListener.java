package appmain;

final class CreateEnvelopeListener implements java.awt.event.ActionListener {
    private BustaCreationWindow dialog = null;

    CreateEnvelopeListener(BustaCreationWindow dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(java.awt.event.ActionEvent e) {
    	BustaCreationWindow.onCreateEnvelope(dialog, e);
    }

}
