package appmain;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.logging.Level;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import app.oauth.OAuthClient;
import app.widgets.ResizablePanel;
import app.widgets.SizedButton;
import app.widgets.TaggedLabel;

/**
 * Pannello del deposito, mostrato dopo l'ultima pagina del wizard (DatiAtto.xml generato):
 * crea busta (finestra di firma), salva la busta in un'altra cartella, apre i file, invia il deposito.
 */
public final class DepositPanel extends ResizablePanel {

	/** limite della busta inviabile via pec */
	static final long MAX_ENVELOPE_SIZE = 31457280L;

	private ResizablePanel host = null;
	private String schemaPath = null;
	private String schemaId = null;
	private String schemaLabel = null;
	boolean envelopeExists = false;
	private int endIndex = 0;

	private TaggedLabel titleLabel = null;
	private TaggedLabel statusLabel = null;
	SizedButton createButton = null;
	SizedButton mainActButton = null;
	SizedButton attachmentsButton = null;
	SizedButton saveButton = null;
	SizedButton openButton = null;
	SizedButton sendButton = null;
	SizedButton menuButton = null;
	JPopupMenu openPopupMenu = null;
	JPopupMenu otherPopupMenu = null;
	JProgressBar sendProgressBar = null;

	/**
	 * Costruttore
	 */
	public DepositPanel(ResizablePanel host, String schemaPath, String schemaId, String schemaLabel, boolean envelopeExists, int endIndex, int panelHeight) {
		super();
		this.host = host;
		this.schemaPath = schemaPath;
		this.schemaId = schemaId;
		this.schemaLabel = schemaLabel;
		this.envelopeExists = envelopeExists;
		this.endIndex = endIndex;
		try {
			setName("pnDeposito");
			setLayout(null);
			Font font = new Font(AppSettings.defaultFontName, Font.PLAIN, AppSettings.fontSize);
			titleLabel = new TaggedLabel();
			titleLabel.setFont(new Font(AppSettings.defaultFontName, Font.BOLD, AppSettings.fontSize + 2));
			titleLabel.setBounds(30, 20, 600, 25);
			String title = "Deposito";
			if (AppSettings.actRootElement != null && AppSettings.actRootElement.length() > 0)
				title += ": " + AppSettings.actRootElement;
			else if (schemaLabel != null && schemaLabel.length() > 0)
				title += ": " + schemaLabel;
			titleLabel.setText(title);
			add(titleLabel);
			statusLabel = new TaggedLabel();
			statusLabel.setName("lbStatoBusta");
			statusLabel.setFont(font);
			statusLabel.setBounds(30, 50, 600, 40);
			add(statusLabel);

			createButton = newButton("btCreaBusta", AppSettings.relataMode ? "Firma file" : "Crea busta", "images/email.png", 30, 100, 170);
			createButton.setToolTipText("Apre la finestra di firma e di creazione della busta");
			createButton.addActionListener(new DepositCreateListener(this));
			mainActButton = newButton("btAttoPrincipale", "Atto principale", null, 210, 100, 150);
			mainActButton.setToolTipText("Sceglie il file pdf (o pdf firmato) dell'atto principale");
			mainActButton.setActionCommand("atto");
			mainActButton.addActionListener(new DepositEditListener(this));
			attachmentsButton = newButton("btAllegati", "Allegati", null, 370, 100, 110);
			attachmentsButton.setToolTipText("Tipo, descrizione e conformità degli allegati");
			attachmentsButton.setActionCommand("allegati");
			attachmentsButton.addActionListener(new DepositEditListener(this));
			saveButton = newButton("btSalvaBusta", "Salva busta in", null, 30, 140, 170);
			saveButton.setToolTipText("Copia la busta (Atto.enc) in una cartella a scelta");
			saveButton.addActionListener(new DepositSaveListener(this));
			openButton = newButton("btApri", "Apri", null, 210, 140, 110);
			openButton.setToolTipText("Apre uno dei file del deposito");
			openButton.addActionListener(new DepositOpenButtonListener(this));
			sendButton = newButton("btInviaDeposito", "Invia Deposito", "images/forward.png", 30, 180, 170);
			sendButton.addActionListener(new DepositSendListener(this));
			menuButton = newButton("btAltro", "Altro ...", null, 210, 180, 110);
			menuButton.addActionListener(new DepositOtherButtonListener(this));

			otherPopupMenu = AppSettings.createEscapeMenu();
			JMenuItem item = AppSettings.addMenuItem(otherPopupMenu, "Apri cartella della busta", null);
			item.setActionCommand("cartella");
			item.addActionListener(new DepositOtherItemListener(this));
			item = AppSettings.addMenuItem(otherPopupMenu, "Visualizza DatiAtto.xml", null);
			item.setActionCommand("datiatto");
			item.addActionListener(new DepositOtherItemListener(this));
			if (AppSettings.isFilingAllowed(true, AppSettings.actNamespace, AppSettings.actRootElement)) {
				item = AppSettings.addMenuItem(otherPopupMenu, "Nota di iscrizione a ruolo", null);
				item.setActionCommand("nir");
				item.addActionListener(new DepositEditListener(this));
			}

			sendProgressBar = new JProgressBar(0, 100);
			sendProgressBar.setName("pbInvio");
			sendProgressBar.setStringPainted(true);
			sendProgressBar.setBounds(30, 220, 290, 20);
			sendProgressBar.setVisible(false);
			add(sendProgressBar);

			if (AppSettings.scalePercent > 100)
				AppSettings.scaleContainer(this, AppSettings.scalePercent);
			refreshState();
		} catch (Throwable t) {
			AppSettings.logAndShowException(t);
		}
	}

