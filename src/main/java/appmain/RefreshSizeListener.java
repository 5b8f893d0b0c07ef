package appmain;

final class RefreshSizeListener implements java.awt.event.ActionListener {
    private BustaCreationWindow dialog = null;

    RefreshSizeListener(BustaCreationWindow dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(java.awt.event.ActionEvent e) {
    	BustaCreationWindow.onRefreshSize(dialog, e);
    }

}
