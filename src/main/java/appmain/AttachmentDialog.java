/*
 * Lets the user pick files for new attachments, or edit one existing attachment record (ActData)
 * of the current envelope, in a modal Swing dialog. Lazy getters create each control once and
 * place it at absolute coordinates taken from the controls above it. buildLayout assembles the
 * controls, chooses which ones appear for the compact, insert and modify cases, and pre-fills them
 * from the record. The static handlers react to browsing, type and conformity choices, and keep
 * the types and conformityTypes vectors index-aligned with the two combo boxes. When checkInput
 * passes, confirm writes the choices back into the record and sets result before hiding the
 * dialog.
 */
package appmain;

import app.widgets.CodedComboBox;
import app.widgets.LatinTextArea;
import app.widgets.LimitedTextField;
import app.widgets.LimitedTextDocument;
import app.widgets.SizedButton;
import app.widgets.StyledScrollPane;
import app.widgets.TaggedLabel;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Dialog state lives in instance fields, while the event handlers are static methods that receive
 * the dialog explicitly. Every control getter creates its component on the first call and returns
 * that same instance afterwards, so any geometry computed from another getter is fixed when that
 * getter first runs.
 */
public final class AttachmentDialog extends BaseDialog {
    private LatinTextArea attachListField = null;
    LimitedTextField attachNameField = null;
    private LimitedTextField attachDescField = null;
    private SizedButton browseButton = null;
    private CodedComboBox typeCombo = null;
    private SizedButton editXmlButton = null;
    private CodedComboBox complementCombo = null;
    TaggedLabel conformityTypeLabel = null;
    private CodedComboBox conformityCombo = null;
    TaggedLabel conformityDescLabel = null;
    private LimitedTextField conformityDescField = null;
    private SizedButton confirmButton = null;
    private SizedButton cancelButton = null;
    /**
     * Compared with EditMode.insert and EditMode.modify; any other value takes the non-insert
     * branches of the layout but skips the modify-only pre-fill.
     */
    int mode = 0;
    /**
     * When a record is given, buildLayout hides or disables the editing controls; checkInput then
     * passes without running any check.
     */
    boolean readOnly = false;
    /**
     * The compact layout omits the file name, browse button and description, shrinks the dialog to
     * 600x290 and starts the type combo at y=40; confirm then leaves fileName and filePath
     * untouched.
     */
    boolean compact = false;
    /**
     * The record being edited; it may be null, in which case nothing is pre-filled and confirm
     * only sets result.
     */
    ActData attachment = null;
    /**
     * Start folder for the file chooser when the name field gives none; each pick updates it to
     * the parent folder of the chosen file.
     */
    String initialDirectory = null;
    /**
     * Holds several files after browsing in insert mode and one slot otherwise; it is also set by
     * the pre-fill and by editXmlDetails. checkInput requires at least one entry except in compact
     * insert mode.
     */
    File[] selectedFiles = null;
    /**
     * Holds the ActType of each entry of the type combo, in the same order, so a combo index maps
     * straight to a type; it is filled only in getTypeCombo.
     */
    Vector types = new Vector();
    /**
     * Holds the ConfirmationType of each entry of the conformity combo; addConformityTypes
     * replaces its whole content, which keeps it aligned with the combo after replaceItems.
     */
    Vector conformityTypes = new Vector();
    /**
     * The type last handled by typeChanged; reselecting the same type leaves the controls and the
     * extra info untouched.
     */
    ActType lastType = null;
    /**
     * Position of the edited record in AppSettings.attachments and therefore in the working copy;
     * it must be a valid index whenever details are edited or copied back.
     */
    int attachIndex = -1;
    /**
     * Working list of copy() results of AppSettings.attachments, created by the first
     * editXmlDetails call and reused afterwards; confirm reads the edited entry from it.
     */
    Vector attachments = null;
    /**
     * The textM taken from the details editor or from the pre-fill; null or empty means a receipt
     * or conformity type still lacks its details.
     */
    String extraInfo = null;
    /**
     * Raised by type changes and by accepted details, and cleared at the end of buildLayout.
     * cancel asks for confirmation only when it is true, and confirm copies the details back only
     * when it is true.
     */
    public boolean modified = false;

    /**
     * The settings are stored before buildLayout runs, because the lazy getters read mode and
     * compact to place the controls.
     */
    public AttachmentDialog(int newmode, boolean newro, boolean newcompact, ActData newdata, int newIndex, String newdir) {
        this.compact = newcompact;
        this.readOnly = newro;
        this.mode = newmode;
        this.attachment = newdata;
        this.attachIndex = newIndex;
        this.initialDirectory = newdir;
        setModalityType(BaseDialog.DEFAULT_MODALITY_TYPE);
        buildLayout();
    }

    /**
     * The field is not editable, so its path changes only through browsing, the details editor or
     * the pre-fill. If construction throws, the error is logged and shown and the getter returns
     * null; if a later setter throws, the field is returned only partly set up.
     */
    final LimitedTextField getAttachNameField() {
        if (this.attachNameField == null) {
            try {
                this.attachNameField = new LimitedTextField();
                this.attachNameField.setName("edAttachNome");
                this.attachNameField.setBounds(10, 30, 635, 23);
                this.attachNameField.setEditable(false);
            } catch (Throwable e) {
                AppSettings.logAndShowException(e);
            }
        }
        return this.attachNameField;
    }

    /**
     * Used instead of the name field in insert mode to show every selected path. Five rows of 23
     * pixels give a height of 115, at the same origin (10, 30) as the name field.
     */
    final LatinTextArea getAttachListField() {
        if (this.attachListField == null) {
            try {
                this.attachListField = new LatinTextArea();
                this.attachListField.setName("edAttachList");
                this.attachListField.setEditable(false);
                this.attachListField.setColumns(20);
                this.attachListField.setRows(5);
                this.attachListField.setBounds(10, 30, 535, 23 * this.attachListField.getRows());
                this.attachListField.setDocument(new LimitedTextDocument());
            } catch (Throwable e) {
                AppSettings.logAndShowException(e);
            }
        }
        return this.attachListField;
    }

