package app.widgets;

import java.util.Vector;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Base dei modelli ad albero: le sottoclassi forniscono radice, figli e foglie.
 */
public abstract class BaseTreeModel implements TreeModel {

	private Vector<TreeModelListener> listeners = new Vector<TreeModelListener>();

	public int getIndexOfChild(Object parent, Object child) {
		if (parent == null || child == null)
			return -1;
		for (int i = 0; i < getChildCount(parent); i++) {
			if (child.equals(getChild(parent, i)))
				return i;
		}
		return -1;
	}

	public void valueForPathChanged(TreePath path, Object newValue) {
		TreeModelEvent e = new TreeModelEvent(this, path);
		for (TreeModelListener l : listeners)
			l.treeNodesChanged(e);
	}

	public void addTreeModelListener(TreeModelListener l) {
		listeners.add(l);
	}

	public void removeTreeModelListener(TreeModelListener l) {
		listeners.remove(l);
	}
}
