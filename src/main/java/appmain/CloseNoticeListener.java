/*
 * Forwards each action event, together with the dialog given at construction, to the static
 * ParentDialog.onCloseNotice handler.
 */
package appmain;

final class CloseNoticeListener implements java.awt.event.ActionListener {
    private ParentDialog dialog = null;

    CloseNoticeListener(ParentDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(java.awt.event.ActionEvent e) {
    	ParentDialog.onCloseNotice(dialog, e);
    }

}
