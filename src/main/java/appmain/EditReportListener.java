package appmain;

final class EditReportListener implements java.awt.event.ActionListener {
    private BustaCreationWindow dialog = null;

    EditReportListener(BustaCreationWindow dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(java.awt.event.ActionEvent e) {
    	BustaCreationWindow.onEditReport(dialog, e);
    }

}
