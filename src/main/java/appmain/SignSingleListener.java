package appmain;

final class SignSingleListener implements java.awt.event.ActionListener {
    private BustaCreationWindow dialog = null;

    SignSingleListener(BustaCreationWindow dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(java.awt.event.ActionEvent e) {
    	BustaCreationWindow.onSignSingle(dialog, e);
    }

}
