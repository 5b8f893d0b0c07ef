/*
 * Forwards each action event, together with the dialog given at construction, to the static
 * ParentDialog.onSignSingle handler.
 */
package appmain;

final class SignSingleListener implements java.awt.event.ActionListener {
    private ParentDialog dialog = null;

    SignSingleListener(ParentDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(java.awt.event.ActionEvent e) {
    	ParentDialog.onSignSingle(dialog, e);
    }

}
