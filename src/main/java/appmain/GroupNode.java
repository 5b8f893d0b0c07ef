package appmain;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Nodo dell'albero che raffigura un gruppo di componenti. 
 * 
 */
public final class GroupNode extends DefaultMutableTreeNode
{
	private String title = null;
	
	/**
	 * Costruttore.
	 * @param pTitle titolo descrittivo
	 */
	public GroupNode(String pTitle)
	{
		title = pTitle;
	}
	
	/**
	 * Forma un etichetta descrittiva del nodo.
	 * @return etichetta descrittiva del nodo
	 */
	@Override
	public final String toString()
	{
		return title;	
	}
}
