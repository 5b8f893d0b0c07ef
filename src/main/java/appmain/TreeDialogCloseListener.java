/*
 * Calls cancel on the dialog given at construction whenever the action fires; the event itself is
 * ignored.
 */
package appmain;

final class TreeDialogCloseListener implements java.awt.event.ActionListener {
    private ParentDialog dialog = null;

    TreeDialogCloseListener(ParentDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(java.awt.event.ActionEvent e) {
    	dialog.cancel();
    }

}
