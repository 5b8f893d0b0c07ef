package appmain;

import app.widgets.BaseTreeModel;

/**
 * Modello dati per l'albero raffigurante la struttura dell'atto principale.
 * 
 */
public final class StructureTreeModel extends BaseTreeModel
{
	private RoleTree root = null;
	
	/**
	 * Costruttore
	 * @param pBaseDir percorso alla directory base
	 * @param pFileName percorso al file
	 */
	public StructureTreeModel(String pBaseDir, String pFileName)
	{
		try
		{
			root = new RoleTree(pBaseDir, pFileName);
		}
		catch (Throwable e)
		{
			AppSettings.logAndShowException(e);
		}
	}
	
	/**
	 * Restituisce l'elemento dell'albero indicato.
	 * @param pParent elemento genitore
	 * @param pIndex indice numerico
	 * @return elemento dell'albero indicato
	 */
	@Override
	public final Object getChild(Object pParent, int pIndex)
	{
		return ((StructureNode) pParent).getChild(pIndex);
	}

	/**
	 * Numero di nodi figli del nodo specificato.
	 * @param pParent nodo genitore
	 * @return numero di nodi figli
	 */
	@Override
	public final int getChildCount(Object pParent)
	{
		return ((StructureNode) pParent).getChildCount();
	}

	/**
	 * Restitusce il valore di default della radice dell'albero.
	 * @return valore di default della radice dell'albero
	 */
	@Override
	public final Object getRoot()
	{
		return root;
	}

	/**
	 * Flag foglia.
	 * @param pNode nodo
	 * @return true se nodo foglia, false altrimenti
	 */
	@Override
	public final boolean isLeaf(Object pNode)
	{
		StructureNode structureNode = (StructureNode) pNode;
		if (structureNode.getType()==StructureNodeKind.OBJECT)
			return true;
		else
			return false;
	}
}
