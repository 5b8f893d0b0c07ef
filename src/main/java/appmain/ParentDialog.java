/*
 * Builds and runs the Swing dialog that stages an envelope's files, signs them and packs the
 * signed set into the encrypted Atto.enc; in relata mode it signs a notification and closes it
 * instead. The constructor calls initComponents, which resets attachment signing flags and copies
 * files into AppSettings.currentEnvelopeDir before it lays out controls, checks identifiers and
 * regenerates DatiAtto and the complementary deposits. Listener classes pass each user action,
 * together with the dialog, to a static on* handler. These handlers share state through
 * AppSettings and the dialog flags mainActSigned, dataXmlSigned, conformityOk and envelopeCreated,
 * and refresh the file tree when they finish. Deferred signing exports a zip and locks the
 * envelope through DatiAtto.ini and BustaBloccata.txt, and importing the signed files unlocks it.
 */
package appmain;

import app.widgets.CodedComboBox;
import app.widgets.LockableCheckBox;
import app.widgets.SizedButton;
import app.widgets.StyledScrollPane;
import app.widgets.TaggedLabel;
import envelope.AttachmentEntry;
import envelope.EnvelopeBuilder;
import envelope.IdGenerator;
import display.ProgressDialog;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.TreeSelectionModel;

/**
 * Fields left package-private are read and written by the static on* handlers, which receive this
 * dialog from the listener classes rather than running as instance methods. Most controls are
 * created lazily by their getters, so a getter can be called before its control is added to the
 * content pane, and several getters call each other to compute positions.
 */
final public class ParentDialog extends BaseDialog {

    /**
     * Shows AppSettings.actDescription at the top of the dialog; initComponents adds a wrapped
     * tooltip when the text is longer than 90 characters.
     */
    private TaggedLabel attoDescLabel = null;
    
    /**
     * The caption on this label is fixed, while senderCodeDescLabel holds the value from
     * AppSettings.envelopeSizeText. onCreateEnvelope and onCloseNotice pass that same value as
     * senderCode.
     */
    private TaggedLabel senderCodeLabel = null;

    private TaggedLabel senderCodeDescLabel = null;
    
    /**
     * Stays null when AppSettings.envelopeId is empty, so code that hides it in relata mode checks
     * for null first.
     */
    private TaggedLabel notificationIdLabel = null;

    /**
     * Created only together with notificationIdLabel, when an envelope id is present; otherwise it
     * stays null.
     */
    private TaggedLabel notificationNameLabel = null;

    private TaggedLabel officeLabel = null;
    
    private TaggedLabel officeDescLabel = null;
    
    /**
     * Package-private because onCreateEnvelope reads its focusability. It is hidden in relata
     * mode, where no certificate is needed.
     */
    SizedButton reloadCertButton = null;

    private SizedButton signAllButton = null;
        
    private SizedButton signSingleButton = null;
        
    private SizedButton externalSignButton = null;
    
    private SizedButton createEnvelopeButton = null;
    
    private SizedButton cancelButton = null;

    /**
     * The text starts as not executed and is replaced with a green or red HTML result each time
     * checkConformity runs its dialog.
     */
    private TaggedLabel conformityLabel = null;
        
    /**
     * Its visibility controls whether refreshSizeEstimate recomputes envelopeSize. Relata mode
     * hides it, so envelopeSize keeps its last value there.
     */
    TaggedLabel sizeEstimateLabel = null;

    private JTree fileTree = null;
    
    private StyledScrollPane treeScrollPane = null;
    
    /**
     * Holds the two sign-all choices, signing only what is required or signing everything;
     * onShowSignMenu opens it beside the button that was pressed.
     */
    JPopupMenu signPopupMenu =  null;
    
    /**
     * Created only when padesGraphicSignature is set and stays null otherwise, so
     * setControlsEnabled and onTreeSelectionChanged test it for null before using it.
     */
    SizedButton viewSignedPdfButton = null;
    
    /**
     * Built either in the attestationCached branch or in the relata branch of initComponents.
     * Relata mode forces attestationCached to false, so at most one of the two branches builds it.
     */
    JPopupMenu pdfPopupMenu = null;

    private SizedButton depositNoteButton = null;
        
    /**
     * Exists only when the deposit note is generated by the program, that is when
     * attestationCached is true; onShowDepositNoteMenu shows it.
     */
    JPopupMenu noteEditPopupMenu = null;
    
    private SizedButton exportButton = null;
    
    private SizedButton importButton = null;

    private SizedButton openLockedButton = null;
        
    /**
     * Stays null when AppSettings.usesPadesSignature() is already true at construction. Every use
     * outside its getter checks it for null, and a successful signing disables it so the signature
     * format cannot change halfway through.
     */
    LockableCheckBox padesCheckBox = null;
    
    private CodedComboBox signTypeCombo = null;
    
    /**
     * Passed to every AppSettings.generateRelata call. It must be set before initComponents runs,
     * because relata generation happens there.
     */
    boolean readOnlyMode = false;
    
    private SizedButton editReportButton = null;
    
    private SizedButton openReportButton = null;
    
    private SizedButton closeNoticeButton = null;
    
    /**
     * The name given to the constructor, which initComponents passes on to processDatiAtto when
     * the new index format is in use.
     */
    private String originalName = null;
        
    /**
     * Folder last used by the external signing dialog. It is read from the ini key last-exp-path
     * with a trailing separator added, and onExternalSign writes it back after each confirmed
     * import.
     */
    String lastExportPath = "";
    
    /**
     * Identifier of the main act inside the envelope. It is set from AppSettings.internalReference
     * and regenerated if an attachment already uses the same id.
     */
    String mainActFileName = null;
        
    /**
     * Either the fixed name DatiAtto.xml in the new index format or a generated id. It is checked
     * against attachment ids the same way as mainActFileName.
     */
    String dataFileName = null;
                        
    /**
     * True only after this session signed the main act. onCreateEnvelope also accepts a signed
     * copy found on disk, but then runs the conformity check first.
     */
    boolean mainActSigned = false;
    
    boolean dataXmlSigned = false;
    
    /**
     * Caches a positive conformity answer. While it is false, every call to checkConformity opens
     * the dialog again.
     */
    private boolean conformityOk = false;
            
    /**
     * Estimated envelope size in bytes, compared in onCreateEnvelope against 31457280, which is 30
     * × 1024 × 1024.
     */
    long envelopeSize = 0;
    
    /**
     * Passed as the outputPaths list to the batch signing calls, so output names from successive
     * batches pile up in it for the life of the dialog.
     */
    ArrayList signedFiles = new ArrayList();
    
    /**
     * true se Atto.enc e' stato creato
     */
    boolean envelopeCreated = false;
    
    /**
     * Costruttore
     */
    public ParentDialog(int width, int height, String name) {
    	
    	super();
        originalName = name;
    	// The size must be set before initComponents, because the tree scroll pane takes its width
    	// from getWidth() and every button is positioned relative to that pane.
    	this.setSize(new Dimension(width, height));
        this.initComponents();
    	
    }

    /**
     * Costruttore
     */
    public ParentDialog(int width, int height, String name, boolean readOnly) {
    	
    	super();
        originalName = name;
    	// readOnlyMode is assigned before initComponents, because in relata mode initComponents
    	// already calls generateRelata with this flag.
    	readOnlyMode = readOnly;
    	this.setSize(new Dimension(width, height));
        this.initComponents();
        
    }
    
    /**
     * Refreshes the destination office certificate in three stages: a normal fetch, then a direct
     * download if the file is still missing or expired, then removal of a zero-length file. The
     * message shown at the end depends on what is left on disk. A download failure in the middle
     * stage is shown but does not stop the final check. Any other Throwable is shown as an
     * exception instead of being thrown to the caller.
     */
    final void reloadCertificate() {
		
    	try {
    		// Scarica il certificato dell'ufficio destinatario
			OfficeCertUpdater.fetchCertificate(AppSettings.certsDir, AppSettings.destinationOfficeCode, AppSettings.envelopeSizeText);
			// The certificate is expected at certsDir/<office code>.cer; onCreateEnvelope builds
			// the same path and checks the same file.
			String destName = AppSettings.certsDir + File.separatorChar + AppSettings.destinationOfficeCode + ".cer";
			// Because of operator precedence this reads as (exists and expired) or missing. The
			// inner if only picks which warning to log: a file that is still expired is logged as
			// such, and a missing one as not present.
			if (AppSettings.fileExists(destName) && CadesPadesSigner.isCertificateExpired(destName) 
          || !AppSettings.fileExists(destName)) {
				if (AppSettings.fileExists(destName))
					AppSettings.logger.log(Level.WARNING, "Certificato {0} ancora scaduto (1)", destName);
				else
					AppSettings.logger.log(Level.WARNING, "Certificato {0} non presente (1)", destName);
				try {
					OfficeCertUpdater.downloadCertFile(AppSettings.destinationOfficeCode, destName);
				} catch (Throwable ex) {
					AppSettings.showException(this, ex);
				}
			}
			// A zero-length file left by a failed download is deleted here, so the check that
			// follows reports a download error instead of testing an empty certificate.
			if (AppSettings.fileExists(destName) && AppSettings.getFileSize(destName) <= 0)
				AppSettings.deleteFile(destName);
			if (AppSettings.fileExists(destName)) {
				if (CadesPadesSigner.isCertificateExpired(destName)) {
					AppSettings.logger.log(Level.WARNING, "Certificato {0} ancora scaduto (2)", destName);
					AppSettings.showMessageDefault("ATTENZIONE: il certificato riscaricato risulta ancora scaduto", JOptionPane.WARNING_MESSAGE);
				} else {
					AppSettings.showMessageDefault("Certificato riscaricato con successo", JOptionPane.INFORMATION_MESSAGE);
				}
			} else {
				AppSettings.showMessageDefault("Errore durante lo scaricamento del certificato", JOptionPane.ERROR_MESSAGE);
			}
    	}
    	catch (Throwable ex) {
    		AppSettings.showException(this, ex);
    	}

    }

    /**
     * Stages one source file in the envelope folder. Signable files first lose stale signed
     * copies. A PDF already inside the folder loses its signed PDF twin unless that twin's name
     * equals the source's own name, ignoring case. A file from elsewhere has its signed copies in
     * the folder deleted. When requiresSign is true, the source is copied to the signed output
     * path, but only if nothing is there yet, so an existing signed output survives. Non-signable
     * files only have their signed copies deleted. Every file is then registered with
     * EnvelopeStore.
     */
    private static void prepareFile(String srcName, boolean requiresSign) {
    	
    	String destName;
    	if (CadesPadesSigner.isSignableFile(srcName)) {
    		if (srcName.startsWith(AppSettings.currentEnvelopeDir)) {
                if (srcName.toLowerCase().endsWith(".pdf")) {
                    destName = AppSettings.currentEnvelopeDir + CadesPadesSigner.toSignedPdfName(AppSettings.getFileName(srcName));
                    if (!destName.toLowerCase().equals(srcName.toLowerCase()) && AppSettings.fileExists(destName)) {
                        AppSettings.deleteFile(destName);
                    }
                }
            } else {
                CadesPadesSigner.deleteSignedCopies(AppSettings.currentEnvelopeDir, srcName);
            }
        	if (requiresSign) {
        		destName = CadesPadesSigner.signedOutputPath(AppSettings.currentEnvelopeDir, srcName);
        		if (!AppSettings.fileExists(destName))
        			AppSettings.copyFileSafely(srcName, destName);
        	}
    	} else {
            CadesPadesSigner.deleteSignedCopies(AppSettings.currentEnvelopeDir, srcName);
        }
    	EnvelopeStore.addFile(AppSettings.currentEnvelopeDir, srcName);
    	
    }        
    
