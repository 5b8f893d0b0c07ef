package appmain;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Nodo dell'albero che raffigura una sottoscrizione.
 *
 */
public final class SignNode extends DefaultMutableTreeNode
{
	private String title  = null;
	private String signer = null;
	
	/**
	 * Costruttore.
	 * @param pTitle tipo di firma
	 * @param pSigner firmatario
	 */
	public SignNode(String pTitle, String pSigner)
	{
		title = pTitle;
		signer = pSigner;
	}
	
	/**
	 * Forma un etichetta descrittiva del nodo.
	 * @return etichetta descrittiva del nodo
	 */
	@Override
	public final String toString()
	{
		String label = title;
		if (signer!=null && signer.length()>0)
			label += " - "+signer;
		return label;
	}
}
