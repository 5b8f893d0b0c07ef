package appmain;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Nodo dell'albero che raffigura una componente dell'atto.
 * 
 */
public final class DocumentNode extends DefaultMutableTreeNode
{
	private String fullName      = null;
	private String displayName   = null;
	private String subtitle      = null;
	private int    kind          = DocumentNodeKind.NONE;
	private int    number        = -1;
	private String note          = null;
	private String summary       = null;
	private boolean signed       = false;
	private boolean complete     = false;
	private int depositIndex   = 0;

	/**
	 * Costruttore.
	 * @param pName percorso al file
	 * @param pSubtitle sottotitolo
	 * @param pKind tipologia di componente
	 * @param pNumber numero progressivo (allegati)
	 * @param pNote annotazioni
	 * @param pSigned flag firmato
	 * @param pComplete flag compilato
	 * @param pDepositIndex numero del deposito complementare (da 1), 0 se deposito principale
	 */
	public DocumentNode(String pName, String pSubtitle, int pKind, int pNumber, String pNote, boolean pSigned, boolean pComplete, int pDepositIndex)
	{
		fullName = pName;
		subtitle = pSubtitle;
		kind = pKind;
		number = pNumber;
		note = pNote;
		signed = pSigned;
		complete = pComplete;
		depositIndex = pDepositIndex;
		summary = "";
		if (pName!=null && pName.length()>0)
			summary = AppSettings.formatFileSize(pName);
		displayName = fullName;
		if (pName!=null && pName.startsWith(AppSettings.currentEnvelopeDir))
			displayName = AppSettings.getFileName(pName);
	}
	
	/**
	 * Restituisce il riferimento al file associato al nodo.
	 * @return riferimento al file associato al nodo
	 */
	public final String getFilePath()
	{
		return fullName;
	}
	
	/**
	 * Restituisce il tipo di componente associata al nodo.
	 * @return tipo di componente associata al nodo
	 */
	public final int getKind()
	{
		return kind;
	}
	
	/**
	 * Restituisce il numero progressivo (allegati).
	 * @return numero progressivo (allegati)
	 */
	public final int getNumber()
	{
		return number;
	}
	
	/**
	 * Flag firma.
	 * @return true se firmato, false altrimenti
	 */
	public final boolean isSigned()
	{
		return signed;
	}
	
	/**
	 * Flag completezza.
	 * @return true se completo, false altrimenti
	 */
	public final boolean isComplete()
	{
		return complete;
	}
	
	/**
	 * Numero di componenti dipendenti.
	 * @return numero di componenti dipendenti
	 */
	public final int getDependentCount()
	{
		return depositIndex;
	}
	
	/**
	 * Flag deposito complementare.
	 * @return true se il nodo appartiene a un deposito complementare
	 */
	public final boolean isComplementary()
	{
		return depositIndex>0;
	}

	/**
	 * Numero del deposito complementare (da 1) a cui appartiene il nodo.
	 * @return numero del deposito complementare, 0 se deposito principale
	 */
	public final int getDepositIndex()
	{
		return depositIndex;
	}

	/**
	 * Forma un etichetta descrittiva del nodo.
	 * @return etichetta descrittiva del nodo
	 */
	@Override
	public final String toString()
	{
		String label = displayName;
		if (subtitle!=null && subtitle.length()>0)
			label += " - "+ subtitle;
		if (note!=null && note.length()>0)
			label += " - "+ note;
		if (summary!=null && summary.length()>0)
			label += " - "+ summary;
		if (depositIndex>0)
			label += " - dep. compl. n. "+ Integer.valueOf(depositIndex).toString();
		return label;
	}
}
