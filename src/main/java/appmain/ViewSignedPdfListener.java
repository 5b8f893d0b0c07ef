/*
 * Forwards each action event, together with the dialog given at construction, to the static
 * ParentDialog.onViewSignedPdf handler.
 */
package appmain;

final class ViewSignedPdfListener implements java.awt.event.ActionListener {
    private ParentDialog dialog = null;

    ViewSignedPdfListener(ParentDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(java.awt.event.ActionEvent e) {
    	ParentDialog.onViewSignedPdf(dialog, e);
    }

}
