package appmain;

/**
 * Scelta del modo di impostare la cartella della busta: libera (nome digitato
 * dall'utente), per anno, per anno e data
 */
final class CartellaListener implements java.awt.event.ActionListener {
	private ActPanel parent = null;

	CartellaListener(ActPanel parent) {
		super();
		this.parent = parent;
	}

	@Override
	public final void actionPerformed(java.awt.event.ActionEvent e) {
		switch (parent.cartellaCombo.getSelectedIndex()) {
			case 0:
				AppSettings.envelopeFolderNaming = TdAnnotations.tdLibera;
				parent.cartellaCombo.setEditable(true);
				parent.cartellaCombo.setSelectedItem("");
				break;
			case 1:
				AppSettings.envelopeFolderNaming = TdAnnotations.tdAnno;
				parent.cartellaCombo.setEditable(false);
				break;
			case 2:
				AppSettings.envelopeFolderNaming = TdAnnotations.tdAnnoData;
				parent.cartellaCombo.setEditable(false);
				break;
			default:
				// nome di cartella digitato (modo libero)
				break;
		}
	}
}