    /**
     * Inizializza tutti i controlli della finestra
     */
    private void initComponents() {

    	try {
    		
            this.setTitle("Crea busta");
            this.setResizable(false);
            this.getContentPane().setLayout(null);
            
            // Predispone il file della busta
            if (AppSettings.mainActPath != null && AppSettings.mainActPath.length() > 0) {
            	// The main act is always staged with requiresSign true, so its signed output copy
            	// is created when missing.
            	prepareFile(AppSettings.mainActPath, true);
            }
    	    // Cancella eventuali DatiAtto.xml firmati
    	    CadesPadesSigner.deleteSignedCopies(AppSettings.currentEnvelopeDir, AppSettings.currentEnvelopeDir + "DatiAtto.xml");
            // Predispone i file degli allegati
            for (int i = 0; i < AppSettings.attachments.size(); ++i) {
            	ActData act = (ActData)AppSettings.attachments.elementAt(i);
            	// Signing state is reset for every attachment each time the dialog opens;
            	// onCreateEnvelope and onCloseNotice rebuild alreadySigned and signedFileName from
            	// the files on disk later.
            	act.signed = false;
            	act.alreadySigned = false;
            	act.signedFileName = null;
            	prepareFile(act.fileName, AppSettings.requiresSignature(act.type, act.confirmation, false));
            }
            // Senza un atto principale scelto, l'atto principale e' la nota di deposito generata dal programma
            PdfFilingGenerator.attestationCached = !AppSettings.relataMode && (AppSettings.mainActPath == null || AppSettings.mainActPath.length() == 0
                    || AppSettings.mainActPath.equals(AppSettings.currentEnvelopeDir + "NotaDeposito.pdf"));
            // The note is not regenerated while the envelope is locked, so the files exported for
            // deferred signing stay as they were when the signed copies are compared on import. A
            // generation failure is shown and construction continues.
            if (PdfFilingGenerator.attestationCached && !AppSettings.envelopeLocked) {
                try {
                    AppSettings.generateDepositNote(false);
                } catch (Throwable ex) {
                    AppSettings.logAndShowException(ex);
                }
            }
            // Descrizione atto
            this.attoDescLabel = AppSettings.createLabel("lbAttoDescr", AppSettings.actDescription, 10, 10, 550);
            if (AppSettings.actDescription != null && AppSettings.actDescription.length() > 90)
            	this.attoDescLabel.setToolTipText(AppSettings.wrapHtmlLines(AppSettings.actDescription, 90));
            this.getContentPane().add(this.attoDescLabel);
    	    // Codice fiscale mittente - descrizione
            this.senderCodeDescLabel = AppSettings.createLabel("lbCodFiscSenderDes", AppSettings.envelopeSizeText, 150, this.attoDescLabel.getY() + 30, 200);
            this.getContentPane().add(this.senderCodeDescLabel);
    	    // Codice fiscale mittente - etichetta
            this.senderCodeLabel = AppSettings.createLabel("lbCodFiscSender", "Codice fiscale mittente", 10, this.senderCodeDescLabel.getY(), 200);
            this.getContentPane().add(this.senderCodeLabel);
            // IdAtto - descrizione
            if (AppSettings.envelopeId != null && AppSettings.envelopeId.length() > 0) {
                this.notificationNameLabel = AppSettings.createLabel("lbIdBustaDes", AppSettings.envelopeId, this.senderCodeDescLabel.getX(), this.senderCodeDescLabel.getY() + 20, 400);
                this.getContentPane().add(this.notificationNameLabel);
                // Etichetta
                this.notificationIdLabel = AppSettings.createLabel("lbIdBusta", "Nome busta", 10, this.notificationNameLabel.getY(), 200);
                if (AppSettings.relataMode)
                    this.notificationIdLabel.setText("Nome notifica");
                this.getContentPane().add(this.notificationIdLabel);
            }
    	    // Ufficio destinatario - descrizione
            this.officeDescLabel = AppSettings.createLabel("lbUffDes", AppSettings.destinationOfficeName, this.senderCodeDescLabel.getX(), this.senderCodeDescLabel.getY() + 40, 400);
            this.officeDescLabel.setToolTipText(AppSettings.destinationOfficeName);
            this.officeDescLabel.setBorder(BorderFactory.createLineBorder(Color.lightGray, 1));
            this.getContentPane().add(this.officeDescLabel);
    	    // Ufficio destinatario - etichetta
            this.officeLabel = AppSettings.createLabel("lbUff", "Ufficio destinatario", 10, this.officeDescLabel.getY(), 200);
            this.getContentPane().add(this.officeLabel);
    	    // Bottone per il riscarimento del certificato
            SizedButton button = new SizedButton();
            button.linked = this.officeDescLabel;
            button.setName("btReloadCert");
            button.setBounds(this.officeDescLabel.getX() + this.officeDescLabel.getWidth(), this.officeDescLabel.getY() - 1, AppSettings.rowHeight + 2, AppSettings.rowHeight + 2);
            button.setToolTipText("Riscarica certificato dell'ufficio destinatario");
            button.setIcon(AppSettings.loadIcon("images/development-jspx.png"));
        	button.addActionListener(new ReloadCertificateListener(this));
            this.reloadCertButton = button;
            this.getContentPane().add(this.reloadCertButton);
            // Pannello/etichette
            this.treeScrollPane = new StyledScrollPane(this.getFileTree(), true);
            // The pane is 35 pixels narrower than the dialog. Its height is 300 + contentHeight −
            // 551; for example, a contentHeight of 551 gives 300 and 651 gives 400.
            this.treeScrollPane.setBounds(10, 120, this.getWidth() - 20 - 15, 300 + AppSettings.contentHeight - 551);
            this.getContentPane().add(this.treeScrollPane);
            // Bottoni
            this.getContentPane().add(this.getSignAllButton());
            this.getContentPane().add(this.getSignSingleButton());
            this.getContentPane().add(this.getExternalSignButton());
            this.getContentPane().add(this.getCreateEnvelopeButton());
            this.getContentPane().add(this.getCancelButton());
            // Menu di "firma tutto"
            this.signPopupMenu = AppSettings.createEscapeMenu();
            JMenuItem menuItem = AppSettings.addMenuItem(this.signPopupMenu, "solo il necessario", null);
            menuItem.addActionListener(new SignRequiredListener(this));
            menuItem = AppSettings.addMenuItem(this.signPopupMenu, "tutto", null);
            menuItem.addActionListener(new SignEverythingListener(this));
            
            // The PDF popup, the tree mouse handler and the deposit note button are added only
            // when the program generates the deposit note.
            if (PdfFilingGenerator.attestationCached) {
                // Visualizza PDF - menu popup
                this.pdfPopupMenu = AppSettings.createEscapeMenu();
                menuItem = AppSettings.addMenuItem(this.pdfPopupMenu, "Apri pdf", null);
                menuItem.addActionListener(new OpenPdfListener(this));
                menuItem = AppSettings.addMenuItem(this.pdfPopupMenu, "Visualizza pdf", null);
                menuItem.addActionListener(new ViewPdfListener(this));
                menuItem = AppSettings.addMenuItem(this.pdfPopupMenu, "Modifica pdf", null);
                menuItem.addActionListener(new EditPdfListener(this));
                this.getFileTree().addMouseListener(new TreePopupMouseAdapter(this));
                this.getContentPane().add(this.getDepositNoteButton());
                // Menu di modifica nota di deposito
                this.noteEditPopupMenu = AppSettings.createEscapeMenu();
                String btName = "modifica";
                if (AppSettings.isWindows)
                    btName = btName + "     ";
                menuItem = AppSettings.addMenuItem(this.noteEditPopupMenu, btName, null);
                menuItem.setToolTipText("<html>Consente di personalizzare i contenuti della nota di deposito generata automaticamente</html>");
                menuItem.addActionListener(new EditDepositNoteListener(this));
                menuItem = AppSettings.addMenuItem(this.noteEditPopupMenu, "apri", null);
                menuItem.setToolTipText("<html>Consente di visualizzare i contenuti della nota di deposito generata automaticamente</html>");
                menuItem.addActionListener(new OpenMainActListener(this));
            }
            // The PAdES checkbox is added only when PAdES signing is not already fixed by the
            // settings; otherwise padesCheckBox stays null.
            if (!AppSettings.usesPadesSignature())
                this.getContentPane().add(this.getPadesCheckBox());
            this.getContentPane().add(this.getSignTypeCombo());
            // With graphic PAdES signatures the view button is added, and the sign-all tooltip
            // warns that batch signing places the signature in a fixed corner of the first page.
            if (AppSettings.padesGraphicSignature) {
                // Apri PDF firmato
                this.getContentPane().add(this.getViewSignedButton());
                this.getSignAllButton().setToolTipText("<html>Dato che \u00e8 stata impostata per i file pdf la firma grafica,<br>se si prosegue, ai file pdf che devono essere firmati in PADES,<br>la firma sar\u00e0 apposta in alto a sinistra nella prima pagina.<br><br>Se si desidera posizionare da altra parte la firma grafica<br>firmare i file uno alla volta tramite il pulsante 'Firma'.</html>");
            }
            // Esito controllo conformità
        	this.conformityLabel = AppSettings.createLabel("lbConformita", "Verifica conformit\u00e0: non eseguita", 20, this.getExternalSignButton().getY() + 30, 250);
        	this.conformityLabel.setFont(new java.awt.Font("Tahoma", 1, AppSettings.labelFontSize));
            this.getContentPane().add(this.conformityLabel);
            // Stima dimensione busta
        	this.sizeEstimateLabel = AppSettings.createLabel("lbStimaBustaSize", "Stima dimensione busta:", this.conformityLabel.getX(), this.conformityLabel.getY() + 20, 290);
        	this.sizeEstimateLabel.setFont(new java.awt.Font("Tahoma", 1, AppSettings.labelFontSize));
            this.getContentPane().add(this.sizeEstimateLabel);
            // Logo della firma
            TaggedLabel label = new TaggedLabel();
            label.setBounds(650, 10, 100, 100);
            label.setIcon(AppSettings.loadIcon("images/application-pgp-signature.png"));
            this.getContentPane().add(label);
            // The last export folder is optional: a missing key leaves lastExportPath empty, and a
            // failure to read the ini file is shown without stopping construction.
            try {
                Properties props = AppSettings.loadProperties(AppSettings.getSlpctIniPath());
                String path = props.getProperty("last-exp-path");
                if (path != null)
                    lastExportPath = AppSettings.withTrailingSeparator(path);
            }
            catch (Throwable ex) {
                AppSettings.logAndShowException(ex);
            }
            cancelKeyBlocked = true;
            // The export, import and open buttons exist only with deferred signing. An unlocked
            // envelope cannot import yet and has nothing locked to open, so import is disabled and
            // open is hidden.
            if (AppSettings.deferredSigning) {
                // Firma differita
                this.getContentPane().add(this.getExportButton());
                this.getContentPane().add(this.getImportButton());
                // Apri busta bloccata
                this.getContentPane().add(this.getOpenLockedButton());
                // Se busta non bloccata, non permette di importare file
                if (!AppSettings.envelopeLocked) {
                    this.getImportButton().setEnabled(false);
                    this.getOpenLockedButton().setVisible(false);
                }
            }
            // Controlla gli identificativi della busta e degli allegati
            if (AppSettings.internalReference == null || AppSettings.internalReference.length() <= 16)
                AppSettings.internalReference = IdGenerator.nextId();
            this.mainActFileName = AppSettings.internalReference;
            if (AppSettings.newIndexFormat) {
                this.dataFileName = "DatiAtto.xml";
            } else {
                this.dataFileName = IdGenerator.nextId();
            }
            // If an attachment already carries the main act's id, a new id is generated once and
            // the check is not repeated. The same applies to the data file id on the next check.
            if (AppSettings.findInAttachmentsByKey(this.mainActFileName, -1) >= 0) {
                AppSettings.internalReference = IdGenerator.nextId();
                this.mainActFileName = AppSettings.internalReference;
            }
            if (AppSettings.findInAttachmentsByKey(this.dataFileName, -1) >= 0) {
                this.dataFileName = IdGenerator.nextId();
            }
            // Attachments without an id get a generated one unless idRequired is set, in which
            // case construction fails with the file name in the message.
            for (int i = 0; i < AppSettings.attachments.size(); ++i) {
                ActData act = (ActData)AppSettings.attachments.elementAt(i);
                if (act.id == null || act.id.length() <= 0) {
                    if (act.idRequired) {
                        throw new Exception("Allegato " + act.fileName + "\r\nsenza identificativo.");
                    } else {
                        act.id = IdGenerator.nextId();
                    }
                }
            }
            // Each attachment id must differ from the main act id, from the data file id and from
            // the other attachments. This loop passes its own index i to the lookup, unlike the -1
            // used above, and the first clash aborts construction.
            for (int i = 0; i < AppSettings.attachments.size(); ++i) {
                ActData act = (ActData)AppSettings.attachments.elementAt(i);
                if (act.id.equals(mainActFileName) || act.id.equals(dataFileName) || AppSettings.findInAttachmentsByKey(act.id, i) >= 0) {
                    throw new Exception("Allegato " + act.fileName + "\r\navente identificativo gi\u00e0 utilizzato.\r\nProvare a rimuovere e reinserire tale allegato.");
                }
            }
            // When any of the three launcher flags is set, the remote information check runs once
            // and the shared flag is then set, so later dialogs skip it. A failed check aborts
            // construction.
            if ((SlpctLauncher.fromCassazioneNet || SlpctLauncher.fromGestioLex || SlpctLauncher.fromAlexPro) && !SlpctLauncher.unusedFlag) {
                if (!AppSettings.checkRemoteInfo(AppSettings.envelopeSizeText))
                    throw new Exception("Impossibile continuare");
                SlpctLauncher.unusedFlag = true;
            }
            // A locked envelope keeps its staged files unchanged: controls are disabled and cancel
            // is hidden, and neither DatiAtto processing nor complementary deposit creation runs.
            if (AppSettings.envelopeLocked) {
                this.setControlsEnabled(false);
                this.getCancelButton().setVisible(false);
            } else {
                if (AppSettings.newIndexFormat) {
                    AppSettings.processDatiAtto(AppSettings.currentEnvelopeDir, originalName, mainActFileName, AppSettings.attachments, true);
                } else {
                    // In the older format the modified flag is cleared before stray files are
                    // removed and the configuration is saved.
                    AppSettings.attachmentsModified = false;
                    AppSettings.removeStrayFiles();
                    AppSettings.saveEnvelopeConfig();
                }
                AppSettings.setWaitCursor(true, this);
                // If complementary deposit creation fails, the create-envelope button is disabled
                // before the exception aborts construction.
                boolean result = AppSettings.createComplementaryDeposits();
                AppSettings.setWaitCursor(false, this);
                if (!result) {
                    this.getCreateEnvelopeButton().setEnabled(false);
                    throw new Exception("Errore in generazione depositi complementari: " + "provare a ripetere l'operazione.");
                }
            }
            // Relata mode turns the dialog into a signing-only window. The relata is generated,
            // the certificate, conformity, size and create-envelope controls are hidden, the PDF
            // popup is built with the relata open action, and the three relata buttons are added.
            if (AppSettings.relataMode) {
                try {
                    AppSettings.generateRelata(readOnlyMode);
                } catch (Throwable ex) {
                    AppSettings.logAndShowException(ex);
                }
                this.setTitle("Firma file");
                this.officeLabel.setVisible(false);
                this.officeDescLabel.setVisible(false);
                this.reloadCertButton.setVisible(false);
                this.conformityLabel.setVisible(false);
                this.sizeEstimateLabel.setVisible(false);
                this.getCreateEnvelopeButton().setVisible(false);
                // The notification name and its caption stay visible only in MODE_A; the null
                // checks cover the case where no envelope id created them.
                if (AppSettings.launchMode != TabModes.MODE_A) {
                    if (this.notificationNameLabel != null)
                        this.notificationNameLabel.setVisible(false);
                    if (this.notificationIdLabel != null)
                        this.notificationIdLabel.setVisible(false);
                }
                // Visualizza PDF - menu popup
                this.pdfPopupMenu = AppSettings.createEscapeMenu();
                menuItem = AppSettings.addMenuItem(this.pdfPopupMenu, "Apri pdf", null);
                menuItem.addActionListener(new RelataOpenPdfListener(this));
                menuItem = AppSettings.addMenuItem(this.pdfPopupMenu, "Visualizza pdf", null);
                menuItem.addActionListener(new ViewPdfListener(this));
                menuItem = AppSettings.addMenuItem(this.pdfPopupMenu, "Modifica pdf", null);
                menuItem.addActionListener(new EditPdfListener(this));
                this.getFileTree().addMouseListener(new TreePopupMouseAdapter(this));
                this.getContentPane().add(this.getEditReportButton());
                this.getContentPane().add(this.getOpenReportButton());
                this.getContentPane().add(this.getCloseNoticeButton());
                if (padesCheckBox != null)
                    padesCheckBox.setVisible(false);
                // The cancel button takes the place of the hidden create-envelope button, 180
                // pixels to its left, at the same height and size.
                this.getCancelButton().setBounds(this.getCreateEnvelopeButton().getX() - 180, this.getCreateEnvelopeButton().getY(), this.getCreateEnvelopeButton().getWidth(), this.getCreateEnvelopeButton().getHeight());
            }
            // The tree is filled only after staging and deposit creation, and the size estimate is
            // computed from the files as they are now.
            AppSettings.refreshTree(this.getFileTree(), true);
            this.refreshSizeEstimate();
        }
        catch (Throwable ex) {
            throw sneakyThrow(ex);
    	}

    }
    
	/**
     * Albero dei file
     */
    public final JTree getFileTree() {
    	
    	// Created on first call and reused afterwards. When the envelope folder lies under the
    	// system temp folder, the root node gets an empty path instead of the folder. Single
    	// selection ensures that getLastSelectedPathComponent, used by every handler, refers to
    	// exactly one node. If building fails the error is shown and null can be returned.
    	if (fileTree == null) {
    		try {
            	String path = AppSettings.currentEnvelopeDir;
            	if (path.startsWith(AppSettings.systemTempDir))    		
            		path = "";
    			GroupNode rootNode = new GroupNode(path);
    			
                DocumentTreeModel treeModel = new DocumentTreeModel(rootNode);
                fileTree = new JTree(treeModel);
                Font f = fileTree.getFont();
                Font f2 = new Font(f.getName(), Font.PLAIN, AppSettings.labelFontSize);
                fileTree.setFont(f2);
                fileTree.setCellRenderer(new DocumentTreeCellRenderer());
                fileTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
            	fileTree.addTreeSelectionListener(new TreeSelectionHandler(this));
    		}
    		catch (Throwable ex) {
    			AppSettings.showException(this, ex);
    		}
    	}
    	return fileTree;
    	
    }

    /**
     * Runs only while the size label is visible. It estimates the envelope from the main act, the
     * folder's DatiAtto.xml and the attachments, stores the result in envelopeSize for the 30 MB
     * check, and shows the formatted message.
     */
    final void refreshSizeEstimate() {

        if (this.sizeEstimateLabel.isVisible()) {
            ParentDialog parent = this;
            String xmlFileName = AppSettings.currentEnvelopeDir + "DatiAtto.xml";
            parent.envelopeSize = AppSettings.estimateEnvelopeSize(AppSettings.currentEnvelopeDir, AppSettings.mainActPath, xmlFileName, AppSettings.attachments, true);
            parent.sizeEstimateLabel.setText(AppSettings.buildSizeEstimateMessage(parent.envelopeSize, AppSettings.complementaryDepositsEnabled));
        }
        
    }
    
    /**
     * Verifica conformità
     */
    final boolean checkConformity() {
    	
    	// Outside interactive mode, or when the launcher's depCompl flag is set, the check always
    	// passes without showing a dialog, and the label stays not executed.
    	if (!AppSettings.interactiveMode)
    		return true;
        if (SlpctLauncher.depCompl)
            return true;
    	if (!this.conformityOk) {
            // The file compared is the main act's name without its .p7m part, inside the envelope
            // folder. If that file is missing and the main act is a .p7m, the content is extracted
            // to a temporary file instead.
            String fileName = AppSettings.currentEnvelopeDir + CadesPadesSigner.stripP7mExtension(AppSettings.getFileName(AppSettings.mainActPath));
            if (!AppSettings.fileExists(fileName) && AppSettings.mainActPath.toLowerCase().endsWith(".p7m"))
                fileName = AppSettings.extractP7mToTemp(AppSettings.mainActPath);
    		File file1 = new File(fileName);
    		File file2 = new File(AppSettings.currentEnvelopeDir + "DatiAtto.xml");
            ConformityDialog dialog = new ConformityDialog(this, file1, file2);
            // The answer is taken from the confirm checkbox after the modal dialog returns.
            // dispose runs in finally, so the dialog is released even if showing it throws.
            try {
                dialog.showCentered();
                this.conformityOk = dialog.confirmBox.isSelected();
            } finally {
                dialog.dispose();
            }
            String label = "<html>Verifica conformit\u00e0: ";
            if (conformityOk)
                label = label + "<font color=green>POSITIVA";
            else
                label = label + "<font color=red>NEGATIVA";
            label = label + "</font></html>";
			this.conformityLabel.setText(label);
        }
    	return this.conformityOk;
    	
    }

    /**
     * Signs a batch in the envelope folder with the global signature settings, passing null for
     * the signed names array and isCompact false; outputPaths and addToMap go straight to
     * CadesPadesSigner. onSignSingle calls the signer directly instead, because it needs the
     * signed name back for complementary deposits.
     */
    final boolean signFiles(CadesPadesSigner signer, String[] inputPaths, boolean isDataXml, ArrayList outputPaths, boolean addToMap) throws SigningException {
        
        boolean result = signer.signFiles(this, inputPaths, null, AppSettings.currentEnvelopeDir, AppSettings.usesP12Keystore(),
                AppSettings.pkcs11Signing, AppSettings.useRemoteSignature, AppSettings.padesSignature, AppSettings.padesGraphicSignature, 
                /*isCompact*/ false, outputPaths, addToMap);
        return result;

    }
    
    /**
     * Returns false only for acceptance and delivery notification types, which are the types
     * callers warn about before signing.
     */
    private static boolean doNotAlert(ActData attachment) {
        
        if (attachment.type != ActType.taNotificaAccettazione && attachment.type != ActType.taNotificaConsegna)
            return true;
        return false;
        
    }

    /**
     * Controlla se l'elemento dell'albero selezionato è un file firmabile
     */
    private boolean checkSignable(DocumentNode node) {

        int index;
        ActData act;

        // Allegato
        if (node.getKind() == DocumentNodeKind.ATTACHMENT && AppSettings.attachments.size() > 0) {
            index = node.getNumber();
            if (index >= 0) {
                act = (ActData)AppSettings.attachments.elementAt(index);
                if (act.confirmation == ConfirmationType.aConfAutoDupInf) {
                    AppSettings.showMessageDefault("Gli allegati scaricati come duplicati informatici non possono essere rifirmati dal mittente", JOptionPane.ERROR_MESSAGE);
                    return false;
                }
                if (!doNotAlert(act)) {
                    int option = AppSettings.askOption(this, "ATTENZIONE\r\n" + "E' molto probabile che firmando questo tipo di allegato la busta non venga poi accettata dall'ufficio destinatario.\r\n" + "Proseguire comunque?", JOptionPane.YES_NO_OPTION);
                    if (option != JOptionPane.YES_OPTION)
                        return false;
                }
            }
        }
        return true;
        
    }

