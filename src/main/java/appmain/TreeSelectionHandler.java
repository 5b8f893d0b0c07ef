/*
 * Forwards every tree selection change, with its event, to ParentDialog.onTreeSelectionChanged for
 * the dialog given at construction.
 */
package appmain;

final class TreeSelectionHandler implements javax.swing.event.TreeSelectionListener {
	private ParentDialog dialog = null;

    TreeSelectionHandler(ParentDialog dialog) {
        this.dialog = dialog;
    }

	@Override
	public final void valueChanged(javax.swing.event.TreeSelectionEvent e)
	{
		ParentDialog.onTreeSelectionChanged(dialog, e);
	}
}
