/*
 * On a right-button press over the dialog's file tree, selects the row under the pointer. If that
 * row is an ATTACHMENT node that is not complete, it also shows the dialog's PDF popup menu at the
 * click point. Presses off any row do nothing here, and the superclass handler runs after every
 * press.
 */
package appmain;

import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.tree.TreePath;

final class TreePopupMouseAdapter extends java.awt.event.MouseAdapter {
	private ParentDialog dialog = null;

    TreePopupMouseAdapter(ParentDialog dialog) {
    	super();
        this.dialog = dialog;
    }

	@Override
	public final void mousePressed(java.awt.event.MouseEvent e) {
		if (e.getButton() == MouseEvent.BUTTON3) { // tasto destro
			TreePath path = dialog.getFileTree().getPathForLocation(e.getPoint().x, e.getPoint().y);
	        if (path != null) {
	        	dialog.getFileTree().setSelectionPath(path);
	        	Object obj;
	        	if ((obj = path.getLastPathComponent()) instanceof DocumentNode) {
	        		DocumentNode node;
	        		if ((node = (DocumentNode)obj).getKind() == DocumentNodeKind.ATTACHMENT && !node.isComplete()) {
	        			dialog.pdfPopupMenu.show((JComponent)e.getSource(), e.getX(), e.getY()); 
	        		}
	        	}
	        }
		}
		super.mousePressed(e);
	}
}