    /**
     * The button is created before the try block, so the getter never returns null even if a
     * setter fails. Its y is the name field's top minus its height minus 4, i.e. 30 - 23 - 4 = 3,
     * which puts it on the label row above the field.
     */
    public final SizedButton getBrowseButton() {
        if (this.browseButton == null) {
            this.browseButton = new SizedButton();
            try {
                this.browseButton.setName("btSfoglia");
                this.browseButton.setText("Sfoglia");
                this.browseButton.setBounds(550, (getAttachNameField().getY() - getAttachNameField().getHeight()) - 4, 96, 25);
                this.browseButton.setIcon(AppSettings.loadIcon("images/folder-explore.png"));
                this.browseButton.addActionListener(new AttachmentBrowseListener(this));
            } catch (Throwable e) {
                AppSettings.logAndShowException(e);
            }
        }
        return this.browseButton;
    }

    /**
     * Placed 30 pixels below whichever control shows the file: in insert mode at 30 + 115 + 30 =
     * 175, otherwise at 30 + 23 + 30 = 83.
     */
    final LimitedTextField getAttachDescField() {
        if (this.attachDescField == null) {
            try {
                this.attachDescField = new LimitedTextField();
                this.attachDescField.setName("edAttachDesc");
                int newy;
                if (this.mode == EditMode.insert) {
                    newy = getAttachListField().getY() + getAttachListField().getHeight() + 30;
                } else {
                    newy = getAttachNameField().getY() + getAttachNameField().getHeight() + 30;
                }
                this.attachDescField.setBounds(10, newy, 570, 23);
                if (AppSettings.interactiveMode) {
                    this.attachDescField.setToolTipText("<html>Questa descrizione sarà usata solo per certi tipi di atto principale generati automaticamente<br>e non sarà inserita in alcun modo nel DatiAtto.xml</html>");
                }
            } catch (Throwable e) {
                AppSettings.logAndShowException(e);
            }
        }
        return this.attachDescField;
    }

    /**
     * Appends and never clears, so several calls build one combined list. Each type adds its code
     * and name from DocumentCatalog tables indexed by its ordinal, which keeps types, codes and
     * labels in step.
     */
    private void addTypes(ActType[] acts, Vector newCodes, Vector newLabels) {
        for (int i = 0; i < acts.length; i++) {
            ActType a = acts[i];
            this.types.add(a);
            newCodes.add(DocumentCatalog.typeCodes[a.ordinal()]);
            newLabels.add(DocumentCatalog.typeNames[a.ordinal()]);
        }
    }

    /**
     * The settings flags are tested in order and the first matching branch picks the list. In the
     * plain new-index case, registry-specific and notary lists can be appended to the base list.
     */
    public final CodedComboBox getTypeCombo() {
        if (this.typeCombo == null) {
            try {
                Vector newCodes = new Vector();
                Vector newLabels = new Vector();
                // Emptying types first keeps index 0 of types matching index 0 of the combo.
                this.types.clear();
                newCodes.clear();
                newLabels.clear();
                if (AppSettings.relataMode) {
                    addTypes(AppSettings.relataAttachmentTypes, newCodes, newLabels);
                } else if (AppSettings.newIndexFormat) {
                    if (AppSettings.cassazioneAct) {
                        if (AppSettings.cassazioneSchemaV16OrLater) {
                            addTypes(AppSettings.cassazioneV16AttachmentTypes, newCodes, newLabels);
                        } else if (AppSettings.cassazioneVersionedSchema) {
                            addTypes(AppSettings.cassazioneVersionedAttachmentTypes, newCodes, newLabels);
                        } else {
                            addTypes(AppSettings.cassazioneOldSchemaAttachmentTypes, newCodes, newLabels);
                        }
                    } else if (AppSettings.sigpAct) {
                        addTypes(AppSettings.sigpAttachmentTypes, newCodes, newLabels);
                    } else if (AppSettings.unepAct) {
                        addTypes(AppSettings.unepAttachmentTypes, newCodes, newLabels);
                    } else if (AppSettings.newStyleExecutionAct) {
                        addTypes(AppSettings.newExecutionAttachmentTypes, newCodes, newLabels);
                    } else {
                        addTypes(AppSettings.newIndexAttachmentTypes, newCodes, newLabels);
                        // The registry code adds at most one of these two lists; the notary list
                        // is added independently, so both kinds can follow the base list.
                        if (AppSettings.isVolontariaCode(AppSettings.currentRegistryCode)) {
                            addTypes(AppSettings.tsoActs, newCodes, newLabels);
                        } else if (AppSettings.isExecutionCode(AppSettings.currentRegistryCode)) {
                            addTypes(AppSettings.authActs, newCodes, newLabels);
                        }
                        if (AppSettings.notaryAct) {
                            addTypes(AppSettings.partyExArt21Acts, newCodes, newLabels);
                        }
                    }
                } else if (AppSettings.cassazioneAct) {
                    addTypes(AppSettings.cassazioneOldIndexAttachmentTypes, newCodes, newLabels);
                } else if (AppSettings.unepAct) {
                    // No list is added in this case, so after the message the combo is built empty
                    // and types stays empty.
                    AppSettings.showMessageDefault("Nessun tipo di allegato previsto in questo caso", JOptionPane.ERROR_MESSAGE);
                } else {
                    addTypes(AppSettings.oldIndexAttachmentTypes, newCodes, newLabels);
                }
                this.typeCombo = new CodedComboBox(newLabels);
                this.typeCombo.codes = newCodes;
                this.typeCombo.labels = newLabels;
                this.typeCombo.setName("cbTipo");
                int nexty;
                // In compact mode the combo sits at y=40. Otherwise it sits 35 pixels below the
                // file control plus 60 more for the description row, e.g. 30 + 23 + 35 + 60 = 148
                // when editing.
                if (this.compact) {
                    nexty = 40;
                } else {
                    if (this.mode == EditMode.insert) {
                        nexty = getAttachListField().getY() + getAttachListField().getHeight() + 35;
                    } else {
                        nexty = getAttachNameField().getY() + getAttachNameField().getHeight() + 35;
                    }
                    nexty += 60;
                }
                this.typeCombo.setBounds(10, nexty, 570, 23);
                this.typeCombo.setFont(new Font(AppSettings.defaultFontName, Font.PLAIN, AppSettings.fontSize));
                // Lets the popup show every type without scrolling; with an empty list the row
                // count is zero.
                this.typeCombo.setMaximumRowCount(this.types.size());
                this.typeCombo.addActionListener(new AttachmentTypeListener(this));
            } catch (Throwable e) {
                AppSettings.logAndShowException(e);
            }
        }
        return this.typeCombo;
    }

