package appmain;

final class OpenReportListener implements java.awt.event.ActionListener {
    private BustaCreationWindow dialog = null;

    OpenReportListener(BustaCreationWindow dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(java.awt.event.ActionEvent e) {
    	BustaCreationWindow.onOpenReport(dialog, e);
    }

}
