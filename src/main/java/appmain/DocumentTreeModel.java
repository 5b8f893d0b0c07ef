package appmain;

import javax.swing.tree.DefaultTreeModel;

/**
 * Modello dati per l'albero raffigurante la struttura dell'atto principale.
 * 
 */
public final class DocumentTreeModel extends DefaultTreeModel
{
	/**
	 * Costruttore
	 * @param pRoot la radice dell'albero
	 */
	public DocumentTreeModel(GroupNode pRoot)
	{
		super(pRoot);
	}
}
