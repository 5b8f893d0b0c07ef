package appmain;

final class PadesChangedListener implements java.awt.event.ActionListener {
    private BustaCreationWindow dialog = null;

    PadesChangedListener(BustaCreationWindow dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(java.awt.event.ActionEvent e) {
    	BustaCreationWindow.onPadesChanged(dialog, e);
    }

}
