/*
 * Forwards each action event, together with the dialog given at construction, to the static
 * ParentDialog.onExternalSign handler.
 */
package appmain;

final class ExternalSignListener implements java.awt.event.ActionListener {
    private ParentDialog dialog = null;

    ExternalSignListener(ParentDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(java.awt.event.ActionEvent e) {
    	ParentDialog.onExternalSign(dialog, e);
    }

}
