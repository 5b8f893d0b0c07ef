package appmain;

import java.util.ArrayList;

/**
 * Implementa un nodo per l'albero della struttura dell'atto principale.
 * 
 */
public class StructureNode
{
	private String name            = null;
	private String description     = null;
	protected int type             = StructureNodeKind.GROUP;
	protected StructureNode[] children = null;
	private StructureNode parent   = null;

	/**
	 * Costruttore.
	 * @param pName nome del nodo
	 * @param pDescription descrizione del nodo
	 * @param pType tipo del nodo
	 * @param pChildren figli del nodo
	 */
	public StructureNode(String pName, String pDescription, int pType, StructureNode[] pChildren)
	{
		name = pName;
		description = pDescription;
		type = pType;
		children = pChildren;
	}
	
	/**
	 * Restituisce il nome specificato per il nodo.
	 * @return nome per il nodo
	 */
	public final String getName()
	{
		return name;
	}
	
	/**
	 * Restituisce il tipo di nodo.
	 * @return tipo di nodo
	 */
	public final int getType()
	{
		return type;
	}
	
	/**
	 * Restituisce un nodo figlio del nodo.
	 * @param pIndex indice
	 * @return nodo figlio corrispondente all'indice
	 */
	public final StructureNode getChild(int pIndex)
	{
		return children[pIndex];
	}

	/**
	 * Numero di nodi figli.
	 * @return numero di nodi figli
	 */
	public final int getChildCount()
	{
		if (children!=null)
			return children.length;
		else
			return 0;
	}
	
	/**
	 * Definisce il nodo genitore.
	 * @param pParent genitore
	 */
	public final void setParent(StructureNode pParent)
	{
		parent = pParent;
	}
	
	/**
	 * Restituisce il nodo genitore, se esiste.
	 * @return genitore
	 */
	public final StructureNode getParent()
	{
		return parent;
	}
	
	/**
	 * Percorso dalla radice.
	 * @return lista del percorso
	 */
	public final StructureNode[] getPathFromRoot()
	  {
	      ArrayList list = new ArrayList();
	      StructureNode el = this;
	      list.add(el);
	      StructureNode parent = el.parent;
	      while (parent!=null)
	      {
	    	  list.add(parent);
	    	  parent = parent.parent;
	      }
	      StructureNode[] pathItems = new StructureNode[list.size()];
	      for (int i=list.size()-1; i>=0; i--)
	    	  pathItems[list.size()-1-i] = (StructureNode) list.get(i);
	      return pathItems;
	  }
	
	/**
	 * Forma un etichetta descrittiva del nodo.
	 * @return etichetta descrittiva del nodo
	 */
	@Override
	public String toString()
	{
		String label = name +" - "+ description;
		return label;
	}
}
