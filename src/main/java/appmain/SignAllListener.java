/*
 * Forwards each action event, together with the dialog, to the static ParentDialog.onShowSignMenu
 * handler.
 */
package appmain;

final class SignAllListener implements java.awt.event.ActionListener {
    private ParentDialog dialog = null;

	SignAllListener(ParentDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(java.awt.event.ActionEvent e) {
    	ParentDialog.onShowSignMenu(dialog, e);
	}
	
}