    /**
     * Selection index 0 means smartcard signing, and any other index means remote signing. A
     * change is stored in FirmaRemotaTipo as "S" or an empty string. For smartcard signing,
     * RemoteSignDialog opens on every call unless remoteSignNoWarning or remoteFlag is set. Each
     * sign handler calls this first, so the stored mode always matches the combo box when signing
     * starts.
     */
    final void updateSignMode() {
        
        boolean newUseRemoteSignature;
        String stringValue;

        switch (this.getSignTypeCombo().getSelectedIndex()) {
            case 0:
                newUseRemoteSignature = false;
                break;
            default:
                newUseRemoteSignature = true;
                break;
        }
        if (AppSettings.useRemoteSignature != newUseRemoteSignature) {
            AppSettings.useRemoteSignature = newUseRemoteSignature;
            if (newUseRemoteSignature)
                stringValue = "S";
            else
                stringValue = "";
            AppSettings.setPropertyInFile(AppSettings.getSlpctIniPath(), "FirmaRemotaTipo", stringValue);
        }
        if (!AppSettings.useRemoteSignature && !AppSettings.remoteSignNoWarning && !AppSettings.remoteFlag) {
            RemoteSignDialog dialog = new RemoteSignDialog();
            try {
                dialog.showCentered();
            } finally {
                dialog.dispose();
            }
        }
        
    }

    /**
     * Controlla se è possibile firmare il file pdf selezionato
     */
    private boolean checkPdfSignAllowed(DocumentNode node, boolean[] needsGeneration) {

        needsGeneration[0] = false;
        int index;
        ActData act;

        // Allegato
        if (node.getKind() == DocumentNodeKind.ATTACHMENT && AppSettings.attachments.size() > 0) {
            index = node.getNumber();
            if (index >= 0) {
                act = (ActData)AppSettings.attachments.elementAt(index);
                if (act.type == ActType.taAttestConfAuto)
                    return true;
                switch (act.confirmation) {
                    case aConfAutoScanCopia:
                    case aConfAutoEsecOrig:	
                    case aConfAutoEsecCopia:	
                    case aConfAutoScanOrig:
                    case aConfAutoCopiaInf:
                    case aConfAutoDupInf:
                        needsGeneration[0] = true;
                        break;
                    default:
                        break;
                }
            }
        }
        if (needsGeneration[0]) {
            boolean replace = confirmAttestOverwrite(AppSettings.findAttachmentIndexByType(ActType.taAttestConfAuto, -1));
        	if (!replace)
        		return false;
        }
        return true;
        
    }
    
    /**
     * An index of -1, meaning there is no attestation, passes without asking. A question is asked
     * only when the attestation was signed in this session or found already signed.
     */
    private boolean confirmAttestOverwrite(int index) {
        
        if (index >= 0) {
            ActData attachment = (ActData)AppSettings.attachments.elementAt(index);
            if (attachment.signed || attachment.alreadySigned) {
                int option = AppSettings.askOption(this, "ATTENZIONE\r\n" + "L'attestazione di conformit\u00e0 automatica risulta gi\u00e0 firmata:\r\nproseguendo tale firma sar\u00e0 cancellata dato che tale file dovr\u00e0 essere rigenerato.\r\nProseguire comunque?", JOptionPane.YES_NO_OPTION);
                if (option != JOptionPane.YES_OPTION)
                    return false;
            }
        }
        return true;
        
    }
    
