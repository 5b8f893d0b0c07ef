package appmain;

/**
 * Scelta del codice fiscale del mittente
 */
final class SenderListener implements java.awt.event.ActionListener {
	private ActPanel parent = null;

	SenderListener(ActPanel parent) {
		super();
		this.parent = parent;
	}

	@Override
	public final void actionPerformed(java.awt.event.ActionEvent e) {
		String sender = (String) parent.senderCombo.getSelectedItem();
		if (sender != null && sender.length() > 0)
			AppSettings.envelopeSizeText = sender;
	}
}
