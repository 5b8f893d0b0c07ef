/*
 * Forwards each action event, together with the dialog given at construction, to the static
 * ParentDialog.onEditRelata handler.
 */
package appmain;

final class EditReportListener implements java.awt.event.ActionListener {
    private ParentDialog dialog = null;

    EditReportListener(ParentDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(java.awt.event.ActionEvent e) {
    	ParentDialog.onEditRelata(dialog, e);
    }

}
