package appmain;

final class TreeDialogCloseListener implements java.awt.event.ActionListener {
    private BustaCreationWindow dialog = null;

    TreeDialogCloseListener(BustaCreationWindow dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(java.awt.event.ActionEvent e) {
    	dialog.cancel();
    }

}
