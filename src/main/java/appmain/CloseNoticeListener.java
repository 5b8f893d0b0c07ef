package appmain;

final class CloseNoticeListener implements java.awt.event.ActionListener {
    private BustaCreationWindow dialog = null;

    CloseNoticeListener(BustaCreationWindow dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(java.awt.event.ActionEvent e) {
    	BustaCreationWindow.onCloseNotice(dialog, e);
    }

}
