package appmain;

final class ViewSignedPdfListener implements java.awt.event.ActionListener {
    private BustaCreationWindow dialog = null;

    ViewSignedPdfListener(BustaCreationWindow dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(java.awt.event.ActionEvent e) {
    	BustaCreationWindow.onViewSignedPdf(dialog, e);
    }

}
