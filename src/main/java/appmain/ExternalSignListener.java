package appmain;

final class ExternalSignListener implements java.awt.event.ActionListener {
    private BustaCreationWindow dialog = null;

    ExternalSignListener(BustaCreationWindow dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(java.awt.event.ActionEvent e) {
    	BustaCreationWindow.onExternalSign(dialog, e);
    }

}
