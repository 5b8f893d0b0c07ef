/*
 * Calls refreshSizeEstimate on the dialog given at construction each time the action fires,
 * ignoring the event itself.
 */
package appmain;

final class RefreshSizeListener implements java.awt.event.ActionListener {
    private ParentDialog dialog = null;

    RefreshSizeListener(ParentDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(java.awt.event.ActionEvent e) {
    	dialog.refreshSizeEstimate();
    }

}
