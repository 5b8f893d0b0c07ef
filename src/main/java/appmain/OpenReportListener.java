/*
 * Forwards each action event, together with the dialog given at construction, to the static
 * ParentDialog.onOpenRelata handler.
 */
package appmain;

final class OpenReportListener implements java.awt.event.ActionListener {
    private ParentDialog dialog = null;

    OpenReportListener(ParentDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(java.awt.event.ActionEvent e) {
    	ParentDialog.onOpenRelata(dialog, e);
    }

}
