package appmain;

final class DepositNoteListener implements java.awt.event.ActionListener {
    private BustaCreationWindow dialog = null;

    DepositNoteListener(BustaCreationWindow dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(java.awt.event.ActionEvent e) {
    	BustaCreationWindow.onDepositNote(dialog, e);
    }

}