    /**
     * Clears the shared conformityTypes vector and both output vectors before filling them, so
     * each call replaces the list instead of extending it. The codes are the ConfirmationType
     * values themselves and the labels come from DocumentCatalog.
     */
    private void addConformityTypes(ConfirmationType[] conf, Vector newCodes, Vector newLabels) {
        this.conformityTypes.clear();
        newCodes.clear();
        newLabels.clear();
        for (int i = 0; i < conf.length; i++) {
            this.conformityTypes.add(conf[i]);
            newCodes.add(conf[i]);
            newLabels.add(DocumentCatalog.getConfDescription(conf[i]));
        }
    }

    /**
     * Right-aligned with the type combo and 30 pixels above it: x = 10 + 570 - 110 = 470 and y =
     * typeY - 23 - 7. It stays hidden until typeChanged shows it for receipt or conformity types
     * in modify mode.
     */
    final SizedButton getEditXmlButton() {
        if (this.editXmlButton == null) {
            this.editXmlButton = new SizedButton();
            try {
                this.editXmlButton.setName("btAttachEditXml");
                this.editXmlButton.setText("Dettagli");
                this.editXmlButton.setBounds((getTypeCombo().getX() + getTypeCombo().getWidth()) - 110, (getTypeCombo().getY() - getTypeCombo().getHeight()) - 7, 110, 28);
                this.editXmlButton.setIcon(AppSettings.loadIcon("images/pencil.png"));
                this.editXmlButton.setToolTipText("Modifica le informazioni aggiuntive di questo allegato");
                this.editXmlButton.addActionListener(new AttachmentEditXmlListener(this));
                this.editXmlButton.setVisible(false);
            } catch (Throwable e) {
                AppSettings.logAndShowException(e);
            }
        }
        return this.editXmlButton;
    }

    /**
     * Does nothing while no type is selected. The working list is built once, so later calls edit
     * the same entry at attachIndex. When AppSettings.buildAttachmentXml reports success, the
     * edited entry's textM becomes extraInfo, its file name replaces the first selected file and
     * the name field text, and the dialog counts as modified.
     */
    public final void editXmlDetails() {
        if (getTypeCombo().getSelectedIndex() >= 0) {
            if (this.attachments == null) {
                try {
                    this.attachments = new Vector();
                    for (int i = 0; i < AppSettings.attachments.size(); i++) {
                        this.attachments.add(((ActData) AppSettings.attachments.elementAt(i)).copy());
                    }
                    if (this.extraInfo == null) {
                        ((ActData) this.attachments.elementAt(this.attachIndex)).textM = this.extraInfo;
                    }
                } catch (Throwable e) {
                    // If building the working list fails, the error is shown and the details
                    // editor is not opened.
                    AppSettings.logAndShowException(e);
                    return;
                }
            }
            boolean valid = AppSettings.buildAttachmentXml(this, (ActType) this.types.elementAt(getTypeCombo().getSelectedIndex()), this.attachments, this.attachIndex);
            if (valid) {
                ActData data = (ActData) this.attachments.elementAt(this.attachIndex);
                this.extraInfo = data.textM;
                // Reuses an existing array and replaces only its first slot; a one-slot array is
                // created when none exists.
                if (this.selectedFiles == null || this.selectedFiles.length <= 0) {
                    this.selectedFiles = new File[1];
                }
                this.selectedFiles[0] = new File(data.fileName);
                getAttachNameField().setText(data.fileName);
                this.modified = true;
            }
        }
    }

    /**
     * Index 0 means the main deposit and index 1 the complementary one; confirm treats any index
     * above 0 as complementary. The combo is right-aligned under the type combo at x = 580 - 270 =
     * 310 and y = typeY + 26.
     */
    public final CodedComboBox getComplementCombo() {
        if (this.complementCombo == null) {
            try {
                this.complementCombo = new CodedComboBox();
                Vector values = new Vector();
                values.add("includi nel deposito principale");
                values.add("includi nel deposito complementare");
                this.complementCombo = AppSettings.createListField("cbComplementare", (getTypeCombo().getX() + getTypeCombo().getWidth()) - 270, getTypeCombo().getY() + 26, 270, values, values, 0, false);
                this.complementCombo.setEditable(false);
                this.complementCombo.setToolTipText("Per inviare questo allegato tramite un deposito complementare ed alleggerire la busta principale");
            } catch (Throwable e) {
                AppSettings.logAndShowException(e);
            }
        }
        return this.complementCombo;
    }

