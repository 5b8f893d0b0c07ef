/*
 * Lets the user attach one file to the owner form and keeps that choice in step with an ActData
 * record in owner.items, matched by fileId. The browse button opens a file chooser whose filter
 * depends on fileType, refuses a file whose name is already in the list, then either updates the
 * matching record's file name or adds a new record under a fresh id. The clear button removes the
 * record, looked up by id or else by file name. The open button opens the stored path. Once
 * Atto.enc exists in the current envelope folder, browsing and clearing are refused and both
 * buttons start hidden.
 */
package appmain;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import app.widgets.LimitedTextField;
import app.widgets.ResizablePanel;
import app.widgets.SizedButton;
import app.widgets.TaggedLabel;
import envelope.IdGenerator;

final class AttachmentPanel extends ResizablePanel {
	/**
	 * When true the clear button starts hidden, so the file can be replaced but not removed; the
	 * flag also goes to the label and text field creators.
	 */
	public boolean required = false;
	Container parent = null;
	private TaggedLabel label = null;
	private LimitedTextField pathField = null;
	private SizedButton browseButton = null;
	private SizedButton clearButton = null;
	private SizedButton openButton = null;
	/**
	 * Full path of the chosen file; the text field shows only its file name. Null or empty means
	 * nothing is attached.
	 */
	String filePath = null;
	/**
	 * Key of this panel's record in owner.items; null until a file is attached and again after
	 * clearing.
	 */
	String fileId = null;
	/**
	 * Chooses the browse filter and is copied into the type of every record this panel creates.
	 */
	ActType fileType = ActType.taSemplice;
	/**
	 * Copied into idRequired of each new record.
	 */
	boolean attachable = true;
	/**
	 * Shared with the other panels: items holds the attachment records and label holds the last
	 * folder browsed.
	 */
	FormPanel owner;