	private SizedButton newButton(String name, String text, String icon, int x, int y, int width) {
		SizedButton button = new SizedButton();
		button.setName(name);
		button.setText(text);
		if (icon != null) {
			button.setIcon(AppSettings.loadIcon(icon));
			button.setHorizontalTextPosition(SizedButton.LEFT);
		}
		button.setBounds(x, y, width, 28);
		add(button);
		return button;
	}

	/** percorso della busta del deposito */
	static String envelopePath() {
		return AppSettings.currentEnvelopeDir + "Atto.enc";
	}

	/**
	 * Aggiorna la descrizione della busta e i pulsanti che la richiedono
	 */
	final void refreshState() {
		String path = envelopePath();
		boolean exists = AppSettings.fileExists(path) && (AppSettings.relataMode || new File(path).length() > 0); // relata: vuoto = notifica chiusa
		if (exists)
			statusLabel.setText("<html>Busta creata: " + path + " (" + AppSettings.getFormattedFileSize(path) + ")</html>");
		else
			statusLabel.setText("<html>Busta non ancora creata: premere '" + createButton.getText() + "' per firmare i file e creare la busta.</html>");
		saveButton.setEnabled(exists);
		sendButton.setEnabled(exists);
		if (AppSettings.relataMode) {
			saveButton.setVisible(false);
		}
	}

	/**
	 * Apre la finestra "Crea busta" (firma dei file e creazione di Atto.enc)
	 */
	public final void createBusta() {
		try {
			ParentDialog dialog = new ParentDialog(800, AppSettings.contentHeight + 30, this.schemaLabel, this.envelopeExists);
			try {
				dialog.showCentered();
				if (dialog.envelopeCreated)
					this.envelopeExists = true;
			} finally {
				dialog.dispose();
			}
		} catch (Throwable t) {
			AppSettings.logAndShowException(t);
		}
		refreshState();
	}

	final void handleCreateBusta(ActionEvent e) {
		createBusta();
	}

	/**
	 * "Salva busta in": copia Atto.enc nella cartella scelta
	 */
	static void handleSaveBusta(DepositPanel panel, ActionEvent e) {
		try {
			String src = envelopePath();
			if (!AppSettings.fileExists(src)) {
				AppSettings.showMessage(panel, "Busta non ancora creata", JOptionPane.WARNING_MESSAGE);
				return;
			}
			JFileChooser chooser = new JFileChooser();
			chooser.setDialogTitle("Salva busta in");
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			chooser.setAcceptAllFileFilterUsed(false);
			if (chooser.showSaveDialog(panel) != JFileChooser.APPROVE_OPTION || chooser.getSelectedFile() == null)
				return;
			saveBustaTo(panel, chooser.getSelectedFile());
		} catch (Throwable t) {
			AppSettings.logAndShowException(t);
		}
	}

