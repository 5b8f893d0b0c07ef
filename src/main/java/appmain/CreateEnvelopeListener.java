/*
 * Forwards each action event, together with the dialog given at construction, to the static
 * ParentDialog.onCreateEnvelope handler.
 */
package appmain;

final class CreateEnvelopeListener implements java.awt.event.ActionListener {
    private ParentDialog dialog = null;

    CreateEnvelopeListener(ParentDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(java.awt.event.ActionEvent e) {
    	ParentDialog.onCreateEnvelope(dialog, e);
    }

}
