package appmain;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Renderer grafico personalizzato per la barra laterale sinistra.
 * 
 */
public final class DocumentTreeCellRenderer extends DefaultTreeCellRenderer
{
	/**
	 * Restituisce l'etichetta grafica personalizzata da rappresentare on-screen.<br>
	 * Reperisce le icone di rappresentazione dalle risorse dell'applicazione.
	 * @param pTree albero
	 * @param pValue nodo
	 * @param pIsSelected flag selezione
	 * @param pIsExpanded flag espansione
	 * @param pIsLeaf flag foglia
	 * @param pRow riga corrente
	 * @param pHasFocus flag stato attivo
	 * @return etichetta personalizzata
	 */
	@Override
	public final Component getTreeCellRendererComponent(JTree pTree, Object pValue, boolean pIsSelected, boolean pIsExpanded, boolean pIsLeaf, int pRow, boolean pHasFocus)
	{
		JLabel label = (JLabel) super.getTreeCellRendererComponent(pTree, pValue, pIsSelected, pIsExpanded, pIsLeaf, pRow, pHasFocus);
		if (pValue!=null)
		{
			if (pValue instanceof DocumentNode)
			{
				DocumentNode documentNode = (DocumentNode) pValue;
				switch (documentNode.getKind())
				{
					case DocumentNodeKind.TEXT:
						if (documentNode.isComplete())
							label.setIcon(AppSettings.loadIcon("images/format-text-bold-5_compl.png"));
						else
							label.setIcon(AppSettings.loadIcon("images/format-text-bold-5.png"));
						break;
					case DocumentNodeKind.TAG:
						if (documentNode.isComplete())
							label.setIcon(AppSettings.loadIcon("images/tag_compl.png"));
						else
							label.setIcon(AppSettings.loadIcon("images/tag.png"));
						break;
					case DocumentNodeKind.ATTACHMENT:
						if (documentNode.isSigned())
							label.setIcon(AppSettings.loadIcon("images/License-manager16.png"));
						else if (documentNode.isComplete())
							label.setIcon(AppSettings.loadIcon("images/attach_compl(16).png"));
						else
							label.setIcon(AppSettings.loadIcon("images/attach(16).png"));
						break;
				}
			}
			else if (pValue instanceof SignNode)
				label.setIcon(AppSettings.loadIcon("images/document-sign-2.png"));
			else if (pValue instanceof GroupNode)
				if (pIsLeaf==true)
					label.setText("<INSERIRE GLI ALLEGATI>");
		}
		return label;
	}
}