	/** copia la busta nella cartella; false se non copiata */
	static boolean saveBustaTo(DepositPanel panel, File dir) {
		File dest = new File(dir, "Atto.enc");
		if (dest.exists() && AppSettings.confirmReplaceFile(panel, dest) != JOptionPane.YES_OPTION)
			return false;
		if (!AppSettings.copyFileSafely(envelopePath(), dest.getAbsolutePath())) {
			AppSettings.showMessage(panel, "Impossibile copiare la busta in\r\n" + dest.getPath(), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		AppSettings.logger.log(Level.INFO, "Busta salvata in {0}", dest.getPath());
		AppSettings.showMessage(panel, "Busta salvata in\r\n" + dest.getPath(), JOptionPane.INFORMATION_MESSAGE);
		return true;
	}

	/** file del deposito che "Apri" propone: atto principale, DatiAtto.xml, allegati */
	final ArrayList<String> depositFiles() {
		ArrayList<String> files = new ArrayList<String>();
		if (AppSettings.mainActPath != null && AppSettings.mainActPath.length() > 0)
			files.add(CadesPadesSigner.resolveSignedFile(AppSettings.currentEnvelopeDir, AppSettings.mainActPath));
		if (AppSettings.fileExists(AppSettings.currentEnvelopeDir + "DatiAtto.xml"))
			files.add(CadesPadesSigner.resolveSignedFile(AppSettings.currentEnvelopeDir, AppSettings.currentEnvelopeDir + "DatiAtto.xml"));
		for (int i = 0; i < AppSettings.attachments.size(); i++) {
			ActData act = (ActData) AppSettings.attachments.elementAt(i);
			if (act.fileName != null && act.fileName.length() > 0)
				files.add(CadesPadesSigner.resolveSignedFile(AppSettings.currentEnvelopeDir, act.fileName));
		}
		return files;
	}

	/**
	 * "Apri": dal pulsante mostra l'elenco dei file del deposito, dalla voce scelta apre il file
	 */
	static void handleOpen(DepositPanel panel, ActionEvent e) {
		try {
			if (e != null && e.getSource() instanceof JMenuItem) {
				AppSettings.openFile(e.getActionCommand());
				return;
			}
			panel.openPopupMenu = AppSettings.createEscapeMenu();
			for (String path : panel.depositFiles()) {
				JMenuItem item = AppSettings.addMenuItem(panel.openPopupMenu, AppSettings.getFileName(path), null);
				item.setActionCommand(path);
				item.addActionListener(new DepositOpenItemListener(panel));
			}
			JComponent source = panel.openButton;
			panel.openPopupMenu.show(source, source.getWidth(), 0);
		} catch (Throwable t) {
			AppSettings.logAndShowException(t);
		}
	}

	/**
	 * "Atto principale": sceglie il file dell'atto principale; "Allegati": dal pulsante mostra l'elenco degli allegati,
	 * dalla voce apre l'allegato in modifica; "Nota di iscrizione a ruolo": dati extra e generazione come allegato
	 */
	static void handleEdit(DepositPanel panel, ActionEvent e) {
		try {
			String cmd = e.getActionCommand();
			if ("atto".equals(cmd)) {
				FilteredFileChooser chooser = new FilteredFileChooser(new String[] { ".pdf", ".pdf.p7m" },
						"file PDF o PDF firmato (.pdf o .pdf.p7m)");
				if (AppSettings.mainActPath != null && AppSettings.mainActPath.length() > 0)
					chooser.setSelectedFile(new File(AppSettings.mainActPath));
				if (chooser.showOpenDialog(panel) != JFileChooser.APPROVE_OPTION || chooser.getSelectedFile() == null)
					return;
				AppSettings.mainActPath = chooser.getSelectedFile().getAbsolutePath();
				AppSettings.saveEnvelopeConfig();
			} else if ("allegati".equals(cmd)) {
				JPopupMenu menu = AppSettings.createEscapeMenu();
				for (int i = 0; i < AppSettings.attachments.size(); i++) {
					ActData act = (ActData) AppSettings.attachments.elementAt(i);
					JMenuItem item = AppSettings.addMenuItem(menu, AppSettings.getFileName(act.fileName), null);
					item.setActionCommand(Integer.toString(i));
					item.addActionListener(new DepositEditListener(panel));
				}
				menu.show(panel.attachmentsButton, panel.attachmentsButton.getWidth(), 0);
			} else if ("nir".equals(cmd)) {
				if (AppSettings.newStyleExecutionAct) {
					ExtraDataDialog dialog = new ExtraDataDialog(AppSettings.nirExtraData);
					try {
						if (!dialog.showCentered())
							return;
						AppSettings.nirExtraData = dialog.extraData;
						AppSettings.writeTextFile(AppSettings.currentEnvelopeDir + "DatiExtraNIR.txt", dialog.extraData);
					} finally {
						dialog.dispose();
					}
				}
				AppSettings.generateRegistrationNote();
			} else {
				int i = Integer.parseInt(cmd);
				AttachmentDialog dialog = new AttachmentDialog(EditMode.modify, false, false,
						(ActData) AppSettings.attachments.elementAt(i), i, AppSettings.currentEnvelopeDir);
				try {
					if (dialog.showCentered())
						AppSettings.attachmentsModified = true;
				} finally {
					dialog.dispose();
				}
			}
		} catch (Throwable t) {
			AppSettings.logAndShowException(t);
		}
		panel.refreshState();
	}

	/**
	 * "Altro ...": dal pulsante mostra il menu, dalla voce esegue l'azione
	 */
	static void handleMenu(DepositPanel panel, ActionEvent e) {
		try {
			if (e != null && e.getSource() instanceof JMenuItem) {
				if ("cartella".equals(e.getActionCommand()))
					AppSettings.openFile(AppSettings.withoutTrailingSeparator(AppSettings.currentEnvelopeDir));
				else
					AppSettings.openFile(AppSettings.currentEnvelopeDir + "DatiAtto.xml");
				return;
			}
			panel.otherPopupMenu.show(panel.menuButton, panel.menuButton.getWidth(), 0);
		} catch (Throwable t) {
			AppSettings.logAndShowException(t);
		}
	}

	/** avanzamento dell'invio via smtp */
	static void updateSendProgress(final DepositPanel panel, final int progress) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				panel.sendProgressBar.setVisible(true);
				panel.sendProgressBar.setValue(progress);
			}
		});
	}

	/** avvocato mittente (codice fiscale del mittente scelto) tra i Professionisti */
	static Lawyer findSender() {
		if (AppSettings.professionalsList == null)
			return null;
		for (int i = 0; i < AppSettings.professionalsList.size(); i++) {
			Lawyer l = (Lawyer) AppSettings.professionalsList.elementAt(i);
			if (l.taxCode != null && l.taxCode.equalsIgnoreCase(AppSettings.envelopeSizeText))
				return l;
		}
		return null;
	}

	static String mailSubject() {
		if (SlpctLauncher.oggettoMail != null && SlpctLauncher.oggettoMail.length() > 0)
			return SlpctLauncher.oggettoMail;
		return "Deposito telematico";
	}

	/** file della notifica: gli allegati (relata e atti notificati), firmati */
	static String[] relataFiles() {
		String[] files = new String[AppSettings.attachments.size()];
		for (int i = 0; i < files.length; i++)
			files[i] = CadesPadesSigner.resolveSignedFile(AppSettings.currentEnvelopeDir, ((ActData) AppSettings.attachments.elementAt(i)).fileName);
		return files;
	}

	/** indirizzi pec della notifica: dei soggetti notificati o degli avvocati presso cui si notifica */
	static String relataRecipients() {
		ArrayList<String> to = new ArrayList<String>();
		for (Recipient r : AppSettings.notificationTask.recipients) {
			String pec = r.pec;
			for (DomicileLawyer l : AppSettings.notificationTask.domicileLawyers)
				if (l.id != null && l.id.length() > 0 && l.id.equals(r.lawyerRef))
					pec = l.pec;
			if (pec != null && pec.length() > 0 && !to.contains(pec))
				to.add(pec);
		}
		return String.join(",", to);
	}

	/**
	 * "Invia Deposito": pdaRT, applicazione ospite, server smtp del mittente o client di posta
	 */
	static void handleSend(final DepositPanel panel, ActionEvent e) {
		try {
			final String path = envelopePath();
			if (!AppSettings.fileExists(path) || (!AppSettings.relataMode && new File(path).length() <= 0)) {
				AppSettings.showMessage(panel, "Busta non ancora creata", JOptionPane.WARNING_MESSAGE);
				return;
			}
			if (!SlpctLauncher.pdaRt && new File(path).length() > MAX_ENVELOPE_SIZE) {
				AppSettings.showMessage(panel, "La dimensione della busta (" + AppSettings.getFormattedFileSize(path)
						+ ") supera il limite consentito di 30 MB:\r\nla busta non pu\u00f2 essere inviata via internet.\r\nUsare il pulsante 'Salva busta in' per salvare la busta su un altro supporto.", JOptionPane.ERROR_MESSAGE);
				return;
			}
			if (SlpctLauncher.pdaRt) {
				sendPdaRt(panel);
				return;
			}
			final String to = AppSettings.relataMode ? relataRecipients() : OfficeCertUpdater.getOfficeEmail(AppSettings.destinationOfficeCode);
			final String[] files = AppSettings.relataMode ? relataFiles() : new String[] { path };
			final Lawyer sender = findSender();
			String from = sender != null && sender.city != null ? sender.city : "";
			if (AppSettings.launchMode != TabModes.MODE_A && (AppSettings.isWindows || SlpctLauncher.nativeBridge != null)) {
				String[] error = new String[1];
				String[] names = new String[files.length];
				for (int i = 0; i < files.length; i++)
					names[i] = AppSettings.getFileName(files[i]);
				if (!SlpctLauncher.sendEnvelopeByEmail("", from, to, mailSubject(), files, names, error)) {
					if (error[0] != null && error[0].length() > 0)
						AppSettings.showMessage(panel, error[0], JOptionPane.ERROR_MESSAGE);
				}
				return;
			}
			if (sender != null && Boolean.TRUE.equals(sender.deleted)) {
				if (to == null || to.length() <= 0) {
					AppSettings.showMessage(panel, "Indirizzo pec dell'ufficio " + AppSettings.destinationOfficeCode + " non presente:\r\naggiornare l'elenco uffici", JOptionPane.ERROR_MESSAGE);
					return;
				}
				if (!SlpctLauncher.unusedFlag && !AppSettings.isAuthorized(sender.taxCode)) {
					AppSettings.showMessage(panel, "Il mittente " + sender.taxCode + " non \u00e8 autorizzato ad utilizzare questa funzionalit\u00e0", JOptionPane.ERROR_MESSAGE);
					return;
				}
				SlpctLauncher.unusedFlag = true;
				sendSmtp(panel, sender, to, files);
				return;
			}
			if (!AppSettings.mailAccountCheckNoWarning) {
				EmailWarningDialog dialog = new EmailWarningDialog();
				try {
					dialog.showCentered();
				} finally {
					dialog.dispose();
				}
			}
			openMailClient(to, mailSubject(), files);
		} catch (Throwable t) {
			AppSettings.logAndShowException(t);
		}
	}

	/** invio diretto al server smtp del mittente, con l'avanzamento */
	private static void sendSmtp(final DepositPanel panel, final Lawyer sender, final String to, final String[] files) {
		panel.sendButton.setEnabled(false);
		panel.sendProgressBar.setValue(0);
		panel.sendProgressBar.setVisible(true);
		final mail.ESSendProgress progress = new SendProgressListener(panel, (byte) 0);
		Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
				Throwable error = null;
				try {
					mail.MailSender.send(sender.city, to, mailSubject(), "", sender.postalCode, sender.phone, sender.email,
							sender.cellPhone, null, files, progress);
				} catch (Throwable t) {
					error = t;
				}
				final Throwable failure = error;
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						panel.sendButton.setEnabled(true);
						if (failure == null) {
							AppSettings.logger.log(Level.INFO, "Busta inviata a {0}", to);
							AppSettings.showMessage(panel, "Busta inviata con successo a " + to, JOptionPane.INFORMATION_MESSAGE);
						} else {
							panel.sendProgressBar.setVisible(false);
							AppSettings.showException(panel, failure);
						}
					}
				});
			}
		}, "invio-deposito");
		worker.start();
	}

	/** nuovo messaggio nel client di posta scelto nelle impostazioni, con la busta (o i file della notifica) allegata */
	static void openMailClient(String to, String subject, String... paths) throws Exception {
		String[] cmd = null;
		String uris = "", attach = "";
		for (String path : paths) {
			uris += (uris.length() > 0 ? "," : "") + new File(path).toURI();
			attach += "&attach=" + path;
		}
		if (AppSettings.mailClientType == ClientMode.APOCOPE) {
			String exe = AppSettings.thunderbirdPath != null && AppSettings.thunderbirdPath.length() > 0 ? AppSettings.thunderbirdPath : "thunderbird";
			cmd = new String[] { exe, "-compose", "to='" + to + "',subject='" + subject + "',attachment='" + uris + "'" };
		} else if (AppSettings.mailClientType == ClientMode.APOFIRMA && paths.length == 1) { // /a: un solo allegato
			String exe = AppSettings.outlookPath != null && AppSettings.outlookPath.length() > 0 ? AppSettings.outlookPath : "outlook.exe";
			cmd = new String[] { exe, "/c", "ipm.note", "/m", to + "?subject=" + subject, "/a", paths[0] };
		} else if (AppSettings.mailClientType == ClientMode.ATTO) {
			cmd = new String[paths.length + 3];
			System.arraycopy(new String[] { "open", "-a", "Mail" }, 0, cmd, 0, 3);
			System.arraycopy(paths, 0, cmd, 3, paths.length);
		} else if (AppSettings.mailClientType == ClientMode.DECRETO) {
			cmd = new String[] { "evolution", "mailto:" + to + "?subject=" + subject.replace(" ", "%20") + attach };
		}
		if (cmd != null) {
			AppSettings.logger.log(Level.INFO, "client di posta: {0}", cmd[0]);
			Runtime.getRuntime().exec(cmd);
			return;
		}
		AppSettings.showMessageDefault("Nel messaggio che verr\u00e0 aperto allegare la busta\r\n" + String.join("\r\n", paths), JOptionPane.INFORMATION_MESSAGE);
		AppSettings.browseUrl(new URI("mailto", to + "?subject=" + subject, null).toASCIIString());
	}

	/** deposito tramite pdaRT: caricamento dei file firmati e inserimento del deposito */
	private static void sendPdaRt(DepositPanel panel) throws Exception {
		ArrayList<String> ids = new ArrayList<String>();
		for (String file : panel.depositFiles()) {
			String id = OAuthClient.uploadFile(SlpctLauncher.ruoloSender, SlpctLauncher.ruoloSender, file);
			if (id == null || id.length() <= 0)
				throw new Exception("Caricamento del file\r\n" + file + "\r\nnon riuscito");
			ids.add(id);
		}
		if (OAuthClient.insertDeposit(AppSettings.envelopeSizeText, SlpctLauncher.ruoloSender, ids, AppSettings.actRootElement,
				SlpctLauncher.mapRegistroCode(AppSettings.currentRegistryCode), AppSettings.destinationOfficeCode, SlpctLauncher.pendingText)) {
			AppSettings.showMessage(panel, "Deposito inserito con successo", JOptionPane.INFORMATION_MESSAGE);
		}
	}
}