    /**
     * Starts with the full list of eight conformity kinds. In relata mode the second call replaces
     * that list with aConfNone alone, because addConformityTypes clears first. The combo is placed
     * 60 pixels below the type combo, e.g. 148 + 60 = 208 when editing.
     */
    public final CodedComboBox getConformityCombo() {
        if (this.conformityCombo == null) {
            this.conformityTypes.clear();
            try {
                Vector newCodes = new Vector();
                Vector newLabels = new Vector();
                addConformityTypes(new ConfirmationType[]{ConfirmationType.aConfNone, ConfirmationType.aConfAutoScanOrig, ConfirmationType.aConfAutoScanCopia, ConfirmationType.aConfAutoCopiaInf, ConfirmationType.aConfAutoDupInf, ConfirmationType.aConfAutoEsecOrig, ConfirmationType.aConfAutoEsecCopia, ConfirmationType.aConfByUser}, newCodes, newLabels);
                if (AppSettings.relataMode) {
                    addConformityTypes(new ConfirmationType[]{ConfirmationType.aConfNone}, newCodes, newLabels);
                }
                this.conformityCombo = new CodedComboBox(newLabels);
                this.conformityCombo.codes = newCodes;
                this.conformityCombo.labels = newLabels;
                this.conformityCombo.setName("cbAttConfTipo");
                this.conformityCombo.setBounds(getTypeCombo().getX(), getTypeCombo().getY() + 60, 570, 23);
                this.conformityCombo.setFont(new Font(AppSettings.defaultFontName, Font.PLAIN, AppSettings.fontSize));
                this.conformityCombo.addActionListener(new AttachmentConformityListener(this));
            } catch (Throwable e) {
                AppSettings.logAndShowException(e);
            }
        }
        return this.conformityCombo;
    }

    /**
     * The description field and its label appear only for the automatic conformity kinds, and in
     * relata mode not for aConfAutoDupInf. A conformity entry must be selected, since
     * Vector.elementAt rejects index -1. conformityDescLabel is used without a null check, so it
     * must already exist; buildLayout creates it after adding the combo.
     */
    final void updateConformityVisibility() {
        ConfirmationType ct = (ConfirmationType) this.conformityTypes.elementAt(getConformityCombo().getSelectedIndex());
        if (ct == ConfirmationType.aConfNone || ct == ConfirmationType.aConfByUser) {
            getConformityDescField().setVisible(false);
            this.conformityDescLabel.setVisible(false);
            return;
        }
        getConformityDescField().setVisible(true);
        this.conformityDescLabel.setVisible(true);
        if (AppSettings.relataMode && ct == ConfirmationType.aConfAutoDupInf) {
            getConformityDescField().setVisible(false);
            this.conformityDescLabel.setVisible(false);
        }
    }

    /**
     * Sits 60 pixels below the conformity combo with the same width; checkInput requires non-blank
     * text whenever the field is visible.
     */
    public final LimitedTextField getConformityDescField() {
        if (this.conformityDescField == null) {
            try {
                this.conformityDescField = new LimitedTextField();
                this.conformityDescField.setName("edAttConfDes");
                this.conformityDescField.setBounds(getConformityCombo().getX(), getConformityCombo().getY() + 60, getConformityCombo().getWidth(), 23);
            } catch (Throwable e) {
                AppSettings.logAndShowException(e);
            }
        }
        return this.conformityDescField;
    }

    /**
     * Placed 120 pixels below the conformity combo, which leaves a 60-pixel row for the
     * description field; in compact mode that gives 40 + 60 + 120 = 220 inside a 290-pixel dialog.
     */
    private SizedButton getConfirmButton() {
        if (this.confirmButton == null) {
            this.confirmButton = new SizedButton();
            try {
                this.confirmButton.setName("btConferma");
                this.confirmButton.setText("Conferma");
                this.confirmButton.setBounds(300, getConformityCombo().getY() + 120, 110, 28);
                this.confirmButton.setIcon(AppSettings.loadIcon("images/dialog-ok-2.png"));
                this.confirmButton.addActionListener(new AttachmentConfirmListener(this));
            } catch (Throwable e) {
                AppSettings.logAndShowException(e);
            }
        }
        return this.confirmButton;
    }

    /**
     * Shares the confirm button's row, so the confirm button is built here on demand if it does
     * not exist yet.
     */
    private SizedButton getCancelButton() {
        if (this.cancelButton == null) {
            this.cancelButton = new SizedButton();
            try {
                this.cancelButton.setName("btAnnulla");
                this.cancelButton.setText("Annulla");
                this.cancelButton.setBounds(460, getConfirmButton().getY(), 110, 28);
                this.cancelButton.setIcon(AppSettings.loadIcon("images/dialog-cancel-2.png"));
                this.cancelButton.addActionListener(new AttachmentCancelListener(this));
            } catch (Throwable e) {
                AppSettings.logAndShowException(e);
            }
        }
        return this.cancelButton;
    }

