/*
 * Forwards each action event, together with the dialog given at construction, to the static
 * ParentDialog.onShowDepositNoteMenu handler.
 */
package appmain;

final class DepositNoteListener implements java.awt.event.ActionListener {
    private ParentDialog dialog = null;

    DepositNoteListener(ParentDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(java.awt.event.ActionEvent e) {
    	ParentDialog.onShowDepositNoteMenu(dialog, e);
    }

}