	public AttachmentPanel(final FormPanel owner, final Container parent, String name, String caption, int left, int top, int width,
			boolean required, ActType fileType, boolean attachable) {
		super();
		this.owner = owner;
		this.parent = parent;
		this.required = required;
		this.fileType = fileType;
		this.attachable = attachable;

		try {
			setName(name);
			setBorder(null);
			setLayout(null);
			setBounds(left, top, width, 56);

			label = owner.createLabel("lb" + name, caption, 0, 5, required);
			// The field leaves room for three buttons: with width 400 it is 400 - 30 - 69 = 301
			// pixels wide.
			pathField = owner.createTextField("ed" + name, "", 0, 5 + label.getHeight(), width - 30 - 23 * 3, required,
					0, 0, false, null);
			pathField.linked = label;
			pathField.setEditable(false);
			label.setLabelFor(pathField);
			add(label);
			add(pathField);

			browseButton = new SizedButton();
			browseButton.linked = pathField;
			browseButton.setName(name + "_btSfoglia");
			// With a 301 pixel field the browse button sits at x 306, and the clear button at 306
			// + 25 + 10 = 341.
			browseButton.setBounds(0 + pathField.getWidth() + 5, pathField.getY() - 1, 25, 25);
			browseButton.setToolTipText("Sfoglia");
			browseButton.setIcon(AppSettings.loadIcon("images/folder-explore.png"));
			browseButton.addActionListener(new ActionListener() {
				@Override
				public final void actionPerformed(ActionEvent e) {
					// An existing Atto.enc means the envelope is already built, so the list must
					// not change until it is regenerated.
					if (AppSettings.fileExists(AppSettings.currentEnvelopeDir + "Atto.enc")) {
						AppSettings.showMessage(AttachmentPanel.this.parent,
								"Busta già completata: per effettuare delle modifiche è prima\r\n"
										+ "necessario rigenerarne una nuova e poi tornare a questa finestra.",
								JOptionPane.WARNING_MESSAGE);
						return;
					}
					SizedButton browseButton = (SizedButton) e.getSource();
					if (browseButton.linked != null && browseButton.linked instanceof LimitedTextField) {

						// cerco se l'elemento è già nella lista degli allegati
						int actIndex = -1;
						// The record is found before the dialog opens, so the later choice between
						// updating and creating uses the id held at that point.
						if (fileId != null && fileId.length() > 0) {
							actIndex = AppSettings.findIndexByKey(AttachmentPanel.this.owner.items, fileId, -1);
						}

						FilteredFileChooser fchooser;

						// Both notification types accept mail files, the conformity attestation
						// accepts PDF or signed PDF, and every other type takes the catalog's
						// allowed extensions.
						switch (AttachmentPanel.this.fileType) {
						case taNotificaAccettazione:
						case taNotificaConsegna:
							fchooser = new FilteredFileChooser(new String[] { ".eml", ".msg" }, "file .eml o .msg");
							break;
						case taAttestazioneConformita:
							fchooser = new FilteredFileChooser(new String[] { ".pdf", ".pdf.p7m", ".p7m.p7m" },
									"file PDF o PDF firmato (.pdf o .pdf.p7m)");
							break;
						default:
							fchooser = new FilteredFileChooser(DocumentCatalog.allowedExtensions, DocumentCatalog.allowedExtensionsLabel);
							break;
						}

						// Start in the folder used by the last successful browse on any panel of
						// the same owner, when one is known.
						if (AttachmentPanel.this.owner.label != null && AttachmentPanel.this.owner.label.length() > 0)
							fchooser.setCurrentDirectory(new File(AttachmentPanel.this.owner.label));

						LimitedTextField edPath = (LimitedTextField) browseButton.linked;
						String sPath = edPath.getText();
						if (sPath != null && sPath.length() > 0)
							fchooser.setSelectedFile(new File(sPath));

						// Cancelling the dialog leaves the record, path and remembered folder
						// unchanged.
						if (fchooser.showOpenDialog(AttachmentPanel.this.parent) == JFileChooser.APPROVE_OPTION) {
							// ricordo l'ultima cartella aperta
							AttachmentPanel.this.owner.label = fchooser.getSelectedFile().getParentFile().getAbsolutePath();

							String path = fchooser.getSelectedFile().getAbsolutePath();

							// se nella busta esiste già un allegato che si
							// chiama così blocco l'importazione.
							if (AppSettings.findIndexByFileName(AttachmentPanel.this.owner.items, path, -1) < 0) {

								filePath = path;
								edPath.setText(AppSettings.getFileName(filePath));
								// se l'elemento è già nella lista aggiorno il file,
								// altrimenti lo creo con un nuovo identificativo.
								if (actIndex >= 0) {
									// The existing record keeps its id, type and other fields;
									// only its file name is replaced.
									ActData newRecord = (ActData) AttachmentPanel.this.owner.items.elementAt(actIndex);
									newRecord.fileName = filePath;
								} else {
									// If the new id already keys an item, one more id is drawn
									// before the record is built.
									fileId = IdGenerator.nextId();
									if (AppSettings.findIndexByKey(AttachmentPanel.this.owner.items, fileId, -1) >= 0)
										fileId = IdGenerator.nextId();
									if (AppSettings.debug)
										edPath.setToolTipText(fileId);
									// The record stores the full selected path in fileName and an
									// empty filePath and title.
									ActData newRecord = new ActData();
									newRecord.fileName = filePath;
									newRecord.filePath = "";
									newRecord.flagF = false;
									newRecord.type = AttachmentPanel.this.fileType;
									newRecord.titleI = "";
									newRecord.idRequired = AttachmentPanel.this.attachable;
									newRecord.id = fileId;
									AttachmentPanel.this.owner.items.add(newRecord);
								}
							} else
								AppSettings.showMessage(AttachmentPanel.this.parent, "File " + AppSettings.getFileName(path)
										+ " già presente nella cartella della busta.", JOptionPane.ERROR_MESSAGE);
						}
					}
				}
			});
			add(browseButton);

			clearButton = new SizedButton();
			clearButton.linked = pathField;
			clearButton.setName(name + "_btSvuota");
			clearButton.setBounds(browseButton.getX() + browseButton.getWidth() + 10, browseButton.getY(),
					browseButton.getWidth(), browseButton.getHeight());
			clearButton.setToolTipText("Svuota");
			clearButton.setIcon(AppSettings.loadIcon("images/dialog-cancel-2.png"));
			clearButton.addActionListener(new ActionListener() {
				@Override
				public final void actionPerformed(ActionEvent e) {
					if (AppSettings.fileExists(AppSettings.currentEnvelopeDir + "Atto.enc")) {
						AppSettings.showMessage(AttachmentPanel.this.parent,
								"Busta già completata: per effettuare delle modifiche è prima\r\n"
										+ "necessario rigenerarne una nuova e poi tornare a questa finestra.",
								JOptionPane.WARNING_MESSAGE);
						return;
					}
					SizedButton clearButton = (SizedButton) e.getSource();
					if (clearButton.linked != null && clearButton.linked instanceof LimitedTextField) {
						LimitedTextField edPath = (LimitedTextField) clearButton.linked;
						// Nothing happens when no file is attached or the user answers No.
						if (filePath != null && filePath.length() > 0
								&& AppSettings.askOption(AttachmentPanel.this.parent, "Confermare svuotamento allegato?", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
							// cerco l'elemento per identificativo
							int actIndex = -1;
							if (fileId != null && fileId.length() > 0) {
								actIndex = AppSettings.findIndexByKey(AttachmentPanel.this.owner.items, fileId, -1);
							}
							if (actIndex < 0) {
								// se non lo trovo per identificativo cerco per
								// nome del file
								actIndex = AppSettings.findIndexByFileName(AttachmentPanel.this.owner.items, filePath, -1);
							}
							// The panel's path and id are reset even when no matching record is
							// found.
							if (actIndex >= 0)
								AttachmentPanel.this.owner.items.removeElementAt(actIndex);
							filePath = null;
							fileId = null;
							edPath.setText("");
							if (AppSettings.debug)
								edPath.setToolTipText(fileId);
						}
					}
				}
			});
			add(clearButton);

			// A required attachment may be replaced but not emptied.
			if (required) {
				clearButton.setVisible(false);
			}

			// Atto.enc is checked again here so that a completed envelope starts without its
			// editing buttons.
			if (AppSettings.fileExists(AppSettings.currentEnvelopeDir + "Atto.enc")) {
				clearButton.setVisible(false);
				browseButton.setVisible(false);
			}

			openButton = new SizedButton();
			openButton.linked = pathField;
			openButton.setName(name + "_btApri");
			// The open button moves left into any hidden slot: at 376 normally, 341 if only clear
			// is hidden, and 306 when browse is hidden too, since that check runs last.
			int left2 = clearButton.getX() + browseButton.getWidth() + 10;
			if (!clearButton.isVisible())
				left2 = clearButton.getX();
			if (!browseButton.isVisible())
				left2 = browseButton.getX();
			openButton.setBounds(left2, browseButton.getY(), browseButton.getWidth(), browseButton.getHeight());
			openButton.setToolTipText("Apri");
			openButton.setIcon(AppSettings.loadIcon("images/zoom-3.png"));
			openButton.addActionListener(new ActionListener() {
				@Override
				public final void actionPerformed(ActionEvent e) {
					// Opening is not blocked by Atto.enc, so a completed envelope can still be
					// viewed.
					SizedButton openButton = (SizedButton) e.getSource();
					if (openButton.linked != null && openButton.linked instanceof LimitedTextField) {
						if (filePath != null && filePath.length() > 0) {
							if (!AppSettings.fileExists(filePath)) {
								AppSettings.showMessageDefault("Impossibile trovare il file\r\n" + filePath, JOptionPane.ERROR_MESSAGE);
								return;
							}
							AppSettings.openDecryptedFile(filePath);
						}
					}
				}
			});
			add(openButton);
		} catch (Throwable e) {
			// Any failure while building the panel is logged and shown, and whatever parts were
			// added before it remain.
			AppSettings.logAndShowException(e);
		}
	}

	/**
	 * Sets the path and id directly without touching owner.items; a null path empties the field.
	 */
	public final void setFile(String filePath, String fileId) {
		this.filePath = filePath;
		this.fileId = fileId;
		if (filePath != null)
			pathField.setText(AppSettings.getFileName(filePath));
		else
			pathField.setText("");
		if (AppSettings.debug)
			pathField.setToolTipText(fileId);
	}

	public final String getDisplayPath() {
		if (filePath != null)
			return AppSettings.getFileName(filePath);
		else
			return "";
	}

	public final String getFile() {
		return filePath;
	}

	public final String getFileId() {
		return fileId;
	}

	/**
	 * Cascades to the label, field and all three buttons.
	 */
	@Override
	public final void setEnabled(boolean b) {
		super.setEnabled(b);
		for (int i = 0; i < getComponentCount(); i++)
			getComponent(i).setEnabled(b);
	}
}