    /**
     * Conferma sovrascrittura dell'atto principale
     */
    final boolean confirmMainActOverwrite(DocumentNode node, boolean[] needsGeneration) {

    	needsGeneration[0] = false;
    	if (PdfFilingGenerator.attestationCached) {
	        if (node.getKind() == DocumentNodeKind.ATTACHMENT && AppSettings.attachments.size() > 0)
	            needsGeneration[0] = true;
	        if (needsGeneration[0]) {
	            ParentDialog dialog = this;
	            String filePath = CadesPadesSigner.findExistingSignedFile(AppSettings.currentEnvelopeDir, AppSettings.mainActPath);
	            boolean signedEnvelope = false;
	            if (!dialog.mainActSigned && AppSettings.fileExists(filePath))
	                signedEnvelope = true;
	            if (dialog.mainActSigned || signedEnvelope) {
	                if (AppSettings.fileExists(filePath)) {
	                    if (AppSettings.askOption(dialog, "ATTENZIONE\r\n" + "L'atto principale nota di deposito risulta gi\u00e0 firmata:\r\nproseguendo tale firma sar\u00e0 cancellata dato che tale file dovr\u00e0 essere rigenerato.\r\nProseguire comunque?", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
	                    	return false;
	                }
	            }
	        }
	    }
        return true;
    	
    }

    /**
     * isRelataNode[0] is set only when the node is the automatic relata itself, and then the
     * method returns true without asking. For any other node the relata will be regenerated
     * afterwards, so an already signed relata needs confirmation. If no relata exists,
     * findAttachmentIndexByType gives -1 and the check passes.
     */
    final boolean checkNotificationRelata(DocumentNode node, boolean[] isNotificationRelata) {

        isNotificationRelata[0] = false;
        int index;
        ActData act;
        
        // Allegato
        if (node.getKind() == DocumentNodeKind.ATTACHMENT && AppSettings.attachments.size() > 0) {
            index = node.getNumber();
            if (index >= 0) {
                act = (ActData)AppSettings.attachments.elementAt(index);
                if (act.type == ActType.taRelataNotificaAuto) {
                    isNotificationRelata[0] = true;
                    return true;
                }
            }
        }
        boolean replace = confirmRelataOverwrite(AppSettings.findAttachmentIndexByType(ActType.taRelataNotificaAuto, -1));
        if (!replace)
            return false;
        else
            return true;
        
    }
    
    private boolean confirmRelataOverwrite(int index) {
        
        if (index >= 0) {
            ActData attachment = (ActData)AppSettings.attachments.elementAt(index);
            if (attachment.signed || attachment.alreadySigned) {
                int option = AppSettings.askOption(this, "ATTENZIONE\r\n" + "La relata di notifica risulta gi\u00e0 firmata:\r\nproseguendo tale firma sar\u00e0 cancellata dato che tale file dovr\u00e0 essere rigenerato.\r\nProseguire comunque?", JOptionPane.YES_NO_OPTION);
                if (option != JOptionPane.YES_OPTION)
                    return false;
            }
        }
        return true;
        
    }
    
    /**
     * Bottone "firma esterna"
     */
    private SizedButton getExternalSignButton() {
    	
    	// Placed in the column of the sign-all button, 7 pixels below it, with the size of the
    	// single-sign button.
    	if (externalSignButton == null) {
    		externalSignButton = new SizedButton();
    		try {
                externalSignButton.setName("btFirmaEsterna");
                externalSignButton.setText("Firma esterna");
                externalSignButton.setToolTipText("Per firmare il file selezionato con un programma esterno");
                externalSignButton.setBounds(getSignAllButton().getX(), getSignAllButton().getY() + getSignAllButton().getHeight() + 7, getSignSingleButton().getWidth(), getSignSingleButton().getHeight());
                externalSignButton.setIcon(AppSettings.loadIcon("images/reload.png"));
                externalSignButton.addActionListener(new ExternalSignListener(this));
    		}
    		catch (Throwable ex) {
    			AppSettings.showException(this, ex);
    		}
    	}
    	return externalSignButton;
    	
    }
    
    final SizedButton getSignSingleButton() {
    	
    	// Placed 10 pixels right of the sign-all button with the same size. The sign-all button
    	// sits at x = 10 and is 140 wide, so this one starts at x = 160.
    	if (signSingleButton == null) {
    		signSingleButton = new SizedButton();
    		try {
                signSingleButton.setName("btFirmaSingola");
                signSingleButton.setText("Firma");
                signSingleButton.setBounds(getSignAllButton().getX() + getSignAllButton().getWidth() + 10, getSignAllButton().getY(), getSignAllButton().getWidth(), getSignAllButton().getHeight());
                signSingleButton.setIcon(AppSettings.loadIcon("images/document-sign-2.png"));
                signSingleButton.addActionListener(new SignSingleListener(this));
    		}
    		catch (Throwable ex) {
    			AppSettings.showException(this, ex);
    		}
    	}
    	return signSingleButton;
    	
    }
    
    /**
     * Bottone "firma tutto"
     */
    private SizedButton getSignAllButton() {
    	
    	// The anchor of the button layout: x = 10, 10 pixels below the tree scroll pane, 140 by
    	// 28. It reads treeScrollPane, so it fails if it is first called before initComponents
    	// creates the pane.
    	if (signAllButton == null) {
    		signAllButton = new SizedButton();
    		try {
                signAllButton.setName("btFirmaTutto");
                signAllButton.setText("Firma tutto");
                signAllButton.setBounds(10, this.treeScrollPane.getY() + this.treeScrollPane.getHeight() + 10, 140, 28);
                signAllButton.setIcon(AppSettings.loadIcon("images/document-sign-2.png"));
                signAllButton.addActionListener(new SignAllListener(this));
    		}
    		catch (Throwable ex) {
    			AppSettings.showException(this, ex);
    		}
    	}
    	return signAllButton;
    	
    }

    /**
     * Signs each complementary deposit's main act and its DatiAtto.xml in that deposit's own
     * folder, and stores the two signed names on the deposit. The arrays are reused on each pass
     * because their values are copied out right away. A failed signature stops at that deposit and
     * leaves through sneakyThrow. When the method returns, it returns true.
     */
    private boolean signComplementaryDeposits(CadesPadesSigner signer) {

        try {
            if (AppSettings.complementaryDepositsEnabled) {
                ComplementaryDeposit xml;
                String[] signed = new String[2];
                String[] unsigned = new String[2];
                for (int i = 0; i < AppSettings.complementaryDeposits.size(); ++i) {
                    xml = (ComplementaryDeposit)AppSettings.complementaryDeposits.get(i);
                    unsigned[0] = xml.mainActName;
                    unsigned[1] = AppSettings.withTrailingSeparator(xml.directory) + "DatiAtto.xml";
                    if (!signer.signFiles(this, unsigned, signed,
                        xml.directory, AppSettings.usesP12Keystore(), AppSettings.pkcs11Signing, AppSettings.useRemoteSignature, AppSettings.padesSignature, AppSettings.padesGraphicSignature, false, null, true))
                        throw new Exception("Errore durante la firma dei depositi complementari");
                    xml.signedMain = signed[0];
                    xml.signedData = signed[1];
                }
            }
            return true;
        }
        catch (Throwable ex) {
            throw sneakyThrow(ex);
        }
        
    }
    
    /**
     * Bottone "deposita nota"
     */
    private SizedButton getDepositNoteButton() {
    	
    	// Sits in the external-sign row, 40 pixels right of the single-sign button's x: 160 + 40
    	// gives 200.
    	if (depositNoteButton == null) {
    		depositNoteButton = new SizedButton();
    		try {
                depositNoteButton.setName("btNotaDep");
                depositNoteButton.setText("Nota di deposito");
                depositNoteButton.setBounds(getSignSingleButton().getX() + 40, getExternalSignButton().getY(), getSignSingleButton().getWidth(), getExternalSignButton().getHeight());
                depositNoteButton.addActionListener(new DepositNoteListener(this));
    		}
    		catch (Throwable ex) {
    			AppSettings.showException(this, ex);
    		}
    	}
    	return depositNoteButton;
    	
    }
    
    private SizedButton getCreateEnvelopeButton() {
        
        // Fixed at x = 650, 40 pixels below the external-sign row. The cancel and view-signed
        // buttons take their positions from this one.
        if (createEnvelopeButton == null) {
            createEnvelopeButton = new SizedButton();
            try {
                createEnvelopeButton.setName("btCreaBusta");
                createEnvelopeButton.setText("Crea busta");
                createEnvelopeButton.setToolTipText("<html>Genera il file Atto.enc codificato in base all'ufficio<br>destinatario in attesa di essere inviato.</html>");
                createEnvelopeButton.setBounds(650, this.getExternalSignButton().getY() + 40, 120, 28);
                createEnvelopeButton.setIcon(AppSettings.loadIcon("images/email.png"));
                createEnvelopeButton.addActionListener(new CreateEnvelopeListener(this));
            }
            catch (Throwable ex) {
                AppSettings.showException(this, ex);
            }
        }
        return createEnvelopeButton;
        
    }

    /**
     * Turns ActData items into AttachmentEntry items for EnvelopeBuilder, using the signed file
     * name whenever signed or alreadySigned is set. The type code is looked up by the type's
     * ordinal, and the id goes into text. It returns null for a null or empty vector. For example,
     * an attachment with fileName a.pdf, alreadySigned true and signedFileName a_signed.pdf is
     * entered as a_signed.pdf.
     */
    private static ArrayList buildAttachmentList(Vector attachments) {
        
        int i;
        ArrayList result;
        String fileName;
        AttachmentEntry entry;
        ActData act;
        
        if (attachments != null && attachments.size() > 0) {
            result = new ArrayList();
            for (i = 0; i < attachments.size(); ++i) {
                act = (ActData)attachments.elementAt(i);
                fileName = act.fileName;
                if (act.signed || act.alreadySigned)
                    fileName = act.signedFileName;
                entry = new AttachmentEntry();
                entry.fileName = fileName;
                entry.typeCode = DocumentCatalog.typeCodes[act.type.ordinal()];
                entry.text = act.id;
                result.add(entry);
            }
            return result;
        }
        return null;
        
    }
    
    /**
     * CheckBox di firma PAdES
     */
    final LockableCheckBox getPadesCheckBox() {
    	
    	// Placed 10 pixels right of the single-sign button: 160 + 140 + 10 gives x = 310, with a
    	// width of 200. It starts from AppSettings.padesSignature, and onPadesToggled writes each
    	// change back.
    	if (padesCheckBox == null) {
    		try {
    			padesCheckBox = new LockableCheckBox();
    			padesCheckBox.setName("edFirmaPades");
                padesCheckBox.setText("Firma i file pdf in PAdES-BES");
                padesCheckBox.setBounds(getSignSingleButton().getX() + getSignSingleButton().getWidth() + 10, getSignSingleButton().getY(), 200, 23);
                padesCheckBox.setToolTipText("E' possibile salvare questa opzione dal menu File - Impostazioni");
                padesCheckBox.setFont(new java.awt.Font(AppSettings.defaultFontName, 0, AppSettings.fontSize));
                padesCheckBox.setSelected(AppSettings.padesSignature);
    			padesCheckBox.addActionListener(new PadesChangedListener(this));
    		}
    		catch (Throwable ex) {
    			AppSettings.logAndShowException(ex);
    		}
    	}
    	return padesCheckBox;
    	
    }

    /**
     * Scegli tipo di firma
     */
    private CodedComboBox getSignTypeCombo() {
        
        Vector showStringVector;
        
        // Index 0 is smartcard and index 1 is remote, matching updateSignMode. The x is the
        // single-sign x plus twice its width plus 110: 160 + 280 + 110 gives 550, just past the
        // 200-wide PAdES checkbox at 310. With smartcardOnly set, the box is hidden and remote
        // signing is switched off without a warning, before the selection is set from the
        // settings.
        if (signTypeCombo == null) {
            try {
                showStringVector = new Vector();
                showStringVector.add("Firma con smartcard");
                showStringVector.add("Firma remota Namirial S.p.A.");
                signTypeCombo = AppSettings.createListField("cbTipoRemoteSign", getSignSingleButton().getX() + getSignSingleButton().getWidth() + getSignSingleButton().getWidth() + 110, getSignAllButton().getY(), 220, showStringVector, showStringVector, 0, false);
                signTypeCombo.setEditable(false);
                if (SlpctLauncher.smartcardOnly) {
                    signTypeCombo.setVisible(false);
                    AppSettings.useRemoteSignature = false;
                    AppSettings.remoteSignNoWarning = true;
                }
                if (AppSettings.useRemoteSignature)
                    signTypeCombo.setSelectedIndex(1);
                else
                    signTypeCombo.setSelectedIndex(0);
            } catch (Throwable ex) {
                AppSettings.logAndShowException(ex);
            }
        }
        return signTypeCombo;
                
    }
    
    /**
     * Apri PDF firmato
     */
    private SizedButton getViewSignedButton() {
    	
    	// Positioned from the cancel button, 260 pixels to its left: 500 − 260 gives x = 240.
    	// Calling getCancelButton here can create the cancel and create-envelope buttons early,
    	// which is harmless because both are created lazily.
    	if (viewSignedPdfButton == null) {
    		viewSignedPdfButton = new SizedButton();
    		try {
            	viewSignedPdfButton.setName("btViewSignedPDF");
            	viewSignedPdfButton.setText("Vedi PDF firmato");
                viewSignedPdfButton.setBounds(this.getCancelButton().getX() - 260, this.getCreateEnvelopeButton().getY(), 160, this.getSignAllButton().getHeight());
                viewSignedPdfButton.setToolTipText("Visualizza PDF firmato in PADES grafica per verificare l'area di firma");
                viewSignedPdfButton.setIcon(AppSettings.loadIcon("images/pdf_signed_16x16.png"));
                viewSignedPdfButton.addActionListener(new ViewSignedPdfListener(this));
    		}
    		catch (Throwable ex) {
    			AppSettings.showException(this, ex);
    		}
    	}
    	return viewSignedPdfButton;
    	
    }

    /**
     * Bottone annulla
     */
    private SizedButton getCancelButton() {
        
        // Placed 150 pixels left of the create-envelope button at the same size, which puts it at
        // x = 500. Relata mode moves it later to 180 pixels left.
        if (cancelButton == null) {
            cancelButton = new SizedButton();
            try {
                cancelButton.setName("btAnnulla");
                cancelButton.setText("Annulla");
                cancelButton.setBounds(this.getCreateEnvelopeButton().getX() - 150, this.getCreateEnvelopeButton().getY(), this.getCreateEnvelopeButton().getWidth(), this.getCreateEnvelopeButton().getHeight());
                cancelButton.setIcon(AppSettings.loadIcon("images/dialog-cancel-2.png"));
                cancelButton.addActionListener(new TreeDialogCloseListener(this));
            }
            catch (Throwable ex) {
                AppSettings.showException(this, ex);
            }
        }
        return cancelButton;
        
    }

    /**
     * Imposta envelopeCreated pari a false e chiude la finestra
     */
    @Override
    final protected void cancel() {

    	// The PAdES option is synced before envelopeCreated is cleared and the dialog is hidden,
    	// so the caller sees both settled.
    	syncPadesOption();
        this.envelopeCreated = false;
    	this.setVisible(false);

    }

    /**
     * Outside relata mode, and only when the checkbox exists, AppSettings.padesSignature is set
     * again from usesPadesSignature(). This undoes a choice made on the checkbox for this dialog
     * only.
     */
    final void syncPadesOption() {

        if (!AppSettings.relataMode) {
            if (padesCheckBox != null)
                AppSettings.padesSignature = AppSettings.usesPadesSignature();
        }
        
    }

    /**
     * Import is the opposite of the other controls: it is enabled exactly when signing is
     * disabled. The open-locked button is only ever shown here, and the PAdES checkbox is only
     * ever disabled here. Enabling controls again leaves both as they were.
     */
    private void setControlsEnabled(boolean enabled) {
        
        this.getExportButton().setEnabled(enabled);
        this.getImportButton().setEnabled(!enabled);
        if (!enabled)
            this.getOpenLockedButton().setVisible(true);
        this.getSignAllButton().setEnabled(enabled);
        this.getSignSingleButton().setEnabled(enabled);
        this.getExternalSignButton().setEnabled(enabled);
        if (padesCheckBox != null && !enabled)
            padesCheckBox.setEnabled(enabled);
        this.getSignTypeCombo().setEnabled(enabled);
        if (this.viewSignedPdfButton != null)
            this.viewSignedPdfButton.setEnabled(enabled);
        this.getCreateEnvelopeButton().setEnabled(enabled);
        
    }

    /**
     * Records the lock in AppSettings and as the busta-bloccata key in DatiAtto.ini, then switches
     * the controls. An IOException from the ini file stops it before the controls change.
     * Unlocking also deletes BustaBloccata.txt, the list of expected signed files written by the
     * export.
     */
    final void setEnvelopeLocked(boolean locked) throws IOException {

        AppSettings.envelopeLocked = locked;
        String iniName = AppSettings.currentEnvelopeDir + "DatiAtto.ini";
        Properties props = AppSettings.loadProperties(iniName);
        if (locked)
            props.setProperty("busta-bloccata", "S");
        else
            props.remove("busta-bloccata");
        AppSettings.storeProperties(iniName, props);
        this.setControlsEnabled(!locked);
        if (!locked)
            AppSettings.deleteFile(AppSettings.currentEnvelopeDir + "BustaBloccata.txt");
        
    }
    
    /**
     * Bottone "esporta"
     */
    private SizedButton getExportButton() {
    	
    	if (exportButton == null) {
    		exportButton = new SizedButton();
            try {
                exportButton.setName("btBustaBloccataExport");
                exportButton.setText("Esporta per firma differita");
                // Placed 80 pixels right of the single-sign button: 160 + 140 + 80 gives x = 380,
                // with a width of 160, in the external-sign row.
                exportButton.setBounds(getSignSingleButton().getX() + getSignSingleButton().getWidth() + 80, getExternalSignButton().getY(), 160, getExternalSignButton().getHeight());
                exportButton.setToolTipText("Esporta i file necessari per la firma differita in un archivio compresso");
                exportButton.addActionListener(new BustaExportListener(this));
    		}
            catch (Throwable ex) {
                AppSettings.showException(this, ex);
            }
    	}
    	return exportButton;
    	
    }
    
    /**
     * Bottone "importa"
     */
    private SizedButton getImportButton() {
    	
    	if (importButton == null) {
    		importButton = new SizedButton();
            try {
                importButton.setName("btBustaBloccataImport");
                importButton.setText("Importa / Sblocca");
                // Follows the export button 10 pixels to its right: 380 + 160 + 10 gives x = 550.
                importButton.setBounds(getExportButton().getX() + getExportButton().getWidth() + 10, getExportButton().getY(), 130, getExportButton().getHeight());
                importButton.setToolTipText("Importa i file firmati in differita o consente di sbloccare la busta");
                importButton.addActionListener(new BustaImportListener(this));
    		}
            catch (Throwable ex) {
                AppSettings.showException(this, ex);
            }
    	}
    	return importButton;
    	
    }
    
    /**
     * Skips any file that already carries the sender's signature. Other files are added with their
     * path moved into the envelope folder by file name, so a main act chosen elsewhere is exported
     * from its staged copy. Signable PDFs are also added to pdfs, so the exporter can warn that
     * they need PAdES signing.
     */
    static void addFileToExport(CadesPadesSigner signer, String name, ArrayList files, ArrayList pdfs) {
        
        String filePath;
        
        if (!signer.containsSignerCode(name, AppSettings.envelopeSizeText)) {
            filePath = name;
            if (!filePath.startsWith(AppSettings.currentEnvelopeDir)) {
                filePath = AppSettings.currentEnvelopeDir + CadesPadesSigner.getFileName(filePath);
            }
            files.add(filePath);
            if (filePath.toLowerCase().endsWith(".pdf") && CadesPadesSigner.isSignableFile(filePath))
                pdfs.add(filePath);
        }
        
    }
    
    /**
     * Bottone "apri"
     */
    private SizedButton getOpenLockedButton() {

        if (openLockedButton == null) {
            openLockedButton = new SizedButton();
            try {
                openLockedButton.setName("btBustaBloccataApri");
                openLockedButton.setText("Apri");
                // Follows the import button 10 pixels to its right: 550 + 130 + 10 gives x = 690.
                openLockedButton.setBounds(getImportButton().getX() + getImportButton().getWidth() + 10, getImportButton().getY(), 74, getImportButton().getHeight());
                openLockedButton.setIcon(AppSettings.loadIcon("images/zoom-3.png"));
                openLockedButton.addActionListener(new BustaOpenListener(this));
            } catch (Throwable ex) {
    	    	AppSettings.showException(this, ex);
            }
        }
        return openLockedButton;
            
    }
    
    private SizedButton getEditReportButton() {
    
        if (editReportButton == null) {
            editReportButton = new SizedButton();
            try {
                editReportButton.setName("btEditRelata");
                editReportButton.setText("Modifica relata");
                editReportButton.setToolTipText("<html>Consente di personalizzare i contenuti della relata di notifica generata automaticamente</html>");
                // Relata mode places this button at the single-sign x, in the external-sign row,
                // with the sign-all size.
                editReportButton.setBounds(getSignSingleButton().getX(), getExternalSignButton().getY(), getSignAllButton().getWidth(), getSignAllButton().getHeight());
                editReportButton.setIcon(AppSettings.loadIcon("images/pencil.png"));
                editReportButton.addActionListener(new EditReportListener(this));
            } catch (Throwable ex) {
                AppSettings.logAndShowException(ex);
            }
        }
        return editReportButton;
    
    }
    
    private SizedButton getOpenReportButton() {
    
        if (openReportButton == null) {
            openReportButton = new SizedButton();
            try {
                openReportButton.setName("btApriRelata");
                openReportButton.setText("Apri relata");
                openReportButton.setToolTipText("<html>Consente di visualizzare i contenuti della relata di notifica generata automaticamente</html>");
                // Placed 10 pixels right of the edit-relata button: 160 + 140 + 10 gives x = 310.
                openReportButton.setBounds(getEditReportButton().getX() + getEditReportButton().getWidth() + 10, getEditReportButton().getY(), getEditReportButton().getWidth(), getEditReportButton().getHeight());
                openReportButton.addActionListener(new OpenReportListener(this));
            } catch (Throwable ex) {
                AppSettings.logAndShowException(ex);
            }
        }
        return openReportButton;
    
    }
    
    private SizedButton getCloseNoticeButton() {

        if (closeNoticeButton == null) {
            closeNoticeButton = new SizedButton();
            try {
                closeNoticeButton.setName("btCreaRelata");
                closeNoticeButton.setText("Chiudi notifica");
                closeNoticeButton.setToolTipText("<html>Chiude la notifica</html>");
                // Takes the create-envelope row, but 20 pixels further left at x = 630 and 20
                // pixels wider.
                closeNoticeButton.setBounds(630, getExternalSignButton().getY() + 40, 140, 28);
                closeNoticeButton.setIcon(AppSettings.loadIcon("images/email.png"));
                closeNoticeButton.addActionListener(new CloseNoticeListener(this));
            } catch (Throwable ex) {
                AppSettings.logAndShowException(ex);
            }
        }
        return closeNoticeButton;
    
    }

    /**
     * Riscarica il certificato dell'ufficio destinatario
     */
    static void onReloadCertificate(ParentDialog dialog, ActionEvent event) {

        // Only a yes answer starts the download; any other answer does nothing.
        if (AppSettings.askOption(dialog, "Provare a riscaricare il certificato dell'ufficio destinatario?", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
            dialog.reloadCertificate();

    }

    /**
     * Firma solo i file che richiedono la firma
     */
    static void onSignRequired(ParentDialog dialog, ActionEvent event) {

        // The sign mode is settled before anything else, so the stored remote or smartcard choice
        // matches the combo box for the whole batch.
        dialog.updateSignMode();
        // Relata mode: attachments that require a signature are signed in one batch, and the
        // relata is left out of it. The relata is then regenerated from the signed attachments and
        // signed on its own. If no relata exists, the relata index stays -1, the overwrite check
        // passes, and only the batch runs.
        if (AppSettings.relataMode) {
            int relataIndex = -1;
            ArrayList indexes = new ArrayList();
            for (int i = 0; i < AppSettings.attachments.size(); ++i) {
                ActData act = (ActData)AppSettings.attachments.elementAt(i);
                if (AppSettings.requiresSignature(act.type, act.confirmation, false)) {
                    if (act.type == ActType.taRelataNotificaAuto)
                        relataIndex = i;
                    else
                        indexes.add(Integer.valueOf(i));
                }
            }
            String[] paths = new String[indexes.size()];
            for (int i = 0; i < indexes.size(); ++i)
                paths[i] = ((ActData)AppSettings.attachments.elementAt((Integer)indexes.get(i))).fileName;
            // If the user declines to overwrite a signed relata, nothing is signed and the method
            // ends.
            if (dialog.confirmRelataOverwrite(relataIndex)) {
                AppSettings.setWaitCursor(true, dialog);
                try {
                    CadesPadesSigner signer = new CadesPadesSigner();
                    if (dialog.signFiles(signer, paths, false, dialog.signedFiles, false)) {
                        for (int i = 0; i < indexes.size(); ++i) {
                            ActData act = (ActData)AppSettings.attachments.elementAt((Integer)indexes.get(i));
                            act.signed = true;
                            act.alreadySigned = false;
                        }
                        // Regeneration failures are only shown. Signing then runs on whatever
                        // relata file exists, and the relata is marked signed only if that second
                        // signing succeeds.
                        if (relataIndex >= 0) {
                            try {
                                AppSettings.generateRelata(dialog.readOnlyMode);
                            } catch (Throwable ex) {
                                AppSettings.logAndShowException(ex);
                            }
                            ActData relata = (ActData)AppSettings.attachments.elementAt(relataIndex);
                            String[] relataPaths = new String[1];
                            relataPaths[0] = relata.fileName;
                            if (dialog.signFiles(signer, relataPaths, false, null, true)) {
                                relata.signed = true;
                                relata.alreadySigned = false;
                            }
                        }
                        AppSettings.refreshTree(dialog.getFileTree(), true);
                        AppSettings.showMessageDefault("File firmati con successo", JOptionPane.INFORMATION_MESSAGE);
                    }
                } catch (SigningException ex) {
                    AppSettings.showException(dialog, ex);
                } catch (Exception ex) {
                    AppSettings.showException(dialog, ex);
                }
                // The wait cursor is reset after both catch blocks, on success and on failure, and
                // focus goes back to the tree.
                AppSettings.setWaitCursor(false, dialog);
                dialog.getFileTree().requestFocus();
                return;
            }
        } else {
            String mainAct = AppSettings.mainActPath;
            // Without a main act the normal branch does nothing. A conformity check that throws is
            // reported, and signing continues as if it had passed.
            if (mainAct != null && mainAct.length() > 0) {
                try {
                    if (!dialog.checkConformity())
                        return;
                } catch (Exception ex) {
                    AppSettings.showMessageDefault("Impossibile eseguire il test di conformit\u00e0:\n" + ex.toString(), JOptionPane.ERROR_MESSAGE);
                }
                // The attestation is kept out of the batch when another required attachment uses
                // an automatic confirmation kind, because its content must be regenerated after
                // those are signed. Example: A uses automatic scan copy, B is plain and C is the
                // attestation. The batch is then main, DatiAtto.xml, A, B, and C is regenerated
                // and signed afterwards. Without A, C simply joins the batch.
                boolean needsAttestation = false;
                int attestIndex = -1;
                ArrayList indexes = new ArrayList();
                for (int i = 0; i < AppSettings.attachments.size(); ++i) {
                    ActData act = (ActData)AppSettings.attachments.elementAt(i);
                    if (AppSettings.requiresSignature(act.type, act.confirmation, false)) {
                        if (act.type == ActType.taAttestConfAuto) {
                            attestIndex = i;
                        } else {
                            switch (act.confirmation) {
                                case aConfAutoScanCopia:
                                case aConfAutoEsecOrig:
                                case aConfAutoEsecCopia:
                                case aConfAutoScanOrig:
                                case aConfAutoCopiaInf:
                                case aConfAutoDupInf:
                                    needsAttestation = true;
                                    break;
                                default:
                                    break;
                            }
                            indexes.add(Integer.valueOf(i));
                        }
                    }
                }
                if (!needsAttestation && attestIndex >= 0)
                    indexes.add(Integer.valueOf(attestIndex));
                if (!needsAttestation || dialog.confirmAttestOverwrite(attestIndex)) {
                    // The batch order is fixed: the main act first, DatiAtto.xml second, then the
                    // selected attachments.
                    String[] paths = new String[indexes.size() + 2];
                    paths[0] = mainAct;
                    paths[1] = AppSettings.currentEnvelopeDir + "DatiAtto.xml";
                    for (int i = 0; i < indexes.size(); ++i)
                        paths[i + 2] = ((ActData)AppSettings.attachments.elementAt((Integer)indexes.get(i))).fileName;
                    AppSettings.setWaitCursor(true, dialog);
                    try {
                        CadesPadesSigner signer = new CadesPadesSigner();
                        if (dialog.signFiles(signer, paths, false, dialog.signedFiles, false)) {
                            dialog.mainActSigned = true;
                            dialog.dataXmlSigned = true;
                            for (int i = 0; i < indexes.size(); ++i) {
                                ActData act = (ActData)AppSettings.attachments.elementAt((Integer)indexes.get(i));
                                act.signed = true;
                                act.alreadySigned = false;
                            }
                            // The attestation is marked signed only if its own signing succeeds
                            // after it has been regenerated.
                            if (needsAttestation && attestIndex >= 0) {
                                try {
                                    AppSettings.generateAttestation(false);
                                } catch (Throwable ex) {
                                    AppSettings.logAndShowException(ex);
                                }
                                ActData attestation = (ActData)AppSettings.attachments.elementAt(attestIndex);
                                String[] attestPaths = new String[1];
                                attestPaths[0] = attestation.fileName;
                                if (dialog.signFiles(signer, attestPaths, false, null, true)) {
                                    attestation.signed = true;
                                    attestation.alreadySigned = false;
                                }
                            }
                            // mainActSigned is cleared before the deposit note is rebuilt, so it
                            // stays false if regeneration or re-signing fails. The note is rebuilt
                            // after the attachments because it reflects their state.
                            if (PdfFilingGenerator.attestationCached) {
                                // Rigenera e rifirma la nota di deposito
                                try {
                                    dialog.mainActSigned = false;
                                    AppSettings.generateDepositNote(false);
                                    String[] mainPaths = new String[1];
                                    mainPaths[0] = AppSettings.mainActPath;
                                    if (dialog.signFiles(signer, mainPaths, false, null, true))
                                        dialog.mainActSigned = true;
                                } catch (Throwable ex) {
                                    AppSettings.logAndShowException(ex);
                                }
                            }
                            // Runs after the main envelope's files are signed. A failure leaves
                            // through sneakyThrow; if it is an Exception it lands in the catch
                            // below, and the success message is skipped.
                            dialog.signComplementaryDeposits(signer);
                            // Once anything is signed, the PAdES checkbox is disabled so later
                            // signatures use the same format.
                            if (dialog.padesCheckBox != null)
                                dialog.padesCheckBox.setEnabled(false);
                            AppSettings.refreshTree(dialog.getFileTree(), true);
                            dialog.refreshSizeEstimate();
                            AppSettings.showMessageDefault("File firmati con successo", JOptionPane.INFORMATION_MESSAGE);
                        }
                    } catch (SigningException ex) {
                        AppSettings.showException(dialog, ex);
                    } catch (Exception ex) {
                        AppSettings.showException(dialog, ex);
                    }
                    AppSettings.setWaitCursor(false, dialog);
                    dialog.getFileTree().requestFocus();
                }
            }
        }

    }

    /**
     * Firma tutti i file
     */
    static void onSignEverything(ParentDialog dialog, ActionEvent event) {

        dialog.updateSignMode();
        // Relata mode signs every attachment except the relata and those downloaded as duplicates,
        // whether or not they require a signature. The relata follows on its own, as in
        // onSignRequired.
        if (AppSettings.relataMode) {
            int relataIndex = -1;
            ArrayList indexes = new ArrayList();
            for (int i = 0; i < AppSettings.attachments.size(); ++i) {
                ActData act = (ActData)AppSettings.attachments.elementAt(i);
                if (act.type == ActType.taRelataNotificaAuto)
                    relataIndex = i;
                else if (act.confirmation != ConfirmationType.aConfAutoDupInf)
                    indexes.add(Integer.valueOf(i));
            }
            String[] paths = new String[indexes.size()];
            for (int i = 0; i < indexes.size(); ++i)
                paths[i] = ((ActData)AppSettings.attachments.elementAt((Integer)indexes.get(i))).fileName;
            if (dialog.confirmRelataOverwrite(relataIndex)) {
                AppSettings.setWaitCursor(true, dialog);
                try {
                    CadesPadesSigner signer = new CadesPadesSigner();
                    if (dialog.signFiles(signer, paths, false, dialog.signedFiles, false)) {
                        for (int i = 0; i < indexes.size(); ++i) {
                            ActData act = (ActData)AppSettings.attachments.elementAt((Integer)indexes.get(i));
                            act.signed = true;
                            act.alreadySigned = false;
                        }
                        if (relataIndex >= 0) {
                            try {
                                AppSettings.generateRelata(dialog.readOnlyMode);
                            } catch (Throwable ex) {
                                AppSettings.logAndShowException(ex);
                            }
                            ActData relata = (ActData)AppSettings.attachments.elementAt(relataIndex);
                            String[] relataPaths = new String[1];
                            relataPaths[0] = relata.fileName;
                            if (dialog.signFiles(signer, relataPaths, false, null, true)) {
                                relata.signed = true;
                                relata.alreadySigned = false;
                            }
                        }
                        AppSettings.refreshTree(dialog.getFileTree(), true);
                        AppSettings.showMessageDefault("File firmati con successo", JOptionPane.INFORMATION_MESSAGE);
                    }
                } catch (SigningException ex) {
                    AppSettings.showException(dialog, ex);
                } catch (Exception ex) {
                    AppSettings.showException(dialog, ex);
                }
                AppSettings.setWaitCursor(false, dialog);
                dialog.getFileTree().requestFocus();
                return;
            }
        } else {
            String mainAct = AppSettings.mainActPath;
            if (mainAct != null && mainAct.length() > 0) {
                try {
                    if (!dialog.checkConformity())
                        return;
                } catch (Exception ex) {
                    AppSettings.showMessageDefault("Impossibile eseguire il test di conformit\u00e0:\n" + ex.toString(), JOptionPane.ERROR_MESSAGE);
                }
                boolean needsAttestation = false;
                int attestIndex = -1;
                // The user is asked once, at the first attachment of a notification type. The loop
                // stops after that answer either way. If the answer is not yes, signAlertTypes
                // stays false and those attachments are skipped below.
                boolean signAlertTypes = false;
                // Chiede conferma una sola volta per i tipi di allegato a rischio
                for (int i = 0; i < AppSettings.attachments.size(); ++i) {
                    ActData act = (ActData)AppSettings.attachments.elementAt(i);
                    if (doNotAlert(act))
                        continue;
                    if (AppSettings.askOption(dialog, "ATTENZIONE\r\nSono presenti dei tipi di allegati che se firmati \u00e8 molto probabile\r\nche la busta non venga poi accettata dall'ufficio destinatario.\r\nFirmarli comunque?", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
                        signAlertTypes = true;
                    break;
                }
                ArrayList indexes = new ArrayList();
                // Attachments downloaded as duplicates are never part of the batch. Because of
                // that, the duplicate case inside the switch below does not set needsAttestation
                // for them.
                for (int i = 0; i < AppSettings.attachments.size(); ++i) {
                    ActData act = (ActData)AppSettings.attachments.elementAt(i);
                    if (signAlertTypes || doNotAlert(act)) {
                        if (act.type == ActType.taAttestConfAuto) {
                            attestIndex = i;
                        } else if (act.confirmation != ConfirmationType.aConfAutoDupInf) {
                            switch (act.confirmation) {
                                case aConfAutoScanCopia:
                                case aConfAutoEsecOrig:
                                case aConfAutoEsecCopia:
                                case aConfAutoScanOrig:
                                case aConfAutoCopiaInf:
                                case aConfAutoDupInf:
                                    needsAttestation = true;
                                    break;
                                default:
                                    break;
                            }
                            indexes.add(Integer.valueOf(i));
                        }
                    }
                }
                if (!needsAttestation && attestIndex >= 0)
                    indexes.add(Integer.valueOf(attestIndex));
                // Declining to overwrite a signed attestation ends the handler before the wait
                // cursor is set or anything is signed.
                if (needsAttestation && !dialog.confirmAttestOverwrite(attestIndex))
                    return;
                String[] paths = new String[indexes.size() + 2];
                paths[0] = mainAct;
                paths[1] = AppSettings.currentEnvelopeDir + "DatiAtto.xml";
                for (int i = 0; i < indexes.size(); ++i)
                    paths[i + 2] = ((ActData)AppSettings.attachments.elementAt((Integer)indexes.get(i))).fileName;
                AppSettings.setWaitCursor(true, dialog);
                try {
                    CadesPadesSigner signer = new CadesPadesSigner();
                    if (dialog.signFiles(signer, paths, false, dialog.signedFiles, false)) {
                        dialog.mainActSigned = true;
                        dialog.dataXmlSigned = true;
                        for (int i = 0; i < indexes.size(); ++i) {
                            ActData act = (ActData)AppSettings.attachments.elementAt((Integer)indexes.get(i));
                            act.signed = true;
                            act.alreadySigned = false;
                        }
                        if (needsAttestation && attestIndex >= 0) {
                            try {
                                AppSettings.generateAttestation(false);
                            } catch (Throwable ex) {
                                AppSettings.logAndShowException(ex);
                            }
                            ActData attestation = (ActData)AppSettings.attachments.elementAt(attestIndex);
                            String[] attestPaths = new String[1];
                            attestPaths[0] = attestation.fileName;
                            if (dialog.signFiles(signer, attestPaths, false, null, true)) {
                                attestation.signed = true;
                                attestation.alreadySigned = false;
                            }
                        }
                        if (PdfFilingGenerator.attestationCached) {
                            // Rigenera e rifirma la nota di deposito
                            try {
                                dialog.mainActSigned = false;
                                AppSettings.generateDepositNote(false);
                                String[] mainPaths = new String[1];
                                mainPaths[0] = AppSettings.mainActPath;
                                if (dialog.signFiles(signer, mainPaths, false, null, true))
                                    dialog.mainActSigned = true;
                            } catch (Throwable ex) {
                                AppSettings.logAndShowException(ex);
                            }
                        }
                        dialog.signComplementaryDeposits(signer);
                        if (dialog.padesCheckBox != null)
                            dialog.padesCheckBox.setEnabled(false);
                        AppSettings.refreshTree(dialog.getFileTree(), true);
                        dialog.refreshSizeEstimate();
                        AppSettings.showMessageDefault("File firmati con successo", JOptionPane.INFORMATION_MESSAGE);
                    }
                } catch (SigningException ex) {
                    AppSettings.showException(dialog, ex);
                } catch (Exception ex) {
                    AppSettings.showException(dialog, ex);
                }
                AppSettings.setWaitCursor(false, dialog);
                dialog.getFileTree().requestFocus();
                return;
            }
        }

    }

    /**
     * Apre il file pdf selezionato, preferendo la versione firmata
     */
    static void onOpenSelectedPdf(ParentDialog dialog, ActionEvent event) {

        // Opens the file the user sees. For a main act node, the unsigned original is preferred
        // when it exists. For a PDF, its signed twin in the node's folder replaces the path when
        // present, so the signed twin wins over both.
        Object selected = dialog.getFileTree().getLastSelectedPathComponent();
        if (selected != null && selected instanceof DocumentNode) {
            DocumentNode node = (DocumentNode)selected;
            String dir = AppSettings.getNodeDirectory(node);
            String path = node.getFilePath();
            if (path != null && path.length() > 0) {
                if (node.getKind() == DocumentNodeKind.MAIN_ACT) {
                    String original = CadesPadesSigner.originalFilePath(dir, path);
                    if (AppSettings.fileExists(original))
                        path = original;
                }
                if (path.toLowerCase().endsWith(".pdf")) {
                    String signedPdf = dir + CadesPadesSigner.toSignedPdfName(AppSettings.getFileName(path));
                    if (AppSettings.fileExists(signedPdf))
                        path = signedPdf;
                }
                AppSettings.openFile(path);
            }
        }

    }

    /**
     * Visualizza il pdf dell'atto principale
     */
    static void onViewMainActPdf(ParentDialog dialog, ActionEvent event) {

        try {
            // Uses the same resolution as checkConformity: the main act's name without .p7m in the
            // envelope folder, or a temporary extraction when only the .p7m exists.
            String fileName = AppSettings.currentEnvelopeDir + CadesPadesSigner.stripP7mExtension(AppSettings.getFileName(AppSettings.mainActPath));
            if (!AppSettings.fileExists(fileName) && AppSettings.mainActPath.toLowerCase().endsWith(".p7m"))
                fileName = AppSettings.extractP7mToTemp(AppSettings.mainActPath);
            PdfViewerDialog viewer = new PdfViewerDialog(dialog, fileName);
            viewer.display();
        } catch (Exception ex) {
            AppSettings.logAndShowException(ex);
        }
        dialog.getFileTree().requestFocus();

    }

    /**
     * Modifica la nota di deposito
     */
    static void onEditDepositNote(ParentDialog dialog, ActionEvent event) {

        // Runs only when the note customisation dialog is confirmed. The note is signed again only
        // when this session had signed it and the signed file still exists. The selected node is
        // remembered before the tree refresh and selected again afterwards.
        try {
            DepositNoteAutoDialog noteDialog = new DepositNoteAutoDialog();
            try {
                if (noteDialog.showCentered()) {
                    boolean resign = false;
                    String signedPath = CadesPadesSigner.findExistingSignedFile(AppSettings.currentEnvelopeDir, AppSettings.mainActPath);
                    if (dialog.mainActSigned && AppSettings.fileExists(signedPath))
                        resign = true;
                    AppSettings.generateDepositNote(false);
                    if (resign) {
                        String[] paths = new String[1];
                        paths[0] = AppSettings.mainActPath;
                        dialog.signFiles(new CadesPadesSigner(), paths, false, null, true);
                    }
                    Object selected = dialog.getFileTree().getLastSelectedPathComponent();
                    AppSettings.refreshTree(dialog.getFileTree(), true);
                    if (selected != null)
                        AppSettings.selectTreeNode(dialog.getFileTree(), (DocumentNode)selected);
                }
            } finally {
                noteDialog.dispose();
            }
        } catch (Throwable ex) {
            AppSettings.logAndShowException(ex);
        }
        dialog.getFileTree().requestFocus();

    }

    /**
     * Apre l'atto principale
     */
    static void onOpenMainAct(ParentDialog dialog, ActionEvent event) {

        // Prefers the unsigned original of the main act, then the signed PDF built from that path,
        // so a signed PDF takes priority over both.
        String path = AppSettings.mainActPath;
        String original = CadesPadesSigner.originalFilePath(AppSettings.currentEnvelopeDir, path);
        if (AppSettings.fileExists(original))
            path = original;
        String signedPdf = AppSettings.currentEnvelopeDir + CadesPadesSigner.toSignedPdfName(AppSettings.getFileName(path));
        if (AppSettings.fileExists(signedPdf))
            path = signedPdf;
        AppSettings.openFile(path);
        dialog.getFileTree().requestFocus();

    }

    /**
     * Visualizza il pdf del file selezionato
     */
    static void onViewSelectedPdf(ParentDialog dialog, ActionEvent event) {

        // The PDF name is taken from the selected node's file name without .p7m, always inside
        // currentEnvelopeDir, even for nodes that belong to a complementary deposit folder.
        try {
            Object selected = dialog.getFileTree().getLastSelectedPathComponent();
            String path;
            if (selected != null && selected instanceof DocumentNode && (path = ((DocumentNode)selected).getFilePath()) != null
                    && path.length() > 0) {
                String fileName = AppSettings.currentEnvelopeDir + CadesPadesSigner.stripP7mExtension(AppSettings.getFileName(path));
                PdfViewerDialog viewer = new PdfViewerDialog(dialog, fileName);
                viewer.display();
            }
        } catch (Exception ex) {
            AppSettings.logAndShowException(ex);
        }
        dialog.getFileTree().requestFocus();

    }

    /**
     * Modifica la relata di notifica
     */
    static void onEditRelata(ParentDialog dialog, ActionEvent event) {

        // Runs only when the customisation dialog is confirmed and a relata exists. The relata is
        // signed again only if this session signed it: signed and not alreadySigned. A relata
        // signed outside the program is regenerated but not signed again.
        try {
            RelataCustomDialog relataDialog = new RelataCustomDialog();
            try {
                int index;
                if (relataDialog.showCentered() && (index = AppSettings.findAttachmentIndexByType(ActType.taRelataNotificaAuto, -1)) >= 0) {
                    ActData relata = (ActData)AppSettings.attachments.elementAt(index);
                    boolean resign = relata.signed && !relata.alreadySigned;
                    AppSettings.generateRelata(dialog.readOnlyMode);
                    if (resign) {
                        String[] paths = new String[1];
                        paths[0] = relata.fileName;
                        if (dialog.signFiles(new CadesPadesSigner(), paths, false, null, true)) {
                            relata.signed = true;
                            relata.alreadySigned = false;
                        }
                    }
                    Object selected = dialog.getFileTree().getLastSelectedPathComponent();
                    AppSettings.refreshTree(dialog.getFileTree(), true);
                    if (selected != null)
                        AppSettings.selectTreeNode(dialog.getFileTree(), (DocumentNode)selected);
                }
            } finally {
                relataDialog.dispose();
            }
        } catch (Throwable ex) {
            AppSettings.logAndShowException(ex);
        }
        dialog.getFileTree().requestFocus();

    }

    /**
     * Abilita "Vedi PDF firmato" solo per i file pdf
     */
    static void onTreeSelectionChanged(ParentDialog dialog, TreeSelectionEvent event) {

        // Without the graphic-signature view button there is nothing to update. The button is
        // enabled only for a main act or attachment whose path ends in .pdf; every other node or
        // selection disables it.
        if (dialog.viewSignedPdfButton != null) {
            Object last = event.getPath().getLastPathComponent();
            if (last instanceof DocumentNode) {
                DocumentNode node = (DocumentNode)last;
                switch (node.getKind()) {
                    case DocumentNodeKind.MAIN_ACT:
                    case DocumentNodeKind.ATTACHMENT:
                        if (node.getFilePath().toLowerCase().endsWith(".pdf")) {
                            dialog.viewSignedPdfButton.setEnabled(true);
                            break;
                        }
                        dialog.viewSignedPdfButton.setEnabled(false);
                        break;
                    case DocumentNodeKind.DATA_XML:
                        dialog.viewSignedPdfButton.setEnabled(false);
                        break;
                    default:
                        dialog.viewSignedPdfButton.setEnabled(false);
                        return;
                }
            } else {
                dialog.viewSignedPdfButton.setEnabled(false);
            }
        }

    }

    /**
     * Firma il file selezionato con un programma esterno
     */
    static void onExternalSign(ParentDialog dialog, ActionEvent event) {

        // Signing with an external program goes through the same checks as internal signing:
        // conformity for the main act of the main envelope, signability, attestation and deposit
        // note overwrite, and relata overwrite in relata mode. Relata mode clears
        // needsAttestation, so no attestation is regenerated there.
        Object selected = dialog.getFileTree().getLastSelectedPathComponent();
        if (selected == null) {
            AppSettings.showMessageDefault("Prima \u00e8 necessario selezionare il file da firmare", JOptionPane.ERROR_MESSAGE);
            return;
        }
        if (selected instanceof DocumentNode) {
            DocumentNode node = (DocumentNode)selected;
            String path = node.getFilePath();
            if (!AppSettings.fileExists(path)) {
                AppSettings.showMessageDefault("Impossibile trovare il file\r\n" + path, JOptionPane.ERROR_MESSAGE);
                return;
            }
            if (node.getKind() == DocumentNodeKind.MAIN_ACT && !node.isComplementary() && path != null && path.length() > 0) {
                try {
                    if (!dialog.checkConformity())
                        return;
                } catch (Exception ex) {
                    AppSettings.showMessageDefault("Impossibile eseguire il test di conformit\u00e0:\n" + ex.toString(), JOptionPane.ERROR_MESSAGE);
                }
            }
            if (dialog.checkSignable(node)) {
                boolean[] needsAttestation = new boolean[1];
                if (dialog.checkPdfSignAllowed(node, needsAttestation)) {
                    boolean[] needsDepositNote = new boolean[1];
                    if (dialog.confirmMainActOverwrite(node, needsDepositNote)) {
                        boolean[] isRelata = new boolean[1];
                        if (AppSettings.relataMode) {
                            needsAttestation[0] = false;
                            if (!dialog.checkNotificationRelata(node, isRelata))
                                return;
                        }
                        String dir = AppSettings.getNodeDirectory(node);
                        boolean confirmed = false;
                        String signedPath = null;
                        try {
                            // The modal dialog gives back the folder the user last used and the
                            // path of the imported signed file. dispose runs in finally before the
                            // result is used.
                            ExternalSignDialog signDialog = new ExternalSignDialog(dialog, dir, path, dialog.lastExportPath);
                            try {
                                if (signDialog.showCentered()) {
                                    confirmed = true;
                                    dialog.lastExportPath = signDialog.directory;
                                    signedPath = signDialog.importedPath;
                                }
                            } finally {
                                signDialog.dispose();
                            }
                            if (confirmed) {
                                switch (node.getKind()) {
                                    // Complementary deposit indexes start at 1, so deposit n is
                                    // entry n − 1 in the list. Index 0 or less means the node
                                    // belongs to the main envelope, and nothing is recorded on a
                                    // deposit.
                                    case DocumentNodeKind.MAIN_ACT:
                                        if (node.isComplementary() && node.getDepositIndex() > 0)
                                            ((ComplementaryDeposit)AppSettings.complementaryDeposits.get(node.getDepositIndex() - 1)).signedMain = signedPath;
                                        break;
                                    case DocumentNodeKind.DATA_XML:
                                        if (node.isComplementary() && node.getDepositIndex() > 0)
                                            ((ComplementaryDeposit)AppSettings.complementaryDeposits.get(node.getDepositIndex() - 1)).signedData = signedPath;
                                        break;
                                    default:
                                        break;
                                }
                                int index;
                                // An externally signed attachment gets alreadySigned true and
                                // signed false, the same state that onCreateEnvelope gives to
                                // signed files it finds on disk.
                                if (node.getKind() == DocumentNodeKind.ATTACHMENT && (index = node.getNumber()) >= 0) {
                                    ActData act = (ActData)AppSettings.attachments.elementAt(index);
                                    act.signed = false;
                                    act.alreadySigned = true;
                                }
                                if (needsAttestation[0]) {
                                    try {
                                        AppSettings.generateAttestation(false);
                                    } catch (Throwable ex) {
                                        AppSettings.logAndShowException(ex);
                                    }
                                }
                                if (needsDepositNote[0]) {
                                    try {
                                        AppSettings.generateDepositNote(false);
                                    } catch (Throwable ex) {
                                        AppSettings.logAndShowException(ex);
                                    }
                                }
                                if (AppSettings.relataMode && !isRelata[0]) {
                                    try {
                                        AppSettings.generateRelata(dialog.readOnlyMode);
                                    } catch (Throwable ex) {
                                        AppSettings.logAndShowException(ex);
                                    }
                                }
                                // A non-empty last folder is stored under last-exp-path, so the
                                // next dialog starts there.
                                if (dialog.lastExportPath != null && dialog.lastExportPath.length() > 0)
                                    AppSettings.setPropertyInFile(AppSettings.getSlpctIniPath(), "last-exp-path", dialog.lastExportPath);
                                AppSettings.refreshTree(dialog.getFileTree(), true);
                                AppSettings.selectTreeNode(dialog.getFileTree(), node);
                                dialog.refreshSizeEstimate();
                            }
                        } catch (Throwable ex) {
                            AppSettings.logAndShowException(ex);
                        }
                        dialog.getFileTree().requestFocus();
                    }
                }
            }
        }

    }

    /**
     * Firma il file selezionato
     */
    static void onSignSingle(ParentDialog dialog, ActionEvent event) {

        Object selected = dialog.getFileTree().getLastSelectedPathComponent();
        if (selected == null) {
            AppSettings.showMessageDefault("Prima \u00e8 necessario selezionare il file da firmare", JOptionPane.ERROR_MESSAGE);
            return;
        }
        if (selected instanceof DocumentNode) {
            dialog.updateSignMode();
            DocumentNode node = (DocumentNode)selected;
            String path = node.getFilePath();
            String dir = AppSettings.getNodeDirectory(node);
            // Every node kind goes through its own checks. A main act of the main envelope must
            // pass conformity, but if the check throws, the error is shown and signing goes on.
            // Attachments must pass checkSignable. DatiAtto.xml needs nothing more, and any other
            // node kind, such as a folder, does nothing.
            switch (node.getKind()) {
                case DocumentNodeKind.MAIN_ACT:
                    if (path != null && path.length() > 0 && !node.isComplementary()) {
                        try {
                            if (dialog.checkConformity())
                                break;
                            return;
                        } catch (Exception ex) {
                            AppSettings.showMessageDefault("Impossibile eseguire il test di conformit\u00e0:\n" + ex.toString(), JOptionPane.ERROR_MESSAGE);
                        }
                    }
                    break;
                case DocumentNodeKind.ATTACHMENT:
                    if (!dialog.checkSignable(node))
                        return;
                    break;
                case DocumentNodeKind.DATA_XML:
                    break;
                default:
                    return;
            }
            if (path != null && path.length() > 0) {
                if (!AppSettings.fileExists(path)) {
                    AppSettings.showMessageDefault("Impossibile trovare il file\r\n" + path, JOptionPane.ERROR_MESSAGE);
                    return;
                }
                boolean[] needsAttestation = new boolean[1];
                if (!dialog.checkPdfSignAllowed(node, needsAttestation))
                    return;
                boolean[] needsDepositNote = new boolean[1];
                if (!dialog.confirmMainActOverwrite(node, needsDepositNote))
                    return;
                boolean[] isRelata = new boolean[1];
                if (AppSettings.relataMode) {
                    needsAttestation[0] = false;
                    if (!dialog.checkNotificationRelata(node, isRelata))
                        return;
                }
                AppSettings.setWaitCursor(true, dialog);
                try {
                    CadesPadesSigner signer = new CadesPadesSigner();
                    String[] signedPaths = new String[1];
                    // Unlike the batch handlers, this call signs into the node's own folder with
                    // isCompact true and collects the signed name in signedPaths, which
                    // complementary deposit nodes need.
                    if (signer.signFiles(dialog, new String[]{path}, signedPaths, dir, AppSettings.usesP12Keystore(), AppSettings.pkcs11Signing,
                            AppSettings.useRemoteSignature, AppSettings.padesSignature, AppSettings.padesGraphicSignature, true, null, false)) {
                        switch (node.getKind()) {
                            case DocumentNodeKind.MAIN_ACT:
                                // For a complementary deposit's main act, the signed name is
                                // stored on deposit n − 1, and mainActSigned, which describes only
                                // the main envelope, is left unchanged.
                                if (node.isComplementary()) {
                                    if (node.getDepositIndex() > 0)
                                        ((ComplementaryDeposit)AppSettings.complementaryDeposits.get(node.getDepositIndex() - 1)).signedMain = signedPaths[0];
                                    break;
                                }
                                dialog.mainActSigned = true;
                                break;
                            case DocumentNodeKind.ATTACHMENT:
                                // Regeneration of the attestation, deposit note or relata runs
                                // only after an attachment was signed, each according to the flags
                                // set by the checks above. A failure in one is shown and does not
                                // undo the signature.
                                if (AppSettings.attachments.size() > 0) {
                                    int index = node.getNumber();
                                    if (index >= 0) {
                                        ActData act = (ActData)AppSettings.attachments.elementAt(index);
                                        act.signed = true;
                                        act.alreadySigned = false;
                                    }
                                    if (needsAttestation[0]) {
                                        try {
                                            AppSettings.generateAttestation(false);
                                        } catch (Throwable ex) {
                                            AppSettings.logAndShowException(ex);
                                        }
                                    }
                                    if (needsDepositNote[0]) {
                                        try {
                                            AppSettings.generateDepositNote(false);
                                        } catch (Throwable ex) {
                                            AppSettings.logAndShowException(ex);
                                        }
                                    }
                                    if (AppSettings.relataMode && !isRelata[0]) {
                                        try {
                                            AppSettings.generateRelata(dialog.readOnlyMode);
                                        } catch (Throwable ex) {
                                            AppSettings.logAndShowException(ex);
                                        }
                                    }
                                }
                                break;
                            case DocumentNodeKind.DATA_XML:
                                if (node.isComplementary()) {
                                    if (node.getDepositIndex() > 0)
                                        ((ComplementaryDeposit)AppSettings.complementaryDeposits.get(node.getDepositIndex() - 1)).signedData = signedPaths[0];
                                    break;
                                }
                                dialog.dataXmlSigned = true;
                                break;
                            default:
                                break;
                        }
                        AppSettings.refreshTree(dialog.getFileTree(), true);
                        AppSettings.selectTreeNode(dialog.getFileTree(), node);
                        dialog.refreshSizeEstimate();
                        // The full path appears in the message only in MODE_A; in other launch
                        // modes only the file name is shown.
                        String shownName = path;
                        if (AppSettings.launchMode != TabModes.MODE_A)
                            shownName = AppSettings.getFileName(path);
                        if (dialog.padesCheckBox != null)
                            dialog.padesCheckBox.setEnabled(false);
                        AppSettings.showMessageDefault("File \"" + shownName + "\" firmato con successo", JOptionPane.INFORMATION_MESSAGE);
                    }
                } catch (SigningException ex) {
                    // After a signing failure the tree is refreshed before the error is shown, so
                    // it matches whatever files now exist on disk.
                    AppSettings.refreshTree(dialog.getFileTree(), true);
                    AppSettings.showException(dialog, ex);
                } catch (Exception ex) {
                    AppSettings.showException(dialog, ex);
                }
                AppSettings.setWaitCursor(false, dialog);
            }
            dialog.getFileTree().requestFocus();
        }

    }

    /**
     * Mostra il menu di "firma tutto"
     */
    static void onShowSignMenu(ParentDialog dialog, ActionEvent event) {

        SizedButton source = (SizedButton)event.getSource();
        // Opens the menu at the pressed button's right edge, level with its top.
        dialog.signPopupMenu.show(source, source.getWidth(), 0);

    }

    /**
     * Mostra il menu della nota di deposito
     */
    static void onShowDepositNoteMenu(ParentDialog dialog, ActionEvent event) {

        SizedButton source = (SizedButton)event.getSource();
        dialog.noteEditPopupMenu.show(source, source.getWidth(), 0);

    }

    /**
     * Crea la busta
     */
    static void onCreateEnvelope(ParentDialog dialog, ActionEvent event) {

        // Checks run in a fixed order and the first failure ends the handler: the certificate,
        // then the presence of the main act and DatiAtto.xml, then their signatures, then the
        // complementary deposits, then each attachment, then the size limits. Only after all of
        // these does it build the deposits and the main Atto.enc.
        if (!dialog.reloadCertButton.isFocusable())
            dialog.reloadCertButton.setFocusable(true);
        String senderCode = AppSettings.envelopeSizeText;
        String envelopeName = AppSettings.envelopeId;
        String officeCode = AppSettings.destinationOfficeCode;
        File certDir = new File(AppSettings.certsDir);
        if (!certDir.exists()) {
            AppSettings.showMessageDefault("Cartella certificati degli uffici non presente: impossibile continuare", JOptionPane.ERROR_MESSAGE);
            return;
        }
        String certName = AppSettings.certsDir + File.separatorChar + officeCode + ".cer";
        // With bundled certificates, a certificate for this office is extracted from the bundle
        // only when no file exists yet, so a downloaded one is never replaced. A zero-length file
        // is then deleted, so it counts as missing.
        if (AppSettings.bundledCertificates && AppSettings.hasBundledCertificate(officeCode) && !AppSettings.fileExists(certName))
            AppSettings.extractBundledResource(officeCode + ".cer", certName);
        if (AppSettings.fileExists(certName) && AppSettings.getFileSize(certName) <= 0)
            AppSettings.deleteFile(certName);
        if (!AppSettings.fileExists(certName)) {
            AppSettings.logger.log(Level.WARNING, "Certificato {0} non esistente (0)", certName);
            if (AppSettings.askConfirm(dialog, "L'ufficio destinatario scelto non possiede un certificato per la cifratura dell'atto:\r\nprovare a scaricare adesso tale certificato?", JOptionPane.YES_NO_OPTION, 0) == JOptionPane.YES_OPTION)
                dialog.reloadCertificate();
            if (!AppSettings.fileExists(certName)) {
                AppSettings.logger.log(Level.WARNING, "Certificato {0} non esistente (1)", certName);
                AppSettings.showMessageDefault("L'ufficio destinatario scelto non possiede un certificato per la cifratura dell'atto:\r\nimpossibile creare la busta.\r\n\r\nProvare a scaricare il certificato dall'apposito pulsante accanto al nome dell'ufficio.", JOptionPane.ERROR_MESSAGE);
                return;
            }
        }
        // An expired certificate gets one reload offer. If it is still expired, the user must
        // confirm explicitly to go on with it.
        if (CadesPadesSigner.isCertificateExpired(certName)) {
            AppSettings.logger.log(Level.WARNING, "Certificato {0} scaduto (0)", certName);
            if (AppSettings.askConfirm(dialog, "Il certificato relativo all'ufficio destinatario scelto risulta scaduto:\r\nprovare a riscaricare adesso tale certificato?", JOptionPane.YES_NO_OPTION, 0) == JOptionPane.YES_OPTION)
                dialog.reloadCertificate();
            if (CadesPadesSigner.isCertificateExpired(certName)) {
                AppSettings.logger.log(Level.WARNING, "Certificato {0} ancora scaduto (3)", certName);
                if (AppSettings.askOption(dialog, "Il certificato relativo all'ufficio destinatario scelto risulta scaduto:\r\nE' MOLTO PROBABILE CHE LA BUSTA NON VENGA ACCETTATA DALL'UFFICIO DESTINATARIO,\r\nsi consiglia quindi di annullare questa operazione e di provare a riscaricare\r\nil certificato dall'apposito pulsante accanto al nome dell'ufficio.\r\nProseguire comunque?", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                    dialog.getFileTree().requestFocus();
                    return;
                }
            }
        }
        if (AppSettings.mainActPath.trim().length() == 0) {
            AppSettings.showMessageDefault("L'atto principale e' un campo obbligatorio", JOptionPane.ERROR_MESSAGE);
            return;
        }
        String mainAct = AppSettings.mainActPath;
        String dataXml = AppSettings.currentEnvelopeDir + "DatiAtto.xml";
        if (!AppSettings.fileExists(mainAct)) {
            AppSettings.showMessageDefault("Impossibile trovare " + mainAct, JOptionPane.ERROR_MESSAGE);
            return;
        }
        if (!AppSettings.fileExists(dataXml)) {
            AppSettings.showMessageDefault("Impossibile trovare " + dataXml, JOptionPane.ERROR_MESSAGE);
            return;
        }
        // The main act is looked up among existing signed files, while the signed DatiAtto.xml
        // name comes from signedOutputPath. Both names are checked for the sender's signature
        // below.
        String signedMainAct = CadesPadesSigner.findExistingSignedFile(AppSettings.currentEnvelopeDir, mainAct);
        String signedDataXml = CadesPadesSigner.signedOutputPath(AppSettings.currentEnvelopeDir, dataXml);
        boolean mainActFound = false;
        boolean dataXmlFound = false;
        // A signed main act found on disk, but not signed in this session, still needs the
        // conformity check before it is accepted.
        if (!dialog.mainActSigned && AppSettings.fileExists(signedMainAct)) {
            try {
                if (!dialog.checkConformity())
                    return;
            } catch (Exception ex) {
                AppSettings.showMessageDefault("Impossibile eseguire il test di conformit\u00e0:\n" + ex.toString(), JOptionPane.ERROR_MESSAGE);
            }
            mainActFound = true;
        }
        if (!dialog.dataXmlSigned && AppSettings.fileExists(signedDataXml))
            dataXmlFound = true;
        // Individua gli allegati gia' firmati
        for (int i = 0; i < AppSettings.attachments.size(); ++i) {
            ActData act = (ActData)AppSettings.attachments.elementAt(i);
            act.alreadySigned = false;
            act.signedFileName = CadesPadesSigner.findExistingSignedFile(AppSettings.currentEnvelopeDir, act.fileName);
            if (!act.signed) {
                if (AppSettings.fileExists(act.signedFileName)) {
                    act.alreadySigned = true;
                } else if (AppSettings.requiresSignature(act.type, act.confirmation, false) && act.fileName.toLowerCase().endsWith(".pdf")) {
                    try {
                        CadesPadesSigner signer = new CadesPadesSigner();
                        if (signer.containsSignerCode(act.fileName, senderCode) && AppSettings.copyFileSafely(act.fileName, act.signedFileName))
                            act.alreadySigned = true;
                    } catch (Exception ex) {
                        AppSettings.showException(dialog, ex);
                        return;
                    }
                }
            }
        }
        // By precedence this reads as (not signed this session and not found) or signed file
        // missing, so a signed file must exist on disk even when this session signed the main act.
        if (!dialog.mainActSigned && !mainActFound || !AppSettings.fileExists(signedMainAct)) {
            AppSettings.showMessageDefault("Atto principale non firmato", JOptionPane.ERROR_MESSAGE);
            dialog.getSignSingleButton().requestFocus();
            return;
        }
        if (!dialog.dataXmlSigned && !dataXmlFound || !AppSettings.fileExists(signedDataXml)) {
            AppSettings.showMessageDefault("DatiAtto.xml non firmato", JOptionPane.ERROR_MESSAGE);
            dialog.getSignSingleButton().requestFocus();
            return;
        }
        try {
            CadesPadesSigner signer = new CadesPadesSigner();
            if (!signer.containsSignerCode(signedMainAct, senderCode)) {
                AppSettings.showMessageDefault("Il mittente non e' tra i firmatari dell'atto principale", JOptionPane.ERROR_MESSAGE);
                dialog.getSignSingleButton().requestFocus();
                return;
            }
            if (!signer.containsSignerCode(signedDataXml, senderCode)) {
                AppSettings.showMessageDefault("Il mittente non e' tra i firmatari di DatiAtto.xml", JOptionPane.ERROR_MESSAGE);
                dialog.getSignSingleButton().requestFocus();
                return;
            }
            if (AppSettings.complementaryDepositsEnabled) {
                for (int i = 0; i < AppSettings.complementaryDeposits.size(); ++i) {
                    String suffix = " del deposito complementare n. " + Integer.toString(i + 1);
                    ComplementaryDeposit deposit = (ComplementaryDeposit)AppSettings.complementaryDeposits.get(i);
                    // Signed attachment names are taken into the deposit first. Then a main act or
                    // DatiAtto.xml signed name that is still missing is filled in from the
                    // deposit's folder before it is validated.
                    AppSettings.takeSignedAttachments(deposit);
                    String signedPath;
                    if ((deposit.signedMain == null || deposit.signedMain.length() <= 0)
                            && AppSettings.fileExists(signedPath = CadesPadesSigner.findExistingSignedFile(AppSettings.withTrailingSeparator(deposit.directory), deposit.mainActName)))
                        deposit.signedMain = signedPath;
                    if ((deposit.signedData == null || deposit.signedData.length() <= 0)
                            && AppSettings.fileExists(signedPath = CadesPadesSigner.findExistingSignedFile(AppSettings.withTrailingSeparator(deposit.directory), "DatiAtto.xml")))
                        deposit.signedData = signedPath;
                    if (deposit.signedMain == null || deposit.signedMain.length() <= 0 || !AppSettings.fileExists(deposit.signedMain)) {
                        AppSettings.showMessageDefault("Atto principale" + suffix + " non firmato", JOptionPane.ERROR_MESSAGE);
                        dialog.getSignSingleButton().requestFocus();
                        return;
                    }
                    if (!signer.containsSignerCode(deposit.signedMain, senderCode)) {
                        AppSettings.showMessageDefault("Il mittente non e' tra i firmatari dell'atto principale" + suffix, JOptionPane.ERROR_MESSAGE);
                        dialog.getSignSingleButton().requestFocus();
                        return;
                    }
                    if (deposit.signedData == null || deposit.signedData.length() <= 0 || !AppSettings.fileExists(deposit.signedData)) {
                        AppSettings.showMessageDefault("DatiAtto.xml" + suffix + " non firmato", JOptionPane.ERROR_MESSAGE);
                        dialog.getSignSingleButton().requestFocus();
                        return;
                    }
                    if (!signer.containsSignerCode(deposit.signedData, senderCode)) {
                        AppSettings.showMessageDefault("Il mittente non e' tra i firmatari di DatiAtto.xml" + suffix, JOptionPane.ERROR_MESSAGE);
                        dialog.getSignSingleButton().requestFocus();
                        return;
                    }
                }
            }
            // Each attachment file must exist. An unsigned attachment that requires a signature
            // must already contain the sender's signature, and the message depends on whether the
            // file can be signed at all. A signed attachment must have its signed file present,
            // and that file must carry the sender's signature when one is required.
            if (AppSettings.attachments.size() > 0) {
                for (int i = 0; i < AppSettings.attachments.size(); ++i) {
                    ActData act = (ActData)AppSettings.attachments.elementAt(i);
                    String fileName = act.fileName;
                    if (!AppSettings.fileExists(fileName)) {
                        AppSettings.showMessageDefault("Impossibile trovare " + fileName, JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    if (!act.signed && !act.alreadySigned) {
                        if (AppSettings.requiresSignature(act.type, act.confirmation, true) && !signer.containsSignerCode(fileName, senderCode)) {
                            String typeName = DocumentCatalog.typeNames[act.type.ordinal()];
                            if (CadesPadesSigner.isSignableFile(fileName))
                                AppSettings.showMessageDefault("Il mittente non e' tra i firmatari dell'allegato " + typeName + "\r\n" + act.fileName, JOptionPane.ERROR_MESSAGE);
                            else
                                AppSettings.showMessageDefault("L'allegato " + typeName + " deve essere firmato", JOptionPane.ERROR_MESSAGE);
                            dialog.getFileTree().requestFocus();
                            return;
                        }
                    } else {
                        String signedName = act.signedFileName;
                        if (signedName == null || signedName.length() <= 0 || !AppSettings.fileExists(signedName)) {
                            AppSettings.showMessageDefault("File " + signedName + " non firmato", JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                        if (AppSettings.requiresSignature(act.type, act.confirmation, true) && !signer.containsSignerCode(signedName, senderCode)) {
                            String typeName = DocumentCatalog.typeNames[act.type.ordinal()];
                            AppSettings.showMessageDefault("Il mittente non e' tra i firmatari dell'allegato " + typeName + "\r\n" + act.fileName, JOptionPane.ERROR_MESSAGE);
                            dialog.getFileTree().requestFocus();
                            return;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            AppSettings.showException(dialog, ex);
            return;
        }
        // Limite di 30 MB per la busta
        if (dialog.envelopeSize > 31457280L && AppSettings.askOption(dialog, "E' molto probabile che la dimensione della busta superi il limite consentito di 30 MB:\r\nsi consiglia di annullare l'operazione di creazione busta e di variare alcuni\r\ndegli allegati in modo da includerli in uno o pi\u00f9 depositi complementari\r\nriducendo quindi la dimensione della busta principale.\r\nProseguire comunque?", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
            dialog.getFileTree().requestFocus();
            return;
        }
        if (AppSettings.complementaryDepositsEnabled) {
            for (int i = 0; i < AppSettings.complementaryDeposits.size(); ++i) {
                ComplementaryDeposit deposit = (ComplementaryDeposit)AppSettings.complementaryDeposits.get(i);
                long size = AppSettings.estimateAttachmentsSize(deposit.attachments, (int[])null);
                // Each deposit's attachment size is checked on its own. A deposit over the limit
                // with a single attachment only needs confirmation, because it cannot be split
                // further.
                if (size > 31457280L) {
                    if (deposit.attachments.size() == 1) {
                        if (AppSettings.askOption(dialog, "ATTENZIONE: la busta del deposito complementare nella cartella\r\n" + deposit.directory + ",\r\npur avendo un solo allegato \u00e8 di dimensioni " + AppSettings.formatSize(size) + "\r\ne quindi supera il limite consentito di 30 MB" + ".\r\nProseguire comunque?", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                            dialog.getFileTree().requestFocus();
                            return;
                        }
                    } else {
                        // signedCount stops at 1 because the loop breaks at the first attachment
                        // that is signed and has a .p7m or _signed.pdf name.
                        int signedCount = 0;
                        if (deposit.attachments != null && deposit.attachments.size() > 0) {
                            for (int j = 0; j < deposit.attachments.size(); ++j) {
                                ActData act = (ActData)deposit.attachments.elementAt(j);
                                if ((act.signed || act.alreadySigned) && (act.fileName.toLowerCase().endsWith(".p7m") || act.fileName.toLowerCase().endsWith("_signed.pdf"))) {
                                    signedCount++;
                                    break;
                                }
                            }
                        }
                        // A deposit over the limit is an error when none of its attachments is
                        // signed, or when the excess is 768000 bytes (750 × 1024) or more.
                        // Example: 31900000 bytes with one signed file exceeds the limit by
                        // 442720, so the user is only asked to confirm.
                        if (signedCount <= 0 || size - 31457280L >= 768000L) {
                            String message = "Deposito complementare nella cartella\r\n" + deposit.directory + ":\r\nerrore interno (1).\r\n";
                            if (signedCount > 0)
                                message = message + "E' possibile che siano stati firmati troppi file\r\nche non necessitano la firma del mittente della busta\r\nportando la dimensione di questo deposito complementare oltre il limite consentito.\r\n";
                            AppSettings.showMessageDefault(message + "E' necessario annullare questa operazione e rigenerare i depositi complementari", JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                        if (AppSettings.askOption(dialog, "ATTENZIONE: la busta del deposito complementare nella cartella\r\n" + deposit.directory + "\r\n\u00e8 di dimensioni " + AppSettings.formatSize(size) + "\r\ne quindi supera il limite consentito di 30 MB" + ".\r\nProseguire comunque?", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                            dialog.getFileTree().requestFocus();
                            return;
                        }
                    }
                }
            }
        }
        ArrayList entries = null;
        // Excluded attachments are left out of the main envelope. Complementary deposits use their
        // own lists unfiltered.
        if (AppSettings.attachments.size() > 0) {
            Vector included = new Vector();
            for (int i = 0; i < AppSettings.attachments.size(); ++i) {
                ActData act = (ActData)AppSettings.attachments.elementAt(i);
                if (!act.excluded)
                    included.add(act);
            }
            entries = buildAttachmentList(included);
        }
        System.gc();
        String envelopePath = AppSettings.currentEnvelopeDir + "Atto.enc";
        String[] errors = new String[1];
        EnvelopeBuilder builder = new EnvelopeBuilder();
        // The mail.mime.encodeparameters system property is set process-wide to false before the
        // builder runs, and it stays set after this method returns.
        System.setProperty("mail.mime.encodeparameters", "false");
        try {
            ProgressDialog progress = AppSettings.showProgressDialog(dialog, 721, 122, "Creazione busta in corso ...");
            AppSettings.setWaitCursor(true, dialog);
            try {
                dialog.envelopeCreated = false;
                // Deposits are built first and stop at the first failure. The main Atto.enc is
                // built only when every deposit succeeded, and errors[0] receives the builder's
                // message either way.
                boolean depositsBuilt = true;
                if (AppSettings.complementaryDepositsEnabled) {
                    for (int i = 0; i < AppSettings.complementaryDeposits.size(); ++i) {
                        ComplementaryDeposit deposit = (ComplementaryDeposit)AppSettings.complementaryDeposits.get(i);
                        ArrayList depositEntries = buildAttachmentList(deposit.attachments);
                        String depositEnvelope = AppSettings.withTrailingSeparator(deposit.directory) + "Atto.enc";
                        AppSettings.logger.log(Level.INFO, "creazione busta deposito complementare n. {0} di {1} ...",
                                new Integer[]{Integer.valueOf(i + 1), Integer.valueOf(AppSettings.complementaryDeposits.size())});
                        if (!builder.build(deposit.signedMain, deposit.mainActId, deposit.signedData, dialog.dataFileName, depositEntries, "", AppSettings.certsDir, officeCode, senderCode, depositEnvelope, AppSettings.bundledCertificates, progress, AppSettings.newIndexFormat, errors)) {
                            depositsBuilt = false;
                            break;
                        }
                    }
                }
                if (depositsBuilt)
                    dialog.envelopeCreated = builder.build(signedMainAct, dialog.mainActFileName, signedDataXml, dialog.dataFileName, entries, envelopeName, AppSettings.certsDir, officeCode, senderCode, envelopePath, AppSettings.bundledCertificates, progress, AppSettings.newIndexFormat, errors);
            } finally {
                // The wait cursor and the progress dialog are released in finally, even when a
                // build throws.
                AppSettings.setWaitCursor(false, dialog);
                AppSettings.closeProgressDialog(progress);
            }
            if (dialog.envelopeCreated) {
                AppSettings.saveEnvelopeConfig();
                String shownName = envelopePath;
                if (AppSettings.launchMode != TabModes.MODE_A)
                    shownName = "Atto.enc";
                if (dialog.sizeEstimateLabel.isVisible())
                    dialog.sizeEstimateLabel.setText(AppSettings.describeEnvelopeSize(envelopePath));
                String depositsText = "";
                if (AppSettings.complementaryDepositsEnabled && AppSettings.complementaryDeposits.size() > 0) {
                    for (int i = 0; i < AppSettings.complementaryDeposits.size(); ++i)
                        AppSettings.finalizeDeposit((ComplementaryDeposit)AppSettings.complementaryDeposits.get(i));
                    // Individual deposit sizes are listed only when there are fewer than 12
                    // deposits; otherwise only the count is reported.
                    if (AppSettings.complementaryDeposits.size() < 12) {
                        for (int i = 0; i < AppSettings.complementaryDeposits.size(); ++i) {
                            ComplementaryDeposit deposit = (ComplementaryDeposit)AppSettings.complementaryDeposits.get(i);
                            String depositEnvelope = AppSettings.withTrailingSeparator(deposit.directory) + "Atto.enc";
                            depositsText = depositsText + "    deposito complementare n. " + Integer.toString(i + 1)
                                    + " di dimensione " + AppSettings.getFormattedFileSize(depositEnvelope) + "\r\n";
                        }
                        depositsText = "\r\n" + depositsText;
                    }
                    String summary;
                    if (AppSettings.complementaryDeposits.size() > 1)
                        summary = "Sono stati inoltre creati " + Integer.toString(AppSettings.complementaryDeposits.size()) + " depositi complementari:" + depositsText;
                    else
                        summary = "E' stato inoltre creato un deposito complementare:" + depositsText;
                    depositsText = "\r\n\r\n" + summary;
                }
                // An envelope over 30 MB is still reported as created, with a warning that it must
                // be saved another way. In both cases the dialog closes with envelopeCreated true.
                if (AppSettings.getFileSize(envelopePath) > 31457280L) {
                    AppSettings.logger.log(Level.WARNING, "Busta \"{0}\" creata con successo ma supera i 30 MB", shownName);
                    AppSettings.showMessageDefault("Busta \"" + shownName + "\"\ncreata con successo,ma la sua dimensione (" + AppSettings.getFormattedFileSize(envelopePath)
                            + ") supera il limite consentito di 30 MB"
                            + ":\nla busta non potr\u00e0 essere inviata via internet.\nUsare il pulsante 'Salva busta in' per salvare la busta su un altro supporto."
                            + depositsText, JOptionPane.WARNING_MESSAGE);
                } else {
                    AppSettings.logger.log(Level.INFO, "Busta \"{0}\" creata con successo", envelopePath);
                    AppSettings.showMessageDefault("Busta \"" + shownName + "\"\ncreata con successo (" + AppSettings.getFormattedFileSize(envelopePath) + ")." + depositsText, JOptionPane.INFORMATION_MESSAGE);
                }
                dialog.syncPadesOption();
                dialog.setVisible(false);
                return;
            }
            if (errors[0] != null && errors[0].length() > 0)
                AppSettings.showMessageDefault(errors[0], JOptionPane.ERROR_MESSAGE);
            return;
        } catch (Throwable ex) {
            // Errors whose message mentions key or chiave get a hint about the JCE policy files,
            // with the running Java version added, before they are shown.
            String message = ex.getLocalizedMessage();
            if (message != null && (message.toLowerCase().contains("key") || message.toLowerCase().contains("chiave"))) {
                message = message
                        + "\r\n\r\nE' probabile che non siano correttamente installati\r\nnel runtime di java (JRE) utilizzato ("
                        + System.getProperty("java.runtime.version")
                        + ")\r\nJava Cryptography Extension (JCE) Unlimited Strength Jurisdiction Policy Files.";
            }
            AppSettings.showException(dialog, new Exception(message, ex));
            return;
        }

    }

    /**
     * Aggiorna l'opzione di firma PAdES
     */
    static void onPadesToggled(ParentDialog dialog, ActionEvent event) {

        // Applies only to this session's setting; the tooltip points to the settings menu for
        // saving it.
        AppSettings.padesSignature = dialog.getPadesCheckBox().isSelected();

    }

    /**
     * Visualizza il pdf firmato in PADES
     */
    static void onViewSignedPdf(ParentDialog dialog, ActionEvent event) {

        // Only PDF nodes are accepted. If a signed output exists that is not a PDF, it is reported
        // as CAdES (.p7m) or as not PAdES. If no signed output exists, the node's own file is
        // used, since it may already be a signed PDF. The viewer opens only when the chosen file
        // has a signature. Focus goes back to the tree in finally on every path.
        try {
            Object selected = dialog.getFileTree().getLastSelectedPathComponent();
            if (selected == null) {
                AppSettings.showMessageDefault("Selezionare il file pdf da visualizzare", JOptionPane.ERROR_MESSAGE);
                return;
            }
            if (!(selected instanceof DocumentNode))
                return;
            DocumentNode node = (DocumentNode)selected;
            String path = node.getFilePath();
            if (!path.toLowerCase().endsWith(".pdf")) {
                AppSettings.showMessageDefault("Il file selezionato non \u00e8 un file pdf", JOptionPane.ERROR_MESSAGE);
                return;
            }
            String dir = AppSettings.getNodeDirectory(node);
            String signedPath = CadesPadesSigner.signedOutputPath(dir, node.getFilePath());
            if (AppSettings.fileExists(signedPath)) {
                if (!signedPath.toLowerCase().endsWith(".pdf")) {
                    if (signedPath.toLowerCase().endsWith(".p7m")) {
                        AppSettings.showMessageDefault("Il file selezionato \u00e8 un file firmato in CADES", JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    AppSettings.showMessageDefault("Il file selezionato non \u00e8 un file pdf firmato in PADES", JOptionPane.ERROR_MESSAGE);
                    return;
                }
            } else {
                signedPath = node.getFilePath();
            }
            if (!AppSettings.fileExists(signedPath)) {
                AppSettings.showMessageDefault("File selezionato non presente", JOptionPane.ERROR_MESSAGE);
                return;
            }
            try {
                if (CadesPadesSigner.hasSignature(signedPath)) {
                    PdfViewerDialog viewer = new PdfViewerDialog(dialog, signedPath);
                    viewer.display();
                    return;
                }
                AppSettings.showMessageDefault("Il file selezionato non \u00e8 un file pdf firmato", JOptionPane.ERROR_MESSAGE);
            } catch (Exception ex) {
                AppSettings.logAndShowException(ex);
            }
        } finally {
            dialog.getFileTree().requestFocus();
        }

    }

    /**
     * Esporta i file da firmare in differita e blocca la busta
     */
    static void onExportDeferred(ParentDialog dialog, ActionEvent event) {

        // Export runs only after the user confirms and picks a zip path. padesSignature is
        // switched off as soon as a path is chosen, so the export targets CAdES signatures.
        if (AppSettings.askOption(dialog, "Esportare tutti i file da firmare per consentire di firmarli in differita?\r\nSe si prosegue la busta sar\u00e0 bloccata fino a che non si importeranno i file firmati.\r\nI file dovranno essere firmati in formato CADES (.p7m) se non specificato ulteriormente.", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
            dialog.getFileTree().requestFocus();
            return;
        }
        String zipPath = AppSettings.chooseSaveFile(dialog, AppSettings.envelopeId + ".zip");
        if (zipPath != null && zipPath.length() > 0) {
            AppSettings.padesSignature = false;
            String mainAct = AppSettings.mainActPath;
            if (mainAct != null && mainAct.length() > 0) {
                try {
                    if (!dialog.checkConformity())
                        return;
                } catch (Exception ex) {
                    AppSettings.showMessageDefault("Impossibile eseguire il test di conformit\u00e0:\n" + ex.toString(), JOptionPane.ERROR_MESSAGE);
                }
                boolean needsAttestation = false;
                int attestIndex = -1;
                ArrayList indexes = new ArrayList();
                for (int i = 0; i < AppSettings.attachments.size(); ++i) {
                    ActData act = (ActData)AppSettings.attachments.elementAt(i);
                    if (AppSettings.requiresSignature(act.type, act.confirmation, false)) {
                        if (act.type == ActType.taAttestConfAuto) {
                            attestIndex = i;
                        } else {
                            switch (act.confirmation) {
                                case aConfAutoScanCopia:
                                case aConfAutoEsecOrig:
                                case aConfAutoEsecCopia:
                                case aConfAutoScanOrig:
                                case aConfAutoCopiaInf:
                                case aConfAutoDupInf:
                                    needsAttestation = true;
                                    break;
                                default:
                                    break;
                            }
                            indexes.add(Integer.valueOf(i));
                        }
                    }
                }
                // Unlike the sign handlers, the attestation is always exported when it exists.
                // When needed, it is regenerated first with true as the argument, so the exported
                // copy already reflects the other attachments.
                if (attestIndex >= 0)
                    indexes.add(Integer.valueOf(attestIndex));
                if (!needsAttestation || dialog.confirmAttestOverwrite(attestIndex)) {
                    if (needsAttestation && attestIndex >= 0) {
                        try {
                            AppSettings.generateAttestation(true);
                        } catch (Throwable ex) {
                            AppSettings.logAndShowException(ex);
                        }
                    }
                    if (PdfFilingGenerator.attestationCached) {
                        try {
                            AppSettings.generateDepositNote(false);
                        } catch (Throwable ex) {
                            AppSettings.logAndShowException(ex);
                        }
                    }
                    // The export list holds DatiAtto.xml, the main act and the selected
                    // attachments, minus any already signed by the sender. Each complementary
                    // deposit's DatiAtto.xml and main act are added directly, without that filter.
                    ArrayList files = new ArrayList();
                    files.add(AppSettings.currentEnvelopeDir + "DatiAtto.xml");
                    ArrayList pdfs = new ArrayList();
                    try {
                        CadesPadesSigner signer = new CadesPadesSigner();
                        addFileToExport(signer, mainAct, files, pdfs);
                        for (int i = 0; i < indexes.size(); ++i)
                            addFileToExport(signer, ((ActData)AppSettings.attachments.elementAt(((Integer)indexes.get(i)).intValue())).fileName, files, pdfs);
                        if (AppSettings.complementaryDepositsEnabled) {
                            for (int i = 0; i < AppSettings.complementaryDeposits.size(); ++i) {
                                ComplementaryDeposit deposit = (ComplementaryDeposit)AppSettings.complementaryDeposits.get(i);
                                files.add(AppSettings.withTrailingSeparator(deposit.directory) + "DatiAtto.xml");
                                files.add(deposit.mainActName);
                            }
                        }
                        // Signable PDFs must come back as PAdES files, so the user is told the
                        // exact output names that the import will look for.
                        if (!pdfs.isEmpty()) {
                            String pdfList = "";
                            for (int i = 0; i < pdfs.size(); ++i) {
                                String pdf = (String)pdfs.get(i);
                                pdfList = pdfList + CadesPadesSigner.signedOutputPath("", pdf) + "\r\n";
                            }
                            AppSettings.showMessageDefault("I seguenti file pdf, essendo gi\u00e0 firmati da altre persone,\r\ndovranno essere firmati in PADES dal mittente della busta assumendo questi nomi:\r\n\r\n" + pdfList, JOptionPane.WARNING_MESSAGE);
                        }
                        // BustaBloccata.txt lists, for each exported file, the signed output name
                        // expected back, relative to the envelope folder when the file lies under
                        // it. The import later reads these names one per line. A missing file
                        // aborts the export before the zip is written or the envelope is locked.
                        String content = "";
                        for (int i = 0; i < files.size(); ++i) {
                            String file = (String)files.get(i);
                            if (!AppSettings.fileExists(file))
                                throw new Exception("File da zippare \r\n" + file + "\r\n non trovato");
                            String relative = CadesPadesSigner.signedOutputPath(AppSettings.withTrailingSeparator(AppSettings.getParentPath(file)), file);
                            if (relative.startsWith(AppSettings.currentEnvelopeDir))
                                relative = relative.substring(AppSettings.currentEnvelopeDir.length());
                            content = content + relative + "\r\n";
                        }
                        AppSettings.writeTextFile(AppSettings.currentEnvelopeDir + "BustaBloccata.txt", content.trim());
                        SlpctLauncher.createZip(zipPath, files, AppSettings.currentEnvelopeDir);
                        // The envelope is locked only after the list and the zip have both been
                        // written.
                        dialog.setEnvelopeLocked(true);
                        AppSettings.showMessageDefault("Esportazione file da firmare in differita completata con successo in\r\n" + zipPath, JOptionPane.INFORMATION_MESSAGE);
                        return;
                    } catch (Exception ex) {
                        AppSettings.showException(dialog, ex);
                        return;
                    }
                }
            }
            return;
        }

    }

    /**
     * Importa i file firmati in differita o sblocca la busta
     */
    static void onImportDeferred(ParentDialog dialog, ActionEvent event) {

        try {
            // Cancelling the file chooser still offers to unlock the envelope. Choosing a zip
            // imports the signed files, unlocks the envelope when they are complete, and otherwise
            // asks the user what to do.
            FilteredFileChooser chooser = new FilteredFileChooser(new String[]{".zip"}, "file zip (.zip)");
            if (chooser.showOpenDialog(dialog) == JFileChooser.APPROVE_OPTION) {
                String sourceDir = AppSettings.withTrailingSeparator(chooser.getSelectedFile().getParentFile().getAbsolutePath());
                // The zip may not lie in the envelope folder itself, because its contents are
                // extracted into that folder.
                if (sourceDir.equals(AppSettings.currentEnvelopeDir)) {
                    AppSettings.showMessageDefault("Cartella origine coincidente con la cartella della busta: impossibile continuare", JOptionPane.ERROR_MESSAGE);
                    return;
                }
                String zipPath = chooser.getSelectedFile().getAbsolutePath();
                boolean validList = true;
                if (AppSettings.fileExists(AppSettings.currentEnvelopeDir + "BustaBloccata.txt")) {
                    String content = AppSettings.readStreamToString(new FileInputStream(AppSettings.currentEnvelopeDir + "BustaBloccata.txt"));
                    if (content != null && content.trim().length() > 0) {
                        // The list is split on CRLF or LF. unzipFile marks found[i] for each
                        // listed name it extracted. An extracted .p7m whose signed content differs
                        // from its unsigned original counts as different. At most 10 missing or
                        // differing names are listed, and "..." is added beyond that. For example,
                        // 12 missing files show 10 names followed by "...".
                        String[] names = content.split("\\r?\\n");
                        boolean allImported = true;
                        boolean[] found = new boolean[names.length];
                        SlpctLauncher.unzipFile(zipPath, AppSettings.currentEnvelopeDir, names, found);
                        String missing = "";
                        String different = "";
                        int missingCount = 0;
                        int differentCount = 0;
                        for (int i = 0; i < found.length; ++i) {
                            if (found[i]) {
                                String imported = AppSettings.currentEnvelopeDir + names[i];
                                if (imported.toLowerCase().endsWith(".p7m") && !AppSettings.sameSignedContent(CadesPadesSigner.stripP7mExtension(imported), imported)) {
                                    allImported = false;
                                    if (differentCount < 10)
                                        different = different + names[i] + "\r\n";
                                    differentCount++;
                                }
                            } else {
                                allImported = false;
                                if (missingCount < 10)
                                    missing = missing + names[i] + "\r\n";
                                missingCount++;
                            }
                        }
                        // When files are missing and others differ, the user first confirms going
                        // on despite the missing ones, then decides on unlocking despite the
                        // differences. With only missing files, a single question decides.
                        if (allImported) {
                            dialog.setEnvelopeLocked(false);
                        } else {
                            String message = "";
                            if (missing != null && missing.length() > 0) {
                                if (missingCount > 10)
                                    missing = missing + "...\r\n";
                                message = "Non sono stati trovati nello zip importato \"" + AppSettings.getFileName(zipPath) + "\" i seguenti file:\r\n" + missing + "\r\n";
                            }
                            if (different != null && different.length() > 0) {
                                if (message != null && message.length() > 0 && AppSettings.askOption(dialog, message + "proseguire comunque?", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                                    AppSettings.refreshTree(dialog.getFileTree(), true);
                                    return;
                                }
                                if (differentCount > 10)
                                    different = different + "...\r\n";
                                if (AppSettings.askOption(dialog, "ATTENZIONE\r\nI seguenti file firmati\r\n\r\n" + different + "\r\nsembrano avere un contenuto differente dal file da firmare.\r\n\r\nSbloccare comunque la busta?", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
                                    dialog.setEnvelopeLocked(false);
                            } else if (AppSettings.askOption(dialog, message + "sbloccare comunque la busta?", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                                dialog.setEnvelopeLocked(false);
                            }
                        }
                        AppSettings.refreshTree(dialog.getFileTree(), true);
                        if (allImported)
                            AppSettings.showMessageDefault("Importazione dei file firmati da \"" + AppSettings.getFileName(zipPath) + "\" completata con successo", JOptionPane.INFORMATION_MESSAGE);
                    } else {
                        validList = false;
                    }
                } else {
                    validList = false;
                }
                // An absent or empty BustaBloccata.txt cannot be checked, so the user is asked
                // whether to unlock without any comparison.
                if (!validList && AppSettings.askOption(dialog, "File " + AppSettings.currentEnvelopeDir + "BustaBloccata.txt\r\nnon presente o non valido:\r\nsbloccare la busta?", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
                    dialog.setEnvelopeLocked(false);
                return;
            }
            if (AppSettings.askOption(dialog, "Sbloccare la busta?", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
                dialog.setEnvelopeLocked(false);
            return;
        } catch (Throwable ex) {
            AppSettings.showException(dialog, ex);
            return;
        }

    }

    /**
     * Apre il file selezionato, firmato o originale
     */
    static void onOpenSelectedFile(ParentDialog dialog, ActionEvent event) {

        Object selected = dialog.getFileTree().getLastSelectedPathComponent();
        if (selected == null) {
            AppSettings.showMessageDefault("Selezionare il file da visualizzare", JOptionPane.ERROR_MESSAGE);
            return;
        }
        boolean openSigned = false;
        if (selected instanceof DocumentNode) {
            DocumentNode node = (DocumentNode)selected;
            // Nodes below the root ask whether to open the signed file or the original. Choice 0
            // is signed, choice 1 is original, and anything else cancels. The root opens without
            // asking.
            if (node.getDepth() > 0) {
                switch (AppSettings.askChoice(dialog, "Aprire il file firmato o quello originale?", 1, 2,
                        new String[]{"firmato", "originale", "annulla"}, 1)) {
                    case 0:
                        openSigned = true;
                        break;
                    case 1:
                        break;
                    default:
                        return;
                }
            }
            if (!AppSettings.fileExists(node.getFilePath())) {
                AppSettings.showMessageDefault("Impossibile trovare il file\r\n" + node.getFilePath(), JOptionPane.ERROR_MESSAGE);
                return;
            }
            String dir = AppSettings.getNodeDirectory(node);
            // DatiAtto.xml is opened through openDataXml, which takes the signed or unsigned
            // choice itself.
            if (node.getKind() == DocumentNodeKind.DATA_XML) {
                AppSettings.openDataXml(dir, openSigned);
                return;
            }
            String path = node.getFilePath();
            if (path != null && path.length() > 0) {
                // For the signed version, a signed PDF twin is tried first, then a .p7m built from
                // the resulting name. For the original, a .p7m path is replaced by its unsigned
                // original when that file exists.
                if (openSigned && path.toLowerCase().endsWith(".pdf")) {
                    String signedPdf = dir + CadesPadesSigner.toSignedPdfName(AppSettings.getFileName(path));
                    if (AppSettings.fileExists(signedPdf))
                        path = signedPdf;
                }
                if (openSigned) {
                    String signedP7m = dir + CadesPadesSigner.addP7mExtension(AppSettings.getFileName(path));
                    if (AppSettings.fileExists(signedP7m))
                        path = signedP7m;
                } else {
                    String original;
                    if (path.toLowerCase().endsWith(".p7m") && AppSettings.fileExists(original = CadesPadesSigner.originalFilePath(dir, path)))
                        path = original;
                }
                // Signed files and .p7m files go through openFile, and plain files through
                // openPlainFile.
                if (openSigned || path.toLowerCase().endsWith(".p7m")) {
                    AppSettings.openFile(path);
                    return;
                }
                AppSettings.openPlainFile(path);
            }
            return;
        }

    }

    /**
     * Apre la relata di notifica
     */
    static void onOpenRelata(ParentDialog dialog, ActionEvent event) {

        // Prefers the relata's signed PDF in the envelope folder. Without a relata attachment only
        // the focus changes.
        int index = AppSettings.findAttachmentIndexByType(ActType.taRelataNotificaAuto, -1);
        if (index >= 0) {
            ActData relata = (ActData)AppSettings.attachments.elementAt(index);
            String path = relata.fileName;
            String signedPdf = AppSettings.currentEnvelopeDir + CadesPadesSigner.toSignedPdfName(AppSettings.getFileName(path));
            if (AppSettings.fileExists(signedPdf))
                path = signedPdf;
            AppSettings.openFile(path);
        }
        dialog.getFileTree().requestFocus();

    }

    /**
     * Chiude la notifica
     */
    static void onCloseNotice(ParentDialog dialog, ActionEvent event) {

        // Validates attachments exactly as onCreateEnvelope does, including rebuilding
        // alreadySigned from disk, but without any main act, DatiAtto or certificate checks. It
        // can then show the relata once more before closing.
        String senderCode = AppSettings.envelopeSizeText;
        // Individua gli allegati gia' firmati
        for (int i = 0; i < AppSettings.attachments.size(); ++i) {
            ActData act = (ActData)AppSettings.attachments.elementAt(i);
            act.alreadySigned = false;
            act.signedFileName = CadesPadesSigner.findExistingSignedFile(AppSettings.currentEnvelopeDir, act.fileName);
            if (!act.signed) {
                if (AppSettings.fileExists(act.signedFileName)) {
                    act.alreadySigned = true;
                } else if (AppSettings.requiresSignature(act.type, act.confirmation, false) && act.fileName.toLowerCase().endsWith(".pdf")) {
                    try {
                        CadesPadesSigner signer = new CadesPadesSigner();
                        if (signer.containsSignerCode(act.fileName, senderCode) && AppSettings.copyFileSafely(act.fileName, act.signedFileName))
                            act.alreadySigned = true;
                    } catch (Exception ex) {
                        AppSettings.showException(dialog, ex);
                        return;
                    }
                }
            }
        }
        try {
            CadesPadesSigner signer = new CadesPadesSigner();
            if (AppSettings.attachments.size() > 0) {
                for (int i = 0; i < AppSettings.attachments.size(); ++i) {
                    ActData act = (ActData)AppSettings.attachments.elementAt(i);
                    String fileName = act.fileName;
                    if (!AppSettings.fileExists(fileName)) {
                        AppSettings.showMessageDefault("Impossibile trovare " + fileName, JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    if (!act.signed && !act.alreadySigned) {
                        if (AppSettings.requiresSignature(act.type, act.confirmation, true) && !signer.containsSignerCode(fileName, senderCode)) {
                            String typeName = DocumentCatalog.typeNames[act.type.ordinal()];
                            if (CadesPadesSigner.isSignableFile(fileName))
                                AppSettings.showMessageDefault("Il mittente non e' tra i firmatari dell'allegato " + typeName + "\r\n" + act.fileName, JOptionPane.ERROR_MESSAGE);
                            else
                                AppSettings.showMessageDefault("L'allegato " + typeName + " deve essere firmato", JOptionPane.ERROR_MESSAGE);
                            dialog.getFileTree().requestFocus();
                            return;
                        }
                    } else {
                        String signedName = act.signedFileName;
                        if (signedName == null || signedName.length() <= 0 || !AppSettings.fileExists(signedName)) {
                            AppSettings.showMessageDefault("File " + signedName + " non firmato", JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                        if (AppSettings.requiresSignature(act.type, act.confirmation, true) && !signer.containsSignerCode(signedName, senderCode)) {
                            String typeName = DocumentCatalog.typeNames[act.type.ordinal()];
                            AppSettings.showMessageDefault("Il mittente non e' tra i firmatari dell'allegato " + typeName + "\r\n" + act.fileName, JOptionPane.ERROR_MESSAGE);
                            dialog.getFileTree().requestFocus();
                            return;
                        }
                    }
                }
            }
            int index;
            if ((index = AppSettings.findAttachmentIndexByType(ActType.taRelataNotificaAuto, -1)) >= 0 && AppSettings.askConfirm(dialog,
                    "Visualizzare la relata di notifica per verificarne il contenuto?\r\n(ricordarsi di richiuderla prima di inviare l'e-mail)",
                    JOptionPane.YES_NO_OPTION, 0) == JOptionPane.YES_OPTION) {
                ActData relata = (ActData)AppSettings.attachments.elementAt(index);
                String path = relata.fileName;
                String signedPdf = AppSettings.currentEnvelopeDir + CadesPadesSigner.toSignedPdfName(AppSettings.getFileName(path));
                if (AppSettings.fileExists(signedPdf))
                    path = signedPdf;
                AppSettings.openFile(path);
            }
            // An empty Atto.enc is written, and its existence is checked right after. If it is
            // missing, the error is shown and envelopeCreated stays unchanged.
            AppSettings.writeTextFile(AppSettings.currentEnvelopeDir + "Atto.enc", "");
            if (!AppSettings.fileExists(AppSettings.currentEnvelopeDir + "Atto.enc"))
                throw new Exception("Impossibile creare il file " + AppSettings.currentEnvelopeDir + "Atto.enc");
            // The dialog closes reporting success, the same way a created envelope does.
            dialog.syncPadesOption();
            dialog.envelopeCreated = true;
            dialog.setVisible(false);
        } catch (Exception ex) {
            AppSettings.showException(dialog, ex);
        }

    }

    /**
     * Rilancia un'eccezione senza dichiararla
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
        
}