    /**
     * Any answer other than yes keeps the dialog open with its edits. Otherwise result becomes
     * false and the dialog is hidden without writing anything into the record.
     */
    @Override
    protected final void cancel() {
        if (this.modified && AppSettings.askOption(this, "ATTENZIONE\r\nAnnullare le modifiche?", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
            return;
        }
        this.result = false;
        setVisible(false);
    }

    /**
     * Adds the controls to a null layout in an order where each getter's coordinates depend only
     * on controls that can already be built; compact mode skips the file and description block. It
     * then sets fonts and the initial type selection, pre-fills from the record in modify mode,
     * and applies the read-only restrictions.
     */
    private void buildLayout() {
        try {
            setName("esAttachDialog");
            setResizable(false);
            getContentPane().setLayout(null);
            if (this.compact) {
                setSize(new Dimension(600, 290));
            } else {
                setSize(new Dimension(660, 400));
                if (this.mode == EditMode.insert) {
                    // In insert mode the list area is wrapped in a scroll pane that takes the
                    // area's own bounds, so paths beyond the five visible rows can be scrolled.
                    StyledScrollPane listpane = new StyledScrollPane();
                    listpane.setViewportView(getAttachListField());
                    listpane.setBounds(getAttachListField().getBounds());
                    getContentPane().add(listpane);
                } else {
                    getContentPane().add(getAttachNameField());
                }
                // The label is positioned from the name field even in insert mode; this works
                // because the list area shares the field's x and y.
                TaggedLabel newLabel = new TaggedLabel();
                newLabel.setText("Nome file");
                newLabel.setBounds(getAttachNameField().getX(), getAttachNameField().getY() - 20, 100, 15);
                newLabel.setLabelFor(getAttachNameField());
                getContentPane().add(newLabel);
                getContentPane().add(getBrowseButton());
                getContentPane().add(getAttachDescField());
                TaggedLabel newLabel2 = new TaggedLabel();
                newLabel2.setText("Descrizione");
                newLabel2.setBounds(getAttachDescField().getX(), getAttachDescField().getY() - 20, 100, 15);
                newLabel2.setLabelFor(getAttachDescField());
                getContentPane().add(newLabel2);
                TaggedLabel newImg = new TaggedLabel();
                // The icon sits at x = 10 + 635 - 50 = 595, y = 70, at the right edge of the file
                // row.
                newImg.setBounds((getAttachNameField().getX() + getAttachNameField().getWidth()) - 50, 70, 50, 50);
                newImg.setIcon(AppSettings.loadIcon("images/attach32.png"));
                getContentPane().add(newImg);
            }
            getContentPane().add(getComplementCombo());
            getContentPane().add(getTypeCombo());
            TaggedLabel newLabel22 = new TaggedLabel();
            newLabel22.setText("Tipo allegato");
            newLabel22.setBounds(getTypeCombo().getX(), getTypeCombo().getY() - 20, 120, 15);
            newLabel22.setLabelFor(getTypeCombo());
            getContentPane().add(newLabel22);
            getContentPane().add(getConformityCombo());
            this.conformityTypeLabel = new TaggedLabel();
            this.conformityTypeLabel.setText("Tipo conformità");
            this.conformityTypeLabel.setBounds(getConformityCombo().getX(), getConformityCombo().getY() - 20, 120, 15);
            this.conformityTypeLabel.setLabelFor(getConformityCombo());
            getContentPane().add(this.conformityTypeLabel);
            getContentPane().add(getConformityDescField());
            this.conformityDescLabel = new TaggedLabel();
            this.conformityDescLabel.setText("Descrizione del file per l'attestazione di conformità");
            this.conformityDescLabel.setBounds(getConformityDescField().getX(), getConformityDescField().getY() - 20, 320, 15);
            this.conformityDescLabel.setForeground(Color.RED);
            this.conformityDescLabel.setLabelFor(getConformityDescField());
            getContentPane().add(this.conformityDescLabel);
            getConformityDescField().setToolTipText("specificare '-' per indicare descrizione vuota");
            getContentPane().add(getEditXmlButton());
            getContentPane().add(getConfirmButton());
            getContentPane().add(getCancelButton());
            // Pressing Enter triggers Conferma.
            getRootPane().setDefaultButton(getConfirmButton());
            // Only labels and text fields get the configured font here; the two main combos set it
            // in their own getters.
            for (int i = 0; i < getContentPane().getComponentCount(); i++) {
                if (getContentPane().getComponent(i) instanceof TaggedLabel) {
                    TaggedLabel lbl = (TaggedLabel) getContentPane().getComponent(i);
                    lbl.setFont(new Font(AppSettings.defaultFontName, Font.PLAIN, AppSettings.fontSize));
                } else if (getContentPane().getComponent(i) instanceof LimitedTextField) {
                    LimitedTextField tflx = (LimitedTextField) getContentPane().getComponent(i);
                    tflx.setFont(new Font(AppSettings.defaultFontName, Font.PLAIN, AppSettings.fontSize));
                }
            }
            // Insert mode starts with the first type chosen; other modes start with none, so the
            // stored type can be selected below.
            if (this.mode == EditMode.insert) {
                getTypeCombo().setSelectedIndex(0);
            } else {
                getTypeCombo().setSelectedIndex(-1);
            }
            if (this.attachment != null) {
                if (this.mode == EditMode.modify) {
                    // A stored file name becomes the single selected file, so checkInput accepts
                    // the record without browsing again.
                    if (this.attachment.fileName != null) {
                        this.selectedFiles = new File[1];
                        this.selectedFiles[0] = new File(this.attachment.fileName);
                        getAttachNameField().setText(this.attachment.fileName);
                    }
                    // filePath holds the free description shown in the description field, and
                    // confirm writes it back from that field.
                    if (this.attachment.filePath != null) {
                        getAttachDescField().setText(this.attachment.filePath);
                    }
                    // The stored type is looked up by identity in types. If it is not in the
                    // current list, the combo stays without a selection and checkInput will ask
                    // for a type.
                    for (int i2 = 0; i2 < this.types.size(); i2++) {
                        ActType t = (ActType) this.types.elementAt(i2);
                        if (this.attachment.type == t) {
                            getTypeCombo().setSelectedIndex(i2);
                            break;
                        }
                    }
                    // If the stored conformity kind is missing from the current list, the combo
                    // keeps its current selection.
                    for (int i3 = 0; i3 < this.conformityTypes.size(); i3++) {
                        ConfirmationType ct = (ConfirmationType) this.conformityTypes.elementAt(i3);
                        if (this.attachment.confirmation == ct) {
                            getConformityCombo().setSelectedIndex(i3);
                            break;
                        }
                    }
                    getConformityDescField().setText(this.attachment.description);
                    if (this.attachment.complementary) {
                        getComplementCombo().setSelectedIndex(1);
                    } else {
                        getComplementCombo().setSelectedIndex(0);
                    }
                    if (!AppSettings.complementaryDepositsEnabled) {
                        getComplementCombo().setVisible(false);
                    }
                    // Only receipt and conformity types bring their extra information into the
                    // dialog; for other types extraInfo stays null.
                    if (DocumentCatalog.isReceiptOrConformity(this.attachment.type)) {
                        this.extraInfo = this.attachment.textM;
                    }
                }
                // Read-only applies only when a record is given. It hides the conformity controls
                // and clears the type selection, and checkInput then passes without checks.
                if (this.readOnly) {
                    getBrowseButton().setVisible(false);
                    getAttachDescField().setEnabled(false);
                    getTypeCombo().setEnabled(false);
                    getConformityCombo().setVisible(false);
                    this.conformityTypeLabel.setVisible(false);
                    getConformityDescField().setVisible(false);
                    this.conformityDescLabel.setVisible(false);
                    getTypeCombo().setSelectedIndex(-1);
                }
            }
            // Clears any flag raised while pre-filling, so cancelling an untouched dialog does not
            // ask for confirmation.
            this.modified = false;
        } catch (Throwable e) {
            AppSettings.logAndShowException(e);
        }
    }

    // Browse button handler: lets the user pick one file (or several in insert mode).
    static void browseFiles(AttachmentDialog dialog, ActionEvent event) {
        // During a complementary deposit the user must first agree that replacing an attachment
        // may invalidate its conformity statement; any other answer ends the method without
        // opening the chooser.
        if (!SlpctLauncher.depCompl || AppSettings.askOption(null, "ATTENZIONE\r\n\r\nLa sostituzione di un allegato di un deposito complementare potrebbe invalidare l'eventuale attestazione di conformità.\r\nProseguire comunque?", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
            FilteredFileChooser chooser = new FilteredFileChooser(DocumentCatalog.allowedExtensions, DocumentCatalog.allowedExtensionsLabel);
            if (dialog.mode == EditMode.insert) {
                chooser.setMultiSelectionEnabled(true);
            }
            String text = dialog.attachNameField.getText();
            // A path already shown in the name field preselects that file unless it lies inside
            // the envelope folder; otherwise the chooser opens in initialDirectory when one is
            // set.
            if (text != null && text.length() > 0 && !text.startsWith(AppSettings.currentEnvelopeDir)) {
                chooser.setSelectedFile(new File(text));
            } else if (dialog.initialDirectory != null && dialog.initialDirectory.length() > 0) {
                chooser.setCurrentDirectory(new File(dialog.initialDirectory));
            }
            if (chooser.showOpenDialog(dialog) == JFileChooser.APPROVE_OPTION) {
                // A file taken from the envelope folder itself is refused; the parent folder is
                // compared after normalizePath.
                String folder = AppSettings.normalizePath(chooser.getSelectedFile().getParentFile().getAbsolutePath());
                if (folder.equals(AppSettings.currentEnvelopeDir)) {
                    AppSettings.showMessageDefault("Cartella origine coincidente con la cartella della busta: impossibile continuare", JOptionPane.ERROR_MESSAGE);
                    return;
                }
                // Insert mode replaces the whole selection and lists each absolute path on its own
                // line, so two files give two lines, each ending in \r\n.
                if (dialog.mode == EditMode.insert) {
                    dialog.selectedFiles = chooser.getSelectedFiles();
                    String list = "";
                    for (int i = 0; i < dialog.selectedFiles.length; i++) {
                        list = list + dialog.selectedFiles[i].getAbsolutePath() + "\r\n";
                    }
                    dialog.getAttachListField().setText(list);
                } else {
                    if (dialog.selectedFiles == null || dialog.selectedFiles.length <= 0) {
                        dialog.selectedFiles = new File[1];
                    }
                    dialog.selectedFiles[0] = chooser.getSelectedFile();
                    dialog.attachNameField.setText(chooser.getSelectedFile().getAbsolutePath());
                }
                // The parent of the chooser's selected file becomes the start folder for the next
                // browse.
                if (dialog.selectedFiles != null && dialog.selectedFiles.length > 0) {
                    dialog.initialDirectory = chooser.getSelectedFile().getParentFile().getAbsolutePath();
                    // With two or more files the description is cleared and disabled; a single
                    // file enables it again.
                    if (dialog.selectedFiles.length > 1) {
                        dialog.getAttachDescField().setText("");
                        dialog.getAttachDescField().setEnabled(false);
                    } else {
                        dialog.getAttachDescField().setEnabled(true);
                    }
                    // Each chosen file is passed to EnvelopeStore.addFile together with the
                    // envelope folder.
                    for (int i = 0; i < dialog.selectedFiles.length; i++) {
                        String absolutePath = dialog.selectedFiles[i].getAbsolutePath();
                        EnvelopeStore.addFile(AppSettings.currentEnvelopeDir, absolutePath);
                    }
                    // A newly chosen file clears the record's verified flag.
                    if (dialog.attachment != null) {
                        dialog.attachment.verified = false;
                    }
                }
            }
        }
    }

    // ActData type handler: adapts the conformity and deposit controls to the chosen type.
    static void typeChanged(AttachmentDialog dialog, ActionEvent event) {
        // Ignored while no type is selected or when the chosen type equals lastType, so repeated
        // events for one type do not reset the extra info.
        if (dialog.getTypeCombo().getSelectedIndex() >= 0) {
            ActType type = (ActType) dialog.types.elementAt(dialog.getTypeCombo().getSelectedIndex());
            if (dialog.lastType == null || dialog.lastType != type) {
                dialog.lastType = type;
                // Switching to a receipt or conformity type while editing shows the Details button
                // and discards stale extra info in both the dialog and the working copy, so
                // checkInput will ask for it again for the new type.
                if (dialog.mode == EditMode.modify && DocumentCatalog.isReceiptOrConformity(type)) {
                    dialog.getEditXmlButton().setVisible(true);
                    dialog.extraInfo = null;
                    if (dialog.attachments != null) {
                        ((ActData) dialog.attachments.elementAt(dialog.attachIndex)).textM = null;
                    }
                } else {
                    dialog.getEditXmlButton().setVisible(false);
                }
                dialog.modified = true;
                // During a complementary deposit the Details button stays hidden whatever the
                // type.
                if (SlpctLauncher.depCompl) {
                    dialog.getEditXmlButton().setVisible(false);
                }
                // The first switch decides the conformity options: attestation types hide them,
                // some types get a reduced list through replaceItems with a fixed preselection,
                // and the remaining types show or hide the block depending on the index format.
                switch (type) {
                    case taAttestazioneConformita:
                    case taAttestConfByUser:
                        dialog.getConformityCombo().setVisible(false);
                        dialog.conformityTypeLabel.setVisible(false);
                        dialog.getConformityDescField().setVisible(false);
                        dialog.conformityDescLabel.setVisible(false);
                        break;
                    case taAttoDaNotificareAvv: {
                        Vector newCodes = new Vector();
                        Vector newLabels = new Vector();
                        dialog.addConformityTypes(new ConfirmationType[]{ConfirmationType.aConfNone}, newCodes, newLabels);
                        dialog.getConformityCombo().replaceItems(newCodes, newLabels);
                        dialog.getConformityCombo().setSelectedIndex(0);
                        break;
                    }
                    case taAttoDaNotificarePW: {
                        Vector newCodes = new Vector();
                        Vector newLabels = new Vector();
                        dialog.addConformityTypes(new ConfirmationType[]{ConfirmationType.aConfAutoCopiaInf, ConfirmationType.aConfAutoDupInf}, newCodes, newLabels);
                        dialog.getConformityCombo().replaceItems(newCodes, newLabels);
                        dialog.getConformityCombo().setSelectedIndex(0);
                        break;
                    }
                    // Index 1 preselects aConfAutoScanCopia in this two-item list.
                    case taAttoDocScanned: {
                        Vector newCodes = new Vector();
                        Vector newLabels = new Vector();
                        dialog.addConformityTypes(new ConfirmationType[]{ConfirmationType.aConfAutoScanOrig, ConfirmationType.aConfAutoScanCopia}, newCodes, newLabels);
                        dialog.getConformityCombo().replaceItems(newCodes, newLabels);
                        dialog.getConformityCombo().setSelectedIndex(1);
                        break;
                    }
                    // Outside relata mode the conformity list and its visibility are left as they
                    // were.
                    case taProcuraLiti:
                        if (AppSettings.relataMode) {
                            Vector newCodes = new Vector();
                            Vector newLabels = new Vector();
                            dialog.addConformityTypes(new ConfirmationType[]{ConfirmationType.aConfNone, ConfirmationType.aConfAutoScanOrig, ConfirmationType.aConfAutoScanCopia, ConfirmationType.aConfAutoCopiaInf, ConfirmationType.aConfAutoDupInf}, newCodes, newLabels);
                            dialog.getConformityCombo().replaceItems(newCodes, newLabels);
                            dialog.getConformityCombo().setSelectedIndex(0);
                        }
                        break;
                    default:
                        // With the new index format the combo and its label are shown, and the
                        // description row follows the selected conformity kind.
                        if (AppSettings.newIndexFormat) {
                            dialog.getConformityCombo().setVisible(true);
                            dialog.conformityTypeLabel.setVisible(true);
                            dialog.updateConformityVisibility();
                            dialog.getComplementCombo().setVisible(true);
                            break;
                        }
                        dialog.getConformityCombo().setVisible(false);
                        dialog.conformityTypeLabel.setVisible(false);
                        dialog.getConformityDescField().setVisible(false);
                        dialog.conformityDescLabel.setVisible(false);
                        dialog.getComplementCombo().setVisible(false);
                        break;
                }
                // The second switch fixes the listed types to the main deposit by selecting index
                // 0 and disabling the combo, so confirm stores complementary as false. Other types
                // get a visible, enabled combo only with the new index format.
                switch (type) {
                    case taAttestConfByUser:
                    case taProcuraLiti:
                    case taNIR:
                    case taRichiestaParteExArt21:
                    case taAttestConfAuto:
                        dialog.getComplementCombo().setSelectedIndex(0);
                        dialog.getComplementCombo().setEnabled(false);
                        break;
                    default:
                        if (AppSettings.newIndexFormat) {
                            dialog.getComplementCombo().setVisible(true);
                            dialog.getComplementCombo().setEnabled(true);
                            break;
                        }
                        dialog.getComplementCombo().setVisible(false);
                        break;
                }
                // These settings-wide overrides run last, so they take precedence over both
                // switches.
                if (AppSettings.cassazioneAct && !AppSettings.conformityEnabled) {
                    dialog.getConformityCombo().setVisible(false);
                    dialog.conformityTypeLabel.setVisible(false);
                }
                if (AppSettings.unepAct) {
                    dialog.getConformityCombo().setVisible(false);
                    dialog.conformityTypeLabel.setVisible(false);
                }
                if (!AppSettings.complementaryDepositsEnabled) {
                    dialog.getComplementCombo().setVisible(false);
                }
            }
        }
    }

    // Conformity type handler.
    static void conformityChanged(AttachmentDialog dialog, ActionEvent event) {
        // Only the description field and its label depend on the conformity kind.
        dialog.updateConformityVisibility();
    }

    /**
     * The checks run in order and stop at the first failure, which shows a message and moves focus
     * to the control that needs correcting.
     */
    private boolean checkInput() {
        if (this.readOnly) {
            return true;
        }
        if (getTypeCombo().getSelectedIndex() < 0) {
            AppSettings.showMessageDefault("Specificare un tipo di allegato", JOptionPane.ERROR_MESSAGE);
            getTypeCombo().requestFocus();
            return false;
        }
        // Schema names are compared as strings against the fixed name. For an older schema,
        // attestation types and any conformity other than aConfNone are refused.
        if (AppSettings.schemaVersion.compareTo("Schema20151016") < 0) {
            switch ((ActType) this.types.elementAt(getTypeCombo().getSelectedIndex())) {
                case taAttestazioneConformita:
                case taAttestConfByUser:
                    AppSettings.showMessageDefault("Attestazione di conformità ancora non presente in questa versione di schemi", JOptionPane.ERROR_MESSAGE);
                    getTypeCombo().requestFocus();
                    return false;
                default:
                    ConfirmationType ct = (ConfirmationType) this.conformityTypes.elementAt(getConformityCombo().getSelectedIndex());
                    if (ct != ConfirmationType.aConfNone) {
                        AppSettings.showMessageDefault("Attestazione di conformità ancora non presente in questa versione di schemi", JOptionPane.ERROR_MESSAGE);
                        getTypeCombo().requestFocus();
                        return false;
                    }
                    break;
            }
        }
        // Blank text is refused; the tooltip tells the user to enter '-' for an intentionally
        // empty description.
        if (getConformityDescField().isVisible() && getConformityDescField().getText().trim().length() == 0) {
            AppSettings.showMessageDefault("La descrizione del file per l'attestazione di conformità e' un campo obbligatorio", JOptionPane.ERROR_MESSAGE);
            getConformityDescField().requestFocus();
            return false;
        }
        ActType type = (ActType) this.types.elementAt(getTypeCombo().getSelectedIndex());
        ConfirmationType ct = (ConfirmationType) this.conformityTypes.elementAt(getConformityCombo().getSelectedIndex());
        // In relata mode these two types also need a conformity kind other than aConfNone.
        if (AppSettings.relataMode) {
            switch (type) {
                case taAttoDaNotificarePW:
                case taAttoDocScanned:
                    if (ct == ConfirmationType.aConfNone) {
                        AppSettings.showMessageDefault("E' necessario specificare anche il tipo di conformita' per questo tipo di allegato", JOptionPane.ERROR_MESSAGE);
                        getConformityCombo().requestFocus();
                        return false;
                    }
                    break;
                default:
                    break;
            }
        }
        // Compact insert mode has no file controls, so the file checks are skipped.
        if (this.compact && this.mode == EditMode.insert) {
            return true;
        }
        if (this.selectedFiles == null || this.selectedFiles.length <= 0) {
            AppSettings.showMessageDefault("Il nome dell'allegato e' un campo obbligatorio", JOptionPane.ERROR_MESSAGE);
            getBrowseButton().requestFocus();
            return false;
        }
        // Each selected file is checked against the chosen type and conformity kind; the first
        // rejected file stops validation.
        for (int i = 0; i < this.selectedFiles.length; i++) {
            String absolutePath = this.selectedFiles[i].getAbsolutePath();
            if (!AppSettings.checkAttachmentFile(absolutePath, type, ct)) {
                getBrowseButton().requestFocus();
                return false;
            }
        }
        // Receipt and conformity types in modify mode need extra info. The details editor is
        // opened once, and the check fails if it still yields none.
        if (this.mode == EditMode.modify && DocumentCatalog.isReceiptOrConformity(type) && (this.extraInfo == null || this.extraInfo.length() <= 0)) {
            editXmlDetails();
            if (this.extraInfo == null || this.extraInfo.length() <= 0) {
                AppSettings.showMessageDefault("E' necessario specificare ulteriori informazioni per questo tipo di allegato", JOptionPane.ERROR_MESSAGE);
                getTypeCombo().requestFocus();
                return false;
            }
        }
        return true;
    }

    // Confirm button handler: validates the input and copies it into the attachment.
    static void confirm(AttachmentDialog dialog, ActionEvent event) {
        // Nothing is written into the record unless checkInput passes.
        if (dialog.checkInput()) {
            if (dialog.attachment != null) {
                // Compact mode leaves fileName and filePath untouched; insert mode writes filePath
                // but never fileName.
                if (!dialog.compact) {
                    if (dialog.mode == EditMode.modify) {
                        dialog.attachment.fileName = dialog.getAttachNameField().getText().trim();
                    }
                    dialog.attachment.filePath = dialog.getAttachDescField().getText().trim();
                }
                if (dialog.getTypeCombo().getSelectedIndex() >= 0) {
                    dialog.attachment.type = (ActType) dialog.types.elementAt(dialog.getTypeCombo().getSelectedIndex());
                }
                if (dialog.mode == EditMode.modify) {
                    // For receipt or conformity types with changes, the file name, XML details,
                    // textM and attributes come from the working copy at attachIndex; other types
                    // lose their textM.
                    if (DocumentCatalog.isReceiptOrConformity(dialog.attachment.type)) {
                        if (dialog.modified) {
                            ActData edited = (ActData) dialog.attachments.elementAt(dialog.attachIndex);
                            dialog.attachment.fileName = edited.fileName;
                            dialog.attachment.xmlDetails = edited.xmlDetails;
                            dialog.attachment.textM = edited.textM;
                            dialog.attachment.xmlAttributes = edited.xmlAttributes;
                        }
                    } else {
                        dialog.attachment.textM = null;
                    }
                }
                // Conformity is stored only while its combo is visible, and a hidden description
                // row clears the description. Pipes become spaces, so 'a|b' is stored as 'a b'.
                if (dialog.getConformityCombo().isVisible()) {
                    dialog.attachment.confirmation = (ConfirmationType) dialog.conformityTypes.elementAt(dialog.getConformityCombo().getSelectedIndex());
                    if (dialog.getConformityDescField().isVisible()) {
                        dialog.attachment.description = dialog.getConformityDescField().getText().trim();
                        if (dialog.attachment.description != null && dialog.attachment.description.length() > 0) {
                            dialog.attachment.description = dialog.attachment.description.replace("|", " ");
                        }
                    } else {
                        dialog.attachment.description = null;
                    }
                } else {
                    dialog.attachment.confirmation = ConfirmationType.aConfNone;
                    dialog.attachment.description = null;
                }
                // The record is marked complementary only when the combo is visible and enabled
                // and index 1 is chosen.
                if (dialog.getComplementCombo().isVisible() && dialog.getComplementCombo().isEnabled()) {
                    dialog.attachment.complementary = dialog.getComplementCombo().getSelectedIndex() > 0;
                } else {
                    dialog.attachment.complementary = false;
                }
            }
            // A true result tells the caller the input was accepted.
            dialog.result = true;
            dialog.setVisible(false);
        }
    }
}
