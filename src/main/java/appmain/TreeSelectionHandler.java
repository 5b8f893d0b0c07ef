package appmain;

final class TreeSelectionHandler implements javax.swing.event.TreeSelectionListener {
	private BustaCreationWindow dialog = null;

    TreeSelectionHandler(BustaCreationWindow dialog) {
        this.dialog = dialog;
    }

	@Override
	public final void valueChanged(javax.swing.event.TreeSelectionEvent e)
	{
		BustaCreationWindow.onTreeSelectionChanged(dialog, e);
	}
}
