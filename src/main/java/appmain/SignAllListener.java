package appmain;

final class SignAllListener implements java.awt.event.ActionListener {
    private BustaCreationWindow dialog = null;

	SignAllListener(BustaCreationWindow dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(java.awt.event.ActionEvent e) {
    	BustaCreationWindow.onSignAll(dialog, e);
	}
	
}
