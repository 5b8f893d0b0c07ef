/*
 * Lays out one column of a data-entry form as absolutely positioned Swing components, with each
 * input placed directly under its own label. The static create* factories build and style a single
 * widget at a fixed 23-pixel height. The add* helpers create a label at a LayoutCursor position,
 * place the field one label height lower, link the two and add both to a parent. A tree of
 * SchemaTreeNode objects holds the components: enableTree, setTreeEnabled, setNodeEnabled and
 * setComponentEnabled walk it to switch them on and off, while disableSection and applyNodeFilters
 * lock parts of it according to global AppSettings and Settings flags.
 */
package appmain;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.SwingConstants;
import app.widgets.CodedComboBox;
import app.widgets.DateField;
import app.widgets.DateTimeField;
import app.widgets.LatinTextArea;
import app.widgets.LimitedDocument;
import app.widgets.LimitedTextField;
import app.widgets.LockableCheckBox;
import app.widgets.NumericField;
import app.widgets.ResizablePanel;
import app.widgets.StyledRadioButton;
import app.widgets.StyledScrollPane;
import app.widgets.TaggedLabel;
import app.widgets.LimitedTextDocument;
import app.widgets.TextFieldBase;
import app.widgets.TimeField;
import java.awt.Color;
import java.awt.Container;
import java.awt.event.ActionEvent;
import app.widgets.SizedButton;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import java.util.Collections;
import java.util.Properties;
import java.awt.Dimension;
import app.widgets.ScrollController;
import eswebgrafic.Settings;
import java.awt.BorderLayout;
import java.awt.KeyboardFocusManager;
import javax.swing.JOptionPane;
import app.widgets.FormattedFieldBase;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import java.math.BigDecimal;
import javax.swing.table.DefaultTableModel;
import appmain.Recipient;

/**
 * Instance state is mostly layout geometry fixed in the constructor, plus references to widgets
 * and to the SchemaTreeNode tree that the enable and disable routines read.
 */
public final class FormPanel extends ResizablePanel {


    /**
     * Starts empty and is replaced in the constructor only when AppSettings.formLabel is non-null and
     * non-empty.
     */
    /**
     * Holds the last folder path for the file-list control (kind case 15). While it is null or
     * empty, that case reloads it from the "last-dialog-path" entry of the settings file, so the
     * file is read only until a value has been found once.
     */
    String label = "";
	/**
	 * When non-null, every dialog opened by these handlers is created with this window as its
	 * parent; otherwise the parentless constructor is used.
	 */
    Dialog owner = null;
    /**
     * The constructor stores the Vector passed as entries here by reference; it is not copied.
     */
	/**
	 * Shared vector handed both to each RowTablePanel and to SchemaReader.attachElement, so
	 * elements attached while building land in the same collection the panels use.
	 */
	    /**
	     * Holds ActData records; addNode looks them up by key through AppSettings.findIndexByKey
	     * to restore file widgets.
	     */
    Vector items = null;

    ResizablePanel container = null;
    /**
     * refreshCheckStates dereferences this without a null check, and applyNodeFilters reads it
     * once calculated is true, so it must be set before either of those runs.
     */
	// nodo correntemente caricato nel form
    /**
     * Schema node whose fields are being built. It resolves keyref targets through its owner's
     * model, picks the action type for the file-list control, and decides whether the
     * notification-date field is kept. It is read without a null check when an optional key field
     * has key names and when a dataNotificaPrecetto code field is built, so it must be set before
     * those calls.
     */
    /**
     * Together with calculated, decides whether a repeated choice is drawn as a full section
     * instead of a plain field; also checked when collecting sportello fields.
     */
	/**
	 * selectRecipient reads the parent of this node to find the SchemaTreeModel for a regular
	 * recipient, so it must be set before that path runs; a null value fails inside the try and is
	 * reported through AppSettings.logAndShowException.
	 */
    SchemaTreeNode selectedNode = null;

    /**
     * Seeded from global settings when the panel is created.
     */
    /**
     * When true, isSimpleNode accepts every node without checking its children.
     */
    private boolean enabledByDefault = AppSettings.wizardAllChoicesSimple;
    /**
     * Left margin of the column, computed in the constructor as 10 plus baseOffsetY.
     */
    /**
     * Y threshold for form fields: once the cursor's y is past it, a field gets extra vertical
     * spacing before it. At 0, every field placed below the very top qualifies.
     */
  /**
   * columnX is set to iah.orig[0] just before the node fields are laid out; offsetY is the
   * vertical base for the extra buttons; baseOffsetY is added to the starting vertical position of
   * 10.
   */
    private int columnX = 0;
    private int gap = 0;
    private int baseOffsetY = 0;
    /**
     * Top of the first row, computed in the constructor from the default offset plus 10 plus
     * baseOffsetY.
     */
    /**
     * Y used for the lawyer button placed for parte-namespace Lawyer nodes; it does not follow
     * the layout cursor.
     */
	    /**
	     * Y coordinate addNode uses for the anagrafiche button on Parte and denominazione paths,
	     * instead of the running xPos.second[0].
	     */
    private int offsetY = 0;
    private int columnIndex = 0;
    private Object initialValue = null;
    private Object pendingValue = null;
    /**
     * Seeded from global settings; setComponentEnabled reads it when deciding whether rito-path
     * combo boxes are forced off.
     */
    private boolean verbose = AppSettings.extendedDebug || AppSettings.cassazioneAct;
    /**
     * Nominal column width, reduced in the constructor by one gap size for every column index
     * above zero.
     */
	/**
	 * Width in pixels given to every field label and row table built by addNodeField.
	 */
    /**
     * Starting width of every text and combo column. Each call copies it into columnWidth, and
     * path rules or a field spec then narrow or widen that copy without changing this field.
     */
    /**
     * Width that field captions are aligned to; choice sections are built 30 wider.
     */
  /**
   * Widest allowed banner label; a wider title is clipped to this width and wrapped as HTML so it
   * breaks onto more lines.
   */
    private int panelWidth = 630;
    /**
     * Handles kept on controls found by path: the oggetto combo of the main procedure path, and
     * the debt checkbox of the contributo unificato amount.
     */
    private CodedComboBox oggettoCombo = null;
	// pannello della parte 'Altro' nelle esecuzioni
    private RowTablePanel listPanel = null;
    private LockableCheckBox sospensioneField = null;
    /**
     * Invoice-mode handles: domainCombo is the hidden version combo, and domainValue is the
     * transmission-format combo. Both are captured only when the build does not come from
     * fromEvoluzioni and the default tab is not the standard one.
     */
    private CodedComboBox domainCombo = null;
    private CodedComboBox domainValue = null;

    /**
     * title is built by buildComponents from the element ancestor's label plus an optional
     * attribute name; description is the part after its last hyphen.
     */
    public String title = "";

    public String description = "";

    /**
     * Set by load: true when the selection was skipped or nothing was gathered.
     */
    public boolean busy = false;

    /**
     * Node the caller should move to after this panel; null when load gathered nothing to show.
     */
    private SchemaTreeNode currentNode = null;

    /**
     * Gates the DettaglioLinee and DatiRiepilogo passes of applyNodeFilters.
     */
    /**
     * In relata mode these values are read as Integers. The fiscal-code warning appears when
     * calculated is true and initialValue is 0, or when initialValue is at most 0 and pendingValue
     * is 0. A negative initialValue also fills the legal-representative text. Any non-null value
     * of another type would fail the casts.
     */
	/**
	 * When set, repeating nodes at or above the start level no longer end a group in collectNodes,
	 * and validate requires non-empty form text if requiredFlag is also set.
	 */
	    /**
	     * While false, addNode sends every repeating node to addNodeField, even the selected one.
	     */
    private boolean calculated = false;

    public boolean confirmed = false;

    public boolean completed = false;

    /**
     * Holds the CheckEntry objects that refreshCheckStates walks; when it is null or empty, that
     * method only re-enables the tree.
     */
    /**
     * CheckEntry objects for every collapsible choice built; the Vector is created on first use.
     */
	    /**
	     * CheckEntry records, one per registered ChoicePanel, searched linearly by findPanelGroup.
	     */
    private Vector groups = null;

    /**
     * fieldList gathers the descriptors of keyref fields and keyComponents those of key or unique
     * fields. Each is created on its first match and grows across calls; nothing in this method
     * clears them.
     */
	/**
	 * Holds XmlType entries whose editor, when present, is cast to CodedComboBox by refreshCombos.
	 */
    private Vector fieldList = null;

	/**
	 * XmlType entries whose values checkDuplicates compares against existing key values.
	 */
    private Vector keyComponents = null;

	// lista dei pannelli aggiunti via via al form
	/**
	 * RowTablePanel instances whose row labels applyLists recomputes from their record nodes.
	 */
    private ArrayList fieldPanels = null;

    /**
     * SchemaTreeNode entries examined by applyNodeFilters; its first element decides whether the
     * TipoDocumento pass runs.
     */
    /**
     * Nodes gathered by visibleNodesFor for the current selection; load sets it to null when the
     * selection is skipped.
     */
    private Vector pendingNodes = null;
	/**
	 * Set once the user confirms the personal-data prompt in validate, so later strict passes skip
	 * that dialog.
	 */
    private boolean isHidden = false;

    /**
     * When true, collectVisible adds a complex child that is not simple only while every entry
     * gathered so far passes isEmptyNode.
     */
	/**
	 * When true, collectNodes trims trailing element nodes from a collected group.
	 */
    private boolean ignoreEmpty = AppSettings.wizardAllChoicesSimple;
    /**
     * When false, every single-occurrence choice takes the plain-section path instead of the
     * radio-plus-alternatives layout.
     */
    /**
     * When true, collectVisible adds a child that isSimpleNode accepts without ending the walk.
     */
    private boolean allowCollapse = true;
    /**
     * Parallel arrays filled by load: requiredNames[i] must equal a node's local name and
     * choices[i] must be a prefix of its namespace for matchesRequired to match.
     */
    private String[] requiredNames = null;
    private String[] choices = null;
	/**
	 * Read in the mandate branch of addNodeField through getRoot and parentModel, so it must be
	 * non-null before a parteRappresentata field under an Lawyer is built.
	 */
    private SchemaTreeModel context = null;
    /**
     * Section and node of the last choice built on the plain-section path.
     */
	/**
	 * Choice group whose selection picks a child of contextNode; findNode and getNodeAt only
	 * consult contextNode while this is non-null.
	 */
    private ChoicePanel currentGroup = null;
    /**
     * When currentGroup is set, load resumes at the first node after this node's subtree instead
     * of after the last gathered node.
     */
    private SchemaTreeNode contextNode = null;
	/**
	 * Same one-time confirmation flag as isHidden, but for the lawyers prompt.
	 */
    private boolean validating = false;
    private boolean initialized = false;
	/**
	 * Set when at least one party element from the AppSettings report lists was attached while
	 * building fields.
	 */
    private boolean elementsAdded = false;
	/**
	 * Set when at least one lawyer with phone numbers was attached to an Lawyer field.
	 */
    private boolean hasLawyers = false;
    private ArrayList selectors = null;

    /**
     * Fields remembered for two specific target paths so other code can reach them after layout.
     */
    private LockableCheckBox estremiField = null;
    /**
     * Set only for a dataNotificaPrecetto code field when newStyleExecutionAct holds and the selected
     * node is DatiDebitore, or EstensioneAnagrafica in the IscrizioneRuoloPignoramentoDebitore
     * export.
     */
    private DateField notifyDate = null;
    /**
     * naturaGiuridicaSet, together with sportelloMode and newEnvelope, lets an empty legal-nature
     * combo default to "SPP". beneficiarioLoaded, together with sportelloMode, enables prefilling
     * the Beneficiario fields from PdfFormHelper.counterparty.
     */
    private boolean naturaGiuridicaSet = false;
    private boolean beneficiarioLoaded = false;

    /**
     * Read by setComponentEnabled, together with the concordato-procedure check, when deciding
     * whether ruolo combo boxes are forced off.
     */
    /**
     * Raised here when the ruolo rule runs with ruoloEnabled true and ruoloPcEnabled on. This
     * method never lowers it again.
     */
    private boolean volontariaFlag = false;

    /**
     * Starts from showRuolo. The concordato ruolo rule can only switch it on. When it stays off,
     * and neither fullFormMode nor the alternate schema is active, the ruolo combo and its label
     * are hidden.
     */
    private boolean ruoloEnabled = AppSettings.showRuolo;

    /**
     * References to controls built for specific introductory-act and movable-goods paths. They are
     * assigned after the control exists, once the method reaches its shared post-processing step,
     * so they stay null until the matching field has been built.
     */
    private NumericField quantitaField = null;
    private CodedComboBox unitCombo = null;
    private CodedComboBox unitAltCombo = null;
    private LimitedTextField appealField = null;
    private NumericField nProvvField = null;
    private NumericField annoProvField = null;
    private DateField dataProvvField = null;
    private LockableCheckBox flagCheckBox = null;
    private DateField dataDecretoField = null;
	// pannello dei motivi
    private RowTablePanel addressPanel = null;

	/**
	 * Set in unep mode when a beneImmobile or beneMobile field already has rows after building.
	 */
    /**
     * While false, the Beni choice of a loaded RichiestaPignoramento preselects alternative 1.
     */
    private boolean assetElementsAdded = false;

    /**
     * Invoice text fields kept by path. codiceDestinatarioField must already be built when the PEC
     * destinatario field arrives, because the PEC field is then moved to sit 50 pixels below it.
     */
    private LimitedTextField codiceDestinatarioField = null;
    private LimitedTextField pecDestinatarioField = null;
    private LimitedTextField partitaIvaField = null;
    private LimitedTextField codiceFiscaleCessionarioField = null;
    private LimitedTextField pecAvvocatoField = null;
	/**
	 * Layout metrics start at zero, but rowHeight, the registry button height, which is the
	 * 23-pixel height of every widget. yOffset is added by updatePositions to unsigned offsets.
	 */
	private int lblMarginX = 0;
	private int xGap = 0;
	private int yOffset = 0;
	private int rowHeight = 23;

	/**
	 * Public flags for other code to set and read; nothing shown here changes them.
	 */
	public boolean setError = false;
	public boolean setInConfirm = false;
	public boolean visited = false;

	/**
	 * Start as empty strings rather than null.
	 */
	public String header = "";
	public String footer = "";
	
	/**
	 * Not read by the shown code; isUfficioTarget tests AppSettings.unepAct, not this field.
	 */
	private boolean isLoaded = false;
	public boolean requiredFlag = false;
    /**
     * A nonzero value forces the banner label to show even when Settings.hideBanner is set.
     */
	private int bannerState = 0;
    private LockableCheckBox checkBox = null;
    private CodedComboBox nazioneProvenienzaCombo = null;
    /**
     * Visible sportello fields collected in sportelloMode; the list is created lazily.
     */
    /**
     * Each entry is a LockableCheckBox whose linkedLabel holds a SchemaTreeNode; load appends
     * these nodes to a new document element in sportello mode.
     */
	/**
	 * validate only uses this when it holds exactly one entry, which it casts to LockableCheckBox.
	 */
    private ArrayList linkedFields = null;

    Dialog dialog = null;

    Vector nodeList = null;
    private boolean refreshPending = false;
	private int offsetX = 0;
	private int extraWidth = 0;
	private int extraHeight = 0;
	public boolean optional = false;
	public boolean expanded = false;
	public String subtitle = "";
	String sectionName = "";
	private int panelHeight = 0;
	Vector childItems = null;
	    /**
	     * Read once when the form is constructed, so later changes to the AppSettings flags do not
	     * affect this instance.
	     */
	    private boolean  reducedMode   = AppSettings.liteMode || AppSettings.viewOnly;


    /**
     * Geometry example with gapSize 10 and columnIndex 3: 630 − 10 − 20 = 600. In compact layout
     * with scalePercent 200, baseOffsetY becomes 20 × 100 / 200 = 10. For column 0 the default offset
     * also drops from 25 to −25, which gives columnX 20 and offsetY −25 + 10 + 10 = −5. Without
     * compact layout a raised bevel border is set instead, and the values stay columnX 10 and
     * offsetY 35.
     */
    public FormPanel(Dialog parentDialog, int columnIndex, Vector entries) {
        owner = parentDialog;
        this.columnIndex = columnIndex;
        items = entries;
        // Together the two adjustments remove columnIndex gaps in total for any positive index:
        // index 1 loses one gap and index 2 loses two.
        if (columnIndex > 0) {
            panelWidth -= AppSettings.gapSize;
        }
        if (this.columnIndex > 1) {
            panelWidth -= AppSettings.gapSize * (this.columnIndex - 1);
        }
        int defaultOffset = 25;
        if (Settings.compactMode) {
            baseOffsetY = 20;
            if (columnIndex == 0) {
                defaultOffset -= 50;
            }
            // Integer scaling shrinks the 20-pixel offset in proportion once the zoom is over 100 %;
            // for example, 400 % gives 5.
            if (AppSettings.scalePercent > 100) {
                baseOffsetY = baseOffsetY * 100 / AppSettings.scalePercent;
            }
        } else {
            setBorder(BorderFactory.createRaisedBevelBorder());
        }
        columnX = 10 + baseOffsetY;
        offsetY = defaultOffset + 10 + baseOffsetY;
        if (AppSettings.formLabel != null && AppSettings.formLabel.length() > 0) {
            label = AppSettings.formLabel;
        }
    }

    /**
     * Every label text goes through normalizeLabel and then capitalizeFirst before
     * AppSettings.createTextLabel builds it in the plain 12-point Dialog font.
     */
    static TaggedLabel createLabel(String labelName, String labelText, final int x,
                                           final int y, final boolean disabled) {
        return AppSettings.createTextLabel(labelName,
                AppSettings.capitalizeFirst(AppSettings.normalizeLabel(labelText)), "Dialog",
                Font.PLAIN, 12, x, y, 0, 23, disabled);
    }

    /**
     * Same text treatment as createLabel but in bold, and it always passes false as the final flag
     * to createTextLabel.
     */
    private static TaggedLabel createBoldLabel(String labelName, String labelText, final int x,
                                               final int y, final boolean disabled) {
        return AppSettings.createTextLabel(labelName,
                AppSettings.capitalizeFirst(AppSettings.normalizeLabel(labelText)), "Dialog",
                Font.BOLD, 12, x, y, 0, 23, false);
    }

    /**
     * Builds a LimitedTextField at the given position with a height of 23. If setup throws, the
     * error is logged and shown and the partly configured field is still returned, so callers
     * never get null from here.
     */
    static LimitedTextField createTextField(String fieldKey, String currentValue, final int x,
                                            final int y, final int width, final boolean disabled, final int minLength, final int maxLength, final boolean forceLowerCase,
                                            final Vector allowedValues) {
        // A maximum of 0 means no explicit limit
        int lengthLimit = maxLength;
        // Example: maxLength 0 builds the field with a limit of 16000 and skips the setMaxLength
        // call below; maxLength 40 passes 40 to the constructor and again to the document.
        if (maxLength == 0) {
            lengthLimit = 16000;
        }
        final LimitedTextField textField = new LimitedTextField(minLength, lengthLimit,
                forceLowerCase, allowedValues);
        try {
            textField.setName(fieldKey);
            textField.setFont(new Font("Dialog", Font.PLAIN, 12));
            textField.setText(currentValue);
            textField.setBounds(x, y, width, 23);
            if (maxLength > 0) {
                ((LimitedDocument) textField.getDocument()).setMaxLength(maxLength);
                // On macOS, fields with an explicit limit are widened by 5 pixels, so a width of
                // 200 becomes 205.
                if (AppSettings.isMac) {
                    final Rectangle fieldBounds;
                    (fieldBounds = textField.getBounds()).width = fieldBounds.width + 5;
                    textField.setBounds(fieldBounds);
                }
            }
            // The disabled argument is stored in the widget's hasSelection field; the code and
            // numeric factories below use the same mapping.
            textField.hasSelection = disabled;
        } catch (Throwable throwable) {
            AppSettings.logAndShowException(throwable);
        }
        return textField;
    }

    /**
     * Creates a word-wrapping text area of 20 columns by 5 rows; addTextArea then places it inside
     * a scroll pane.
     */
    private static LatinTextArea createTextArea(String fieldKey, String currentValue, final int x,
                                                final int y, final int width, int height, final boolean disabled) {
        final LatinTextArea textArea = new LatinTextArea();
        try {
            textArea.setName(fieldKey);
            textArea.setFont(new Font("Dialog", Font.PLAIN, 12));
            textArea.setColumns(20);
            textArea.setRows(5);
            textArea.setText(currentValue);
            textArea.setLineWrap(true);
            textArea.setWrapStyleWord(true);
            // A non-positive height falls back to 23 pixels per row, so the default 5 rows give
            // 115 pixels.
            if (height <= 0) {
                height = 23 * textArea.getRows();
            }
            textArea.setBounds(x, y, width, height);
            textArea.hasSelection = disabled;
            textArea.setDocument(new LimitedTextDocument(12500, false));
        } catch (Throwable throwable) {
            AppSettings.logAndShowException(throwable);
        }
        return textArea;
    }

    /**
     * allowNegative is passed to the NumericField constructor for both of its first two
     * parameters, with '.' and ',' as the two separator characters. setAllowedValues is called
     * only for a non-null, non-empty list.
     */
    private static NumericField createNumberField(String fieldKey, final int x, final int y,
                                                  final int width, final boolean disabled, final int allowNegative, final int decimalPlaces,
                                                  final int maxLength, final Vector allowedValues) {
        final NumericField numericField = new NumericField(allowNegative, allowNegative, '.', ',',
                decimalPlaces, maxLength);
        try {
            numericField.setName(fieldKey);
            numericField.setFont(new Font("Dialog", Font.PLAIN, 12));
            numericField.setBounds(x, y, width, 23);
            numericField.hasSelection = disabled;
            if (allowedValues != null && allowedValues.size() > 0) {
                numericField.setAllowedValues(allowedValues);
            }
        } catch (Throwable throwable) {
            AppSettings.logAndShowException(throwable);
        }
        return numericField;
    }

    /**
     * Date fields use a monospaced font and a fixed width of 80 pixels, or 90 on macOS. The
     * earliest and latest dates go straight to the DateField constructor.
     */
    private static DateField createDateField(String earliestDate, String latestDate,
                                                  String fieldName, final int x, final int y, final boolean disabled) {
        final DateField codeField = new DateField(earliestDate, latestDate);
        try {
            codeField.setName(fieldName);
            codeField.setFont(new Font("Monospaced", Font.PLAIN, 12));
            int fieldWidth;
            if (!AppSettings.isMac) {
                fieldWidth = 80;
            } else {
                fieldWidth = 90;
            }
            codeField.setBounds(x, y, fieldWidth, 23);
            codeField.hasSelection = disabled;
        } catch (Throwable throwable) {
            AppSettings.logAndShowException(throwable);
        }
        return codeField;
    }

    /**
     * Same pattern as createDateField but builds a DateTimeField that is 120 pixels wide, or 130
     * on macOS. Here the disabled flag is stored in selected rather than hasSelection.
     */
    private static DateTimeField createDateTimeField(String earliestDate, String latestDate,
                                                     String fieldName, final int x, final int y, final boolean disabled) {
        final DateTimeField dateField = new DateTimeField(earliestDate, latestDate);
        try {
            dateField.setName(fieldName);
            dateField.setFont(new Font("Monospaced", Font.PLAIN, 12));
            int fieldWidth;
            if (!AppSettings.isMac) {
                fieldWidth = 120;
            } else {
                fieldWidth = 130;
            }
            dateField.setBounds(x, y, fieldWidth, 23);
            dateField.changed = disabled;
        } catch (Throwable throwable) {
            AppSettings.logAndShowException(throwable);
        }
        return dateField;
    }

    /**
     * TimeField variant, 50 pixels wide or 60 on macOS, with the disabled flag stored in selected.
     */
    private static TimeField createTimeField(String fieldName, final int x, final int y,
                                                  final boolean disabled) {
        final TimeField timeField = new TimeField();
        try {
            timeField.setName(fieldName);
            timeField.setFont(new Font("Monospaced", Font.PLAIN, 12));
            int fieldWidth;
            if (!AppSettings.isMac) {
                fieldWidth = 50;
            } else {
                fieldWidth = 60;
            }
            timeField.setBounds(x, y, fieldWidth, 23);
            timeField.changed = disabled;

        } catch (Throwable throwable) {
            AppSettings.logAndShowException(throwable);
        }
        return timeField;
    }

    /**
     * Delegates to AppSettings.createListFieldWithFont with the Dialog font, style 0 (Font.PLAIN),
     * size 12 and height 23.
     */
    static CodedComboBox createComboBox(String fieldName, final int x, final int y,
                                                final int width, Vector codes, Vector labels, int maxRows, boolean required) {
        return AppSettings.createListFieldWithFont(fieldName, "Dialog", 0, 12, x, y, width, 23,
                codes, labels, maxRows, required);
    }

    /**
     * Builds an unselected check box with normalized, capitalized text. Through setTooltipIfLong,
     * texts over 90 characters also get a wrapped tooltip, and texts over 130 characters are
     * shortened.
     */
    LockableCheckBox createCheckBox(String fieldName, String label, final int x,
                                            final int y, final int width) {
        final LockableCheckBox checkBox = new LockableCheckBox();
        try {
            checkBox.setName(fieldName);
            checkBox.setSelected(false);
            checkBox.setFont(new Font("Dialog", Font.PLAIN, 12));
            checkBox.setText(
                    AppSettings.capitalizeFirst(AppSettings.normalizeLabel(label)));
            setTooltipIfLong(checkBox, checkBox.getText());
            checkBox.setBounds(x, y, width, 23);
        } catch (Throwable throwable) {
            AppSettings.logAndShowException(throwable);
        }
        return checkBox;
    }

    /**
     * Radio button labels are normalized but not capitalized. Instead, when the first character is
     * a lowercase letter, the whole text is lowercased, so "x Value" becomes "x value" while
     * "Value" is left unchanged.
     */
    static StyledRadioButton createRadioButton(String fieldName, String label, final int x,
                                                       final int y, final int width) {
        final StyledRadioButton radioButton = new StyledRadioButton();
        try {
            radioButton.setName(fieldName);
            radioButton.setSelected(false);
            radioButton.setFont(new Font("Dialog", Font.PLAIN, 12));
            String text;
            char firstChar;
            if ((text = AppSettings.normalizeLabel(label)).length() > 0
                    && Character.isLetter(firstChar = text.charAt(0))
                    && Character.isLowerCase(firstChar)) {
                text = text.toLowerCase();
            }
            radioButton.setText(text);
            radioButton.setBounds(x, y, width, 23);
        } catch (Throwable throwable) {
            AppSettings.logAndShowException(throwable);
        }
        return radioButton;
    }

    /**
     * Makes one component read-only using the first type test that matches, so the order matters
     * for a class that passes more than one test; null is ignored. Text widgets become
     * non-editable; combo boxes, check boxes and choice panels are locked; a RowTablePanel only has
     * its buttons hidden.
     */
    private static void disableEditing(Component component) {
        if (component == null) {
            return;
        }
        if (component instanceof TextFieldBase) {
            ((TextFieldBase) component).setEditable(false);
            return;
        }
        if (component instanceof CodedComboBox) {
            ((CodedComboBox) component).lock(true);
            return;
        }
        if (component instanceof LockableCheckBox) {
            ((LockableCheckBox) component).lock(true);
            return;
        }
        if (component instanceof ChoicePanel) {
            ((ChoicePanel) component).lock(true);
            return;
        }
        if (component instanceof LatinTextArea) {
            ((LatinTextArea) component).setEditable(false);
            return;
        }
        if (component instanceof RowTablePanel) {
            ((RowTablePanel) component).setButtonsHidden(true);
        }
    }

    /**
     * Locks a node's main component, its extra component and every non-null attribute component.
     * Nested SchemaTreeNode children are not visited, so each node of a subtree has to be passed
     * separately.
     */
    private void disableSection(SchemaTreeNode node) {
        disableEditing((Component) node.info.component);
        disableEditing((Component) node.extraData);
        if (node.allChildren != null && node.allChildren.size() > 0) {
            for (int i = 0; i < node.allChildren.size(); ++i) {
                final XmlTypeRef attr;
                if ((attr = (XmlTypeRef) node.allChildren.elementAt(i)).component != null) {
                    disableEditing((Component) attr.component);
                }
            }
        }
    }

    /**
     * Applies restrictions to pendingNodes while AppSettings.invoiceMode is set, and does nothing
     * if the vector is null or empty. Each test matches the node owner's targetName, with
     * "/estable" appended for nodes that have treeModels, and the work runs in up to three
     * separate passes.
     */
    private void applyNodeFilters() {
        if (pendingNodes == null || pendingNodes.isEmpty()) {
            return;
        }
        if (AppSettings.invoiceMode) {
            // Only the first pending node's owner decides whether this pass runs; later nodes are
            // examined only if it matches.
            SchemaTreeNode node = (SchemaTreeNode) pendingNodes.elementAt(0);
            String targetName;
            if ((targetName = ((SchemaTreeNode) node.owner).targetName) != null
                    && targetName.endsWith("DatiGeneraliDocumentoType/TipoDocumento")) {
                for (int i = 0; i < pendingNodes.size(); ++i) {
                    node = (SchemaTreeNode) pendingNodes.elementAt(i);
                    if ((targetName = ((SchemaTreeNode) node.owner).targetName) != null
                            && targetName.length() > 0) {
                        // repeatable sections are matched with the "/estable" suffix
                        if (node.treeModels != null) {
                            // The suffix lets a repeatable section be told apart from a plain node
                            // with the same path; for example, Causale is spared only in its
                            // repeatable form.
                            targetName = targetName + "/estable";
                        }
                        // In this pass every node is locked except the repeatable Causale section,
                        // which is left untouched, and the TipoDocumento node, which is handled
                        // below.
                        if (!targetName.endsWith("DatiGeneraliDocumentoType/Causale/estable")) {
                            if (targetName.endsWith("DatiGeneraliDocumentoType/TipoDocumento")) {
                                if (node.info.value != null) {
                                    // A node whose current code appears in this list is locked
                                    // outright; otherwise that code is removed from its combo box
                                    // if present.
                                    final String[] forbiddenTypes = {"TD04"
                                    };
                                    ArrayList list;
                                    if ((list = new ArrayList<String>(
                                            Arrays.asList(forbiddenTypes))).indexOf(
                                            node.info.value) >= 0) {
                                        disableSection(node);
                                    } else if (node.info.component != null) {
                                        final CodedComboBox combo = (CodedComboBox) node.info.component;
                                        for (int k = 0; k <= 0; ++k) {
                                            int idx;
                                            if ((idx = combo.codes.indexOf(
                                                    forbiddenTypes[0])) >= 0) {
                                                combo.codes.remove(idx);
                                                combo.labels.remove(idx);
                                            }
                                        }
                                        // After that, the first remaining entry is removed from
                                        // both codes and labels. This needs the combo to hold at
                                        // least one entry, with codes and labels kept
                                        // index-aligned.
                                        combo.codes.remove(0);
                                        combo.labels.remove(0);
                                    }
                                }
                            } else {
                                disableSection(node);
                            }
                        }
                    }
                }
            }
            // Second pass: for a calculated DettaglioLinee selection, unless SlpctLauncher.fteleEditing
            // is "R", every node is locked except Descrizione, RiferimentoAmministrazione and the
            // repeatable AltriDatiGestionali section.
            if (calculated && selectedNode.localName != null
                    && selectedNode.localName.equals("DettaglioLinee")
                    && (SlpctLauncher.fteleEditing == null || !SlpctLauncher.fteleEditing.equals("R"))) {
                for (int i = 0; i < pendingNodes.size(); ++i) {
                    node = (SchemaTreeNode) pendingNodes.elementAt(i);
                    if ((targetName = ((SchemaTreeNode) node.owner).targetName) != null
                            && targetName.length() > 0) {
                        if (node.treeModels != null) {
                            targetName = targetName + "/estable";
                        }
                        if (!targetName.endsWith("DettaglioLineeType/Descrizione")) {
                            if (!targetName.endsWith(
                                    "DettaglioLineeType/RiferimentoAmministrazione")) {
                                if (!targetName.endsWith(
                                        "DettaglioLineeType/AltriDatiGestionali/estable")) {
                                    disableSection(node);
                                }
                            }
                        }
                    }
                }
            }
            // Third pass: for a calculated DatiRiepilogo selection, only RiferimentoNormativo
            // stays editable. The localName checks make this pass and the previous one mutually
            // exclusive, but either can follow the first pass.
            if (calculated && selectedNode.localName != null
                    && selectedNode.localName.equals("DatiRiepilogo")) {
                for (int i = 0; i < pendingNodes.size(); ++i) {
                    node = (SchemaTreeNode) pendingNodes.elementAt(i);
                    if ((targetName = ((SchemaTreeNode) node.owner).targetName) != null
                            && targetName.length() > 0) {
                        if (node.treeModels != null) {
                            targetName = targetName + "/estable";
                        }
                        if (!targetName.endsWith("DatiRiepilogoType/RiferimentoNormativo")) {
                            disableSection(node);
                        }
                    }
                }
            }
        }
    }

    /**
     * Re-enables the whole tree from the root of the selected node, then turns off grouped
     * components that meet the test below, so the group rules override the tree walk. Resolved
     * entries are also marked unavailable, whether or not they were disabled.
     */
    public final void refreshCheckStates() {
        final SchemaTreeNode root = (SchemaTreeNode) selectedNode.getRoot();
        enableTree(root);
        FormPanel formPanel = this;
        if (groups != null && formPanel.groups.size() > 0) {
            for (int i = 0; i < formPanel.groups.size(); ++i) {
                final CheckEntry entry;
                int selectedIndex;
                // Because the second operand repeats !resolved, the test reduces to: (resolved or
                // enabled) and chosenIndex() >= 0 and not isAllSelected().
                if (((entry = (CheckEntry) formPanel.groups.elementAt(i)).resolved || !entry.resolved
                        && entry.component.isEnabled())
                        && (selectedIndex = entry.component.getSelectedIndex()) >= 0
                        && !entry.component.isAllSelected()) {
                    formPanel.setComponentEnabled(entry.component, false);
                }
                if (entry.resolved) {
                    entry.component.setAvailable(false);
                }
            }
        }
    }

    /**
     * Recursively enables a node and, unless the node has treeModels, its children. A non-fixed
     * repeatable node whose userData is not Boolean true instead has its component, attributes and
     * whole subtree disabled, and the recursion stops there. Nodes with treeModels are enabled,
     * but their children are left as they were.
     */
    private void enableTree(SchemaTreeNode node) {
        if (node == null) {
            return;
        }
        setNodeEnabled(node, true);
        if (node.treeModels == null) {
            if (node.kind != NodeKind.CHOICE && SchemaReader.isOmittable(node)) {
                // userData must be null or a Boolean, because of the cast; null counts the same as
                // false.
                if (node.userData == null || !(Boolean) node.userData) {
                    // setNodeEnabled(node, true) has already run above, so this switches the
                    // node's own component and attributes back off.
                    setComponentEnabled(node.info.component, false);
                    setChildrenEnabled(node, false);
                    for (int i = 0; i < node.getChildCount(); ++i) {
                        setTreeEnabled((SchemaTreeNode) node.getChildAt(i), false);
                    }
                    return;
                }
            }
            for (int i = 0; i < node.getChildCount(); ++i) {
                enableTree((SchemaTreeNode) node.getChildAt(i));
            }
        }
    }

    /**
     * Sets one enabled state for a node and all of its descendants, again without descending into
     * nodes that have treeModels.
     */
    private void setTreeEnabled(SchemaTreeNode node, final boolean enabled) {
        if (node == null) {
            return;
        }
        setNodeEnabled(node, enabled);
        if (node.treeModels == null) {
            for (int i = 0; i < node.getChildCount(); ++i) {
                setTreeEnabled((SchemaTreeNode) node.getChildAt(i), enabled);
            }
        }
    }

    /**
     * Applies the requested state to any non-null Component, except that a CodedComboBox whose
     * name and linked label match a rito or ruolo path is always disabled. The rito rule applies
     * when verbose is off or the active signature is a concordato procedure. The ruolo rule
     * applies only when cassazioneAct and sigpAct are both off, and not when
     * volontariaFlag is set during a concordato procedure.
     */
    private void setComponentEnabled(Object obj, final boolean enabled) {
        if (obj != null) {
            if (obj instanceof CodedComboBox && ((!verbose
                    || AppSettings.isConcordatoProcedure(AppSettings.currentRegistryCode))
                    && isRitoPath(((Component) obj).getName(),
                    (String) ((CodedComboBox) obj).linkedLabel)
                    || (!volontariaFlag
                    || !AppSettings.isConcordatoProcedure(AppSettings.currentRegistryCode))
                    && !AppSettings.cassazioneAct && !AppSettings.sigpAct
                    && isRuoloPath(((Component) obj).getName(),
                    (String) ((CodedComboBox) obj).linkedLabel))) {
                ((Component) obj).setEnabled(false);
                return;
            }
            ((Component) obj).setEnabled(enabled);
        }
    }

    /**
     * Sets the node's two own components and then its attribute components; the attributes are
     * handled even when both components are null. For a node with treeModels in interactive mode,
     * an Lawyer section under Soggetti copies the state into AppSettings.lawyerSectionEnabled. Under
     * AnagraficaCostituzione this happens only when actNamespace contains "/sicid/" and actRootElement is one
     * of the three listed values.
     */
    private void setNodeEnabled(SchemaTreeNode node, final boolean enabled) {
        if (node.info.component != null || node.extraData != null) {
            setComponentEnabled(node.info.component, enabled);
            setComponentEnabled(node.extraData, enabled);
            if (node.treeModels != null) {
                String targetName;
                // A null or empty targetName gets no suffix and so can never match the endsWith
                // test below.
                if ((targetName = ((SchemaTreeNode) node.owner).targetName) != null
                        && targetName.length() > 0) {
                    targetName = targetName + "/estable";
                }
                if (AppSettings.interactiveMode && targetName != null && targetName.endsWith(
                        "pt:Soggetti/pt:Avvocato/estable")) {
                    if (targetName.endsWith("pt:AnagraficaCostituzione/pt:Soggetti/pt:Avvocato/estable")) {
                        if (AppSettings.actNamespace.contains("/sicid/") && (AppSettings.actRootElement
                                .equals("CostituzioneSemplice") || AppSettings.actRootElement.equals(
                                "CostituzioneConRiconvenzionale") || AppSettings.actRootElement.equals(
                                "AttoCostituzioneNuovoAvvocato"))) {
                            AppSettings.lawyerSectionEnabled = enabled;
                        }
                    } else {
                        AppSettings.lawyerSectionEnabled = enabled;
                    }
                }
            }
        }
        setChildrenEnabled(node, enabled);
    }

    /**
     * Only the XmlTypeRef entries in allChildren are touched; child FormNodes are left to the
     * recursive walkers.
     */
    private void setChildrenEnabled(SchemaTreeNode node, final boolean enabled) {
        if (node.allChildren != null && node.allChildren.size() > 0) {
            for (int i = 0; i < node.allChildren.size(); ++i) {
                setComponentEnabled(((XmlTypeRef) node.allChildren.elementAt(i)).component,
                        enabled);
            }
        }
    }

    /**
     * Texts over 90 characters get a tooltip holding the full text wrapped at 90 per line. Above
     * 130 characters, the visible text of a check box or label is also cut: a 150-character text
     * shows its first 130 characters plus "...", 133 in all. Shorter or null texts leave the
     * component unchanged.
     */
    private static void setTooltipIfLong(JComponent comp, String tooltipText) {
        if (tooltipText != null && tooltipText.length() > 90) {
            if (tooltipText.length() > 130) {
                String shortText = tooltipText.substring(0, 130) + "...";
                if (comp instanceof LockableCheckBox) {
                    ((LockableCheckBox) comp).setText(shortText);
                } else if (comp instanceof TaggedLabel) {
                    ((TaggedLabel) comp).setText(shortText);
                }
            }
            comp.setToolTipText(AppSettings.wrapHtmlLines(tooltipText, 90));
        }
    }

    /**
     * LayoutCursor keeps x and y in one-element arrays, so moving y here is seen by the caller's
     * cursor. This helper moves down by the given offset, while addBoldLabel always moves by 20.
     */
    private TaggedLabel addLabel(JComponent parent, String labelName, String labelText, LayoutCursor position,
                                 final int offset) {
        final TaggedLabel label = createLabel(labelName, labelText, position.xPos[0], position.y[0], false);
        parent.add(label);
        position.y[0] += offset;
        return label;
    }

    private TaggedLabel addBoldLabel(JComponent parent, String labelName, String labelText, LayoutCursor position,
                                     final int offset) {
        final TaggedLabel label = createBoldLabel(labelName, labelText, position.xPos[0], position.y[0], false);
        parent.add(label);
        position.y[0] += 20;
        return label;
    }

    /**
     * Same as createLabel, plus a tooltip when the text is long. The text is read back from the
     * label, so it is the normalized, capitalized form that is measured.
     */
    private TaggedLabel createLabelWithTooltip(String labelName, String labelText, final int x, final int y,
                                               final boolean disabled) {
        final TaggedLabel label;
        setTooltipIfLong(label = createLabel(labelName, labelText, x, y, disabled), label.getText());
        return label;
    }

    /**
     * Places the label at the cursor and the field one label height below it, and leaves the
     * cursor where it was, so the caller must advance it. The field name, compared
     * case-insensitively, can override the caller's length limit and forceLowerCase flag.
     */
    private LimitedTextField addTextField(JComponent parent, String fieldName, String labelText, String currentValue,
                                          LayoutCursor position, final int fieldWidth, final boolean disabled, final int minLength, int maxLength,
                                          boolean forceLowerCase, Vector allowedValues, boolean hasSpecialHandling) {
        final TaggedLabel label = createLabelWithTooltip("lb" + fieldName, labelText, position.xPos[0], position.y[0], disabled);
        parent.add(label);
        if (fieldName != null && fieldName.length() > 0) {
            String lower = fieldName.toLowerCase();
            // The special-handling flag takes precedence over every name rule: it sets a
            // 16-character limit and turns forceLowerCase on.
            if (hasSpecialHandling) {
                maxLength = 16;
                forceLowerCase = true;
            } else if (lower.equals("nome")) {
                // Name-like fields change only the flag, and only in interactive mode; they keep
                // the caller's length limit.
                if (AppSettings.interactiveMode) {
                    forceLowerCase = true;
                }
            } else if (lower.equals("denominazione") || lower.equals("cognome")) {
                if (AppSettings.interactiveMode) {
                    forceLowerCase = true;
                }
            } else if (lower.equals("cap") || lower.equals("capresidenza")) {
                // For example, "CAP" and "capResidenza" both match once lowercased and get a
                // 5-character limit.
                maxLength = 5;
                forceLowerCase = true;
            } else if (lower.equals("localita")) {
                if (AppSettings.interactiveMode) {
                    forceLowerCase = true;
                }
            } else if (lower.startsWith("provincia")) {
                // Any name starting with provincia, such as "ProvinciaNascita", gets a 2-character
                // limit.
                maxLength = 2;
                forceLowerCase = true;
            } else if (lower.equals("nazione")) {
                if (AppSettings.interactiveMode) {
                    forceLowerCase = true;
                }
            }
        }
        final LimitedTextField field;
        (field = createTextField(fieldName, currentValue, position.xPos[0],
                position.y[0] + label.getHeight(), fieldWidth, disabled, minLength, maxLength,
                forceLowerCase, allowedValues)).linked = label;
        // The label points to the field through setLabelFor, and the field points back through
        // linked.
        label.setLabelFor(field);
        parent.add(field);
        return field;
    }

    /**
     * Unlike addTextField, this moves the cursor down by the area's height (115 with the default
     * rows), but not by the label's height. The area is not added to the parent directly: it sits
     * inside a scroll pane, and the scroll pane is added in its place.
     */
    private LatinTextArea addTextArea(JComponent parent, String fieldName, String labelText, String currentValue,
                                      LayoutCursor position, final int fieldWidth, final int scrollHeight,
                                      final boolean disabled) {
        final TaggedLabel label = createLabelWithTooltip("lb" + fieldName, labelText, position.xPos[0], position.y[0], disabled);
        parent.add(label);
        final LatinTextArea textArea;
        (textArea = createTextArea(fieldName, currentValue, position.xPos[0],
                position.y[0] + label.getHeight(), fieldWidth, 0, disabled)).linked = label;
        label.setLabelFor(textArea);
        position.y[0] += textArea.getHeight();
        final StyledScrollPane scrollPane;
        (scrollPane = new StyledScrollPane(true)).setViewportView(textArea);
        // Copying the bounds after setViewportView makes the scroll pane occupy exactly the
        // rectangle computed for the text area.
        scrollPane.setBounds(textArea.getBounds());
        parent.add(scrollPane);
        return textArea;
    }

    /**
     * Standard labelled numeric field; in eInvoiceMode a positive allowNegative also calls
     * setNegativeAllowed(true) on the finished field.
     */
    private NumericField addNumericField(JComponent parent, String fieldName, String labelText, String currentValue,
                                         LayoutCursor position, final int fieldWidth, final boolean disabled,
                                         final int allowNegative, final int decimalPlaces, final int maxLength,
                                         final Vector allowedValues) {
        final TaggedLabel label = createLabelWithTooltip("lb" + fieldName, labelText, position.xPos[0], position.y[0], disabled);
        parent.add(label);
        final NumericField field;
        (field = createNumberField(fieldName, position.xPos[0], position.y[0] + label.getHeight(),
                fieldWidth, disabled, allowNegative, decimalPlaces, maxLength, allowedValues)).linked = label;
        label.setLabelFor(field);
        if (AppSettings.invoiceMode && allowNegative > 0) {
            field.setNegativeAllowed(true);
        }
        parent.add(field);
        return field;
    }

    /**
     * Builds a left-aligned numeric field 50 pixels wide. Zero values of allowNegative and
     * lineNumber are first replaced by 1100 and 9999. They are then passed as createNumberField's
     * decimalPlaces and maxLength arguments, with 0 as its allowNegative argument.
     */
    private NumericField addAmountField(JComponent parent, String fieldName, String labelText, String currentValue,
                                        LayoutCursor position, final boolean disabled, int allowNegative, int lineNumber) {
        final TaggedLabel label = createLabelWithTooltip("lb" + fieldName, labelText, position.xPos[0], position.y[0], disabled);
        parent.add(label);
        if (allowNegative == 0) {
            allowNegative = 1100;
        }
        if (lineNumber == 0) {
            lineNumber = 9999;
        }
        final NumericField field;
        (field = createNumberField(fieldName, position.xPos[0], position.y[0] + label.getHeight(), 50,
                disabled, 0, allowNegative, lineNumber, null)).setMaxLength(4);
        field.setHorizontalAlignment(SwingConstants.LEFT);
        field.linked = label;
        label.setLabelFor(field);
        parent.add(field);
        return field;
    }

    /**
     * Labelled wrapper around createDateField; like the other add* field helpers, it leaves the
     * cursor where it was.
     */
    private DateField addDateField(JComponent parent, String earliestDate, String latestDate,
                                        String fieldName, String labelText, LayoutCursor position, final boolean disabled) {
        final TaggedLabel label = createLabelWithTooltip("lb" + fieldName, labelText, position.xPos[0], position.y[0], disabled);
        parent.add(label);
        final DateField field;
        (field = createDateField(earliestDate, latestDate, fieldName, position.xPos[0],
                position.y[0] + label.getHeight(), disabled)).linked = label;
        label.setLabelFor(field);
        parent.add(field);
        return field;
    }

    /**
     * Labelled DateTimeField; earliestDate and latestDate go straight to its constructor.
     */
    private DateTimeField addDateTimeField(JComponent parent, String earliestDate, String latestDate, String fieldName,
                                           String labelText, LayoutCursor position, final boolean disabled) {
        final TaggedLabel label = createLabelWithTooltip("lb" + fieldName, labelText, position.xPos[0], position.y[0], disabled);
        parent.add(label);
        final DateTimeField field;
        (field = createDateTimeField(earliestDate, latestDate, fieldName, position.xPos[0],
                position.y[0] + label.getHeight(), disabled)).linked = label;
        label.setLabelFor(field);
        parent.add(field);
        return field;
    }

    /**
     * Labelled TimeField with the narrow fixed width set by createTimeField.
     */
    private TimeField addTimeField(JComponent parent, String fieldName, String labelText, LayoutCursor position,
                                        final boolean disabled) {
        final TaggedLabel label = createLabelWithTooltip("lb" + fieldName, labelText, position.xPos[0], position.y[0], disabled);
        parent.add(label);
        final TimeField field;
        (field = createTimeField(fieldName, position.xPos[0], position.y[0] + label.getHeight(),
                disabled)).linked = label;
        label.setLabelFor(field);
        parent.add(field);
        return field;
    }

    /**
     * Labelled combo box built through createComboBox with -1 as its row argument, then limited to
     * 16 visible rows in its drop-down.
     */
    private CodedComboBox buildComboBox(JComponent parent, String fieldName, String labelText, LayoutCursor position,
                                      final int fieldWidth, Vector items, Vector values, final int selectedIndex, boolean disabled) {
        final TaggedLabel label = createLabelWithTooltip("lb" + fieldName, labelText, position.xPos[0], position.y[0], disabled);
        parent.add(label);
        CodedComboBox comboBox;
        (comboBox = createComboBox(fieldName, position.xPos[0], position.y[0] + label.getHeight(),
                fieldWidth, items, values, -1, disabled)).setMaximumRowCount(16);
        comboBox.linked = label;
        label.setLabelFor(comboBox);
        parent.add(comboBox);
        return comboBox;
    }

    // ==== from EnvelopeForm ====
    /*
     * Supports building a form panel from field metadata. A static lookup copies one row of
     * AppSettings.formTypeTable into one-element arrays supplied by the caller. Layout helpers then
     * move a LayoutCursor relative to the last component already in a panel. Button factories create
     * fixed-width buttons whose listeners are built with this form, and a combo-box handler walks the
     * components after the box to recolor the next "nome" field. Static predicates classify a field by
     * its name and the ending of its full slash-separated path, and every path-based one returns true
     * only while AppSettings.interactiveMode is set.
     */


	/*
	 * Looks up the form type of the given field and fills the output arrays
	 * from the columns of the form type table ("-" means no value).
	 * Returns the row index, or a negative value when the field is unknown.
	 */
	private static int loadFieldSpec(
		String fieldName,
		String[] codeRef,
		String[] descRef,
		String[] fld7Ref,
		String[] fld8Ref,
		int[] maxOccuursRef,
		int[] fld10Ref,
		int[] anchorXRef,
		int[] startYOffsetRef,
		String[] nameAsAttrRef,
		String[] objectNestedRef)
	{
		// Every output slot is cleared first, so the caller gets null or 0 for any column that is
		// missing, "-" or unparsable, and for an unknown field. descRef is written without a
		// check, so it must be a non-null array of at least one element.
		if (codeRef != null && codeRef.length > 0)
			codeRef[0] = null;
		descRef[0] = null;
		if (fld7Ref != null && fld7Ref.length > 0)
			fld7Ref[0] = null;
		if (fld8Ref != null && fld8Ref.length > 0)
			fld8Ref[0] = null;
		if (maxOccuursRef != null && maxOccuursRef.length > 0)
			maxOccuursRef[0] = 0;
		if (fld10Ref != null && fld10Ref.length > 0)
			fld10Ref[0] = 0;
		if (anchorXRef != null && anchorXRef.length > 0)
			anchorXRef[0] = 0;
		if (startYOffsetRef != null && startYOffsetRef.length > 0)
			startYOffsetRef[0] = 0;
		if (nameAsAttrRef != null && nameAsAttrRef.length > 0)
			nameAsAttrRef[0] = null;
		if (objectNestedRef != null && objectNestedRef.length > 0)
			objectNestedRef[0] = null;

		int i;

		// The row index from indexOfFormType selects the same position in each column list.
		// Columns 2 to 10 fill, in order: description, fld7, fld8, max occurs, fld10, anchor x,
		// start y offset, name-as-attribute and nested object.
		if ((i = AppSettings.indexOfFormType(fieldName)) >= 0)
		{
			String s;

			// A value such as "AB@@Some text" yields code "AB" and description "Some text", both
			// trimmed. A value without "@@" goes whole into descRef and leaves codeRef null.
			if ((s = (String) ((ArrayList) AppSettings.formTypeTable.get(2)).get(i)) != null && s.equals("-") != true)
			{
				int j;

				// "code@@description"
				if ((j = s.indexOf("@@")) >= 0)
				{
					if (codeRef != null && codeRef.length > 0)
						codeRef[0] = s.substring(0, j).trim();
					s = s.substring(j + 2).trim();
				}
				descRef[0] = s;
			}

			if ((s = (String) ((ArrayList) AppSettings.formTypeTable.get(3)).get(i)) != null && s.equals("-") != true)
			{
				if (fld7Ref != null && fld7Ref.length > 0)
					fld7Ref[0] = s;
			}

			if ((s = (String) ((ArrayList) AppSettings.formTypeTable.get(4)).get(i)) != null && s.equals("-") != true)
			{
				if (fld8Ref != null && fld8Ref.length > 0)
					fld8Ref[0] = s;
			}

			// Numeric columns keep only positive values. "12" gives 12, while "0", "-3" or "abc"
			// (whose parse exception is swallowed) leave the slot at 0. Columns 6, 7 and 8 follow
			// the same rule.
			if ((s = (String) ((ArrayList) AppSettings.formTypeTable.get(5)).get(i)) != null && s.equals("-") != true)
			{
				int j;

				j = 0;
				try
				{
					j = (new Integer(s)).intValue();
				}
				catch (Exception e)
				{
				}
				if (j > 0)
				{
					if (maxOccuursRef != null && maxOccuursRef.length > 0)
						maxOccuursRef[0] = j;
				}
			}

			if ((s = (String) ((ArrayList) AppSettings.formTypeTable.get(6)).get(i)) != null && s.equals("-") != true)
			{
				int j;

				j = 0;
				try
				{
					j = (new Integer(s)).intValue();
				}
				catch (Exception e)
				{
				}
				if (j > 0)
				{
					if (fld10Ref != null && fld10Ref.length > 0)
						fld10Ref[0] = j;
				}
			}

			if ((s = (String) ((ArrayList) AppSettings.formTypeTable.get(7)).get(i)) != null && s.equals("-") != true)
			{
				int j;

				j = 0;
				try
				{
					j = (new Integer(s)).intValue();
				}
				catch (Exception e)
				{
				}
				if (j > 0)
				{
					if (anchorXRef != null && anchorXRef.length > 0)
						anchorXRef[0] = j;
				}
			}

			if ((s = (String) ((ArrayList) AppSettings.formTypeTable.get(8)).get(i)) != null && s.equals("-") != true)
			{
				int j;

				j = 0;
				try
				{
					j = (new Integer(s)).intValue();
				}
				catch (Exception e)
				{
				}
				if (j > 0)
				{
					if (startYOffsetRef != null && startYOffsetRef.length > 0)
						startYOffsetRef[0] = j;
				}
			}

			if ((s = (String) ((ArrayList) AppSettings.formTypeTable.get(9)).get(i)) != null && s.equals("-") != true)
			{
				if (nameAsAttrRef != null && nameAsAttrRef.length > 0)
					nameAsAttrRef[0] = s;
			}

			if ((s = (String) ((ArrayList) AppSettings.formTypeTable.get(10)).get(i)) != null && s.equals("-") != true)
			{
				if (objectNestedRef != null && objectNestedRef.length > 0)
					objectNestedRef[0] = s;
			}
		}
		
		// The row index is returned even when negative, and in that case every output stays
		// cleared.
		return i;
	}

	/*
	 * "*" aligns with the last component of the panel; a signed value is a
	 * relative shift, an unsigned one also adds the standard offset.
	 */
	private void updatePositions(
		JComponent lastPanel,
		String[] strRef,
		LayoutCursor yPosRef)
	{
		// A null or empty string leaves the cursor unchanged.
		if (strRef[0] != null && strRef[0].length() > 0)
		{
			int i;

			// "*" sets the y slot to 23 pixels above the top of the panel's last component and
			// returns without adding yOffset. An empty panel leaves y unchanged.
			if (strRef[0].equals("*") == true)
			{
				if ((i = lastPanel.getComponentCount() - 1) >= 0 && i < lastPanel.getComponentCount())
				{
					Component c;

					if ((c = lastPanel.getComponent(i)) != null)
						yPosRef.y[0] = ((int)c.getY()) - 23;
				}
				return;
			}

			// Unparsable text leaves the shift at 0, but it still gains yOffset below unless its
			// first character is a sign.
			i = 0;
			try
			{
				i = (new Integer(strRef[0])).intValue();
			}
			catch (Exception e)
			{
			}
			// Only the first character is checked. With yOffset 30, "10" adds 40 to the y slot,
			// while "-5" subtracts exactly 5.
			if (strRef[0].charAt(0) != '-' && strRef[0].charAt(0) != '+')
				i += yOffset;
			yPosRef.y[0] += i;
		}
		return;
	}

	/**
	 * Sets the x slot (first) to 20 pixels past the right edge of the panel's last component. For
	 * example, a component at x 100 with width 150 gives 270. The y argument is not read, and an
	 * empty panel leaves the cursor unchanged.
	 */
	private static void placeAfterLast(
		JComponent lastPanel,
		LayoutCursor yPosRef,
		int y)
	{
		int i;

		if ((i = lastPanel.getComponentCount() - 1) >= 0 && i < lastPanel.getComponentCount())
		{
			Component c;

			if ((c = lastPanel.getComponent(i)) != null)
				yPosRef.xPos[0] = ((int)c.getX()) + ((int)c.getWidth()) + 20;
		}
		return;
	}

	/**
	 * Finds comp by identity among its parent's children and returns the next child. Returns null
	 * when comp is null, not found, or already the last child; comp must have a parent.
	 */
	private static Component nextSibling(Component comp)
	{
		Container p;
		int i, last;
		Component child, found;

		found = null;
		if (comp != null)
		{
			p = comp.getParent();
			i = -1;
			for (last = 0; last < p.getComponentCount(); last++)
			{
				child = p.getComponent(last);
				if (child == comp)
				{
					i = last;
					break;
				}
			}
			if (i >= 0 && i < p.getComponentCount() - 1)
				found = p.getComponent(i + 1);
		}
		return found;
	}

	/**
	 * Builds a 120 by 23 button with Dialog 12-point text. linkedPanel is stored in the button's
	 * linked field, and the listener is constructed with this form.
	 */
	private SizedButton createProfessionalButton(
		Object linkedPanel,
		String btnName,
		int x,
		int y)
	{
		SizedButton pBtn;

		pBtn = new SizedButton();
		pBtn.linked = linkedPanel;
		pBtn.setName(btnName);
		pBtn.setBounds(x, y, 120, 23);
		pBtn.setFont(new Font("Dialog", Font.PLAIN, 12));
		pBtn.setText("Professionisti");
		pBtn.setToolTipText("Richiama l'elenco dei professionisti per poter selezionare uno di essi");
		pBtn.addActionListener(new ProfessionalsListener(this));
		
		return pBtn;
	}

	/**
	 * Built like the professionals button but 180 wide, with its height taken from rowHeight.
	 */
	private SizedButton createAnagraficheButton(
		Object linkedPanel,
		String btnName,
		int x,
		int y)
	{
		SizedButton fsBtn;

		fsBtn = new SizedButton();
		fsBtn.linked = linkedPanel;
		fsBtn.setName(btnName);
		fsBtn.setBounds(x, y, 180, rowHeight);
		fsBtn.setFont(new Font("Dialog", Font.PLAIN, 12));
		fsBtn.setText("Anagrafiche della pratica");
		fsBtn.setToolTipText("Richiama l'elenco delle anagrafiche della pratica per poter selezionare una di esse");
		fsBtn.addActionListener(new SelectRecipientListener(this));
		
		return fsBtn;
	}

	/*
	 * Marks the following "nome" field (and its label) when the selected
	 * code is "PFI".
	 */
	void updateNameColor(ActionEvent e)
	{
		CodedComboBox cmb;

		// The event source is cast without a check, so this handler may be registered only on
		// CodedComboBox instances.
		if ((cmb = (CodedComboBox) e.getSource()) != null)
		{
			LimitedTextField nameField;
			TaggedLabel nameLbl;
			Component sibling;

			nameField = null;
			// Scans later siblings in parent order and stops at the first LimitedTextField whose
			// name is "nome", ignoring case. Components placed before the combo box are never
			// considered.
			for (sibling = nextSibling(cmb); sibling != null; sibling = nextSibling(sibling))
			{
				LimitedTextField tf;

				if (sibling instanceof LimitedTextField && (tf = (LimitedTextField) sibling).getName().toLowerCase().equals("nome") == true)
				{
					nameField = tf;
					break;
				}
			}
			if (nameField != null)
			{
				String s;

				// Code "PFI" sets highlighted and turns the linked label red. Any other code,
				// including null, clears the flag and restores black, so changing the selection
				// undoes the mark. The field's linked object must be a TaggedLabel or null.
				if ((s = cmb.getCode()) != null && s.equals("PFI") == true)
				{
					nameField.highlighted = true;
					if ((nameLbl = (TaggedLabel) nameField.linked) != null)
						nameLbl.setForeground(Color.RED);
				}
				else
				{
					nameField.highlighted = false;
					if ((nameLbl = (TaggedLabel) nameField.linked) != null)
						nameLbl.setForeground(Color.BLACK);
				}
			}
		}
		return;
	}

	/**
	 * True when the node is required (minOccurs above 0) and not nillable, or whenever extraData
	 * is set. For example, minOccurs 1 with isNillable true and no extraData gives false.
	 */
	private static boolean isMandatoryNode(SchemaTreeNode n)
	{
		if ((n.minOccurs > 0 && n.isNillable == false) || n.extraData != null)
			return true;
		return false;
	}

	/**
	 * Matches a field named "rito" (any case) only when its path ends in one of the listed
	 * suffixes, both the "pt:"-prefixed forms and the unprefixed AttoDelega forms. A null path or
	 * non-interactive mode gives false.
	 */
	private static boolean isRitoPath(
		String fieldName,
		String fieldFullPath)
	{
		if (AppSettings.interactiveMode == true && fieldFullPath != null && fieldName.toLowerCase().equals("rito") == true &&
		    (fieldFullPath.endsWith("/pt:AttoIntroduttivo/pt:destinazione/attr:rito") == true ||
		     fieldFullPath.endsWith("/pt:AttoIntroduttivo/pt:procedimento/attr:rito") == true ||
		     fieldFullPath.endsWith("/pt:AttoProcedimento/pt:procedimento/attr:rito") == true ||
		     fieldFullPath.endsWith("/pt:AttoProcedimentoConc/pt:procedimento/attr:rito") == true ||
		     fieldFullPath.endsWith("/pt:AttoIntroduttivoPU/pt:destinazione/attr:rito") == true ||
		     fieldFullPath.endsWith("/pt:AttoIntroduttivoPU/pt:procedimento/attr:rito") == true ||
		     fieldFullPath.endsWith("/pt:AttoUnep/pt:destinazione/attr:rito") == true ||
		     fieldFullPath.endsWith("/pt:IntroduttivoSegnalazione/pt:destinazione/attr:rito") == true ||
		     fieldFullPath.endsWith("/pt:AttoProcedimentoSegnalazione/pt:procedimento/attr:rito") == true ||
		     fieldFullPath.endsWith("/AttoDelega/riferimentoCausa/attr:rito") == true ||
		     fieldFullPath.endsWith("/AttoDelega/destinazione/attr:rito") == true))
			return true;
		return false;
	}

	/**
	 * Same pattern for "valorecausa": two prefixed pt:ValoreCausa endings and one unprefixed
	 * valoreCausa ending under pt:AttoIntroduttivo.
	 */
	private static boolean isValoreCausaPath(
		String fieldName,
		String fieldFullPath)
	{
		if (AppSettings.interactiveMode == true && fieldFullPath != null && fieldName.toLowerCase().equals("valorecausa") == true &&
		    (fieldFullPath.endsWith("/pt:AttoIntroduttivo/pt:ValoreCausa") == true ||
		     fieldFullPath.endsWith("/pt:AttoIntroduttivoPU/pt:ValoreCausa") == true ||
		     fieldFullPath.endsWith("/pt:AttoIntroduttivo/valoreCausa") == true))
			return true;
		return false;
	}

	/**
	 * Uses the same container list as isRitoPath, with ruolo as the attribute.
	 */
	private static boolean isRuoloPath(
		String fieldName,
		String fieldFullPath)
	{
		if (AppSettings.interactiveMode == true && fieldFullPath != null && fieldName.toLowerCase().equals("ruolo") == true &&
		    (fieldFullPath.endsWith("/pt:AttoIntroduttivo/pt:destinazione/attr:ruolo") == true ||
		     fieldFullPath.endsWith("/pt:AttoIntroduttivo/pt:procedimento/attr:ruolo") == true ||
		     fieldFullPath.endsWith("/pt:AttoProcedimento/pt:procedimento/attr:ruolo") == true ||
		     fieldFullPath.endsWith("/pt:AttoProcedimentoConc/pt:procedimento/attr:ruolo") == true ||
		     fieldFullPath.endsWith("/pt:AttoIntroduttivoPU/pt:destinazione/attr:ruolo") == true ||
		     fieldFullPath.endsWith("/pt:AttoIntroduttivoPU/pt:procedimento/attr:ruolo") == true ||
		     fieldFullPath.endsWith("/pt:AttoUnep/pt:destinazione/attr:ruolo") == true ||
		     fieldFullPath.endsWith("/pt:IntroduttivoSegnalazione/pt:destinazione/attr:ruolo") == true ||
		     fieldFullPath.endsWith("/pt:AttoProcedimentoSegnalazione/pt:procedimento/attr:ruolo") == true ||
		     fieldFullPath.endsWith("/AttoDelega/riferimentoCausa/attr:ruolo") == true ||
		     fieldFullPath.endsWith("/AttoDelega/destinazione/attr:ruolo") == true))
			return true;
		return false;
	}

	/**
	 * Only three containers are checked for a trailing pt:Oggetto element.
	 */
	private static boolean isOggettoPath(
		String fieldName,
		String fieldFullPath)
	{
		if (AppSettings.interactiveMode == true && fieldFullPath != null && fieldName.toLowerCase().equals("oggetto") == true &&
		    (fieldFullPath.endsWith("/pt:AttoIntroduttivo/pt:Oggetto") == true ||
		     fieldFullPath.endsWith("/pt:AttoIntroduttivoPU/pt:Oggetto") == true ||
		     fieldFullPath.endsWith("/pt:IntroduttivoSegnalazione/pt:Oggetto") == true))
			return true;
		return false;
	}

	/**
	 * Uses the same containers as isRitoPath, with ufficio as the attribute. Order does not
	 * matter, since any single match returns true.
	 */
	private static boolean isUfficioPath(
		String fieldName,
		String fieldFullPath)
	{
		if (AppSettings.interactiveMode == true && fieldFullPath != null && fieldName.toLowerCase().equals("ufficio") == true &&
		    (fieldFullPath.endsWith("/pt:AttoIntroduttivo/pt:destinazione/attr:ufficio") == true ||
		     fieldFullPath.endsWith("/pt:AttoIntroduttivo/pt:procedimento/attr:ufficio") == true ||
		     fieldFullPath.endsWith("/pt:AttoProcedimento/pt:procedimento/attr:ufficio") == true ||
		     fieldFullPath.endsWith("/pt:AttoProcedimentoConc/pt:procedimento/attr:ufficio") == true ||
		     fieldFullPath.endsWith("/pt:AttoIntroduttivoPU/pt:destinazione/attr:ufficio") == true ||
		     fieldFullPath.endsWith("/pt:AttoIntroduttivoPU/pt:procedimento/attr:ufficio") == true ||
		     fieldFullPath.endsWith("/pt:IntroduttivoSegnalazione/pt:destinazione/attr:ufficio") == true ||
		     fieldFullPath.endsWith("/pt:AttoProcedimentoSegnalazione/pt:procedimento/attr:ufficio") == true ||
		     fieldFullPath.endsWith("/AttoDelega/riferimentoCausa/attr:ufficio") == true ||
		     fieldFullPath.endsWith("/AttoDelega/destinazione/attr:ufficio") == true ||
		     fieldFullPath.endsWith("/pt:AttoUnep/pt:destinazione/attr:ufficio") == true))
			return true;
		return false;
	}

	/**
	 * Checks run in order and the first decisive one wins. The protocol Ufficio path is rejected
	 * only when AppSettings.unepAct is set, and after that any field named "ufficio" is accepted.
	 * For example, "Ufficio" at ".../bu:Protocollo/bu:Ufficio" gives false once loaded and true
	 * before. The last three checks match by path alone, whatever the field name.
	 */
	private static boolean isUfficioTarget(
		String fieldName,
		String fieldFullPath)
	{
		if (AppSettings.interactiveMode == true)
		{
			if (isUfficioPath(fieldName, fieldFullPath) == true)
				return true;
			if (AppSettings.unepAct == true && fieldFullPath != null && fieldFullPath.endsWith("/bu:Protocollo/bu:Ufficio") == true)
				return false;
			if (fieldName.toLowerCase().equals("ufficio") == true)
				return true;
			if (fieldFullPath != null && fieldFullPath.endsWith("/pt:AttoIntroduttivo/DatiFascicoloImpugnato/Fascicolo/CodiceUfficio") == true)
				return true;
			if (fieldFullPath != null && fieldFullPath.contains("unep/tipiBaseUnep/") == true && fieldFullPath.endsWith("/attr:CodiceUfficio") == true)
				return true;
			if (fieldFullPath != null && fieldFullPath.contains("unep/atti/parte/") == true && fieldFullPath.endsWith("/inoltroUG") == true)
				return true;
		}
		return false;
	}

	/**
	 * Matches the numero element under the three procedure-reference containers; the sub and year
	 * predicates below follow the same containers.
	 */
	private static boolean isProcedureNumberPath(String fieldFullPath)
	{
		if (AppSettings.interactiveMode == true && fieldFullPath != null &&
		    (fieldFullPath.endsWith("/pt:RiferimentoProcedimento/pt:numero") == true ||
		     fieldFullPath.endsWith("/pt:RiferimentoProcedimentoConc/pt:numero") == true ||
		     fieldFullPath.endsWith("/pt:RiferimentoProcedimentoCassazione/pt:numero") == true))
			return true;
		return false;
	}

	private static boolean isProcedureSubPath(String fieldFullPath)
	{
		if (AppSettings.interactiveMode == true && fieldFullPath != null &&
		    (fieldFullPath.endsWith("/pt:RiferimentoProcedimento/pt:numero/attr:sub") == true ||
		     fieldFullPath.endsWith("/pt:RiferimentoProcedimentoConc/pt:numero/attr:sub") == true ||
		     fieldFullPath.endsWith("/pt:RiferimentoProcedimentoCassazione/pt:numero/attr:sub") == true))
			return true;
		return false;
	}

	/**
	 * Unlike isProcedureSubPath, the Cassazione container is not accepted here.
	 */
	private static boolean isProcedureSubSocioPath(String fieldFullPath)
	{
		if (AppSettings.interactiveMode == true && fieldFullPath != null &&
		    (fieldFullPath.endsWith("/pt:RiferimentoProcedimento/pt:numero/attr:subSocio") == true ||
		     fieldFullPath.endsWith("/pt:RiferimentoProcedimentoConc/pt:numero/attr:subSocio") == true))
			return true;
		return false;
	}

	/**
	 * Only the Conc procedure reference carries this attribute in the checks.
	 */
	private static boolean isCciNumberPath(String fieldFullPath)
	{
		if (AppSettings.interactiveMode == true && fieldFullPath != null &&
		    fieldFullPath.endsWith("/pt:RiferimentoProcedimentoConc/pt:numero/attr:numeroCCI") == true)
			return true;
		return false;
	}

	private static boolean isProcedureYearPath(String fieldFullPath)
	{
		if (AppSettings.interactiveMode == true && fieldFullPath != null &&
		    (fieldFullPath.endsWith("/pt:RiferimentoProcedimento/pt:anno") == true ||
		     fieldFullPath.endsWith("/pt:RiferimentoProcedimentoConc/pt:anno") == true ||
		     fieldFullPath.endsWith("/pt:RiferimentoProcedimentoCassazione/pt:anno") == true))
			return true;
		return false;
	}

	/**
	 * True when fieldName is "codicefiscale" in any case, or when the node's local name matches
	 * one of the listed tax-code or VAT names, ignoring case. It does not depend on interactive
	 * mode. f.node is cast to SchemaTreeNode, so it must be null or a SchemaTreeNode.
	 */
	private boolean isTaxCodeField(XmlType f)
	{
		if ((f instanceof XmlTypeRef && ((XmlTypeRef) f).refName != null && ((XmlTypeRef) f).refName.toLowerCase().equals("codicefiscale") ||
		     (f.owner != null && ((SchemaTreeNode)f.owner).localName != null &&
		      (((SchemaTreeNode)f.owner).localName.toLowerCase().equals("codicefiscale") ||
		       ((SchemaTreeNode)f.owner).localName.toLowerCase().equals("partitaiva") ||
		       ((SchemaTreeNode)f.owner).localName.toLowerCase().equals("offerentecf") ||
		       ((SchemaTreeNode)f.owner).localName.toLowerCase().equals("cfaggiudicatario") ||
		       ((SchemaTreeNode)f.owner).localName.toLowerCase().equals("cfparte") ||
		       ((SchemaTreeNode)f.owner).localName.toLowerCase().equals("cfbeneficiario") ||
		       ((SchemaTreeNode)f.owner).localName.toLowerCase().equals("cfcommissario") ||
		       ((SchemaTreeNode)f.owner).localName.toLowerCase().equals("cfreferentedasostituire") ||
		       ((SchemaTreeNode)f.owner).localName.toLowerCase().equals("cfimpresafallita") ||
		       ((SchemaTreeNode)f.owner).localName.toLowerCase().equals("cfimprese") ||
		       ((SchemaTreeNode)f.owner).localName.toLowerCase().equals("cfincaricato") ||
		       ((SchemaTreeNode)f.owner).localName.toLowerCase().equals("cfincarico") ||
		       ((SchemaTreeNode)f.owner).localName.toLowerCase().equals("cfsoggettodarevocare") ||
		       ((SchemaTreeNode)f.owner).localName.toLowerCase().equals("cfsoci") ||
		       ((SchemaTreeNode)f.owner).localName.toLowerCase().equals("cfdebitore") ||
		       ((SchemaTreeNode)f.owner).localName.toLowerCase().equals("cfcreditore") ||
		       ((SchemaTreeNode)f.owner).localName.toLowerCase().equals("cfavvocato") ||
		       ((SchemaTreeNode)f.owner).localName.toLowerCase().equals("cfocc") ||
		       ((SchemaTreeNode)f.owner).localName.toLowerCase().equals("piva") ||
		       ((SchemaTreeNode)f.owner).localName.toLowerCase().equals("codicefiscaleparte")))) == true)
			return true;
		return false;
	}

	/**
	 * Accepts the unprefixed form, which must contain "/AnagraficaMinorenni/Minore/", and prefixed
	 * forms, where ":AnagraficaMinorenni/" and ":Minore/" must both appear but need not be
	 * adjacent. For example, ".../ns:AnagraficaMinorenni/ns:Minore/x" matches only through the
	 * second test.
	 */
	private static boolean isMinorPath(String fieldFullPath)
	{
		if (AppSettings.interactiveMode && fieldFullPath != null &&
		    (fieldFullPath.contains("/AnagraficaMinorenni/Minore/") == true ||
		     (fieldFullPath.contains(":AnagraficaMinorenni/") == true && fieldFullPath.contains(":Minore/"))) == true)
			return true;
		return false;
	}

    // ==== from FormPanel.2 ====
    /*
     * Builds the rows of a schema-driven form. The main method turns one schema tree node into a
     * labelled table panel. It works out a caption and help text from the node and its target path,
     * and path-specific rules may make the node mandatory. The panel is sized by path and placed at
     * the running coordinates held in an LayoutCursor, then may be prefilled with elements built
     * from party, lawyer and document lists kept in AppSettings. findMatchingNode, tryFillPartyField
     * and storeReference handle the case where a field is hidden and filled with a single element
     * carrying a "ref" attribute. selectedNode and context must be set before building nodes that
     * reach the prefill and mandate branches.
     */


    /**
     * Form panel whose builder methods add widgets at absolute positions and record the panels they
     * create in shared fields.
     */


	/**
	 * Places a check box at the current x,y of ypos but does not advance ypos.second, unlike the
	 * other add helpers, so the caller must move the y offset itself.
	 */
	private LockableCheckBox addCheckBox( JComponent panel, String title, String nodename, LayoutCursor ypos, int width )
		// checkbox senza label associata
		{ LockableCheckBox lbox = createCheckBox(title,nodename,ypos.xPos[0],ypos.y[0],width);
		  panel.add(lbox);
		  return lbox;
		}

	/**
	 * Builds the row table for a node and returns it. The label and help text come from the node,
	 * then from an optional field spec, then from mode and path rules. The panel is placed at
	 * ypos, which is advanced past it, and is linked back to the node through node.info.widget.
	 * Rows may then be prefilled from AppSettings lists or from a hidden party reference, and
	 * existing rows are loaded into the table.
	 */
	private RowTablePanel addNodeField( JComponent panel, SchemaTreeNode node, LayoutCursor ypos )
		{ String label_str = AppSettings.normalizeLabel(node.localName);
		  String help_str = null;
		  // node.kind must be at least 1, since it indexes the table at kind minus one.
		  switch (node.kind)
			{
			case NodeKind.CHOICE:
				label_str = getNodeLabel(node);
				break;
			// For these cases the label comes from the parent of the owner node, with the parent's
			// note and then the node's own note appended, for example "Name (a) (b)" when both
			// notes are present.
			case NodeKind.SEQUENCE:
			case NodeKind.ALL:
				{ SchemaTreeNode parent_node = (SchemaTreeNode) ((SchemaTreeNode) node.owner).getParent();
				  label_str = AppSettings.normalizeLabel(parent_node.localName);
				  if (parent_node.annotation != null && parent_node.annotation.length() > 0)
					  label_str += " (" + parent_node.annotation + ")";
				  if (node.annotation != null && node.annotation.length() > 0)
					  label_str += " (" + node.annotation + ")";
				  break;
				}
			// In the default case a note does not change the label, only the help text, which
			// becomes the label followed by the note in parentheses.
			default:
				if (node.annotation != null && node.annotation.length() > 0)
					help_str = label_str + " (" + node.annotation + ")";
				break;
			}
		  // The path starts as the owner's target name. For a Parte under AnagraficaCostituzione
		  // it is replaced by the resolved XPath only when that XPath ends with the
		  // SostituzioneCreditore variant, so the substitution rules below can tell the two apart.
		  String element_path = ((SchemaTreeNode) node.owner).targetName;
		  if (element_path != null && element_path.endsWith("/pt:AnagraficaCostituzione/pt:Partecipanti/pt:Parte"))
		    { String element_path2 = SchemaReader.resolveXPath(null,node,true,false);
			  if (element_path2 != null && element_path2.endsWith("/SostituzioneCreditore/pt:ModificheAnagrafica/pt:Partecipanti/pt:Parte"))
				  element_path = element_path2;
			}
		  // Every later suffix test includes this "/estable" ending. A null path skips all of
		  // them, and an empty path stays empty so none of them match.
		  if (element_path != null && element_path.length() > 0)
			  element_path += "/estable";

		  // elem_name_a: nome effettivo dell'elemento se viene sostituito
		  // help_and_param: descrizione aggiuntiva mostrata come tooltip
		  String[] elem_name_a = new String[1];
		  String[] help_and_param = new String[1];
		  String[] ref_name_a = new String[1];
		  // A non-negative result means a spec was loaded. Its replacement name, when present,
		  // overrides both label and help, and its extra widgets are added using ypos before the
		  // label is placed.
		  if (loadFieldSpec(element_path,null,elem_name_a,help_and_param,ref_name_a,null,null,null,null,null,null) >= 0)
			{ if (elem_name_a[0] != null && elem_name_a[0].length() > 0)
				  help_str = label_str = elem_name_a[0];
			  updatePositions(panel,ref_name_a,ypos);
			}
		  int max_occurs = node.maxOccurs;

		  if (AppSettings.invoiceMode && element_path != null && element_path.endsWith("DatiGeneraliType/DatiFattureCollegate/estable"))
			label_str += " (se richiesto per acconti o note di credito)";

		  // The flag is only ever set to true here, never cleared, so any party field built in the
		  // session leaves it on.
		  if (element_path != null && (element_path.endsWith("pt:Partecipanti/pt:Attore/estable") || element_path.endsWith("pt:Partecipanti/pt:Convenuto/estable") || element_path.endsWith("pt:Partecipanti/pt:Chiamato/estable") || element_path.endsWith("pt:Partecipanti/pt:Parte/estable") || element_path.endsWith("pt:Partecipanti/pt:ControParte/estable") || element_path.endsWith("pt:Partecipanti/pt:Altro/estable")))
			  AppSettings.partiesPresent = true; // identita' parti coinvolte

		  // Raises minOccurs from 0 to 1 only when the signature is neither volontaria nor minor
		  // and optional counterparties are off. These minOccurs changes are made on the node
		  // itself before the RowTablePanel is built, and they persist for later builds.
		  if (element_path != null && element_path.endsWith("/pt:Partecipanti/pt:ControParte/estable") && !AppSettings.isVolontariaCode(AppSettings.currentRegistryCode) && !AppSettings.isMinorCode(AppSettings.currentRegistryCode) && !AppSettings.optionalCounterparty && node.minOccurs == 0)
			node.minOccurs = 1; // controparte non obbligatoria in giurisdizione volontaria

		  if (AppSettings.subjectArea != null && AppSettings.subjectArea.equals("EspropriazioniImmobiliari") && element_path != null && element_path.contains("/esecuzioni/introduttivi/") && (element_path.endsWith("/at:RiferimentoPartecipante/benePignorato/estable") || element_path.endsWith("/at:RiferimentoSoggetto/benePignorato/estable")))
			node.minOccurs = 1; // RiferimentoPartecipante obbligatorio in espropriazioni

		  if (AppSettings.executionMode && element_path != null && element_path.endsWith("/pt:Soggetti/pt:Avvocato/estable"))
			node.minOccurs = 1; // Lawyer obbligatorio

		  if (AppSettings.registryMode && element_path != null && element_path.contains("/tipi/anagrafiche/") && element_path.endsWith("/at:Soggetto/at:indirizzo/estable"))
			node.minOccurs = 1; // Indirizzo in anagrafica generica obbligatorio

		  if (AppSettings.isConcordatoProcedure(AppSettings.currentRegistryCode) && element_path != null)
		    { if (element_path.endsWith(":RiferimentoInsinuazione/estable") && (label_str == null || label_str.length() <= 0))
			    label_str = "Riferimento Insinuazione";
		      if (element_path.endsWith(":AnagraficaProcedimentoPU/pt:Partecipanti/pt:Parte/estable"))
		        { label_str = "Debitore";
		          help_str = "Debitore";
		        }
		    }
		  // In execution mode the help text is always replaced by the label, even when no path
		  // below matches, which drops any note-based help.
		  if (AppSettings.executionMode && element_path != null)
		  	{
			  if (element_path.endsWith("/pt:Partecipanti/pt:Parte/estable"))
				  label_str = "Creditore";
			  if (element_path.endsWith("/pt:Partecipanti/pt:ControParte/estable"))
				  label_str = "Debitore";
			  // actRootElement is compared without a null check, so it must be set whenever execution
			  // mode reaches this point.
			  if (element_path.endsWith("/pt:Partecipanti/pt:Altro/estable") && (((AppSettings.subjectArea != null && AppSettings.subjectArea.equals("EsecuzioniCivili") && AppSettings.oggettoCode != null && AppSettings.oggettoCode.equals("510002")) || AppSettings.actRootElement.equals("IscrizioneRuoloPignoramentoTerzo")) || AppSettings.actRootElement.equals("IscrizioneRuoloPignoramentoTerzoPignorato")))
			    { label_str = "Terzo";
			      if (AppSettings.actRootElement.equals("IscrizioneRuoloPignoramentoTerzo") || AppSettings.actRootElement.equals("IscrizioneRuoloPignoramentoTerzoPignorato"))
			        node.minOccurs = 1; // il terzo e' obbligatorio se pignoramento presso terzi
			    }
			  help_str = label_str;
			}
		  if (element_path != null && element_path.startsWith("sicid/rappcomune/") && element_path.endsWith("/DomandeClassAction/Domanda/estable"))
			  help_str = label_str;
		  // Fallbacks: an empty label becomes the node's local name, and a missing help text
		  // reuses the label.
		  if (label_str == null || label_str.length() <= 0)
			  label_str = node.localName;
		  if (help_str == null)
			  help_str = label_str;
		  // The caption feeds the column title and accessible text, while the visible label shows
		  // the help text followed by a colon; both are normalized and capitalized separately.
		  String caption_str = AppSettings.normalizeLabel(label_str);
		  caption_str = AppSettings.capitalizeFirst(caption_str);
		  help_str = AppSettings.normalizeLabel(help_str);
		  help_str = AppSettings.capitalizeFirst(help_str);
		  // The label is created with width 20 and widened to panelWidth just below, once the
		  // panel width is known.
		  TaggedLabel elem_label = addLabel(panel,"",help_str + ":",ypos,20);
		  elem_label.setToolTipText(AppSettings.wrapHtmlLines(help_str,90));
		  int field_width = panelWidth;
		  RowTablePanel fil_panel = new RowTablePanel(owner,bannerState,node,caption_str,max_occurs,isMandatoryNode(node),items);
		  String access_desc = caption_str;
		  // Mandatory panels get " elemento obbligatorio" appended to their accessible description
		  // and a red label.
		  if (fil_panel.isMandatory())
			  access_desc += " elemento obbligatorio";
		  fil_panel.getTable().getAccessibleContext().setAccessibleDescription(access_desc);
		  elem_label.setBounds(elem_label.getX(),elem_label.getY(),field_width,elem_label.getHeight());
		  if (fil_panel.isMandatory())
			  elem_label.setForeground(Color.RED);
		  fil_panel.owner = elem_label;
		  // Default table height is 110. Each matching path suffix overrides it, and the later
		  // test wins if two were ever to match, for example beneMobile outside unep mode gives
		  // 250.
		  int panel_height = 110;
		  if (element_path != null && element_path.endsWith("/pt:AnagraficaCostituzione/pt:Partecipanti/pt:Parte/estable"))
			  panel_height = 200;
		  if (element_path != null && element_path.endsWith("/st:beneImmobileTavolare/estable"))
			  panel_height = 250;
		  if (element_path != null && element_path.endsWith("/st:beneMobile/estable") && !AppSettings.unepAct)
			  panel_height = 250;
		  if (element_path != null && element_path.endsWith("/st:ListaBeni/estable"))
			  panel_height = 180;
		  if (element_path != null && element_path.endsWith("/at:RiferimentoSoggetto/benePignorato/estable"))
			  panel_height = 220;
		  if (AppSettings.appealMode && element_path != null && (element_path.endsWith("/bt:Motivi/bt:Motivo/estable") || element_path.endsWith("/bt:ControMotivi/bt:ControMotivo/estable") || element_path.endsWith("/pt:DocumentiECLI/pt:ECLI/estable")))
			  panel_height = 250;
		  // The table takes the label's x and y, and the y offset moves 5 pixels below its bottom;
		  // with y at 100 and height 110, the next widget starts at 215.
		  fil_panel.setBounds(ypos.xPos[0],ypos.y[0],field_width,panel_height);
		  ypos.y[0] += fil_panel.getHeight() + 5;
		  fil_panel.setHeaders(new String[]{caption_str});
		  panel.add(fil_panel);
		  // findMatchingNode later reads this back-reference as a ChoicePanel on choice nodes.
		  node.info.component = fil_panel;
		  // Only the most recently built matching panel is kept in listPanel and addressPanel.
		  if (AppSettings.executionMode && element_path != null && element_path.endsWith("/pt:Partecipanti/pt:Altro/estable"))
			  listPanel = fil_panel;
		  if (AppSettings.appealMode && element_path != null && (element_path.endsWith("/bt:Motivi/bt:Motivo/estable") || element_path.endsWith("/bt:MotiviRevocazione391Ter/bt:MotivoRevocazione391Ter/estable") || element_path.endsWith("/bt:MotiviRevocazione391Quater/bt:MotivoRevocazione391Quater/estable")))
			  addressPanel = fil_panel;
		  if (help_and_param[0] != null && help_and_param[0].length() > 0)
			  fil_panel.setToolTipText(help_and_param[0]);
		  // In debug mode clicking the label exposes the element path through ClickListener.
		  if (AppSettings.debug)
	        { elem_label.linked = element_path;
	          elem_label.addMouseListener(new ClickListener(this));
	        }
		  // An empty vector is created so the size checks and attachElement calls below can rely
		  // on it.
		  if (node.treeModels == null)
			  node.treeModels = new Vector<SchemaTreeModel>();
		  // Prefilling from the AppSettings lists runs only in MODE_B, or in sportello mode after
		  // cleanup.
		  if (AppSettings.launchMode == TabModes.MODE_B || (SlpctLauncher.sportelloMode && AppSettings.newEnvelope))
		    { boolean add_parties = true;
		      boolean add_counterparties = true;
		      boolean add_others = true;
		      SchemaTreeNode element_node;
		      SchemaTreeNode outer_node;
		      // For a Parte or Chiamato under AnagraficaCostituzione, two element ancestors up are
		      // examined, skipping one more level when that ancestor is CostituzioneParti. Under
		      // ModificheAnagrafica, others are never added. If ModificheAnagrafica is optional,
		      // nothing is added. For sicid Costituzione exports, court code A adds nothing, C
		      // adds only counterparties, and T adds all.
		      if (element_path != null && (element_path.endsWith("/pt:AnagraficaCostituzione/pt:Partecipanti/pt:Parte/estable") || element_path.endsWith("/pt:AnagraficaCostituzione/pt:Partecipanti/pt:Chiamato/estable"))
		    		  && (element_node = SchemaReader.findElementAncestor(node)) != null && (outer_node = SchemaReader.findElementAncestor(element_node)) != null)
		      	{ if (outer_node.localName.equals("CostituzioneParti"))
				      outer_node = SchemaReader.findElementAncestor(outer_node);
		      	  if (outer_node != null && outer_node.localName.equals("ModificheAnagrafica"))
		      	  	{ add_others = false;
		      	  	  if (outer_node.minOccurs <= 0)
		      	  	  	{ add_parties = false;
		      	  	  	  add_counterparties = false;
		      	  	  	}
		      	  	  else if (AppSettings.actNamespace.contains("/sicid/") && (AppSettings.actRootElement.equals("CostituzioneSemplice") || AppSettings.actRootElement.equals("CostituzioneConRiconvenzionale")))
		      	  	  	{ if (AppSettings.tipoParteCode.equals("A"))
		      	  	  		{ add_parties = false;
		      	  	  		  add_counterparties = false;
		      	  	  		}
		      	  	  	  else if (AppSettings.tipoParteCode.equals("C"))
		      	  	  		{ add_parties = false;
		      	  	  		  add_counterparties = true;
		      	  	  		}
		      	  	  	  else if (AppSettings.tipoParteCode.equals("T"))
		      	  	  		{ add_parties = true;
		      	  	  		  add_counterparties = true;
		      	  	  		  add_others = true;
		      	  	  		}
		      	  	  	}
		      	  	}
		      	}
		      // Sportello mode turns parties and counterparties back on whatever was decided
		      // above, but leaves add_others as it is.
		      if (SlpctLauncher.sportelloMode)
		        { add_parties = true;
		          add_counterparties = true;
		        }
		      // The AnagraficaCostituzione Parte path also ends with Partecipanti/pt:Parte, so it
		      // can receive both these rows and the praticaConvenuti entries below. Each branch builds
		      // constraints from selectedNode's owner, so selectedNode must be set.
		      if (add_parties && AppSettings.praticaAttori.size() > 0 && element_path != null && (element_path.endsWith("pt:Partecipanti/pt:Attore/estable") || element_path.endsWith("pt:Partecipanti/pt:Parte/estable")))
		        { SchemaTreeModel constraints = SchemaReader.modelOf((SchemaTreeNode) selectedNode.owner);
		          for (int i = 0; i < AppSettings.praticaAttori.size(); i++)
		            { ActParty oper_data = (ActParty) AppSettings.praticaAttori.elementAt(i);
		              Element sender_elem = MainMenuPanel.createParteElement(oper_data,null,node.localName,constraints,null);
		              // Records for which no element can be built return null and are skipped.
		              if (sender_elem != null)
		                { SchemaReader.attachElement(node,sender_elem,items);
		                  elementsAdded = true;
		                }
		            }
		        }
		      if (add_counterparties && AppSettings.praticaConvenuti.size() > 0 && element_path != null && (element_path.endsWith("pt:Partecipanti/pt:Convenuto/estable") || element_path.endsWith("pt:Partecipanti/pt:ControParte/estable") || element_path.endsWith("/pt:AnagraficaCostituzione/pt:Partecipanti/pt:Parte/estable")))
		        { SchemaTreeModel constraints = SchemaReader.modelOf((SchemaTreeNode) selectedNode.owner);
		          for (int i = 0; i < AppSettings.praticaConvenuti.size(); i++)
		            { ActParty oper_data = (ActParty) AppSettings.praticaConvenuti.elementAt(i);
		              Element sender_elem = MainMenuPanel.createParteElement(oper_data,null,node.localName,constraints,null);
		              if (sender_elem != null)
		                { SchemaReader.attachElement(node,sender_elem,items);
		                  elementsAdded = true;
		                }
		            }
		        }
		      if (add_others && AppSettings.praticaAltri.size() > 0 && element_path != null && (element_path.endsWith("pt:Partecipanti/pt:Altro/estable") || element_path.endsWith("pt:Partecipanti/pt:Chiamato/estable")))
		        { SchemaTreeModel constraints = SchemaReader.modelOf((SchemaTreeNode) selectedNode.owner);
		          for (int i = 0; i < AppSettings.praticaAltri.size(); i++)
		            { ActParty oper_data = (ActParty) AppSettings.praticaAltri.elementAt(i);
		              Element sender_elem = MainMenuPanel.createParteElement(oper_data,null,node.localName,constraints,null);
		              if (sender_elem != null)
		                { SchemaReader.attachElement(node,sender_elem,items);
		                  elementsAdded = true;
		                }
		            }
		        }
		      // Lawyers with no phone numbers are skipped and never attached.
		      if (AppSettings.praticaLawyers.size() > 0 && element_path != null && element_path.endsWith("pt:Soggetti/pt:Avvocato/estable"))
		      	{ java.util.Enumeration l_items = AppSettings.praticaLawyers.elements();
		      	  while (l_items.hasMoreElements())
		      	  	{ Lawyer lawyer_info = (Lawyer) l_items.nextElement();
		      	  	  if (lawyer_info.assignedIds == null || lawyer_info.assignedIds.size() <= 0) continue;
		      	  	  Element sender_elem = MainMenuPanel.createAvvocatoElement(lawyer_info,node.localName);
		      	  	  if (sender_elem != null)
		      	  	  	{ SchemaReader.attachElement(node,sender_elem,items);
		      	  	  	  hasLawyers = true;
		      	  	  	}
		      	  	}
		      	}
		      // In relata mode, inbox items fill ParteAssistita, draft items fill
		      // AvvocatoControparte, and outbox items fill SoggettoNotificato.
		      if (AppSettings.relataMode)
		    	{
		    	  if (AppSettings.relataParti.size() > 0 && element_path != null && element_path.endsWith("/ParteAssistita/estable"))
		    	    { java.util.Enumeration l_items = AppSettings.relataParti.elements();
		    	      while (l_items.hasMoreElements())
				      	  { PartyData inbox_item = (PartyData) l_items.nextElement();
				      	    Element sender_elem = MainMenuPanel.createParteAssistitaElement(inbox_item);
				      	    if (sender_elem != null)
		      	  	  	    SchemaReader.attachElement(node,sender_elem,items);
				      	  }
				    }
					if (AppSettings.relataOpposingLawyers.size() > 0 && element_path != null && element_path.endsWith("/AvvocatoControparte/estable"))
				      { SchemaTreeModel constraints = SchemaReader.modelOf((SchemaTreeNode) selectedNode.owner);
		      	  		java.util.Enumeration l_items = AppSettings.relataOpposingLawyers.elements();
				      	while (l_items.hasMoreElements())
							{ PartyData inbox_item = (PartyData) l_items.nextElement();
				      	      Element sender_elem = MainMenuPanel.createAvvocatoControparteElement(inbox_item,constraints);
				      	      if (sender_elem != null)
		      	  	  	      	SchemaReader.attachElement(node,sender_elem,items);
				      	  	}
				      }
					if (AppSettings.relataControparti.size() > 0 && element_path != null && element_path.endsWith("/SoggettoNotificato/estable"))
					  { java.util.Enumeration l_items = AppSettings.relataControparti.elements();
					    while (l_items.hasMoreElements())
					      { PartyData inbox_item = (PartyData) l_items.nextElement();
					      	Element sender_elem = MainMenuPanel.createSoggettoNotificatoElement(inbox_item);
					      	if (sender_elem != null)
			      	  	  	  SchemaReader.attachElement(node,sender_elem,items);
					      }
					  }
				}
		    }
		  // Stores procedureParteId as a hidden reference without forcing, so rows already present are
		  // kept.
		  if (AppSettings.actRootElement.equals("NominaCTPexart87") && AppSettings.procedureParteId != null && AppSettings.procedureParteId.length() > 0 && element_path != null && element_path.endsWith("/evp:parte/estable"))
		      storeReference(node,fil_panel,AppSettings.procedureParteId,false);
		  SchemaTreeNode lawyer_node;
		  // For a parteRappresentata under an Lawyer element, the represented party is looked up
		  // from the lawyer's surroundings. When the model root repeats, the matching node from
		  // the parent model is used instead.
		  if (AppSettings.mandateMode && element_path != null && element_path.endsWith("/at:parteRappresentata/estable")
				  && (lawyer_node = SchemaReader.findElementAncestor(node)) != null && lawyer_node.typeName != null && lawyer_node.typeName.equals("Avvocato"))
		    { SchemaTreeNode root_node = (SchemaTreeNode) context.getRoot();
		      if (root_node != null && root_node.maxOccurs != 1)
		        { // cerco il nodo corrispondente nel modello padre
		          SchemaTreeModel parent_model = context.parentModel;
		          SchemaTreeNode parent_root;
		          SchemaTreeNode match_node;
		          if (parent_model != null && (parent_root = (SchemaTreeNode) parent_model.getRoot()) != null
		        		  && (match_node = findMatchingNode(parent_root,root_node)) != null)
		        	  lawyer_node = match_node;
		        }
		      // Existing rows are cleared only when no restriction lists values, because
		      // force_update is passed as the negation of this flag.
		      boolean values_found = false;
		      if (node.restrictions != null && node.restrictions.size() > 0)
		        { for (int k = 0; k < node.restrictions.size(); k++)
		            { ValueRestriction restriction = (ValueRestriction) node.restrictions.elementAt(k);
		              if (restriction.values != null && restriction.values.size() > 0)
		                { values_found = true;
		                  break;
		                }
		            }
		        }
		      SchemaTreeNode element_node;
		      SchemaTreeNode sibling_node;
		      // The element ancestor of the lawyer node is tried first. The lawyer's previous
		      // sibling is tried only when there is no such ancestor or it is not recognised as a
		      // party.
		      if (((element_node = SchemaReader.findElementAncestor(lawyer_node)) == null || !tryFillPartyField(element_node,node,fil_panel,values_found))
		    		  && (sibling_node = (SchemaTreeNode) lawyer_node.getPreviousSibling()) != null)
		    	  tryFillPartyField(sibling_node,node,fil_panel,values_found);
		    }
		  // fieldPanels keeps every panel built, in build order, and is created on first use.
		  if (fieldPanels == null)
			  fieldPanels = new ArrayList();
		  fieldPanels.add(fil_panel);
		  if (element_path != null && element_path.endsWith(":LegameParte/at:parteLegata/estable"))
		    fil_panel.listener = new ReloadListener(this);
		  if (AppSettings.unepAct && element_path != null && element_path.endsWith(":AttoIntroduttivo/Debitore/estable"))
		    fil_panel.listener = new ReloadListener(this);
		  if (AppSettings.unepAct && element_path != null && (element_path.endsWith("unep/siecic/tipibase/st:beneImmobile/estable") || element_path.endsWith("unep/siecic/tipibase/st:beneMobile/estable")))
		  	{ if (node.treeModels != null && node.treeModels.size() > 0)
		  	  	assetElementsAdded = true;
		  	}
		  // Rows beyond a positive maxOccurs are dropped, so 5 rows with maxOccurs 3 keep the
		  // first 3. A maxOccurs of 0 or less leaves the rows untouched. Each row caption is the
		  // baseName of its model's root.
		  if (node.treeModels != null && node.treeModels.size() > 0)
    	  	{ if (node.maxOccurs > 0 && node.treeModels.size() > node.maxOccurs)
    	    	  node.treeModels.setSize(node.maxOccurs);
			  String[] alt_captions = new String[node.treeModels.size()];
			  for (int i = 0; i < node.treeModels.size(); i++)
			    alt_captions[i] = ((SchemaTreeNode) ((SchemaTreeModel) node.treeModels.elementAt(i)).getRoot()).baseName;
			  fil_panel.setSingleColumnData(alt_captions);
			  loadValues(fil_panel,node);
			  // An allegatoGenerico file field hides its input when Atto.enc exists in currentEnvelopeDir.
			  if (node.localName.equals("allegatoGenerico") && node.info.kind == DataKind.ATTACHMENT_REF && AppSettings.fileExists(AppSettings.currentEnvelopeDir + "Atto.enc"))
	  		      fil_panel.setVisible(false);
			}
		  if (AppSettings.invoiceMode && !SlpctLauncher.fromEvoluzioni && AppSettings.launchMode != TabModes.MODE_A)
		  	{
		  	  // DettaglioLinee is hidden unless fteleEditing is "R", while DatiRiepilogo is always
		  	  // hidden under these conditions.
		  	  if (element_path != null && element_path.endsWith("DatiBeniServiziType/DettaglioLinee/estable") && (SlpctLauncher.fteleEditing == null || !SlpctLauncher.fteleEditing.equals("R")))
		  	  	{ ((Component) fil_panel.owner).setVisible(false);
		  	  	  fil_panel.setVisible(false);
		  	  	}
		  	  if (element_path != null && element_path.endsWith("DatiBeniServiziType/DatiRiepilogo/estable"))
		  	    { ((Component) fil_panel.owner).setVisible(false);
  	  	  	      fil_panel.setVisible(false);
		  	  	}
		  	}
		  return fil_panel;
		}

	/**
	 * Depth-first search for a repeatable node with the same namespace and local name as
	 * original_node, checking scanning_node itself first. At a choice node only the currently
	 * selected child is searched, so no widget or no selection yields null. Elsewhere children are
	 * searched in order and the first match is returned. scanning_node's namespaceUri must be
	 * non-null.
	 */
	static private SchemaTreeNode findMatchingNode( SchemaTreeNode scanning_node, SchemaTreeNode original_node )
		{ SchemaTreeNode matching_node = null;
		  int i;
		  // controllo che scanning_node sia un nodo ripetibile corrispondente a original_node
		  if (scanning_node.maxOccurs != 1 && scanning_node.namespaceUri.equals(original_node.namespaceUri) && scanning_node.localName.equals(original_node.localName))
			  matching_node = scanning_node;
		  if (matching_node == null)
		    { if (scanning_node.kind == NodeKind.CHOICE)
			    { ChoicePanel chooser = (ChoicePanel) scanning_node.info.component;
			      int idx;
			      if (chooser != null)
			        {
				      idx = chooser.getSelectedIndex();
				      if (idx >= 0)
					    { SchemaTreeNode child_node = (SchemaTreeNode) scanning_node.getChildAt(idx);
					      matching_node = findMatchingNode(child_node,original_node);
					    }
			        }
			    }
		      else
		        { for (i = 0; i < scanning_node.getChildCount(); i++)
		            { SchemaTreeNode child_node = (SchemaTreeNode) scanning_node.getChildAt(i);
					  matching_node = findMatchingNode(child_node,original_node);
		              if (matching_node != null) break;
		            }
		        }
		    }
		  return matching_node;
		}

	/**
	 * Returns true when node is recognised as a party, even if no usable reference was found and
	 * nothing was stored. A single-occurrence node with the fixed value "Parte" uses its
	 * identifier. A concorsuali TipoParteIstante node ending in AutoritaVigilanza or
	 * OrganismoControllo uses the first non-empty codiceFiscale among the children of its first
	 * child, which must exist. Any other node returns false. Rows are replaced only when force is
	 * requested through !values_found.
	 */
	private boolean tryFillPartyField( SchemaTreeNode node, SchemaTreeNode original_node, RowTablePanel field_panel, boolean values_found )
		{ boolean is_party = false;
		  String ref;
		  String[] standard_paths = {"AutoritaVigilanza", "OrganismoControllo"};
		  searchParty:
		    {
		      if (node.maxOccurs == 1 && node.fixedValue != null && node.fixedValue.equals("Parte"))
		        {
			      ref = getIdentifier(node);
			      if (ref != null && ref.length() > 0)
				      storeReference(original_node,field_panel,ref,!values_found);
			      is_party = true;
			      break searchParty;
		        }
		      else if (node.targetName != null && node.targetName.contains("siecic/concorsuali/introduttivi/"))
			      for (String path : standard_paths)
			        {
				      if (node.targetName.endsWith("/pt:AttoIntroduttivoPU/TipoParteIstante/" + path))
				        { SchemaTreeNode container_node = (SchemaTreeNode) node.getChildAt(0);
				          int i;
				          for (i = 0; i < container_node.getChildCount(); i++)
				            { SchemaTreeNode child_node = (SchemaTreeNode) container_node.getChildAt(i);
					          if (child_node.localName != null && child_node.localName.equals("codiceFiscale"))
					            { ref = (String) child_node.info.value;
					              if (ref != null && ref.length() > 0)
					                { storeReference(original_node,field_panel,ref,!values_found);
					                  break;
					                }
					            }
				            }
				          is_party = true;
				          break searchParty;
				        }
			        }
		    }
		  return is_party;
		}

	/**
	 * The panel and its label are always hidden, whether or not a new row is added. With
	 * force_update any existing rows are removed first. A new single element with the node's
	 * namespace, local name and a "ref" attribute is attached only when no rows remain. Any
	 * failure is logged and shown rather than rethrown, leaving the field hidden and possibly
	 * empty.
	 */
	private void storeReference( SchemaTreeNode node, RowTablePanel field_panel, String ref, boolean force_update )
		{ field_panel.setVisible(false);
		  if (field_panel.owner != null) ((Component) field_panel.owner).setVisible(false);
		  if (force_update && node.treeModels != null && node.treeModels.size() > 0)
		    { while (node.treeModels.size() > 0)
		        node.treeModels.remove(0);
		    }
		  // se ancora non vi sono righe per l'elemento le aggiungo
		  if (node.treeModels == null || node.treeModels.size() <= 0)
		    { try
			    { Document doc = XmlUtils.newDocument("");
			      Element elem;
			      elem = doc.createElementNS(node.namespaceUri,node.localName);
			      elem.setAttribute("ref",ref);
			      doc.appendChild(elem);
			      SchemaReader.attachElement(node,elem,items);
			    }
		      catch (Throwable e)
		  	    {
			      AppSettings.logAndShowException(e);
		  	    }
		    }
		}

	/**
	 * Adds a file field at the current coordinates and advances the y offset by its height; the
	 * form is passed as both arguments the constructor takes.
	 */
	private AttachmentPanel addAttachmentPanel( JComponent panel, String title, String nodename, LayoutCursor ypos, int width, boolean panel_flag, ActType act_type, boolean key_flag )
		{ AttachmentPanel elem_field = new AttachmentPanel(this,this,title,nodename,ypos.xPos[0],ypos.y[0],width,panel_flag,act_type,key_flag);
		  ypos.y[0] += elem_field.getHeight();
		  panel.add(elem_field);
		  return elem_field;
		}

	/**
	 * Adds a file-field panel at the current coordinates and advances the y offset by its height.
	 */
	private FileFieldPanel addFileFieldPanel( JComponent panel, String title, String nodename, LayoutCursor ypos, int width, boolean check_flag, boolean filter_flag )
		{ FileFieldPanel elem_field = new FileFieldPanel(this,title,nodename,ypos.xPos[0],ypos.y[0],width,check_flag,filter_flag);
		  ypos.y[0] += elem_field.getHeight();
		  panel.add(elem_field);
		  return elem_field;
		}

	/**
	 * Only text fields, coded combo boxes and Latin text areas are handled. Their linked label
	 * receives the help text and a ClickListener, and any other component type is ignored.
	 */
	private void setHelpText( Component field, String helptext )
		{ TaggedLabel label_field = null;
		  if (field instanceof TextFieldBase)
			  label_field = (TaggedLabel) ((TextFieldBase) field).linked;
		  else if (field instanceof CodedComboBox)
			  label_field = (TaggedLabel) ((CodedComboBox) field).linked;
		  else if (field instanceof LatinTextArea)
			  label_field = (TaggedLabel) ((LatinTextArea) field).linked;
		  if (label_field != null)
		    { label_field.linked = helptext;
			  label_field.addMouseListener(new ClickListener(this));
			}
		}

	// copia il testo negli appunti di sistema
	static void copyToClipboard( String text )
		{ if (text != null)
		    { StringSelection selection = new StringSelection(text);
		      // A null owner means no lostOwnership notification arrives when other content
		      // replaces this one.
		      Clipboard system_clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		      system_clipboard.setContents(selection,null);
		    }
		}

    // ==== from FormPanel.3 ====
    /*
     * Builds the input control for one schema field, places it on a form panel and returns it. The
     * inputs are the field's slash-separated path (inputTag), its local name, its help text, its
     * required flag and its XmlType descriptor. The method first rewrites the label, help, widths,
     * lengths, kind and choice lists through path rules gated by AppSettings flags. It then applies
     * any per-field spec returned by loadFieldSpec, and finally picks a control from the descriptor's
     * kind, or builds a reference combo for keyref fields. The LayoutCursor is shared by all calls and
     * all add* helpers: a rule may move x for one field and the saved x is restored afterwards, and y
     * grows by yStep after each placed control. Instance fields collect key and keyref descriptors and
     * keep handles on particular controls; descriptor.value and descriptor.control are written back as
     * outputs.
     */


    // This part of the class FormPanel turns one schema field into its input control:
    // it sets the label, tooltip and layout from the field's path, then creates and wires the control.


    /**
     * Returns the control for one field, or null when the field is skipped or its kind has no
     * control. localName, annotationText and required are working copies that the rules below
     * rewrite. The descriptor, in contrast, is changed in place (kind, decimalDigits, codes,
     * labels, value, control), so those changes persist for later uses of the same descriptor.
     * contextName matters only for choosing the "domanda" text area. cursor.xPos[0] and
     * cursor.yPos[0] are the placement point read by every add* helper. The method throws
     * SchemaException when a required field has no value and no control can be built for it.
     */
    private Component buildFieldComponent(JComponent panel, String inputTag, String contextName,
                                          String localName, String annotationText,
                                          boolean required, XmlType descriptor, LayoutCursor cursor) {
        Component component = null;

        // An empty help falls back to the type's default help, so the label suffix and the help
        // rewrites below also apply to type-level text.
        if (annotationText == null || annotationText.length() == 0)
            annotationText = descriptor.annotation;

        // The interactive-mode rules that drop a field or change its kind must run first, because
        // the kind chooses the control further down.
        if (AppSettings.interactiveMode) {
            // Outside SIECIC acts a CCI-number field gets no control. Returning before the cursor
            // is touched means no row is reserved for it. In cassazioneMode its stored value is
            // also cleared.
            if (! AppSettings.siecicAct && isCciNumberPath(inputTag)) {
                if (AppSettings.cassazioneMode) {
                    descriptor.value = null;
                }
                return null;
            }

            // A sub-socio procedure field is always dropped in interactive mode, whether siecicAct or
            // not, with the same value clearing under cassazioneMode.
            if (isProcedureSubSocioPath(inputTag)) {
                if (AppSettings.cassazioneMode) {
                    descriptor.value = null;
                }
                return null;
            }

            // The "escluso" attribute under tipibase is dropped when the schema version name
            // orders before the one named here. compareTo compares the names character by
            // character, not as dates or numbers.
            if (inputTag != null && inputTag.contains("siecic/tipibase/") && inputTag.endsWith("/st:precisazioneCredito/attr:escluso")) {
                if (AppSettings.schemaVersion.compareTo("Schema20210426") < 0) {
                    return null;
                }
            }

            // The kind is mapped to a case number through SwitchMapHolder.dataKindSwitchMap, indexed from
            // kind 1. The same table drives the control switch below, so cases 1 to 4 here are
            // exactly the kinds that become numeric fields there.
            switch (descriptor.kind) {
                case DataKind.CURRENCY:
                case DataKind.FLOAT:
                case DataKind.DOUBLE:
                case DataKind.DECIMAL:

                    // For those numeric kinds, two generic amount help texts (compared in lower
                    // case) are blanked, as is the help of a required TotaleAttivo or TotaleSpese
                    // field. The label then shows just the name, without a parenthesized suffix.
                    if (annotationText != null && annotationText.length() > 0) {
                        if (annotationText.toLowerCase().equals("formato numerico accettato per l'indicazione di tutti gli importi")) {
                            annotationText = "";
                        }

                        if (annotationText.toLowerCase().equals("specifica di un importo")) {
                            annotationText = "";
                        }

                        if (localName != null && required && (localName.equals("TotaleAttivo") || localName.equals("TotaleSpese"))) {
                            annotationText = "";
                        }
                    }

                    break;
                default:

                    // For every other kind, the long standard fiscal-code help is swapped for a
                    // shorter wording. The comparison is made on the lower-cased text, so
                    // differences in case still match.
                    if (annotationText != null && annotationText.length() > 0) {
                        if (annotationText.toLowerCase().equals("codice fiscale, utilizzato per definire ed all'occorrenza identificare univocamente un soggetto coinvolto nel procedimento.")) {
                            annotationText = "utilizzato per definire o identificare univocamente un soggetto coinvolto nel procedimento";
                        }
                    }
                    break;
            }

            // Decimal fields ending in one of these lot or cronologico paths become integer fields
            // with zero decimals. A converted field is no longer decimal when the next check runs.
            if (descriptor.kind == DataKind.DECIMAL) {
                if (inputTag != null &&
                        (inputTag.endsWith("/pt:AttoIntroduttivo/CronologicoPignoramento") ||
                        inputTag.endsWith("/evt:avvisoVendita/attr:lotto") ||
                        inputTag.endsWith("/evt:verbaleAggiudicazione/attr:lotto") ||
                        inputTag.endsWith("/evt:depositoPrezzo/attr:lotto") ||
                        inputTag.endsWith("/evt:istanzaRevocaDecadenzaAggiudicatario/attr:lotto") ||
                        inputTag.endsWith("/evt:verbaleAstaDeserta/attr:lotto") ||
                        inputTag.endsWith("/pt:AttoProcedimento/lotto"))) {
                    descriptor.kind = DataKind.INTEGER;
                    descriptor.decimalDigits = 0;
                }
            }

            // Decimal fields for professional fees and interest withholdings become expenseAmount.
            // The lot check above has already run, so the two conversions never apply to the same
            // field.
            if (descriptor.kind == DataKind.DECIMAL) {

                if (inputTag != null) {
                    if (inputTag.endsWith("/pt:AttoProcedimento/Passivo/UsciteProcedura/CompensiProfessionisti") ||
                          inputTag.endsWith("/pt:AttoProcedimento/Passivo/UsciteProcedura/RitenuteInteressi")) {
                        descriptor.kind = DataKind.CURRENCY;
                    }
                }
            }
        }

        // From here on localName is never null, so the equals calls below and in the control
        // switch cannot throw on it.
        if (localName == null) {
            localName = "";
        }

        // previousName is the visible label text. It starts as the raw local name and is replaced
        // by a friendlier wording for known names or paths. The control's own name is held
        // separately in localNameValue.
        String previousName = localName;

        if (localName != null) {
            if (localName.equals("codicefiscale")) {
                previousName = "Codice fiscale";
            }
        }

        // A field of the codicefiscale type never shows its help in the label. The type name is
        // compared in lower case.
        if (descriptor.xmlTypeName != null) {
            if (descriptor.xmlTypeName.toLowerCase().equals("codicefiscale")) {
                annotationText = "";
            }
        }

        // cfBeneficiario and cfEsperto also lose their help. cfParte keeps its help unless the
        // type rule above has already cleared it.
        if (localName != null) {
            if (localName.equals("cfParte")) {
                previousName = "Codice fiscale della parte";
            }

            if (localName.equals("cfBeneficiario")) {
                previousName = "Codice fiscale Beneficiario";
                annotationText = "";
            }

            if (localName.equals("cfEsperto")) {
                previousName = "Codice fiscale esperto";
                annotationText = "";
            }
        }

        // The help is added in parentheses. For example, localName "cfParte" with help "h" gives
        // the label "Codice fiscale della parte (h)", while a cleared help leaves the label bare.
        if (annotationText != null && annotationText.length() > 0) {
            previousName = previousName + " (" + annotationText + ")";
        }

        // localNameValue names the control and can be overridden by a field spec. annotationValue
        // receives only the spec's help and ends up as a tooltip, not in the label.
        String localNameValue = localName;
        String annotationValue = "";

        // defaultValue comes only from a field spec. It is applied at the end, and only when the
        // descriptor still has no value.
        String defaultValue = null;

        // When set, a combo gets a "Cerca" search button next to it.
        boolean searchMode = false;

        // A value of -1 means x has not moved. Every rule that moves the cursor's x first stores
        // the current x here, so that x is put back once the control has been placed.
        int xOrigin = -1;
        // columnWidth sizes text fields and combos. comboWidth is, despite its name, the width
        // passed to addNumericField.
        int columnWidth = panelWidth;
        int comboWidth = 150;

        // Vertical advance added to the cursor after the control is placed. Rules change it to 70,
        // 40, 10 or 0; a value of 0 means a hidden control takes no row.
        int yStep = 50;

        // Length bounds start from the schema. Path and type rules may replace both bounds, while
        // a field spec can replace only the maximum.
        int minLength = descriptor.minLength;
        int maxLength = descriptor.maxLength;

        // Passed to addTextField for code-like values such as country, currency and office codes.
        boolean codeMode = false;

        if (AppSettings.interactiveMode) {
            // The procedure-number field gets its own label and 20 extra pixels above it.
            if (inputTag != null && inputTag.endsWith("/pt:RiferimentoProcedimento/pt:numero")) {
                previousName = "Numero del procedimento";
                cursor.y[0] += 20;
            }

            // Shared pattern for fields that follow the previous one: updatePositions runs in "*"
            // mode, the resulting x is saved as xOrigin, and placeAfterLast moves the cursor after
            // the last component with a gap of 20. xOrigin then returns the next field to the
            // saved x.
            if (inputTag != null && inputTag.endsWith("/pt:RiferimentoProcedimento/pt:numero/attr:sub")) {
                comboWidth = 100;
                updatePositions(panel, new String[] {"*"}, cursor);
                xOrigin = cursor.xPos[0];

                placeAfterLast(panel, cursor, 20);
            }

            // The CCI number gets narrow 100-pixel text and numeric widths before it is chained
            // after the previous field.
            if (inputTag != null && inputTag.endsWith("/pt:RiferimentoProcedimento/pt:numero/attr:numeroCCI")) {
                columnWidth = 100;
                comboWidth = 100;
                updatePositions(panel, new String[] {"*"}, cursor);
                xOrigin = cursor.xPos[0];

                placeAfterLast(panel, cursor, 20);
            }

            if (inputTag != null && inputTag.endsWith("/pt:RiferimentoProcedimento/pt:anno")) {
                updatePositions(panel, new String[] {"*"}, cursor);
                xOrigin = cursor.xPos[0];

                placeAfterLast(panel, cursor, 20);
            }

            if (SchemaReader.isIntroductoryPath(inputTag)) {
                if (inputTag.endsWith("/pt:AttoIntroduttivo/codVestanet")) {
                    previousName = "Codice Vestanet";
                }
            }

            // CUI becomes optional whatever the schema says. The required copy is changed here,
            // not the descriptor.
            if (SchemaReader.isIntroductoryPath(inputTag)) {
                if (inputTag.endsWith("/pt:AttoIntroduttivo/CUI")) {
                    required = false;
                    previousName = "CUI (Codice Univoco Identificativo)";
                }
            }

            if (SchemaReader.isIntroductoryPath(inputTag)) {
                if (inputTag.endsWith("/pt:AttoIntroduttivo/nProvv")) {
                    previousName = "Numero provvedimento impugnato";
                }
            }

            // The contested-measure year becomes a year field. In the RicorsoImmigrazione35Dublino
            // export it is also moved to x 230, after its origin has been saved.
            if (SchemaReader.isIntroductoryPath(inputTag)) {
                if (inputTag.endsWith("/pt:AttoIntroduttivo/annoProv")) {
                    descriptor.kind = DataKind.YEAR;
                    previousName = "Anno provvedimento impugnato";

                    if (AppSettings.actRootElement.equals("RicorsoImmigrazione35Dublino")) {
                        updatePositions(panel, new String[] {"*"}, cursor);
                        xOrigin = cursor.xPos[0];

                        cursor.xPos[0] = 230;
                    }
                }
            }

            if (SchemaReader.isIntroductoryPath(inputTag)) {
                if (inputTag.endsWith("/pt:AttoIntroduttivo/dataProvv")) {
                    previousName = "Data notifica provvedimento impugnato";
                }
            }

            // The suspension-request field becomes optional and gets its own label.
            if (SchemaReader.isIntroductoryPath(inputTag)) {
                if (inputTag.endsWith("/pt:AttoIntroduttivo/istanzaSospensione")) {
                    required = false;

                    previousName = "Motivazione per l'istanza di sospensione";
                }
            }

            // Name fields of parties and of several crisis-event records become optional, and
            // their label is suffixed to say the field applies only to a natural person.
            if (inputTag != null &&
                    (inputTag.endsWith("at:RiferimentoParte/at:dettagli/at:nome") ||
                    inputTag.endsWith("eventi/crisiimpresa/pt:IstanzaEvento/evtCC:nome") ||
                    inputTag.endsWith("eventi/crisiimpresa/evtCC:ComMessaMoraContraente/evtCC:nome") ||
                    inputTag.endsWith("eventi/crisiimpresa/evtCC:ComScioglimentoContratto/evtCC:nome") ||
                    inputTag.endsWith("eventi/parte/evp:IstanzaRevocaMisureProtettive/evp:nome"))) {
                required = false;

                previousName = previousName + " (da specificare solo se persona fisica)";
            }

            // These contested-file fields sit at fixed x columns, and each saves its origin first.
            // The Data field also raises yStep to 70, leaving 20 extra pixels below it.
            if (inputTag != null && inputTag.endsWith("/pt:AttoIntroduttivo/DatiFascicoloImpugnato/Provvedimento/Anno")) {
                updatePositions(panel, new String[] {"*"}, cursor);
                xOrigin = cursor.xPos[0];

                cursor.xPos[0] = 200;
            }

            if (inputTag != null && inputTag.endsWith("/pt:AttoIntroduttivo/DatiFascicoloImpugnato/Provvedimento/Data")) {
                updatePositions(panel, new String[] {"*"}, cursor);
                xOrigin = cursor.xPos[0];

                cursor.xPos[0] = 280;

                yStep += 20;
            }

            if (inputTag != null && inputTag.endsWith("/pt:AttoIntroduttivo/DatiFascicoloImpugnato/Fascicolo/Anno")) {
                updatePositions(panel, new String[] {"*"}, cursor);
                xOrigin = cursor.xPos[0];

                cursor.xPos[0] = 200;
            }

            // annoFascicolo becomes a year field placed at x 200.
            if (inputTag != null && inputTag.endsWith("/pt:AttoIntroduttivo/DatiImpugnazione/annoFascicolo")) {
                descriptor.kind = DataKind.YEAR;

                updatePositions(panel, new String[] {"*"}, cursor);
                xOrigin = cursor.xPos[0];

                cursor.xPos[0] = 200;
            }

            // Only the display labels at positions 1 to 4 are rewritten; position 0 and all codes
            // stay as they are, so the stored value is unchanged. The list must hold at least five
            // entries for these setElementAt calls.
            if (inputTag != null && inputTag.endsWith("/pt:AttoIntroduttivo/DatiImpugnazione/tipoImpugnazione")) {
                previousName = "Tipo impugnazione";

                if (descriptor.labels != null) {
                    if (descriptor.labels.size() > 0) {
                        descriptor.labels.setElementAt("840-8  -  Decreto ex art. 840-octies cpc", 1);
                        descriptor.labels.setElementAt("840-12 -  Art. 840-duodecies co.2 c.p.c.", 2);
                        descriptor.labels.setElementAt("GEN    -  Impugnazione generica", 3);
                        descriptor.labels.setElementAt("840-15 -  Art. 840 quinquiesdecies co. 2 C.p.c.", 4);
                    }
                }
            }

            // For fields under the minor's paths, ignoto narrows to width 90. infrasedicenne moves
            // to x 110, 23 pixels lower, with width 150.
            if (inputTag != null && isMinorPath(inputTag) && inputTag.endsWith("/attr:ignoto")) {
                columnWidth = 90;
            }

            if (inputTag != null && isMinorPath(inputTag) && inputTag.endsWith("/attr:infrasedicenne")) {
                updatePositions(panel, new String[] {"*"}, cursor);
                xOrigin = cursor.xPos[0];

                cursor.xPos[0] = 110;
                cursor.y[0] += 23;

                columnWidth = 150;
            }

            // Cadastral section and the custodian's and curator's name fields become optional.
            if (inputTag != null && inputTag.endsWith("/st:DatiCatastali/st:sezione")) {
                required = false;
            }

            if (inputTag != null && inputTag.endsWith("/Custode/at:nome")) {
                required = false;
            }

            if (inputTag != null && (inputTag.endsWith("/evt:curatore/at:nome") || inputTag.endsWith("/curatore/at:nome"))) {
                required = false;
            }

            // Setting the minimum equal to the maximum asks addTextField for an exact length: 17
            // characters for the F23 model ID and 14 for the stamp ID.
            if (inputTag != null && inputTag.endsWith(":ModelloF23/attr:ID")) {
                minLength = 17;
                maxLength = 17;
            }

            if (inputTag != null && inputTag.endsWith("pt:MarcheLottoMatica/pt:Marca/attr:ID")) {
                minLength = 14;
                maxLength = 14;
            }

            // The enforceable title description is capped at 80 characters, overriding the schema
            // maximum.
            if (inputTag != null && inputTag.endsWith("/st:TitoloEsecutivo/st:descrizione")) {
                maxLength = 80;
            }

            // In this export the service date becomes required.
            if (AppSettings.actRootElement.equals("IscrizioneRuoloPignoramentoTerzoPignorato") && inputTag != null && inputTag.endsWith("/dataNotificaPignoramento")) {
                required = true;
            }

            // Under a concordato signature, the ordinario choices get new labels at positions 1 to
            // 3, and the related attributes get short legal references as labels.
            if (AppSettings.isConcordatoProcedure(AppSettings.currentRegistryCode)) {
                if (inputTag != null && inputTag.endsWith(":AttoIntroduttivo/TipoConcordato/ordinario")) {
                    previousName = "Riferimento";

                    if (descriptor.labels != null) {
                        if (descriptor.labels.size() > 0) {
                            descriptor.labels.setElementAt("lettera a) art. 160 L.F. I comma", 1);
                            descriptor.labels.setElementAt("lettera b) art. 160 L.F. I comma", 2);
                            descriptor.labels.setElementAt("sia lettera a) che lettera b) art. 160 L.F. I comma", 3);
                        }
                    }
                }

                if (inputTag != null && inputTag.endsWith(":AttoIntroduttivo/TipoConcordato/ordinario/attr:DivisioneCrediti")) {
                    previousName = "Suddivisione dei crediti in classi";
                }

                if (inputTag != null && inputTag.endsWith(":AttoIntroduttivo/TipoConcordato/ordinario/attr:Relazione1602c")) {
                    previousName = "Art. 160 L.F. II comma";
                }

                if (inputTag != null && inputTag.endsWith(":AttoIntroduttivo/TipoConcordato/ordinario/attr:TransazioneExArt182Ter")) {
                    previousName = "Transazione ex art. 182 ter L.F.";
                }
            }

            // Creditor amounts and award values are forced to the amount kind with 2 decimals.
            if (inputTag != null &&
                    (inputTag.endsWith("/pt:AttoProcedimento/RapportoImmobiliare/Parti/Creditori/Importo") ||
                    inputTag.endsWith("/pt:AttoProcedimento/RapportoMobiliare/Parti/Creditori/Importo") ||
                    inputTag.endsWith("/pt:AttoProcedimento/RapportoImmobiliare/Attivo/Mobiliare/Lotto/ValoreAggiudicazione") ||
                    inputTag.endsWith("/pt:AttoProcedimento/RapportoMobiliare/Attivo/Mobiliare/Lotto/ValoreAggiudicazione"))) {
                descriptor.kind = DataKind.CURRENCY;
                descriptor.decimalDigits = 2;
            }

            // For the concordato ruolo field the choice list is replaced by exactly two entries,
            // with no blank entry. ruoloEnabled switches on for three specific paths, or when
            // ccipuInsolvencyAct is set or the ruolo is civil or unitary. Nothing here sets it back to
            // false. codes and labels must already exist, since they are cleared without a null
            // check.
            if (inputTag != null && AppSettings.isConcordatoProcedure(AppSettings.currentRegistryCode) && isRuoloPath(localName, inputTag)) {

                if (inputTag.endsWith("/pt:AttoProcedimentoConc/pt:procedimento/attr:ruolo") ||
                        inputTag.endsWith("/pt:AttoIntroduttivoPU/pt:destinazione/attr:ruolo") ||
                        inputTag.endsWith("/pt:AttoIntroduttivoPU/pt:procedimento/attr:ruolo")) {
                    ruoloEnabled = true;
                }

                if (AppSettings.ccipuInsolvencyAct || AppSettings.isCivilOrUnitary(AppSettings.caseRuoloCode)) {
                    ruoloEnabled = true;
                }

                if (ruoloEnabled && AppSettings.ruoloPcEnabled) {
                    volontariaFlag = true;
                }

                descriptor.codes.clear();
                descriptor.labels.clear();

                descriptor.codes.add("VolontariaGiurisdizione");
                descriptor.labels.add("Volontaria Giurisdizione");
                descriptor.codes.add("ProcedimentoUnitario");
                descriptor.labels.add("Procedimento Unitario");
            }

            // A visible ruolo field in signed mode, without cassazioneVersionedSchema, moves to x 380 on the
            // current row.
            if (! AppSettings.cassazioneVersionedSchema && AppSettings.showRito && ruoloEnabled && isRuoloPath(localName, inputTag)) {
                updatePositions(panel, new String[] {"*"}, cursor);
                xOrigin = cursor.xPos[0];

                cursor.xPos[0] = 380;
            }

            // A required, empty ruolo whose list holds exactly two codes takes the second one. For
            // example, after the concordato rule above the list is VolontariaGiurisdizione and
            // ProcedimentoUnitario, so ProcedimentoUnitario is selected.
            if ((AppSettings.cassazioneVersionedSchema || AppSettings.sigpAct) && AppSettings.newEnvelope && required && isRuoloPath(localName, inputTag)) {
                if ((descriptor.value == null || ((String) descriptor.value).length() <= 0) && descriptor.codes != null) {
                    if (descriptor.codes.size() == 2) {
                        descriptor.value = descriptor.codes.get(1);
                    }
                }
            }

            // Once loaded, the ruolo value is cleared and the global subjectArea is set from the
            // export name. The ruolo combo further down fills an empty value from subjectArea, so
            // the export ends up choosing the ruolo. The change to the global also holds for every
            // later reader.
            if (AppSettings.unepAct) {

                if (isRuoloPath(localName, inputTag)) {
                    descriptor.value = null;

                    if (AppSettings.actRootElement.equals("RichiestaParte")) {
                        AppSettings.subjectArea = "Notifiche";
                    }

                    if (AppSettings.actRootElement.equals("RichiestaPignoramento")) {
                        AppSettings.subjectArea = "EsecuzioniCivili";
                    }

                    if (AppSettings.actRootElement.equals("PagamentoRichiesta")) {
                        AppSettings.subjectArea = "Pagamenti";
                    }

                    // RichiestaRicercaBeni also sets ritoValue. That value later becomes the rito
                    // value and switches off the oggetto prefix filter.
                    if (AppSettings.actRootElement.equals("RichiestaRicercaBeni")) {
                        AppSettings.subjectArea = "EsecuzioniCivili";

                        AppSettings.ritoValue = "RichiestaRicercaBeni";
                    }

                    if (AppSettings.actRootElement.equals("RichiestaRestituzioneSomme")) {
                        AppSettings.subjectArea = "Pagamenti";
                    }

                    if (AppSettings.actRootElement.equals("RichiestaIntegrazionePagamenti")) {
                        AppSettings.subjectArea = "Pagamenti";
                    }
                }

                // After loading, the inventory reference and date of movable goods become
                // required.
                if (inputTag != null &&
                        (inputTag.endsWith("/st:BeneMobile/st:riferimentoInventario") || inputTag.endsWith("/st:BeneMobile/st:dataInventario"))) {
                    required = true;
                }
            }

            // In PM mode the ruolo value is cleared and subjectArea is fixed, so the ruolo combo
            // refills it from that code.
            if (AppSettings.isPmMode && isRuoloPath(localName, inputTag)) {
                descriptor.value = null;

                AppSettings.subjectArea = "AffariCiviliMinorenni";
            }

            // cassazioneVersionedSchema lays out the measure's file and data fields as a grid. Each field
            // moved to a fixed x or chained after the previous one saves its origin first, so the
            // next field starts from the saved x.
            if (AppSettings.cassazioneVersionedSchema) {
                if (inputTag != null && inputTag.endsWith("/pt:Provvedimento/pt:DatiFascicolo/pt:Ruolo")) {
                    previousName = "Ruolo";

                    columnWidth = 210;
                }

                if (inputTag != null && inputTag.endsWith("/pt:Provvedimento/pt:DatiFascicolo/pt:Rito")) {
                    previousName = "Rito";
                    columnWidth = 350;

                    updatePositions(panel, new String[] {"*"}, cursor);
                    xOrigin = cursor.xPos[0];

                    cursor.xPos[0] = 280;
                }

                if (inputTag != null && inputTag.endsWith("/pt:Provvedimento/pt:DatiFascicolo/pt:Numero"))
                    columnWidth = 150;

                if (inputTag != null && inputTag.endsWith("/pt:Provvedimento/pt:DatiFascicolo/pt:Sub"))
                {
                    columnWidth = 100;

                    updatePositions(panel, new String[] {"*"}, cursor);
                    xOrigin = cursor.xPos[0];

                    placeAfterLast(panel, cursor, 20);
                }

                if (inputTag != null && inputTag.endsWith("/pt:Provvedimento/pt:DatiFascicolo/pt:SubSocio"))
                {
                    columnWidth = 100;

                    updatePositions(panel, new String[] {"*"}, cursor);
                    xOrigin = cursor.xPos[0];

                    placeAfterLast(panel, cursor, 20);
                }

                if (inputTag != null && inputTag.endsWith("/pt:Provvedimento/pt:DatiFascicolo/pt:NumeroCCI"))
                {
                    columnWidth = 100;

                    updatePositions(panel, new String[] {"*"}, cursor);
                    xOrigin = cursor.xPos[0];

                    placeAfterLast(panel, cursor, 20);
                }

                if (inputTag != null && inputTag.endsWith("/pt:Provvedimento/pt:DatiFascicolo/pt:Anno"))
                {
                    updatePositions(panel, new String[] {"*"}, cursor);
                    xOrigin = cursor.xPos[0];

                    placeAfterLast(panel, cursor, 20);
                }

                if (inputTag != null && inputTag.endsWith("/pt:Provvedimento/pt:DatiProvvedimento/pt:Numero"))
                    columnWidth = 150;

                if (inputTag != null && inputTag.endsWith("/pt:Provvedimento/pt:DatiProvvedimento/pt:Bis"))
                {
                    columnWidth = 100;

                    updatePositions(panel, new String[] {"*"}, cursor);
                    xOrigin = cursor.xPos[0];

                    cursor.xPos[0] = 180;
                }

                if (inputTag != null && inputTag.endsWith("/pt:Provvedimento/pt:DatiProvvedimento/pt:Anno"))
                {
                    updatePositions(panel, new String[] {"*"}, cursor);
                    xOrigin = cursor.xPos[0];

                    cursor.xPos[0] = 300;
                }

                if (inputTag != null && inputTag.endsWith("/pt:Provvedimento/pt:DatiProvvedimento/pt:Tipo"))
                    columnWidth = 280;

                if (inputTag != null && inputTag.endsWith("/pt:Provvedimento/pt:DatiProvvedimento/pt:Natura"))
                {
                    columnWidth = 250;

                    updatePositions(panel, new String[] {"*"}, cursor);
                    xOrigin = cursor.xPos[0];

                    cursor.xPos[0] = 380;
                }

                if (inputTag != null && inputTag.endsWith("/pt:Provvedimento/pt:DatiProvvedimento/pt:DataNotifica"))
                {
                    updatePositions(panel, new String[] {"*"}, cursor);
                    xOrigin = cursor.xPos[0];

                    cursor.xPos[0] = 160;
                }

                if (inputTag != null && inputTag.endsWith("/pt:Provvedimento/pt:DatiProvvedimento/pt:DataEmissione"))
                {
                    updatePositions(panel, new String[] {"*"}, cursor);
                    xOrigin = cursor.xPos[0];

                    cursor.xPos[0] = 310;
                }

                if (inputTag != null && inputTag.endsWith("/pt:Provvedimento/pt:DatiProvvedimento/pt:DataComunicato"))
                {
                    updatePositions(panel, new String[] {"*"}, cursor);
                    xOrigin = cursor.xPos[0];

                    cursor.xPos[0] = 460;
                }

                // Birth place and birth nation of both parties take width 510 at x 120. The
                // notification type takes width 300 at x 180.
                if (inputTag != null)
                {
                    if (inputTag.endsWith("/at:Parte/at:luogoNascita") ||
                            inputTag.endsWith("/at:Parte/at:nazioneNascita") ||
                            inputTag.endsWith("/at:Controparte/at:luogoNascita") ||
                            inputTag.endsWith("/at:Controparte/at:nazioneNascita"))
                    {
                        columnWidth = 510;

                        updatePositions(panel, new String[] {"*"}, cursor);
                        xOrigin = cursor.xPos[0];

                        cursor.xPos[0] = 120;
                    }

                    if (inputTag.endsWith("/at:Parte/at:Notifica/attr:tipo"))
                    {
                        columnWidth = 300;

                        updatePositions(panel, new String[] {"*"}, cursor);
                        xOrigin = cursor.xPos[0];

                        cursor.xPos[0] = 180;
                    }

                    if (inputTag.endsWith("/at:Controparte/at:Notifica/attr:tipo"))
                    {
                        columnWidth = 300;

                        updatePositions(panel, new String[] {"*"}, cursor);
                        xOrigin = cursor.xPos[0];

                        cursor.xPos[0] = 180;
                    }

                    // Public prosecutor and appeal-subject combos get a search button.
                    if (inputTag.endsWith("/at:Parte/at:pubblicoMinistero"))
                        searchMode = true;

                    if (inputTag.endsWith("/at:Controparte/at:pubblicoMinistero"))
                        searchMode = true;

                    if (inputTag.endsWith("/bt:MateriaRicorso/bt:materia")) {
                        searchMode = true;
                    }
                }
            }

            // Once loaded, the authorization year becomes a year field.
            if (AppSettings.unepAct && inputTag != null && inputTag.endsWith("/pt:AttoIntroduttivo/AnnoAutorizzazione")) {
                descriptor.kind = DataKind.YEAR;

            }
        }

        // Invoice-mode rules. These run whether or not interactive mode is on.
        if (AppSettings.invoiceMode) {
            if (inputTag != null &&
                    inputTag.endsWith("/FatturaElettronicaHeader/DatiTrasmissione/IdTrasmittente/IdCodice")) {
                previousName = "Codice Fiscale";

                // The transmitter's fiscal-code label gains a hint about sending on one's own
                // behalf only outside fromEvoluzioni builds and away from the standard tab.
                if (! SlpctLauncher.fromEvoluzioni && AppSettings.launchMode != TabModes.MODE_A) {

                    previousName = "Codice Fiscale (vedi \"Utilità - Configurazione studi\" per invio in proprio)";
                }

                codeMode = true;
            } else if (inputTag != null && inputTag.endsWith("IdFiscaleType/IdCodice")) {
                previousName = "Partita IVA";
            } else if (inputTag != null && inputTag.endsWith("/CessionarioCommittente/DatiAnagrafici/IdFiscaleIVA/IdCodice")) {
                previousName = "Partita IVA";
            }

            // This suffix has no leading slash, so it matches the same field as the first branch
            // above, and also any path ending the same way. The field is moved to x 130.
            if (inputTag != null && inputTag.endsWith("FatturaElettronicaHeader/DatiTrasmissione/IdTrasmittente/IdCodice")) {
                updatePositions(panel, new String[] {"*"}, cursor);
                xOrigin = cursor.xPos[0];

                cursor.xPos[0] = 130;
            }

            if (inputTag != null && inputTag.endsWith("DatiTrasmissioneType/PECDestinatario")) {
                previousName = "PEC Destinatario - per l'invio diretto a SdI";
            }

            // Supplier and customer fiscal codes sit on the current row at x 480.
            if (inputTag != null && inputTag.endsWith("DatiAnagraficiCedenteType/CodiceFiscale")) {
                updatePositions(panel, new String[] {"*"}, cursor);
                xOrigin = cursor.xPos[0];

                cursor.xPos[0] = 480;
            }

            if (inputTag != null && inputTag.endsWith("DatiAnagraficiCessionarioType/CodiceFiscale")) {
                updatePositions(panel, new String[] {"*"}, cursor);
                xOrigin = cursor.xPos[0];

                cursor.xPos[0] = 480;
            }

            if (inputTag != null && inputTag.endsWith("AnagraficaType/Titolo")) {
                columnWidth = 170;
            }

            if (inputTag != null && inputTag.endsWith("IndirizzoType/Indirizzo")) {
                columnWidth = 450;
            }

            // The street number allows 1 to 8 characters in a 100-pixel field at x 490.
            if (inputTag != null && inputTag.endsWith("IndirizzoType/NumeroCivico")) {
                columnWidth = 100;
                minLength = 1;
                maxLength = 8;

                updatePositions(panel, new String[] {"*"}, cursor);
                xOrigin = cursor.xPos[0];

                cursor.xPos[0] = 490;
            }

            if (inputTag != null && inputTag.endsWith("IndirizzoType/Comune")) {
                columnWidth = 580;
            }

            if (inputTag != null && inputTag.endsWith("DettaglioLineeType/TipoCessionePrestazione")) {
                updatePositions(panel, new String[] {"*"}, cursor);
                xOrigin = cursor.xPos[0];

                cursor.xPos[0] = 250;

                columnWidth = 200;
                comboWidth = 200;
            }

            if (inputTag != null && inputTag.endsWith("DatiRitenutaType/CausalePagamento")) {
                previousName = previousName + " (A = prestazioni di lavoro autonomo - professionisti - v. MOD. 770S)";
            }

            if (inputTag != null && inputTag.endsWith(":IscrizioneREAType/Ufficio")) {
                minLength = 2;
                maxLength = 2;
                codeMode = true;
            }

            // Type-named rules take precedence over the schema bounds. Country codes are exactly 2
            // characters with a fixed label, recipient codes 6 to 7 characters, currency codes 3
            // characters, and the StringNType types from 1 to N characters.
            if (descriptor.xmlTypeName != null) {
                if (descriptor.xmlTypeName.equals("NazioneType")) {
                    minLength = 2;
                    maxLength = 2;
                    codeMode = true;

                    previousName = "PAESE (Sigla)";
                }

                // The recipient-code label gains a hint about the filler value to use when the
                // field does not apply.
                if (descriptor.xmlTypeName.equals("CodiceDestinatarioType")) {
                    minLength = 6;
                    maxLength = 7;
                    codeMode = true;

                    previousName = previousName + " (in assenza impostare 0000000, se a non residenti XXXXXXX)";
                }

                if (descriptor.xmlTypeName.equals("DivisaType")) {
                    minLength = 3;
                    maxLength = 3;
                    codeMode = true;
                }

                if (descriptor.xmlTypeName.equals("String10Type")) {
                    minLength = 1;
                    maxLength = 10;
                }

                if (descriptor.xmlTypeName.equals("String15Type")) {
                    minLength = 1;
                    maxLength = 15;
                }

                if (descriptor.xmlTypeName.equals("String20Type")) {
                    minLength = 1;
                    maxLength = 20;
                }
            }
        }

        // Relata-mode rules.
        if (AppSettings.relataMode) {

            // The VAT number moves to x 400.
            if (inputTag != null && inputTag.endsWith("/partitaIVA")) {
                updatePositions(panel, new String[] {"*"}, cursor);
                xOrigin = cursor.xPos[0];

                cursor.xPos[0] = 400;
            }

            if (inputTag != null && inputTag.endsWith("/tParte/PersonaFisica/codiceFiscale")) {
                if (calculated && initialValue != null)
                {
                    // Example: initialValue 0 shows the warning. initialValue -1 with pendingValue
                    // 0 also shows it, while initialValue -1 with pendingValue null does not. When
                    // shown, the cursor first drops 20 pixels and a red label is added above the
                    // fiscal-code field.
                    if (((Integer) initialValue).intValue() == 0 || (((Integer) initialValue).intValue() <= 0 && pendingValue != null && ((Integer) pendingValue).intValue() == 0)) {
                        cursor.y[0] += 20;

                        TaggedLabel lbNotificaInProprioR1;
                        lbNotificaInProprioR1 = addLabel(panel, "lbNotificaInProprioR1",
                          "Immettere il codice fiscale del mittente per effettuare una notifica in proprio", cursor, 23);
                        lbNotificaInProprioR1.setForeground(Color.RED);
                    }
                }
            }
        }

        // per-field overrides of name, label, help, position, width, length and default value

        String[] elementSpecificName = new String[1];
        // One-element arrays act as output parameters that loadFieldSpec fills for this path.
        String[] elementSpecificLabel = new String[1];
        String[] elementSpecificHelp = new String[1];
        String[] positionMode = new String[1];
        int[] x = new int[1];
        int[] width = new int[1];
        int[] height = new int[1];
        int[] length = new int[1];
        String[] resultMode = new String[1];
        String[] valueOverride = new String[1];

        // A negative result means no spec exists for this path, and then no override below
        // applies. Each override applies only when its value is non-empty or positive.
        if (loadFieldSpec(inputTag, elementSpecificName, elementSpecificLabel, elementSpecificHelp, positionMode, x, width, height, length, resultMode, valueOverride) >= 0) {
            if (elementSpecificName[0] != null && elementSpecificName[0].length() > 0) {
                localNameValue = elementSpecificName[0];
            }

            if (elementSpecificLabel[0] != null && elementSpecificLabel[0].length() > 0) {
                previousName = elementSpecificLabel[0];
            }

            if (elementSpecificHelp[0] != null && elementSpecificHelp[0].length() > 0) {
                annotationValue = elementSpecificHelp[0];
            }

            // The spec's position mode goes to updatePositions exactly as returned, including when
            // it is null or empty.
            updatePositions(panel, positionMode, cursor);

            if (AppSettings.interactiveMode) {
                // With "*" mode on a street-number field, the last component already on the panel
                // is widened to 530. That is the component added before this field, which has not
                // been added yet.
                if (inputTag != null && inputTag.endsWith("/at:Indirizzo/at:civico")) {
                    if (positionMode[0] != null && positionMode[0].length() > 0 && positionMode[0].equals("*")) {
                        int componentIndex;

                        componentIndex = panel.getComponentCount() - 1;

                        if (componentIndex >= 0 && componentIndex < panel.getComponentCount()) {
                            Component subItem;
                            subItem = panel.getComponent(componentIndex);

                            if (subItem != null) {
                                Rectangle rect;
                                rect = subItem.getBounds();

                                rect.width = 530;

                                subItem.setBounds(rect);
                            }
                        }
                    }
                }

                // Outside SIECIC acts the concordato procedure year is placed at x 300, replacing
                // any x from the spec.
                if (! AppSettings.siecicAct && inputTag != null && inputTag.endsWith("/pt:RiferimentoProcedimentoConc/pt:anno")) {
                    x[0] = 300;
                }
            }

            // A positive spec x saves the current x and moves there. If a path rule has already
            // moved x, xOrigin now holds that moved x, and the final restore returns to it.
            if (x[0] > 0) {
                xOrigin = cursor.xPos[0];
                cursor.xPos[0] = x[0];
            }

            // A spec width sets text, combo and numeric widths alike. For example, width 200 makes
            // both columnWidth and comboWidth 200.
            if (width[0] > 0) {
                columnWidth = width[0];
                comboWidth = width[0];
            }

            if (length[0] > 0) {
                maxLength = length[0];
            }

            // The spec result mode "cerca" turns on the search button.
            if (resultMode[0] != null && resultMode[0].length() > 0) {
                if (resultMode[0].equals("cerca")) {
                    searchMode = true;
                }
            }

            if (valueOverride[0] != null && valueOverride[0].length() > 0) {
                defaultValue = valueOverride[0];
            }
        }

        // The movable-goods quantity is shifted relative to the cursor rather than to a fixed
        // column: 100 pixels right and 40 pixels up. The x in effect before the shift is saved.
        if (AppSettings.interactiveMode) {
            if (inputTag != null && inputTag.endsWith("/st:BeneMobile/st:quantita")) {
                xOrigin = cursor.xPos[0];
                cursor.xPos[0] += 100;
                cursor.y[0] -= 40;
            }
        }

        // ewItems receives the named references that collectConstraints finds, alongside the
        // constraint types it returns for this field.
        Vector ewItems = new Vector();

        IdentityConstraintType[] icMatches;
        icMatches = SchemaReader.collectKinds(descriptor, selectedNode, ewItems);

        // Key and unique fields are recorded in keyComponents. A field that is both a key and a
        // keyref is also recorded in fieldList by the next block.
        if (SchemaReader.containsKind(icMatches, IdentityConstraintType.icKey) || SchemaReader.containsKind(icMatches, IdentityConstraintType.icUnique)) {

            if (keyComponents == null) {
                keyComponents = new Vector();
            }

            keyComponents.add(descriptor);

            // an optional key becomes required when a keyref points at it
            if (!required) {
                if (descriptor.constraintNames != null && descriptor.constraintNames.size() > 0) {
                    String keyTarget = null;

                    Vector keyRefEntries;
                    keyRefEntries = SchemaReader.modelOf((SchemaTreeNode) selectedNode.owner).entries;

                    IdentityConstraint referencedConstraint;
                    IdentityConstraint currentConstraint;

                    // Each key name is looked up among the owner model's constraints, and names
                    // without a key or unique constraint are skipped. The break at the end of the
                    // loop body stops after the first name that qualifies, whether or not a keyref
                    // to it was found. Example: for keyNames [k1, k2] where k1 is missing and k2
                    // is a key, only k2 is tested; any keyref whose referencedConstraint is that
                    // same object makes the field required.
                    for (int k = 0; k < descriptor.constraintNames.size(); k++) {
                        keyTarget = (String) descriptor.constraintNames.elementAt(k);

                        referencedConstraint = SchemaReader.findConstraint(keyRefEntries, keyTarget);

                        if (referencedConstraint == null) {
                            continue;
                        }

                        if (referencedConstraint.constraintType != IdentityConstraintType.icKey && referencedConstraint.constraintType != IdentityConstraintType.icUnique) {
                            continue;
                        }

                        for (int n = 0; n < keyRefEntries.size(); n++) {
                            currentConstraint = (IdentityConstraint) keyRefEntries.elementAt(n);

                            if (currentConstraint.constraintType == IdentityConstraintType.icKeyRef) {
                                if (currentConstraint.referencedConstraint == referencedConstraint) {
                                    required = true;
                                    break;
                                }
                            }
                        }

                        break;
                    }
                }
            }
        }

        // A keyref field becomes a combo listing the referenced items. Its names and namespace
        // URIs come from ewItems, in the same order.
        if (SchemaReader.containsKind(icMatches, IdentityConstraintType.icKeyRef)) {

            if (fieldList == null) {
                fieldList = new Vector();
            }
            fieldList.add(descriptor);

            Vector names;
            names = new Vector();

            Vector uris;
            uris = new Vector();

            // An optional reference starts both lists with an empty entry, so "no reference" can
            // be chosen. A required one has no blank entry.
            if (! required) {
                names.add("");
                uris.add("");
            }

            NamedReference reference;

            // Without a spec name override, the label is emptied, so the owners of the referenced
            // records supply it below.
            if (localNameValue != null && localNameValue.equals(localName)) {
                previousName = "";
            }

            String sourceFieldName = "";

            // recordNames is parallel to ewItems. A null entry marks a reference without an owner
            // name, or one whose owner name already appeared earlier.
            String[] recordNames = new String[ewItems.size()];

            for (int j = 0; j < ewItems.size(); j++) {
                reference = (NamedReference) ewItems.elementAt(j);

                names.add(reference.localName);
                uris.add(reference.namespaceUri);

                recordNames[j] = null;

                // each record name is listed once
                if (reference.info != null) {
                    if (reference.info.owner != null) {
                        String newRecordName;

                        newRecordName = ((SchemaTreeNode) reference.info.owner).localName;

                        if (newRecordName != null && newRecordName.length() > 0) {
                            int m = -1;

                            for (int n = 0; n < j; n++) {
                                if (recordNames[n] != null) {
                                    if (recordNames[n].equals(newRecordName)) {
                                        m = n;
                                        break;
                                    }
                                }
                            }

                            if (m < 0) {
                                recordNames[j] = newRecordName;
                            }
                        }
                    }
                }
            }

            // Example: owners A, B, A give recordNames [A, B, null] and sourceFieldName "A / B".
            for (int j = 0; j < recordNames.length; j++) {
                if (recordNames[j] != null) {
                    if (sourceFieldName != null && sourceFieldName.length() > 0)
                        sourceFieldName = sourceFieldName + " / ";

                    sourceFieldName = sourceFieldName + recordNames[j];
                }
            }

            // A licensed build in the EspropriazioniImmobiliari lawyer code labels the refBene
            // reference "Bene Immobile".
            if (AppSettings.newStyleExecutionAct && inputTag != null && inputTag.endsWith("/at:RiferimentoSoggetto/benePignorato/attr:refBene")) {
                if (AppSettings.subjectArea != null) {
                    if (AppSettings.subjectArea.equals("EspropriazioniImmobiliari")) {
                        sourceFieldName = "Bene Immobile";
                    }
                }
            }

            // A non-empty label wins. Otherwise the joined record names become the control name,
            // with the first letter capitalized, and the label in parentheses. For example, "a /
            // b" gives the name "A / b" and the label "(A / b)" if capitalizeFirst raises only the
            // first character.
            if (previousName != null && previousName.length() > 0)
            {
                sourceFieldName = previousName;
            } else {
                if (sourceFieldName != null && sourceFieldName.length() > 0) {
                    localNameValue = AppSettings.capitalizeFirst(sourceFieldName);

                    sourceFieldName = "(" + localNameValue + ")";
                }
            }

            // When the descriptor has a node, the node's local name becomes the control name and
            // also prefixes the label, such as "Bene (A / B)".
            if (descriptor.owner != null) {
                localNameValue = ((SchemaTreeNode) descriptor.owner).localName;
                sourceFieldName = localNameValue + " " + sourceFieldName;
            }

            // The names list goes in the codes position and the URI list in the labels position of
            // buildComboBox. ComboTooltipListener is attached to the combo.
            component = buildComboBox(panel, localNameValue, sourceFieldName, cursor, columnWidth, names, uris, -1, required);
            ((CodedComboBox) component).addActionListener(new ComboTooltipListener(this));

            if (AppSettings.interactiveMode) {

                if (inputTag != null) {
                    if (inputTag.contains("siecic/concorsuali/curatore/")) {
                        boolean singleRecord = false;

                        if (inputTag.endsWith("/pt:AttoProcedimento/Beni/DirittiBeni/attr:refBene")) {
                            singleRecord = true;
                        }

                        if (inputTag.endsWith("/st:RiferimentoInsinuazione/Beni/DirittiBeni/attr:refBene")) {
                            singleRecord = true;
                        }

                        // a single choice is selected and hidden
                        if (singleRecord) {
                            // names has size 1 only for a required reference with a single target,
                            // or an optional one with no target, where the single entry is the
                            // blank. That entry becomes the value. The combo is selected at index
                            // 0 and hidden along with its label, and yStep 0 frees its row.
                            if (names.size() == 1) {
                                descriptor.value = names.get(0);
                                CodedComboBox cb;
                                cb = (CodedComboBox) component;

                                cb.setSelectedIndex(0);
                                cb.setVisible(false);

                                if (cb.linked != null) {
                                    ((TaggedLabel) cb.linked).setVisible(false);
                                }

                                yStep = 0;
                            }
                        }
                    }
                }
            }
        } else {

            // For movable-goods typology, when movableGoodsTable is not empty, the choices are rebuilt
            // from it: list 0 gives the codes and list 1 the labels at the same index, so list 1
            // must be at least as long as list 0. Optional fields get a leading blank entry.
            // Example: code "ab" with label "Auto" becomes code "AB" with label "AB - Auto".
            if (AppSettings.interactiveMode) {
                if (inputTag != null && inputTag.contains("siecic/tipibase/")) {

                    if (inputTag.endsWith("/st:BeneMobile/st:tipologia")) {
                        if (AppSettings.movableGoodsTable.size() > 0) {
                            if (descriptor.codes == null) {
                                descriptor.codes = new Vector();
                            }

                            if (descriptor.labels == null) {
                                descriptor.labels = new Vector();
                            }

                            descriptor.codes.clear();
                            descriptor.labels.clear();

                            if (!required) {
                                descriptor.codes.add("");
                                descriptor.labels.add("");
                            }

                            String newCode;
                            String newLabel;

                            for (int n = 0; n < ((ArrayList) AppSettings.movableGoodsTable.get(0)).size(); n++) {
                                newCode = ((String) ((ArrayList) AppSettings.movableGoodsTable.get(0)).get(n)).toUpperCase();
                                newLabel = (String) ((ArrayList) AppSettings.movableGoodsTable.get(1)).get(n);

                                descriptor.codes.add(newCode);

                                newLabel = newCode + " - " + newLabel;

                                descriptor.labels.add(newLabel);
                            }

                            // Under a concorsuali log folder the rebuilt typology list also gets a
                            // search button.
                            if (AppSettings.actNamespace != null) {
                                if (AppSettings.actNamespace.toLowerCase().contains("siecic/concorsuali")) {
                                    searchMode = true;
                                }
                            }
                        }
                    }
                }
            }

            // Control switch, using the same case table as above. Kinds that have no case, and
            // cases 15 and 16 when their version check fails, leave component null and fall
            // through to the required-value check at the end.
            switch (descriptor.kind) {
                case DataKind.CURRENCY:

                    // The four decree types label their amount "Importo richiesto" and use the
                    // same text as the control name.
                    if (AppSettings.interactiveMode) {
                        if (inputTag != null) {
                            if (inputTag.endsWith("/TipoDecreto/somma") || inputTag.endsWith("/TipoDecreto/somma-beni") || inputTag.endsWith("/TipoDecreto/oneri-condominiali") || inputTag.endsWith("/TipoDecreto/consegna-beni")) {
                                previousName = "Importo richiesto";
                                localNameValue = previousName;
                            }
                        }
                    }

                    // Uses the schema's decimal digits as given, which may be 0, unlike the cases
                    // below.
                    component = addNumericField(panel, localNameValue, previousName, "", cursor, comboWidth, required, descriptor.decimalDigits, descriptor.minDecimals, descriptor.maxDecimals, null);

                    if (AppSettings.interactiveMode) {
                        // An empty causa value, or any causa value in cassazioneMode since it is
                        // cleared first, is filled from caseValue. The four decree amounts get
                        // the same prefill, but without the cassazione clearing.
                        if (isValoreCausaPath(localName, inputTag)) {
                            if (AppSettings.cassazioneMode) {
                                descriptor.value = null;
                            }

                            if (descriptor.value == null || ((String) descriptor.value).length() <= 0) {

                                if (AppSettings.caseValue != null && AppSettings.caseValue.length() > 0) {
                                    descriptor.value = AppSettings.caseValue;
                                }
                            }
                        }

                        if (inputTag != null) {
                            if (inputTag.endsWith("/TipoDecreto/somma") || inputTag.endsWith("/TipoDecreto/somma-beni") || inputTag.endsWith("/TipoDecreto/oneri-condominiali") || inputTag.endsWith("/TipoDecreto/consegna-beni")) {
                                if (descriptor.value == null || ((String) descriptor.value).length() <= 0) {
                                    if (AppSettings.caseValue != null && AppSettings.caseValue.length() > 0) {
                                        descriptor.value = AppSettings.caseValue;
                                    }
                                }
                            }
                        }
                    }

                    break;

                case DataKind.FLOAT:
                case DataKind.DOUBLE:
                case DataKind.DECIMAL: {
                    // Missing or zero decimal digits default to 2. The real-right share uses 7;
                    // for example, decimalDigits 0 on ".../dirittiReali/attr:quota" gives 7,
                    // because the suffix is compared in lower case.
                    int dd;

                    dd = descriptor.decimalDigits;

                    if (dd <= 0) {
                        dd = 2;
                    }

                    if (AppSettings.interactiveMode) {
                        if (inputTag != null) {
                            if (inputTag.toLowerCase().endsWith("dirittireali/attr:quota")) {
                                dd = 7;
                            }
                        }
                    }

                    component = addNumericField(panel, localNameValue, previousName, "", cursor, comboWidth,
                      required, dd, descriptor.minDecimals, descriptor.maxDecimals, descriptor.patterns);

                    // The invoice types Amount8DecimalType and QuantitaType are reset after
                    // creation to 8 decimal digits with at least 2 shown.
                    if (AppSettings.invoiceMode) {

                        if (descriptor.xmlTypeName != null) {
                            if (descriptor.xmlTypeName.equals("Amount8DecimalType")) {
                                ((NumericField) component).setDecimalDigits(8);
                                ((NumericField) component).setMinDecimals(2);
                            }

                            if (descriptor.xmlTypeName.equals("QuantitaType")) {
                                ((NumericField) component).setDecimalDigits(8);
                                ((NumericField) component).setMinDecimals(2);
                            }
                        }
                    }

                    if (AppSettings.interactiveMode) {
                        if (inputTag != null)
                        {
                            // The share field gets a 23-pixel "Calcola" button placed right after
                            // it, handled by OpenCalculatorListener. Its name joins "spFrazioneQuota" and
                            // the local name.
                            if (inputTag.toLowerCase().endsWith("dirittireali/attr:quota")) {
                                panel.add(
                                  AppSettings.createIconButton(component, "spFrazioneQuota" + localName, component.getX() + component.getWidth(),
                                    component.getY(), 23, "Calcola", "calculator_edit.png", new OpenCalculatorListener(this)));
                            }

                            if (inputTag.endsWith("/st:BeneMobile/st:quantita")) {
                                quantitaField = (NumericField) component;
                            }
                        }
                    }
                }
                break;
                case DataKind.BOOLEAN: {
                    // addCheckBox returns a LockableCheckBox, as the cast below shows. yStep drops
                    // to 40, so checkboxes take less height than text rows.
                    component = addCheckBox(panel, localNameValue, previousName, cursor, columnWidth);
                    yStep -= 10;

                    // A fixed checked text sets the value through Boolean.valueOf, which is true
                    // only for "true" in any case, and hides the checkbox. The row is still
                    // reserved.
                    if (descriptor.fixedValue != null) {
                        descriptor.value = Boolean.valueOf(descriptor.fixedValue);
                        component.setVisible(false);
                    }

                    if (AppSettings.interactiveMode) {
                        if (inputTag != null && inputTag.endsWith("pt:ContributoUnificato/pt:Importo/attr:debito")) {
                            checkBox = (LockableCheckBox) component;
                        }
                    }
                }
                break;
                case DataKind.DATE: {
                    // Code field with the descriptor's code key and label. It is captured as
                    // notifyDate only under the node conditions described at that field.
                    component = addDateField(panel, descriptor.minDate, descriptor.maxDate, localNameValue, previousName, cursor, required);

                    if (AppSettings.newStyleExecutionAct && inputTag != null && inputTag.endsWith("/at:RiferimentoSoggetto/dataNotificaPrecetto")) {
                        if ((selectedNode.localName != null && selectedNode.localName.equals("DatiDebitore")) ||
                                (selectedNode.localName != null && selectedNode.localName.equals("EstensioneAnagrafica") && AppSettings.actRootElement.equals("IscrizioneRuoloPignoramentoDebitore"))) {
                            notifyDate = (DateField) component;
                        }
                    }
                }
                break;
                case DataKind.DATE_TIME:
                    component = addDateTimeField(panel, descriptor.minDate, descriptor.maxDate,
                      localNameValue, previousName, cursor, required);
                    break;
                case DataKind.TIME:
                    component = addTimeField(panel, localNameValue, previousName, cursor, required);
                    break;
                case DataKind.INTEGER:
                    // Integer fields use 0 decimal digits. The procedure number, sub number and
                    // CCI number are then prefilled from presetProcedureNumber, presetProcedureSubNumber and
                    // procedureCciNumber. In cassazioneMode the value is cleared first, so the
                    // global value always replaces it.
                    component = addNumericField(panel, localNameValue, previousName, "", cursor, comboWidth,
                      required, 0, descriptor.minDecimals, descriptor.maxDecimals, descriptor.patterns);

                    if (AppSettings.interactiveMode) {
                        if (isProcedureNumberPath(inputTag)) {
                            if (AppSettings.cassazioneMode) {
                                descriptor.value = null;
                            }

                            if (descriptor.value == null || ((String) descriptor.value).length() <= 0) {
                                if (AppSettings.presetProcedureNumber != null && AppSettings.presetProcedureNumber.length() > 0) {
                                    descriptor.value = AppSettings.presetProcedureNumber;
                                }
                            }
                        }

                        if (isProcedureSubPath(inputTag)) {
                            if (AppSettings.cassazioneMode) {
                                descriptor.value = null;
                            }

                            if (descriptor.value == null || ((String) descriptor.value).length() <= 0) {
                                if (AppSettings.presetProcedureSubNumber != null && AppSettings.presetProcedureSubNumber.length() > 0) {
                                    descriptor.value = AppSettings.presetProcedureSubNumber;
                                }
                            }
                        }

                        if (isCciNumberPath(inputTag)) {
                            if (AppSettings.cassazioneMode) {
                                descriptor.value = null;
                            }

                            if (descriptor.value == null || ((String) descriptor.value).length() <= 0) {
                                if (AppSettings.procedureCciNumber != null && AppSettings.procedureCciNumber.length() > 0) {
                                    descriptor.value = AppSettings.procedureCciNumber;
                                }
                            }
                        }
                    }

                    break;
                case DataKind.STRING:
                case DataKind.NORMALIZED_STRING:
                case DataKind.ANY: {

                    // Office combos, except under the older schema named here, always get a search
                    // button. Office targets that are not on the office path lose 30 pixels of
                    // width.
                    if (isUfficioTarget(localName, inputTag) && ! AppSettings.schemaVersion.equals("Schema20090710")) {

                        searchMode = true;

                        if (! isUfficioPath(localName, inputTag)) {
                            columnWidth = columnWidth - 30;
                        }

                        if (descriptor.codes == null) {
                            descriptor.codes = new Vector();
                        }

                        if (descriptor.labels == null) {
                            descriptor.labels = new Vector();
                        }

                        // The list is rebuilt from scratch with a blank first entry.
                        descriptor.codes.clear();
                        descriptor.labels.clear();

                        descriptor.codes.add("");
                        descriptor.labels.add("");

                        // Source of the office list: getOfficesForCurrentAct when the Atto.enc file is
                        // absent and the field is on the office path; cassazioneOffices under
                        // cassazioneVersionedSchema for other office targets; allOffices otherwise. Each
                        // entry's a becomes the code and b the label.
                        if (! AppSettings.fileExists(AppSettings.currentEnvelopeDir + "Atto.enc") && isUfficioPath(localName, inputTag)) {
                            ArrayList res;
                            res = AppSettings.getOfficesForCurrentAct();
                            CourtOffice entry;

                            for (int n = 0; n < res.size(); n++) {
                                entry = (CourtOffice) res.get(n);

                                descriptor.codes.add(entry.courtCode);
                                descriptor.labels.add(entry.courtName);
                            }
                        } else if (AppSettings.cassazioneVersionedSchema && ! isUfficioPath(localName, inputTag)) {
                            for (int n = 0; n < AppSettings.cassazioneOffices.size(); n++) {
                                descriptor.codes.add(((CourtOffice) AppSettings.cassazioneOffices.get(n)).courtCode);
                                descriptor.labels.add(((CourtOffice) AppSettings.cassazioneOffices.get(n)).courtName);
                            }
                        } else {
                            for (int n = 0; n < AppSettings.allOffices.size(); n++) {
                                descriptor.codes.add(((CourtOffice) AppSettings.allOffices.elementAt(n)).courtCode);
                                descriptor.labels.add(((CourtOffice) AppSettings.allOffices.elementAt(n)).courtName);
                            }
                        }

                        // a stored office that is not in the list is kept and marked
                        if (descriptor.value != null && ((String) descriptor.value).length() > 0) {
                            // Example: a stored value "X" missing from the list is appended as
                            // code "X" with the label "<name>: ufficio non ritrovato". A few fixed
                            // identifiers have fixed names; every other identifier is named
                            // through getOfficeDescriptionOrCode.
                            if (descriptor.codes.indexOf(descriptor.value) < 0) {
                                descriptor.codes.add(descriptor.value);

                                String officeId;
                                officeId = (String) descriptor.value;
                                String officeName = "";

                                if (officeId.equals("987654321V")) {
                                    officeName = "Tribunale Ordinario di Model Office";
                                } else if (officeId.equals("987654321Z")) {
                                    officeName = "Corte d'Appello di Model Office";
                                } else if (officeId.equals("ES_MO_SIGP")) {
                                    officeName = "Tribunale di Model Office SIGP";
                                } else if (officeId.equals("99999CSCMO")) {
                                    officeName = "Tribunale di Model Office Cassazione";
                                } else if (officeId.equals("98765432SH")) {
                                    officeName = "Tribunale di Model Office UNEP";
                                } else
                                    officeName = AppSettings.getOfficeDescriptionOrCode(officeId);

                                descriptor.labels.add(officeName + ": ufficio non ritrovato");
                            }
                        }
                    }

                    // Only kinds with at least one code become combos. The rest become text areas
                    // or text fields in the else branch.
                    if (descriptor.codes != null && descriptor.codes.size() > 0) {

                        if (AppSettings.interactiveMode)
                        {
                            // The legal-nature choices are replaced wholesale by legalNatureCodes and
                            // legalNatureLabels, without a leading blank entry.
                            if (localName.toLowerCase().equals("naturagiuridica")) {
                                descriptor.codes.clear();
                                descriptor.codes.addAll(Arrays.asList(AppSettings.legalNatureCodes));
                                descriptor.labels.clear();
                                descriptor.labels.addAll(Arrays.asList(AppSettings.legalNatureLabels));
                            }

                            // Oggetto entries from index 1 onwards are copied and sorted with
                            // NameComparator. Index 0 is left out and replaced by a fresh blank
                            // entry.
                            if (localName.toLowerCase().equals("oggetto")) {
                                Vector entries;
                                entries = new Vector();

                                NameComparator entry;

                                for (int i = 1; i < descriptor.codes.size(); i++) {

                                    entry = new NameComparator(this);
                                    entry.key = (String) descriptor.codes.elementAt(i);
                                    entry.label = (String) descriptor.labels.elementAt(i);

                                    // strip surrounding quotes
                                    if (entry.label != null && entry.label.startsWith("\"")) {
                                        entry.label = entry.label.substring(1);
                                    }

                                    if (entry.label != null && entry.label.endsWith("\"")) {
                                        entry.label = entry.label.substring(0, entry.label.length() - 1);
                                    }

                                    entries.add(entry);
                                }

                                Collections.sort(entries, new NameComparator(this));

                                descriptor.codes.clear();
                                descriptor.labels.clear();

                                descriptor.codes.add("");
                                descriptor.labels.add("");

                                String prefix;
                                prefix = "";

                                // On the main oggetto path the list is restricted to codes
                                // starting with the case-type code of caseRuoloCode, unless ritoValue
                                // is set. For example, prefix "AB" keeps "AB12" and drops "CD34".
                                // An empty prefix keeps every code.
                                if (isOggettoPath(localName, inputTag)) {
                                    prefix = AppSettings.getOggettoPrefix(AppSettings.caseRuoloCode);
                                    if (AppSettings.ritoValue != null && AppSettings.ritoValue.length() > 0) {
                                        prefix = "";
                                    }
                                }

                                String code;
                                String text;

                                for (int n = 0; n < entries.size(); n++) {
                                    entry = (NameComparator) entries.elementAt(n);

                                    code = entry.key;
                                    text = entry.label;

                                    boolean accepted;
                                    String previousCode;

                                    if (prefix.length() <= 0 || code.startsWith(prefix)) {
                                        accepted = true;
                                    } else {
                                        accepted = false;
                                    }

                                    // Once loaded, one specific code is kept only when its label
                                    // contains a specific phrase, compared in lower case.
                                    if (AppSettings.unepAct) {
                                        if (accepted && code.equals("111503")) {
                                            if (! text.toLowerCase().contains("sacra rota")) {
                                                accepted = false;
                                            }
                                        }
                                    }

                                    // duplicate codes are skipped
                                    if (accepted) {
                                        // Only the entry just before in sorted order is compared,
                                        // so a repeated code is dropped only when the sort places
                                        // it next to its twin. In debug mode a message lists both
                                        // labels when they differ.
                                        if (n > 0) {
                                            previousCode = ((NameComparator) entries.elementAt(n - 1)).key;

                                            if (previousCode.equals(code)) {
                                                accepted = false;

                                                if (AppSettings.debug) {
                                                    String previousText = ((NameComparator) entries.elementAt(n - 1)).label;
                                                    if (! previousText.equals(text)) {
                                                        AppSettings.showMessageDefault("Presenti due codici oggetto identici (" + code + ")\r\n" +
                                                                "ma con descrizioni differenti:\r\n" +
                                                                previousText + "\r\n" +
                                                                text, JOptionPane.ERROR_MESSAGE);
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    if (accepted) {
                                        descriptor.codes.add(code);
                                        descriptor.labels.add(text);
                                    }
                                }
                            }

                            // For these lists, if the first real label does not already start with
                            // its code, every label from index 1 becomes "code - label". For
                            // example, "X1" with "Foo" gives "X1 - Foo". Checking only entry 1
                            // avoids adding the prefix twice to lists that already carry it.
                            if (localName.toLowerCase().equals("oggetto") || localName.toLowerCase().equals("classe") || localName.toLowerCase().equals("tipologiacreditore") ||
                                    (descriptor.xmlTypeName != null && descriptor.xmlTypeName.equals("FormaSocietaria")) ||
                                    (AppSettings.fullFormMode && descriptor.xmlTypeName != null && descriptor.xmlTypeName.equals("MaterieRicorso"))) {

                                if (descriptor.labels != null) {
                                    if (descriptor.labels.size() > 1) {
                                        if (!((String) descriptor.labels.elementAt(1)).startsWith((String) descriptor.codes.elementAt(1))) {
                                            for (int i = 1; i < descriptor.labels.size(); i++) {
                                                descriptor.labels.setElementAt((String) descriptor.codes.elementAt(i) + " - " + (String) descriptor.labels.elementAt(i), i);
                                            }
                                        }
                                    }
                                }
                            }

                            if (inputTag != null) {
                                // Registry labels are rebuilt as the code plus the alias that
                                // getRegistryDescription returns for it.
                                if (inputTag.endsWith("pt:AttoIntroduttivo/DatiFascicoloImpugnato/Fascicolo/Registro")) {
                                    for (int i = 1; i < descriptor.labels.size(); i++) {
                                        descriptor.labels.setElementAt((String) descriptor.codes.elementAt(i) + " - " + AppSettings.getRegistryDescription((String) descriptor.codes.elementAt(i)), i);
                                    }
                                }
                            }

                            if (inputTag != null) {
                                // For the curator's secretato flag, labels "0" and "1" become "No"
                                // and "Sì" in a 100-pixel combo.
                                if (inputTag.contains("siecic/concorsuali/curatore/") && inputTag.endsWith("/secretato")) {
                                    String text;

                                    for (int i = 1; i < descriptor.labels.size(); i++) {
                                        text = (String) descriptor.labels.elementAt(i);

                                        if (text != null && text.equals("0")) {
                                            text = "No";
                                        } else if (text != null && text.equals("1")) {
                                            text = "Sì";
                                        }

                                        descriptor.labels.setElementAt(text, i);
                                    }

                                    columnWidth = 100;
                                }
                            }

                            if (inputTag != null) {
                                // The minor's sex combo is 60 pixels wide.
                                if (isMinorPath(inputTag)) {
                                    if (inputTag.endsWith("/sesso") || inputTag.endsWith(":sesso")) {
                                        columnWidth = 60;
                                    }
                                }
                            }
                        }

                        // pubblicoElenco labels are rebuilt from the codes, not from the old
                        // labels. The interactive mapping and then the relata mapping apply in
                        // turn when both modes are on.
                        if (localName.equals("pubblicoElenco")) {
                            String text;

                            for (int i = 1; i < descriptor.labels.size(); i++) {
                                text = (String) descriptor.codes.elementAt(i);

                                if (AppSettings.interactiveMode) {
                                    text = AppSettings.describePublicRegister(text);
                                }

                                if (AppSettings.relataMode) {
                                    text = AppSettings.getPublicRegisterName(text);
                                }

                                descriptor.labels.setElementAt(text, i);
                            }
                        }

                        // Public-prosecutor office names are lower-cased and then
                        // word-capitalized, with 20 extra pixels of width on Mac.
                        if (AppSettings.cassazioneVersionedSchema && localName.equals("pubblicoMinistero") && descriptor.xmlTypeName.equals("ProcureRepubblica")) {
                            if (AppSettings.isMac) {
                                columnWidth = columnWidth + 20;
                            }

                            String text;

                            for (int i = 1; i < descriptor.labels.size(); i++) {
                                text = (String) descriptor.labels.elementAt(i);

                                if (text != null && text.length() > 0) {
                                    text = text.toLowerCase();
                                    text = AppSettings.capitalizeWords(text);
                                    descriptor.labels.setElementAt(text, i);
                                }
                            }
                        }

                        // In full-form mode, specifica labels become "code (text)" when the text
                        // is non-empty and differs from the code.
                        if (AppSettings.fullFormMode && localName.equals("specifica")) {
                            String code;
                            String text;

                            for (int i = 1; i < descriptor.labels.size(); i++) {
                                code = (String) descriptor.codes.elementAt(i);
                                text = (String) descriptor.labels.elementAt(i);

                                if (code != null && text != null) {
                                    if (text.length() > 0 && ! text.equals(code)) {
                                        descriptor.labels.setElementAt(code + " (" + text + ")", i);
                                    }
                                }
                            }
                        }

                        // Authority codes are re-sorted with CaseInsensitiveComparator behind a
                        // new blank entry. Natura-atti lists are sorted the same way after loading
                        // and also get the search button.
                        if (AppSettings.fullFormMode && (descriptor.xmlTypeName != null && descriptor.xmlTypeName.equals("CodiceAutorita"))) {
                            Vector entries;
                            entries = new Vector();

                            CaseInsensitiveComparator entry;

                            for (int i = 1; i < descriptor.codes.size(); i++) {
                                entry = new CaseInsensitiveComparator(this);
                                entry.key = (String) descriptor.codes.elementAt(i);
                                entry.label = (String) descriptor.labels.elementAt(i);

                                entries.add(entry);
                            }

                            Collections.sort(entries, new CaseInsensitiveComparator(this));

                            descriptor.codes.clear();
                            descriptor.labels.clear();

                            descriptor.codes.add("");
                            descriptor.labels.add("");

                            String code;
                            String text;

                            for (int n = 0; n < entries.size(); n++) {
                                CaseInsensitiveComparator sorted = (CaseInsensitiveComparator) entries.elementAt(n);
                                code = sorted.key;
                                text = sorted.label;

                                descriptor.codes.add(code);
                                descriptor.labels.add(text);
                            }
                        }

                        if (AppSettings.unepAct) {
                            if (descriptor.xmlTypeName != null && descriptor.xmlTypeName.equals("NaturaAtti")) {
                                Vector entries;
                                entries = new Vector();

                                CaseInsensitiveComparator entry;

                                for (int i = 1; i < descriptor.codes.size(); i++) {
                                    entry = new CaseInsensitiveComparator(this);
                                    entry.key = (String) descriptor.codes.elementAt(i);
                                    entry.label = (String) descriptor.labels.elementAt(i);

                                    entries.add(entry);
                                }

                                Collections.sort(entries, new CaseInsensitiveComparator(this));

                                descriptor.codes.clear();
                                descriptor.labels.clear();

                                descriptor.codes.add("");
                                descriptor.labels.add("");

                                String code;
                                String text;

                                for (int n = 0; n < entries.size(); n++) {
                                    CaseInsensitiveComparator sorted = (CaseInsensitiveComparator) entries.elementAt(n);
                                    code = sorted.key;
                                    text = sorted.label;

                                    descriptor.codes.add(code);
                                    descriptor.labels.add(text);
                                }

                                searchMode = true;
                            }
                        }

                        // The combo shows the final descriptor lists. The -1 argument is passed as
                        // is.
                        component = buildComboBox(panel, localNameValue, previousName, cursor, columnWidth,
                          descriptor.codes, descriptor.labels, -1, required);

                        // The search button sits right after the combo, and the combo keeps it in
                        // linkedPanel.
                        if (searchMode)
                        {
                            SizedButton sb;

                            sb = AppSettings.createIconButton(component, "spCerca" + localName, component.getX() + component.getWidth(), component.getY(),
                              23, "Cerca", "folder-explore.png", new ChooseFromListListener(this));

                            panel.add(sb);

                            ((CodedComboBox) component).linkedPanel = sb;
                        }

                        if (AppSettings.interactiveMode) {
                            // The legal-nature combo shows all its rows at once. In sportello
                            // mode, with naturaGiuridicaSet and newEnvelope, an empty value
                            // defaults to "SPP". NameColorListener reacts to changes.
                            if (localName.toLowerCase().equals("naturagiuridica")) {
                                ((CodedComboBox) component).setMaximumRowCount(descriptor.codes.size());

                                if (SlpctLauncher.sportelloMode) {
                                    if (naturaGiuridicaSet && AppSettings.newEnvelope) {
                                        if (descriptor.value == null || ((String) descriptor.value).length() <= 0) {
                                            descriptor.value = "SPP";
                                        }
                                    }
                                }

                                ((CodedComboBox) component).addActionListener(new NameColorListener(this));
                            }

                            if (inputTag != null && inputTag.endsWith("/st:BeneMobile/st:quantita/attr:unitamisura")) {
                                unitCombo = (CodedComboBox) component;
                            }

                            if (localName.toLowerCase().equals("ruolo")) {

                                if (isRuoloPath(localName, inputTag)) {
                                    if (! AppSettings.fullFormMode && ! AppSettings.sigpAct) {
                                        if (AppSettings.cassazioneMode) {
                                            descriptor.value = null;
                                        }
                                    }

                                    // The ruolo combo and its label are hidden when ruoloEnabled
                                    // is off outside full-form and alternate-schema modes. Only
                                    // outside signed mode does the row also collapse; in signed
                                    // mode the hidden control still takes its height.
                                    if (!AppSettings.fullFormMode && !AppSettings.sigpAct && !ruoloEnabled) {
                                        component.setVisible(false);
                                        ((TaggedLabel) ((CodedComboBox) component).linked).setVisible(false);

                                        if (! AppSettings.fullFormMode && ! AppSettings.sigpAct && ! AppSettings.showRito) {
                                            yStep = 0;
                                        }
                                    }
                                }

                                // An empty ruolo, when required or on the ruolo path, takes
                                // subjectArea, which the loaded and PM rules above may have just
                                // set.
                                if (descriptor.value == null || ((String) descriptor.value).length() <= 0) {
                                    if (required || isRuoloPath(localName, inputTag)) {
                                        if (AppSettings.subjectArea != null && AppSettings.subjectArea.length() > 0) {
                                            descriptor.value = AppSettings.subjectArea;
                                        }
                                    }
                                }
                            } else if (localName.toLowerCase().equals("oggetto") && descriptor.xmlTypeName != null
                                    && (descriptor.xmlTypeName.equals("CodiceOggetto") || descriptor.xmlTypeName.equals("CodiceMateria"))) {
                                // Oggetto combos of the two code types get an "Oggetto" picker
                                // button handled by ChooseOggettoListener, stored in linkedPanel.
                                SizedButton sb;

                                sb = AppSettings.createIconButton(component, "sp" + localName, component.getX() + component.getWidth(), component.getY(),
                                  23, "Oggetto", "folder-explore.png", new ChooseOggettoListener(this));

                                panel.add(sb);

                                ((CodedComboBox) component).linkedPanel = sb;

                                if (AppSettings.cassazioneMode) {
                                    if (isOggettoPath(localName, inputTag)) {
                                        descriptor.value = null;
                                    }
                                }

                                // An empty oggetto, when required or on the main path, takes
                                // subjectCode. In cassazioneMode the main-path value is cleared
                                // first.
                                if (descriptor.value == null || ((String) descriptor.value).length() <= 0) {
                                    if (required || isOggettoPath(localName, inputTag)) {
                                        if (AppSettings.oggettoCode != null && AppSettings.oggettoCode.length() > 0) {
                                            descriptor.value = AppSettings.oggettoCode;
                                        }
                                    }
                                }

                                // On the main path the combo is kept as oggettoCombo, and some
                                // exports force fixed codes. The terzo-pignorato export only fills
                                // an empty value, whereas under newEnvelope the listed exports
                                // overwrite any value.
                                if (isOggettoPath(localName, inputTag)) {
                                    oggettoCombo = (CodedComboBox) component;

                                    if (AppSettings.actRootElement.equals("IscrizioneRuoloPignoramentoTerzoPignorato")) {
                                        if (descriptor.value == null || ((String) descriptor.value).length() <= 0) {
                                            descriptor.value = "510002";
                                        }
                                    }

                                    if (AppSettings.newEnvelope) {
                                        if (AppSettings.actRootElement.equals("RicorsoAmministrazioneSostegno")) {
                                            descriptor.value = "413061";
                                        }

                                        if (AppSettings.actRootElement.equals("TrattamentoSanitarioObbligatorio")) {
                                            descriptor.value = "413050";
                                        }

                                        if (AppSettings.actRootElement.equals("ModificaCondizioniDivorzio")) {
                                            descriptor.value = "411602";
                                        }

                                        if (AppSettings.actRootElement.equals("ModificaCondizioniSeparazione")) {
                                            descriptor.value = "411601";
                                        }

                                        if (AppSettings.actRootElement.equals("RicorsoImmigrazione35Dublino")) {
                                            descriptor.value = "110035";
                                        }

                                        if (AppSettings.actRootElement.equals("ConvalidaProvvQuestore")) {
                                            descriptor.value = "110036";
                                        }
                                    }
                                }
                            } else if (isUfficioTarget(localName, inputTag)) {

                                if (AppSettings.cassazioneMode) {
                                    if (isUfficioPath(localName, inputTag)) {
                                        descriptor.value = null;
                                    }
                                }

                                // An empty office, when required or on the office path, takes
                                // officeCode. Otherwise, under the alternate schema with SIGP
                                // enabled, one specific stored office is replaced by officeCode
                                // when officeCode equals one specific value.
                                if (descriptor.value == null || ((String) descriptor.value).length() <= 0) {

                                    if (required || isUfficioPath(localName, inputTag)) {
                                        if (AppSettings.destinationOfficeCode != null && AppSettings.destinationOfficeCode.length() > 0) {
                                            descriptor.value = AppSettings.destinationOfficeCode;
                                        }
                                    }
                                } else {

                                    if (AppSettings.sigpAct) {
                                        if (AppSettings.sigpEnabled) {
                                            if (((String) descriptor.value).equals("0550230150")) {
                                                if (AppSettings.destinationOfficeCode != null) {
                                                    if (AppSettings.destinationOfficeCode.equals("ES_MO_SIGP")) {
                                                        descriptor.value = AppSettings.destinationOfficeCode;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            } else if (isRitoPath(localName, inputTag)) {
                                if (AppSettings.cassazioneMode) {
                                    descriptor.value = null;
                                }

                                if (! AppSettings.fullFormMode) {
                                    if (! AppSettings.showRito) {
                                        component.setVisible(false);
                                        ((TaggedLabel) ((CodedComboBox) component).linked).setVisible(false);

                                        yStep = 0;
                                    }
                                }

                                if (AppSettings.isPmMode) {
                                    AppSettings.ritoValue = "SegnalazioniProcuraMinorenni";
                                }

                                ((CodedComboBox) component).setMaximumRowCount(descriptor.codes.size());

                                if (AppSettings.ritoValue != null) {
                                    if (AppSettings.ritoValue.length() > 0) {
                                        descriptor.value = AppSettings.ritoValue;
                                    }
                                }
                            }
                        }
                    } else {
                        // The "domanda" field in the domandaAreaNamespace namespace and the notarial-report act
                        // field get a multi-line area. Every other field gets a single-line text
                        // field.
                        if ((localName.equals("domanda") && contextName.equals(AppSettings.domandaAreaNamespace)) ||
                                (inputTag != null &&
                                        (inputTag.endsWith(":AttoProcedimento/relazioneNotarile/Immobile/PassaggiVentennio/Provenienza/Atto"))))
                        {
                            component = addTextArea(panel, localNameValue, previousName, "",
                              cursor, columnWidth, 0, required);
                        } else {
                            boolean taxCodeField;

                            taxCodeField = false;

                            // Fiscal-code fields are flagged when created and keep their
                            // descriptor in tertiaryLinked.
                            if (isTaxCodeField(descriptor))
                            {
                                taxCodeField = true;
                            }

                            component = addTextField(panel, localNameValue, previousName, "", cursor, columnWidth,
                              required, minLength, maxLength, codeMode, descriptor.patterns, taxCodeField);

                            if (isTaxCodeField(descriptor)) {
                                ((TextFieldBase) component).tertiaryLinked = descriptor;
                            }

                            // Text-field CCI numbers get the same cassazione clearing and
                            // procedureCciNumber prefill as the integer case.
                            if (isCciNumberPath(inputTag)) {
                                if (AppSettings.cassazioneMode) {
                                    descriptor.value = null;
                                }

                                if (descriptor.value == null || ((String) descriptor.value).length() <= 0) {
                                    if (AppSettings.procedureCciNumber != null && AppSettings.procedureCciNumber.length() > 0) {
                                        descriptor.value = AppSettings.procedureCciNumber;
                                    }
                                }
                            }

                            if (AppSettings.relataMode) {

                                // With newEnvelope, the relata procedure text is built from the
                                // joined number, the office name, the registry alias and the
                                // section. When getOfficeDescriptionOrCode returns the code unchanged, the office
                                // counts as not found. Example: number "N" with unknown office "C"
                                // gives "Numero Ruolo Generale N presso C: ufficio non ritrovato".
                                if (inputTag != null && inputTag.endsWith("/Procedimento") && AppSettings.newEnvelope) {
                                    String number;

                                    number = AppSettings.formatCaseNumber(AppSettings.presetProcedureNumber, AppSettings.presetProcedureSubNumber, AppSettings.presetProcedureYear);

                                    if (number != null && number.length() > 0) {
                                        if (AppSettings.destinationOfficeCode != null) {
                                            if (AppSettings.destinationOfficeCode.length() > 0) {
                                                String caseDescription = "Numero Ruolo Generale " + number;

                                                String officeName;

                                                officeName = AppSettings.getOfficeDescriptionOrCode(AppSettings.destinationOfficeCode);

                                                if (officeName.equals(AppSettings.destinationOfficeCode)) {
                                                    officeName = officeName + ": ufficio non ritrovato";
                                                }

                                                caseDescription = caseDescription + " presso " + officeName;

                                                if (AppSettings.currentRegistryCode != null && AppSettings.currentRegistryCode.length() > 0) {
                                                    caseDescription = caseDescription + " - Registro " + AppSettings.getRegistryDescription(AppSettings.currentRegistryCode);
                                                }

                                                if (SlpctLauncher.praPwSez != null) {
                                                    if (SlpctLauncher.praPwSez.length() > 0) {
                                                        String section = SlpctLauncher.praPwSez;

                                                        // A section without the word "sezione", in any case,
                                                        // gets the "Sezione " prefix: "B" becomes "Sezione
                                                        // B", while "Sezione B" is kept as it is.
                                                        if (! section.toLowerCase().contains("sezione")) {
                                                            section = "Sezione " + section;
                                                        }

                                                        caseDescription = caseDescription + " - " + section;
                                                    }
                                                }

                                                descriptor.value = caseDescription;
                                            }
                                        }
                                    }
                                }

                                // A negative initialValue fills the legal-representative field
                                // with a fixed placeholder phrase, replacing any stored value.
                                if (inputTag != null && inputTag.endsWith("/rappresentanteLegale")) {
                                    if (initialValue != null) {
                                        if (((Integer) initialValue).intValue() < 0) {
                                            descriptor.value = ", in persona del suo legale rappresentante pro tempore ....";
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                break;
                case DataKind.YEAR:

                    // Amount field. On the procedure-year path it is filled from presetProcedureYear when
                    // empty, or always in cassazioneMode.
                    component = addAmountField(panel, localNameValue, previousName, "", cursor,
                      required, descriptor.minDecimals, descriptor.maxDecimals);

                    if (isProcedureYearPath(inputTag)) {
                        if (AppSettings.cassazioneMode) {
                            descriptor.value = null;
                        }

                        if (descriptor.value == null || ((String) descriptor.value).length() <= 0) {
                            if (AppSettings.presetProcedureYear != null && AppSettings.presetProcedureYear.length() > 0) {
                                descriptor.value = AppSettings.presetProcedureYear;
                            }
                        }
                    }

                    break;
                case DataKind.ATTACHMENT_REF:

                    // The file-list control exists only in interactive or relata mode (the notified
                    // acts) with a schema version ordering after the named one. Otherwise component
                    // stays null, and a required field without a value then throws at the end.
                    if (! ((AppSettings.interactiveMode || AppSettings.relataMode) && AppSettings.schemaVersion.compareTo("Schema20131120") > 0)) {
                        break;
                    }

                    // the last folder used in the file dialog is read from the settings file
                    if (label == null || label.length() <= 0) {
                        if (! AppSettings.fileExists(AppSettings.currentEnvelopeDir + "Atto.enc")) {
                            try {
                                Properties props;
                                props = AppSettings.loadProperties(AppSettings.getSlpctIniPath());

                                String currentPathTemp;
                                currentPathTemp = props.getProperty("last-dialog-path");

                                if (currentPathTemp != null) {
                                    label = currentPathTemp;
                                }
                            } catch (Throwable aceErrore1) {
                                // A failure reading the settings file is logged through
                                // acTracciaErrori and leaves label unchanged, so the read is tried
                                // again on the next call.
                                AppSettings.acTracciaErrori(aceErrore1);
                            }
                        }
                    }

                    ActType tipoAtto;
                    tipoAtto = ActType.taSemplice;

                    boolean aggiungiBusta = true;

                    // For the two notification and attachment nodes, the local name picks the act
                    // type, and no envelope is added. All other nodes use a simple act with an
                    // envelope.
                    if (selectedNode != null) {
                        if ((selectedNode.localName.equals("TipoNotifica") && selectedNode.namespaceUri.equals("http://schemi.processotelematico.giustizia.it/esnotifiche")) ||
                                (selectedNode.localName.equals("ESAllegatoConXml") && selectedNode.namespaceUri.equals("http://schemi.processotelematico.giustizia.it/esallegaticonxml"))) {
                            if (localName != null && localName.equals("NotificaAccettazione")) {
                                tipoAtto = ActType.taNotificaAccettazione;
                            }

                            if (localName != null && localName.equals("NotificaConsegna")) {
                                tipoAtto = ActType.taNotificaConsegna;
                            }

                            if (localName != null && localName.equals("AttestazioneConformita")) {
                                tipoAtto = ActType.taAttestazioneConformita;
                            }

                            aggiungiBusta = false;
                        }
                    }

                    component = addAttachmentPanel(panel, localNameValue, previousName, cursor, columnWidth, required,
                      tipoAtto, aggiungiBusta);
                    // yStep 10: the list control is expected to take its own height when placed.
                    yStep = 10;

                    break;
                case DataKind.NESTED_ATTACHMENT_REF:

                    if (! ((AppSettings.interactiveMode || AppSettings.relataMode) && AppSettings.schemaVersion.compareTo("Schema20131120") > 0)) {
                        break;
                    }

                    // The last argument tells addFileFieldPanel whether the Atto.enc file exists. The
                    // same version gate as the file list applies.
                    component = addFileFieldPanel(panel, localNameValue, previousName, cursor, columnWidth, required,
                      AppSettings.fileExists(AppSettings.currentEnvelopeDir + "Atto.enc"));
                    yStep = 10;

                    break;
                default:
                    break;
            }
        }

        // Shared post-processing, run only when a control was built.
        if (component != null) {
            if (AppSettings.debug)
            {
                // In debug mode each control shows its path through setHelpText. Checkboxes also
                // keep the path and get DebugPathListener.
                setHelpText(component, inputTag);

                if (component instanceof LockableCheckBox) {
                    ((LockableCheckBox) component).linkedLabel = inputTag;
                    ((LockableCheckBox) component).addActionListener(new DebugPathListener(this));
                }
            }

            if (AppSettings.interactiveMode) {
                if (SchemaReader.isIntroductoryPath(inputTag)) {
                    if (inputTag.endsWith("/pt:AttoIntroduttivo/nazioneProvenienza")) {
                        nazioneProvenienzaCombo = (CodedComboBox) component;
                    }

                    if (inputTag.endsWith("/pt:AttoIntroduttivo/CUI")) {
                        appealField = (LimitedTextField) component;
                    }

                    if (inputTag.endsWith("/pt:AttoIntroduttivo/nProvv")) {
                        nProvvField = (NumericField) component;
                    }

                    if (inputTag.endsWith("/pt:AttoIntroduttivo/annoProv")) {
                        annoProvField = (NumericField) component;
                    }

                    if (inputTag.endsWith("/pt:AttoIntroduttivo/dataProvv")) {
                        dataProvvField = (DateField) component;
                    }

                    if (inputTag.endsWith("/pt:AttoIntroduttivo/dataDecreto")) {
                        dataDecretoField = (DateField) component;
                    }
                }

                // beneficiary fields are prefilled from the loaded counterparty
                if (SlpctLauncher.sportelloMode && beneficiarioLoaded) {
                    if (inputTag != null && PdfFormHelper.counterparty != null) {
                        if (inputTag.endsWith("/Beneficiario/Cognome")) {
                            if (PdfFormHelper.counterparty.surname != null && PdfFormHelper.counterparty.surname.length() > 0) {
                                descriptor.value = PdfFormHelper.counterparty.surname;
                            }
                        }

                        if (inputTag.endsWith("/Beneficiario/Nome")) {
                            if (PdfFormHelper.counterparty.name != null && PdfFormHelper.counterparty.name.length() > 0) {
                                descriptor.value = PdfFormHelper.counterparty.name;
                            }
                        }

                        if (inputTag.endsWith("/Beneficiario/CodiceFiscale")) {
                            if (PdfFormHelper.counterparty.fiscalCode != null && PdfFormHelper.counterparty.fiscalCode.length() > 0) {
                                descriptor.value = PdfFormHelper.counterparty.fiscalCode;
                            }
                        }

                        if (inputTag.endsWith("/Beneficiario/LuogoNascita")) {
                            if (PdfFormHelper.counterparty.birthPlace != null && PdfFormHelper.counterparty.birthPlace.length() > 0) {
                                descriptor.value = PdfFormHelper.counterparty.birthPlace;
                            }
                        }

                        if (inputTag.endsWith("/Beneficiario/DataNascita")) {
                            if (PdfFormHelper.counterparty.birthDate != null && PdfFormHelper.counterparty.birthDate.length() > 0) {
                                descriptor.value = XmlUtils.formatDate(XmlUtils.parseDate(PdfFormHelper.counterparty.birthDate));
                            }
                        }

                        if (inputTag.endsWith("/Beneficiario/IndirizzoResidenza")) {
                            if (PdfFormHelper.counterparty.residenceAddress != null && PdfFormHelper.counterparty.residenceAddress.length() > 0) {

                                String address;
                                address = PdfFormHelper.counterparty.residenceAddress;

                                if (PdfFormHelper.counterparty.residenceAddressExtra != null && PdfFormHelper.counterparty.residenceAddressExtra.length() > 0) {
                                    address = address + ", " + PdfFormHelper.counterparty.residenceAddressExtra;
                                }

                                descriptor.value = address;
                            }
                        }

                        if (inputTag.endsWith("/Beneficiario/CittaResidenza")) {
                            if (PdfFormHelper.counterparty.residenceCity != null && PdfFormHelper.counterparty.residenceCity.length() > 0) {
                                descriptor.value = PdfFormHelper.counterparty.residenceCity;
                            }
                        }
                    }
                }
            }

            if (AppSettings.invoiceMode) {

                // The invoice version combo is hidden with its label and takes no row. When empty,
                // it selects index 1 and stores that entry's code as the value.
                if (! SlpctLauncher.fromEvoluzioni && AppSettings.launchMode != TabModes.MODE_A) {
                    if (inputTag != null &&
                            inputTag.endsWith("FatturaElettronica/attr:versione")) {
                        if (component instanceof CodedComboBox) {
                            domainCombo = (CodedComboBox) component;

                            if (domainCombo.linked != null) {
                                ((TaggedLabel) domainCombo.linked).setVisible(false);
                            }

                            domainCombo.setVisible(false);

                            yStep = 0;

                            if (descriptor.value == null || ((String) descriptor.value).length() <= 0) {
                                domainCombo.setSelectedIndex(1);
                                descriptor.value = domainCombo.getCode();
                            }
                        }
                    }

                    if (inputTag != null && inputTag.endsWith("DatiTrasmissioneType/FormatoTrasmissione")) {
                        if (component instanceof CodedComboBox) {
                            domainValue = (CodedComboBox) component;
                        }
                    }
                }

                // The recipient-code field gets a 23-pixel "Cerca ufficio destinatario" button
                // handled by OpenIndicePaListener.
                if (inputTag != null &&
                        inputTag.endsWith("DatiTrasmissioneType/CodiceDestinatario")) {
                    codiceDestinatarioField = (LimitedTextField) component;

                    panel.add(
                            AppSettings.createIconButton(component, "spFatturaEleCodDes", component.getX() + component.getWidth(), component.getY(), 23, "Cerca ufficio destinatario",
                                    "folder-explore.png", new OpenIndicePaListener(this)));
                }

                // The PEC field moves to 50 pixels below the recipient code, and its label moves
                // to sit directly above it. yStep 0 then stops the cursor from advancing again,
                // since the field now sits at a chosen y.
                if (inputTag != null && inputTag.endsWith("DatiTrasmissioneType/PECDestinatario")) {
                    pecDestinatarioField = (LimitedTextField) component;

                    if (codiceDestinatarioField != null) {
                        Rectangle rect;
                        rect = pecDestinatarioField.getBounds();
                        rect.y = codiceDestinatarioField.getY() + 50;
                        pecDestinatarioField.setBounds(rect);

                        TaggedLabel lb;

                        lb = (TaggedLabel) pecDestinatarioField.linked;

                        rect = lb.getBounds();
                        rect.y = pecDestinatarioField.getY() - lb.getHeight();
                        lb.setBounds(rect);

                        yStep = 0;
                    }
                }

                if (inputTag != null && inputTag.endsWith("/CessionarioCommittente/DatiAnagrafici/IdFiscaleIVA/IdCodice")) {
                    partitaIvaField = (LimitedTextField) component;
                }

                if (inputTag != null && inputTag.endsWith("DatiAnagraficiCessionarioType/CodiceFiscale")) {
                    codiceFiscaleCessionarioField = (LimitedTextField) component;
                }
            }

            if (AppSettings.relataMode) {
                if (inputTag != null) {
                    // In relata mode the PEC address of a directly notified party or of a lawyer
                    // is kept as pecAvvocatoField.
                    if (inputTag.endsWith("/tSoggettoNotificato/NotificaDiretta/indirizzoPec") || inputTag.endsWith("/tAvvocato/indirizzoPec")) {
                        pecAvvocatoField = (LimitedTextField) component;
                    }
                }
            }

            // Combos and text fields carry their schema path in linkedLabel or secondaryLinked
            // respectively.
            if (component instanceof CodedComboBox) {
                ((CodedComboBox) component).linkedLabel = inputTag;
            }

            if (component instanceof TextFieldBase) {
                ((TextFieldBase) component).secondaryLinked = inputTag;
            }

            if (xOrigin >= 0)                                                      // ripristino posizione standard
            {
                cursor.xPos[0] = xOrigin;
            }

            // A spec default fills only an empty value. A checkbox gets Boolean.valueOf of the
            // text, and every other control gets the raw string.
            if (defaultValue != null)
            {
                if (descriptor.value == null) {
                    if (component instanceof LockableCheckBox) {
                        descriptor.value = Boolean.valueOf(defaultValue);
                    } else {
                        descriptor.value = defaultValue;
                    }
                }
            }

            // y advances by the final yStep, from 0 for collapsed rows up to 70 for the decision
            // date.
            cursor.y[0] += yStep;

            // The control is stored on the descriptor, then setComponentValue writes the value
            // that all the rules above produced into it. Any later change to descriptor.value
            // therefore does not reach the control through this method.
            descriptor.component = component;

            setComponentValue(component, descriptor.value);

            // Only the spec's help becomes a tooltip; schema help was already placed in the label.
            // Controls of other types get no tooltip.
            if (annotationValue != null && annotationValue.length() > 0)
            {
                if (component instanceof TextFieldBase) {
                    ((TextFieldBase) component).setToolTipText(annotationValue);
                } else if (component instanceof CodedComboBox) {
                    ((CodedComboBox) component).setToolTipText(annotationValue);
                } else if (component instanceof LockableCheckBox) {
                    ((LockableCheckBox) component).setToolTipText(annotationValue);
                } else if (component instanceof LatinTextArea) {
                    ((LatinTextArea) component).setToolTipText(annotationValue);
                }
            }

            // a party's name field refreshes the legal nature combo on the same panel
            if (component instanceof LimitedTextField) {
                if (inputTag != null &&
                        (inputTag.endsWith("/at:Parte/at:nome") || inputTag.endsWith("/at:Controparte/at:nome"))) {
                    CodedComboBox cb;
                    cb = null;

                    Container root;
                    root = component.getParent();

                    Component child;

                    // The scan stops at the first sibling combo named "naturagiuridica", compared
                    // in lower case. cb is reset after each non-matching child, so it ends null
                    // when no such combo exists, and no update is fired then.
                    for (int n = 0; n < root.getComponentCount(); n++) {
                        child = root.getComponent(n);

                        if (child instanceof CodedComboBox) {
                            cb = (CodedComboBox) child;

                            if (cb.getName().toLowerCase().equals("naturagiuridica")) {
                                break;
                            }
                        }

                        cb = null;
                    }

                    if (cb != null) {
                        // A synthetic ActionEvent from the found combo runs updateNameColor as if
                        // its selection had changed.
                        updateNameColor(new ActionEvent(cb, 0, ""));
                    }

                    return component;
                }
            }
        } else {
            // No control was built. A required field without a value is then either rejected or
            // given a placeholder.
            if (required) {

                if (descriptor.value == null) {

                    // A non-idRef kind always throws here. An idRef gets an empty placeholder
                    // combo only when constraints matched or isKeyedName accepts the name.
                    // Otherwise the method returns null and reserves no row.
                    if (descriptor.kind != DataKind.NMTOKEN || (icMatches != null && icMatches.length != 0) || SchemaReader.isRefName(localName)) {
                        if (descriptor.kind != DataKind.NMTOKEN) {
                            String nodeName;
                            nodeName = "";

                            if (descriptor.owner != null) {
                                nodeName = ((SchemaTreeNode) descriptor.owner).localName;
                            }

                            // The message names the field and its node, and adds the full path on
                            // a separate paragraph when the path is known.
                            String message = "valore OBBLIGATORIO " + localName + " del nodo " + nodeName + "\r\n" +
                                    "non valorizzato e senza controllo di interfaccia";

                            if (inputTag != null)
                            {
                                message = message + "\r\n\r\n" + inputTag;
                            }

                            throw new SchemaException(message);
                        }

                        Vector codes;
                        codes = new Vector();

                        Vector labels;
                        labels = new Vector();

                        // The empty combo's label carries a suffix saying that no keyref
                        // constraint was found. It still restores x, advances y and becomes
                        // descriptor.control, just like a normal control.
                        String suffix = ": campo non valorizzato, impossibile trovare identity constraint di tipo keyref associata ad esso";

                        component = buildComboBox(panel, localNameValue, previousName + suffix, cursor, columnWidth, codes, labels, -1, required);
                        ((CodedComboBox) component).linkedLabel = inputTag;

                        if (xOrigin >= 0) {
                            cursor.xPos[0] = xOrigin;
                        }

                        cursor.y[0] += yStep;

                        descriptor.component = component;
                    }
                }
            }
        }

        // Returns the built control, the placeholder combo, or null.
        return component;
    }

    // ==== from FormPanel.4 ====
    /*
     * Builds a Swing form by walking a tree of SchemaTreeNode schema nodes and placing captions, check
     * fields and choice sections at absolute positions inside null-layout panels. layoutChildren walks
     * the nodes below a starting node and hands each non-empty one to addNodeComponent. That method
     * builds either a choice section, with one scroll panel per alternative, or a LockableCheckBox
     * field, and then passes the node to addNode. A LayoutCursor carries the running position, so
     * every placement pushes later ones down. Global AppSettings flags and the suffix of a node's
     * target path decide which fields are hidden, relabelled or preselected, and some built fields and
     * entries are kept in instance state for later use.
     */


    // Lays out the subtree of node into parent; returns the height used, or 0 when the section is to stay hidden.
    private int layoutChildren(JComponent parent, SchemaTreeNode node, int x, int y) {
        // The cursor's x and y are one-element arrays, so the methods it is passed to can advance
        // the shared position; it starts at 10,5 inside parent.
        LayoutCursor layout = new LayoutCursor(this);
        layout.xPos[0] = 10;
        layout.y[0] = 5;
        // ok only affects the returned height. Components are still added when it is false, and
        // the caller hides the matching radio option when it gets 0 back.
        boolean ok = true;
        // In interactive mode, the listed event paths are hidden unless the active signature
        // passes isVolontariaCode.
        if (AppSettings.interactiveMode && node != null && node.targetName != null) {
            if (!AppSettings.isVolontariaCode(AppSettings.currentRegistryCode)) {
                if (node.targetName.endsWith("/evp:DepositoMemoria2409")
                        || node.targetName.endsWith("/evp:SostituzioneAmministrazioneSostegno")
                        || node.targetName.endsWith("/evp:RimozioneAmministrazioneSostegno")
                        || node.targetName.endsWith("/evp:ConvocazionePartiDinanziAlGiudice")
                        || node.targetName.endsWith("/evp:IstanzaRinnovoTSO")
                        || node.targetName.endsWith("/evp:IstanzaRevocaTSO")
                        || node.targetName.endsWith("/evp:CessazioneTSO")
                        || node.targetName.endsWith("eventi/parte/evp:RelazioneAmministrazioneSostegno")
                        || node.targetName.endsWith("eventi/parte/evp:RendicontoAmministrazioneSostegno")
                        || node.targetName.endsWith("eventi/parte/evp:RendicontoEreditaGiacente")
                        || node.targetName.endsWith("eventi/parte/evp:InventarioEreditaGiacente")
                        || node.targetName.endsWith("eventi/parte/evp:RelazioneFinaleArt2409cc")
                        || node.targetName.endsWith("eventi/parte/evp:RelazioneIspettoreArt2409cc")
                        || node.targetName.endsWith("eventi/parte/evp:DocumentazioneIntegrativaAUSL")
                        || node.targetName.endsWith("eventi/parte/evp:DocumentazioneIntegrativaPM")) ok = false;
            }
            if (AppSettings.unepAct && AppSettings.actRootElement.equals("RichiestaParte")
                    && node.targetName.endsWith("/pt:TipoRichiesta/pt:AttoEsenteGdp")) ok = false;
        }

        // The walk starts at node itself and covers its descendants. It ends as soon as the next
        // node is no deeper than node.
        SchemaTreeNode n = node;
        while (n != null) {
            if (!isEmptyNode(n, true)) {
                boolean ok1 = true;
                if (AppSettings.interactiveMode && node != null && node.targetName != null) {
                    // Under depIstEmissMandPagGenerico, an optional causale (minOccurs 0) gets no
                    // component at all.
                    if (node.targetName.endsWith("siecic/eventi/evt:depIstEmissMandPagGenerico")
                            && n.targetName != null && n.targetName.endsWith("siecic/eventi/pt:IstanzaEvento/evt:causale") && n.minOccurs == 0) ok1 = false;
                }
                if (ok1) addNodeComponent(parent, n, layout);
            } else {
                if (n.kind == NodeKind.ELEMENT) {
                    // An empty group node gets a bold caption with its name, unless it carries the
                    // same name as the starting node or is the amministrazione group.
                    if (n.localName != null && node != null && !n.localName.equals(node.localName)) {
                        boolean isStato = true;
                        if (n.targetName != null && n.targetName.endsWith("/pt:IstanzaEvento/evp:amministrazione")) isStato = false;
                        if (isStato) {
                            Component last = null;
                            int i = parent.getComponentCount() - 1;
                            // On an empty parent, i is -1 and last stays null, so the first
                            // caption gets no extra gap.
                            if (i >= 0 && i < parent.getComponentCount()) {
                                last = parent.getComponent(i);
                            }
                            if (last != null) {
                                // A 20 px gap goes before the caption unless the previous
                                // component is already a label or the cursor is still near the
                                // top. For example, after a field that leaves y at 85, the caption
                                // goes at 105.
                                if (!(last instanceof TaggedLabel) && layout.y[0] > 10) layout.y[0] += 20;
                            }
                            TaggedLabel label2 = addBoldLabel(parent, "", n.localName + ":", layout, 20);
                            // The caption is stored on the node so later code can reach it through
                            // n.info.label.
                            n.info.component = label2;
                        }
                    }
                }
            }
            // Choice nodes and repeated nodes jump to the next sibling, so their children are not
            // walked here. Single-occurrence nodes advance with getNextNode, so their children are
            // visited in turn.
            if (n.kind == NodeKind.CHOICE) n = nextSibling(n);
            else if (n.maxOccurs == 1) n = (SchemaTreeNode) n.getNextNode();
            else n = nextSibling(n);
            // Example: starting at level 2, reaching a level-2 sibling or a level-1 ancestor's
            // sibling ends the walk.
            if (n == null || n.getLevel() <= node.getLevel()) break;
        }

        // The returned height is the cursor's final y, counted from the start of 5.
        if (ok) return layout.y[0];
        else return 0;
    }

    /**
     * Stores the flag in userData and applies it to the field held in extraData. extraData must
     * already hold that field, which is why addNodeComponent assigns it before calling this.
     */
    private static void setNodeVisible(SchemaTreeNode n, boolean visible) {
        n.userData = visible;
        setComponentValue((Component) n.extraData, n.userData);
    }

    /**
     * Shows on node's fields the values read into from, the model built from node (same tree, the
     * attributes in the same order), and ticks its parts that were read; refresh takes the values in.
     */
    private static void showValues(SchemaTreeNode from, SchemaTreeNode node) {
        for (int i = 0; from.allChildren != null && i < from.allChildren.size(); i++) {
            setComponentValue((Component) ((XmlTypeRef) node.allChildren.elementAt(i)).component, ((XmlTypeRef) from.allChildren.elementAt(i)).value);
        }
        setComponentValue((Component) node.info.component, from.info.value);
        node.userData = from.userData;
        for (int i = 0; i < from.getChildCount(); i++) {
            showValues((SchemaTreeNode) from.getChildAt(i), (SchemaTreeNode) node.getChildAt(i));
        }
    }

    /**
     * Places one node. Choice nodes are fully handled in the first branch, which returns early, so
     * addNode and the trailing y adjustments never run for them. Form fields get a
     * LockableCheckBox plus path-specific tweaks. Every other node goes straight to the y
     * adjustments and addNode.
     */
    private void addNodeComponent(JComponent parent, SchemaTreeNode n, LayoutCursor layout) {
        // The button is placed at the cursor's x but at the fixed offsetY, so it does not move the
        // cursor.
        if (n.localName.equals("Avvocato")
                && n.namespaceUri.startsWith("http://schemi.processotelematico.giustizia.it/unep/atti/parte/")) {
            parent.add(createProfessionalButton(n, "btAvvocati", layout.xPos[0], offsetY));
        }

        // In contro-ricorso exports, a procedimento with a ruolo path sets the choice above its
        // owner to alternative 1 before that choice is drawn.
        if (AppSettings.cassazioneVersionedSchema && AppSettings.newEnvelope && AppSettings.isControRicorsoType(AppSettings.actRootElement)) {
            if (n.localName.equals("procedimento")
                    && isRuoloPath("ruolo", n.targetName + "/attr:ruolo")) {
                SchemaTreeNode p2 = (SchemaTreeNode) n.owner;
                p2 = (SchemaTreeNode) p2.getParent();
                if (p2 != null && p2.kind == NodeKind.CHOICE) {
                    p2.info.value = 1;
                }
            }
        }

        if (n.kind == NodeKind.CHOICE) {
            // A repeated choice is drawn as a plain field, unless calculated is set and this node
            // is selectedNode.
            if (n.maxOccurs != 1 && (!calculated || n != selectedNode)) {
                addNodeField(parent, n, layout);
            } else {
                // Choices that may not collapse, or are not simple, get a section with any stored
                // value applied and all of it selected.
                if (!allowCollapse || !isSimpleNode(n)) {
                    contextNode = n;
                    currentGroup = buildSection(parent, n, layout, panelWidth + 30);
                    if (n.info.value != null) {
                        setComponentValue(currentGroup, n.info.value);
                        currentGroup.selectAll(true);
                    }
                } else {
                    // A collapsible choice pairs a radio section (component) with a panel (type)
                    // below it that holds one scroll pane per alternative; all the panes start
                    // hidden.
                    CheckEntry choice = new CheckEntry(this);

                    choice.component = buildSection(parent, n, layout, panelWidth + 30);
                    attachListeners(choice.component);

                    choice.type = new ResizablePanel();
                    choice.type.setLayout(null);
                    // The type panel starts 240 high, the same as each scroll pane, and is resized
                    // once the alternatives are measured.
                    choice.type.setBounds(layout.xPos[0], layout.y[0], choice.component.getWidth(), 240);

                    // one scrollable panel per alternative, sized to the tallest one
                    int hh = 0;
                    choice.typeChoices = new ResizablePanel[n.getChildCount()];
                    for (int i = 0; i < n.getChildCount(); i++) {
                        choice.typeChoices[i] = new ResizablePanel();
                        choice.typeChoices[i].setLayout(null);
                        StyledScrollPane sp = new StyledScrollPane(choice.typeChoices[i], true);
                        sp.setSize(choice.component.getWidth(), choice.type.getHeight());
                        choice.type.add(sp);
                        sp.setVisible(false);

                        SchemaTreeNode node = (SchemaTreeNode) n.getChildAt(i);
                        // A height of 0 means the alternative is to stay hidden, so its radio
                        // button is hidden too.
                        int h = layoutChildren(choice.typeChoices[i], node, 10, 5);
                        if (h <= 0) {
                            StyledRadioButton rb = choice.component.getOption(i);
                            if (rb != null) rb.setVisible(false);
                        }
                        choice.typeChoices[i].setPreferredSize(new Dimension(sp.getWidth() - 25, h));
                        if (hh < h) hh = h;
                    }

                    // hh > 5 means at least one alternative placed something beyond the starting y
                    // of 5. For example, if the tallest alternative returns 180, the panes and the
                    // type panel become 190 high and the cursor moves down 200. Hidden
                    // alternatives return 0 and never raise hh.
                    if (hh > 5) {
                        hh += 10;
                        for (int i = 0; i < choice.typeChoices.length; i++) {
                            // getComponent(i) is the i-th scroll pane because the panes were added
                            // to type in index order.
                            choice.type.getComponent(i).setSize(new Dimension(choice.type.getComponent(i).getWidth(),
                                    hh));
                        }
                        Rectangle r = choice.type.getBounds();
                        r.height = hh;
                        choice.type.setBounds(r);

                        layout.y[0] += choice.type.getHeight() + 10;
                    } else {
                        choice.type.setVisible(false);
                        layout.y[0] += 10;
                    }

                    // For the EstensioneDatiRito choice in executions, EspropriazioniImmobiliari
                    // hides options 1 and 2 and collapses the type panel. Every other lawyer code
                    // hides option 0 and defaults the value to 1 or 2.
                    if (AppSettings.interactiveMode) {
                        String targetName = ((SchemaTreeNode) n.owner).targetName;
                        if (targetName != null && targetName.contains("/esecuzioni/introduttivi/")
                                && targetName.endsWith("/EstensioneDatiRito")) {
                            if (AppSettings.subjectArea != null && AppSettings.subjectArea.equals("EspropriazioniImmobiliari")) {
                                if (AppSettings.newEnvelope) n.info.value = 0;
                                Rectangle r;
                                StyledRadioButton option = choice.component.getOption(1);
                                if (option != null) {
                                    option.setVisible(false);
                                }
                                option = choice.component.getOption(2);
                                if (option != null) {
                                    option.setVisible(false);
                                }
                                r = choice.type.getBounds();
                                r.height = 0;
                                choice.type.setBounds(r);
                                choice.type.setVisible(false);
                                // Resetting y to the panel's top undoes the height plus 10 added
                                // above, so the next component starts right under the radios.
                                layout.y[0] = r.y;
                            } else {
                                // The default is rewritten after cleanup or when nothing was
                                // stored yet; one case number selects 2 instead of 1.
                                if (AppSettings.newEnvelope || n.info.value == null) {
                                    n.info.value = 1;
                                    if (AppSettings.oggettoCode != null) {
                                        if (AppSettings.oggettoCode.equals("510001")) n.info.value = 1;
                                        else if (AppSettings.oggettoCode.equals("510002")) n.info.value = 2;
                                    }
                                }

                                StyledRadioButton option = choice.component.getOption(0);
                                if (option != null) {
                                    option.setVisible(false);
                                }
                            }
                        }

                        if (AppSettings.unepAct && !AppSettings.newEnvelope && AppSettings.actRootElement.equals("RichiestaPignoramento")) {
                            if (targetName != null && (targetName.endsWith("/pt:AttoIntroduttivo/Beni"))) {
                                if (!assetElementsAdded) n.info.value = 1;
                            }
                        }
                    }

                    // The type panel goes in after the radio section that buildSection already
                    // placed in parent.
                    parent.add(choice.type);

                    if (groups == null) groups = new Vector();
                    groups.add(choice);

                    // A stored value selects its alternative; without one, the first radio is
                    // selected.
                    if (n.info.value != null) {
                        setComponentValue(choice.component, n.info.value);
                        choice.component.selectAll(true);
                    } else {
                        if (choice.component.getOptionCount() > 0) choice.component.setSelectedIndex(0);
                    }

                    // If isAllSelected reports false after this, the whole section is disabled.
                    if (!choice.component.isAllSelected()) {
                        setSectionEnabled(choice.component, false);
                    }

                    if (AppSettings.interactiveMode) {
                        String targetName = ((SchemaTreeNode) n.owner).targetName;
                        // For IstanzeGeneriche, the eleventh loadFieldSpec slot holds an
                        // alternative index. When it equals the stored value, the entry is marked
                        // resolved. A non-numeric value there makes the Integer constructor throw
                        // NumberFormatException.
                        if (targetName != null && targetName.endsWith("/IstanzeGeneriche") && n.info.value != null) {
                            String[] resolved = new String[1];
                            String[] cod = new String[1];
                            String[] ref = new String[1];
                            String[] describe = new String[1];

                            int i = loadFieldSpec(targetName, resolved, cod, null, ref, null, null, null,
                                    null, null, describe);
                            if (i >= 0) {
                                if (describe[0] != null && describe[0].length() > 0
                                        && n.info.value.equals(new Integer(describe[0]))) {
                                    choice.resolved = true;
                                }
                            }
                        }
                    }
                }
            }
            return;
        } else if (SchemaReader.isOmittable(n)) {
            String labelText = n.localName;
            SchemaTreeNode p;
            // for some node kinds the caption is taken from the owner's parent
            switch (n.kind) {
                case NodeKind.SEQUENCE:
                case NodeKind.ALL:
                    p = (SchemaTreeNode) n.owner;
                    p = (SchemaTreeNode) p.getParent();
                    labelText = p.localName;
                    break;
                default:
                    break;
            }
            // The type name is appended in brackets: a caption of "indirizzo" with type
            // "Residenza" becomes "indirizzo (Residenza)", and with no caption the type name alone
            // is used.
            if (n.typeName != null && n.typeName.length() > 0) {
                if (labelText != null && labelText.length() > 0) labelText += " (" + n.typeName + ")";
                else labelText = n.typeName;
            }

            labelText = AppSettings.normalizeLabel(labelText);

            String cap = "";
            String targetName = ((SchemaTreeNode) n.owner).targetName;

            String[] cod = new String[1];
            String[] describe = new String[1];
            String[] ref = new String[1];
            String[] y = new String[1];
            String[] cf = new String[1];
            // A non-negative result means a spec was found for the owner's path. Slot one gives
            // the caption prefix, slot two replaces the label, slot three is the tooltip, slot
            // four is a row offset, and slot eleven is the initial value, where only "true" in any
            // case yields Boolean.TRUE.
            int i = loadFieldSpec(targetName, cod, describe, ref, y, null, null, null,
                    null, null, cf);
            if (i >= 0) {
                if (cod[0] != null && cod[0].length() > 0) {
                    cap = cod[0];
                }

                if (describe[0] != null && describe[0].length() > 0) {
                    labelText = describe[0];
                }

                updatePositions(parent, y, layout);

                if (cf[0] != null && cf[0].length() > 0) {
                    n.info.value = Boolean.valueOf(cf[0]);
                }
            }

            if (AppSettings.cassazioneVersionedSchema) {
                if (targetName != null && targetName.contains("/tipi/anagrafiche/")
                        && targetName.endsWith("/at:DL_196-2003_art_52_comma_1")) {
                    labelText = "Privacy";
                }
                if (targetName != null && targetName.contains("/tipi/anagrafiche/")
                        && targetName.endsWith("/at:Notifica")) {
                    labelText = "Notifica";
                }
            }

            SchemaTreeNode parent2;
            // A domicilio inside a Procedente entity gets a fixed label.
            if (AppSettings.unepAct && targetName != null && targetName.endsWith(":Parte/domicilio")
                    && (parent2 = SchemaReader.findElementAncestor(n)) != null && parent2.localName != null
                    && parent2.localName.equals("Procedente")) {
                labelText = "Domicilio del Procedente";
            }

            if (AppSettings.invoiceMode) {
                // ContattiTrasmittente is pushed 50 px further down in invoice mode.
                if (targetName != null && targetName.endsWith("DatiTrasmissioneType/ContattiTrasmittente")) {
                    layout.y[0] += 50;
                }

                if (targetName != null && targetName.endsWith("CessionarioCommittenteType/StabileOrganizzazione")) {
                    labelText += " (specificare se non residente in Italia ma con Stabile Organizzazione in Italia)";
                }
                if (targetName != null && targetName.endsWith("CessionarioCommittenteType/RappresentanteFiscale")) {
                    labelText += " (specificare se non residente in Italia ma con Rappr.nte Fisc. in Italia)";
                }
            }

            // Fields below columnX normally get 20 px of spacing. EstremiPagamento is pulled up 10
            // instead, and documenti gets a fixed label with a net 5 px of spacing.
            if (layout.y[0] > columnX) {
                if (targetName != null && targetName.endsWith("pt:ContributoUnificato/pt:EstremiPagamento")) {
                    layout.y[0] -= 10;
                } else {
                    layout.y[0] += 20;

                    if (targetName != null && targetName.endsWith("pt:AttoProcedimento/documenti")) {
                        labelText = "Documenti (tipo di atto depositato)";
                        layout.y[0] -= 15;
                    }
                }
            }

            // alignAt is where addCheckBox aligns the field. Single Lawyer nodes in these two
            // namespaces align at 100, leaving room for the lawyer button placed 100 px right of
            // the cursor.
            int alignAt = panelWidth;
            if (n.localName.equals("Avvocato") && n.maxOccurs == 1
                    && (n.namespaceUri.startsWith("http://schemi.processotelematico.giustizia.it/siecic/eventi")
                    || n.namespaceUri.startsWith("http://schemi.processotelematico.giustizia.it/eventi/crisiimpresa"))) {
                alignAt = 100;
                parent.add(createProfessionalButton(n, "btAvvocati", layout.xPos[0] + 100, layout.y[0]));
            }

            LockableCheckBox field = addCheckBox(parent, cap, labelText, layout, alignAt);

            field.linkedLabel = n;
            // The node is linked to the field so ButtonListener can find which node a click
            // belongs to.
            field.addActionListener(new ButtonListener(this));

            if (ref[0] != null && ref[0].length() > 0) {
                field.setToolTipText(ref[0]);
            }

            // Every field takes 25 px of height; later adjustments only subtract from or add to
            // this.
            layout.y[0] += 25;

            // The quantita field is narrowed to 100 and moved 10 down; its bold caption, made
            // later from the field's position, inherits that shift.
            if (targetName != null && targetName.endsWith("/st:BeneMobile/st:quantita")) {
                Rectangle r;

                r = field.getBounds();
                r.width = 100;
                r.y += 10;
                field.setBounds(r);
            }

            n.extraData = field;

            // The initial check state comes from the node's userData. An untouched optional
            // procedure reference starts ticked when a launch gave the case number that the
            // fields under it are prefilled with, so the number is active and written.
            if (n.userData == null && AppSettings.interactiveMode && n.typeName != null
                    && n.typeName.startsWith("RiferimentoProcedimento")
                    && AppSettings.presetProcedureNumber != null && AppSettings.presetProcedureNumber.length() > 0) {
                n.userData = Boolean.TRUE;
            }
            setComponentValue(field, n.userData);

            // The EstremiPagamento field gets a fixed text and a bold note 5 px up, linked to each
            // other in both directions; the note's tooltip is its own text wrapped at 90
            // characters.
            if (targetName != null && targetName.endsWith("pt:ContributoUnificato/pt:EstremiPagamento")) {
                estremiField = field;

                field.setText("Estremi Pagamento");

                layout.y[0] -= 5;
                TaggedLabel note = addBoldLabel(parent, "lbEstremiPagamento",
                        "(ignorare se effettuato con Ricevuta Telematica - allegare la ricevuta di pagamento nella finestra degli allegati)",
                        layout, 20);
                note.setToolTipText(AppSettings.wrapHtmlLines(note.getText(), 90));

                field.linked = note;
                note.setLabelFor(field);
            }

            if (hasText(targetName)
                    && targetName.endsWith("/pt:AttoIntroduttivo/istanzaSospensione")) {
                sospensioneField = field;
            }

            // When siecicAct, a codicefiscale field is hidden but its node stays visible, and the
            // cursor is pulled back 43. With the 20 px spacing applied, that gives +20, +25, then
            // -43: a net 2 px, so the next field nearly takes its place.
            if (AppSettings.siecicAct && n.info.xmlTypeName != null) {
                if (n.info.xmlTypeName.toLowerCase().equals("codicefiscale")) {
                    setNodeVisible(n, true);
                    field.setVisible(false);
                    layout.y[0] -= 23 + 20;
                }
            }

            // In the branches below, the node is marked visible while its checkbox is hidden, so
            // its content is shown with no toggle the user can reach.
            if (targetName != null && targetName.contains("/esecuzioni/introduttivi/")
                    && targetName.endsWith("/pt:AttoIntroduttivo/EstensioneAnagrafica")) {
                setNodeVisible(n, true);
                field.setVisible(false);
            }

            if (targetName != null && targetName.contains("siecic/concorsuali/introduttivi/")
                    && targetName.endsWith("/pt:AttoIntroduttivo/EstensioneAnagrafica")) {
                if (AppSettings.newEnvelope) setNodeVisible(n, true);
            }

            if (targetName != null && targetName.contains("siecic/")
                    && (targetName.endsWith("/pt:AttoProcedimento/Beni")
                    || targetName.endsWith("/pt:AttoIntroduttivo/Beni"))) {
                setNodeVisible(n, true);
                field.setVisible(false);
            }

            if (targetName != null && targetName.endsWith("siecic/tipibase/st:titolo")
                    && AppSettings.actRootElement.equals("AttoIntervento")
                    && AppSettings.actNamespace.contains("/esecuzioni/parte/")) {
                setNodeVisible(n, true);
                field.setVisible(false);
            }

            // selectedGradoText matching instanceLabels[0] hides DatiAppello entirely, and
            // instanceLabels[1] shows it without a toggle; any other selectedGradoText leaves the field as
            // built.
            if (targetName != null && targetName.endsWith("/pt:AttoIntroduttivo/DatiAppello")) {
                if (AppSettings.selectedGradoText.equals(AppSettings.instanceLabels[0])) {
                    setNodeVisible(n, false);
                    field.setVisible(false);
                } else if (AppSettings.selectedGradoText.equals(AppSettings.instanceLabels[1])) {
                    setNodeVisible(n, true);
                    field.setVisible(false);
                }
            }

            if (AppSettings.newEnvelope && (targetName != null && targetName.endsWith("/pt:AttoProcedimento/relazioneNotarile"))) {
                setNodeVisible(n, true);
            }

            if (n.localName.equals("istanze")) {
                field.setText("Abilita la scelta");
                field.setToolTipText(n.localName);
            }

            // Outside a retry, and before introductoryAct or siecicAct, SportelloProssimita is turned off and
            // its checkbox is replaced by a plain caption at the same spot.
            if (!AppSettings.introductoryAct && !AppSettings.siecicAct) {
                if (n.targetName != null) {
                    if (n.targetName.endsWith(":IstanzaEvento/evp:SportelloProssimita")) {
                        if (!AppSettings.isRetry) {
                            setNodeVisible(n, false);
                            field.setVisible(false);
                            TaggedLabel label2 = createLabel("", field.getText() + ":", field.getX(), field.getY(), false);
                            parent.add(label2);

                            n.info.component = label2;
                        }
                    }
                }
            }

            // In loaded mode, these fields become bold captions at the field's position while
            // their nodes stay visible.
            if (AppSettings.unepAct) {
                if (n.targetName != null) {
                    if (n.targetName.endsWith("/st:BeneMobile/st:ubicazione")) {
                        setNodeVisible(n, true);
                        field.setVisible(false);
                        TaggedLabel label2 = createBoldLabel("", field.getText() + ":", field.getX(), field.getY(), false);
                        parent.add(label2);

                        n.info.component = label2;
                    }
                    if (n.targetName.endsWith("/st:BeneMobile/st:quantita")) {
                        setNodeVisible(n, true);
                        field.setVisible(false);
                        TaggedLabel label2 = createBoldLabel("", field.getText() + ":", field.getX(), field.getY(), false);
                        parent.add(label2);

                        n.info.component = label2;
                    }
                }
            }

            if (AppSettings.unepAct) {
                if (n.targetName != null) {
                    if (n.targetName.endsWith("/at:Parte/at:indirizzo")) {
                        SchemaTreeNode n2 = SchemaReader.findElementAncestor(n);
                        // Only an indirizzo whose enclosing entity is Debitore is converted; the
                        // same address under other entities keeps its checkbox.
                        if (n2 != null && n2.localName != null && n2.localName.equals("Debitore")) {
                            setNodeVisible(n, true);
                            field.setVisible(false);
                            TaggedLabel label2 = createBoldLabel("", field.getText() + ":", field.getX(), field.getY(), false);
                            parent.add(label2);

                            n.info.component = label2;
                        }
                    }
                }
            }

            if (AppSettings.unepAct && (AppSettings.actRootElement.equals("RichiestaParte") || AppSettings.actRootElement.equals("RichiestaIntegrazionePagamenti"))) {
                if (n.targetName != null) {
                    if (n.targetName.endsWith("/at:Soggetto/indirizzo")) {
                        SchemaTreeNode n2 = SchemaReader.findElementAncestor(n);
                        if (n2 != null && n2.localName != null && n2.localName.equals("Destinatario")) {
                            setNodeVisible(n, true);
                            field.setVisible(false);
                            TaggedLabel label2 = createBoldLabel("", field.getText() + ":", field.getX(), field.getY(), false);
                            parent.add(label2);

                            n.info.component = label2;
                        }
                    }
                }
            }

            if (SlpctLauncher.sportelloMode && n.targetName != null) {
                // Only still-visible fields are collected, so a sportello field already replaced
                // by a caption is left out.
                if (n.targetName.endsWith(":SportelloProssimita") && field.isVisible()) {
                    if (linkedFields == null) linkedFields = new ArrayList();
                    linkedFields.add(field);

                    if (n.equals(selectedNode)) {
                        naturaGiuridicaSet = true;
                    }
                }
            }

            if (AppSettings.invoiceMode && targetName != null
                    && targetName.endsWith("DatiAnagraficiCessionarioType/IdFiscaleIVA")) {
                field.setText("Abilita Partita IVA");
            }
        }

        // These adjustments run for every node that is not a choice, form field or not, just
        // before addNode draws the node's own content.
        if (n.targetName != null && n.targetName.endsWith("/Beneficiario/Cognome")) {
            layout.y[0] -= 20;
        }

        if (AppSettings.relataMode && n.targetName != null && n.targetName.endsWith("/QualificaMittenteRelata")) {
            layout.y[0] -= 25;
        }

        if (n.targetName != null && n.targetName.endsWith("/DatiTestamento/Tipo")) {
            layout.y[0] -= 20;
        }

        addNode(parent, n, layout);
    }

    /**
     * Builds a path-like caption by recursing through enclosing entities and joining the names
     * with " - ", as in "Atto - Parte". The recursion ends at an entity with no name or no
     * enclosing entity. An ESAllegatoConXml node adds nothing of its own and returns its
     * ancestors' caption.
     */
    private String buildNodeLabel(SchemaTreeNode n) {
        String label = "";
        SchemaTreeNode p = SchemaReader.findElementAncestor(n);
        if (p != null) {
            if (p.localName != null && p.localName.length() > 0) {
                label = buildNodeLabel(p) + label;
            }
        }

        if (n.localName != null && n.localName.equals("ESAllegatoConXml")) {
            return label;
        }

        // The separator is added only when an ancestor contributed text, so a top-level node gets
        // just its own normalized, capitalized name.
        if (label != null && label.length() > 0) label += " - ";
        label += AppSettings.capitalizeFirst(AppSettings.normalizeLabel(n.localName));

        return label;
    }

    // Moves currentNode past skippable nodes; clears it when nothing visible is left.
    private void skipHidden() {
        if (currentNode != null) {
            while (currentNode != null) {
                // Skippable nodes are passed over by sibling, so their children are never
                // considered.
                if (isSkippable(currentNode)) currentNode = nextSibling(currentNode);
                else {
                    break;
                }
            }

            // If the first non-skippable node has no visible nodes, currentNode is cleared rather
            // than moved on to a later sibling.
            Vector paths = visibleNodesFor(currentNode);
            if (paths == null || paths.size() <= 0) {
                currentNode = null;
            }
        }
    }

    // ==== from FormPanel.5 ====
    /*
     * Builds the scrollable form for one node of a schema tree and picks the node the caller should
     * handle next. load records the selection and context and fills a table of local-name and
     * namespace-prefix pairs. It then either skips the node or gathers its visible nodes with
     * visibleNodesFor and lays them out with buildComponents. Last, it sets currentNode and busy from
     * what was gathered. collectVisible and countRequired walk subtrees recursively, using
     * isSkippable, isEmptyNode, matchesRequired and isSimpleNode to decide which nodes join the list
     * and where collecting stops.
     */


    // Panel that lays out the labels and fields for one node of the schema tree,
    // and decides which nodes of the tree are shown in it.


    /**
     * Stores the arguments, rebuilds the required-name table and then either skips the selection
     * or lays it out. After that it sets busy and currentNode so the caller knows whether anything
     * was shown and where to continue.
     */
    public final void load(
            SchemaTreeNode inpnode, boolean calc
          , Object init, Object value
          , SchemaTreeModel ctxmod, ScrollController sc) {

        selectedNode = inpnode;
        calculated = calc;
        initialValue = init;
        pendingValue = value;
        context = ctxmod;

        // vca and vcb are filled in step, one add each, so index i pairs a local name with the
        // namespace prefix it needs.
        ArrayList vca = new ArrayList();
        ArrayList vcb = new ArrayList();

            // The table is filled only in interactive mode; otherwise both lists stay empty.
            if (AppSettings.interactiveMode) {

                if (AppSettings.cassazioneVersionedSchema) {
                    vca.add("SpeseGiustizia"); vcb.add(AppSettings.tipiAttiNamespace);
                } else {
                    vca.add("ContributoUnificato"); vcb.add(AppSettings.tipiAttiNamespace);
                    vca.add("domanda"); vcb.add(AppSettings.tipiAttiNamespace);
                    if (AppSettings.sigpAct) {
                        // The same local name appears twice with different namespace prefixes
                        // because matchesRequired tests each pair on its own.
                        vca.add("Avvocato"); vcb.add("http://schemi.processotelematico.giustizia.it/sigp/cartabia/corsocausa/");
                        vca.add("Avvocato"); vcb.add("http://schemi.processotelematico.giustizia.it/sigp/corsocausa/");
                    } else
                        { vca.add("SportelloProssimita"); vcb.add(AppSettings.tipiAttiNamespace);
                          vca.add("Funzionario"); vcb.add(AppSettings.actNamespace); }
                }

                vca.add("Soggetti"); vcb.add(AppSettings.tipiAttiNamespace);

                if (AppSettings.siecicAct) {
                    vca.add("contributoUnificato"); vcb.add(AppSettings.actNamespace);
                    vca.add("titolo"); vcb.add("http://schemi.processotelematico.giustizia.it/siecic/tipibase");
                    vca.add("Allegati"); vcb.add("http://schemi.processotelematico.giustizia.it/siecic/concorsuali/curatore/");
                    vca.add("Uscite"); vcb.add("http://schemi.processotelematico.giustizia.it/siecic/concorsuali/curatore/");
                    vca.add("avvocato"); vcb.add("http://schemi.processotelematico.giustizia.it/siecic/concorsuali/introduttivi/");
                    vca.add("Avvocato"); vcb.add("http://schemi.processotelematico.giustizia.it/siecic/concorsuali/parte/");
                    // DirittiBeni is added only when actNamespace contains that path segment, and actNamespace
                    // itself is its namespace prefix.
                    if (AppSettings.actNamespace.contains("/concorsuali/curatore/")) {
                        vca.add("DirittiBeni");
                        vcb.add(AppSettings.actNamespace);
                    }
                }

                if (AppSettings.unepAct) {
                    if (AppSettings.unepDebitoreRequired) {
                        vca.add("Debitore"); vcb.add("http://schemi.processotelematico.giustizia.it/unep/atti/parte/");
                    }
                    vca.add("Comproprietario"); vcb.add("http://schemi.processotelematico.giustizia.it/unep/atti/parte/");
                }

            }

        // With an empty list the arrays are not reassigned, so they keep whatever a previous load
        // put in them.
        if (vca.size() > 0) {
            requiredNames = new String[vca.size()];
            choices = new String[vca.size()];
            for (int i = 0; i < vca.size(); i++) {
                requiredNames[i] = (String)vca.get(i);
                choices[i] = (String)vcb.get(i);
            }
        }

        boolean skipNode = false;
        SchemaTreeNode node = selectedNode;

        // The selection is skipped when its owner's target is the DatiMinore section and the
        // active signature is neither a volontaria nor a minor code, or when it is the
        // SportelloProssimita section while not in sportello mode and the codes are not loaded.
        if (AppSettings.interactiveMode) {
            String obj;
            if ( (obj = ((SchemaTreeNode)node.owner).targetName) != null
                 && obj.endsWith("pt:AttoIntroduttivo/DatiMinore")
                 && (! AppSettings.isVolontariaCode(AppSettings.currentRegistryCode)
                     && ! AppSettings.isMinorCode(AppSettings.currentRegistryCode)) ) {

                skipNode = true;
            }
            else if ( ! SlpctLauncher.sportelloMode && ! AppSettings.showSportelloParties
                 && (obj != null && obj.endsWith("pt:AnagraficaProcedimento/pt:Partecipanti/pt:SportelloProssimita")) ) {

                skipNode = true;
            }
        }

        // No components are built: busy marks the panel as empty, and currentNode jumps to the
        // first node after the selection's whole subtree before skipHidden runs.
        if (skipNode) {
            pendingNodes = null;
            busy = true;
            currentNode = nextSibling(selectedNode);
            skipHidden();
            return;
        }

        // In sportello mode with a volontaria signature, a Beneficiario selection sets
        // beneficiarioLoaded once cleanup is done.
        if (SlpctLauncher.sportelloMode &&  AppSettings.isVolontariaCode(AppSettings.currentRegistryCode)) {
            if (node.targetName != null && node.targetName.endsWith("/Beneficiario")) {
                if (AppSettings.newEnvelope) {
                    beneficiarioLoaded = true;
                }
            }
        }

        pendingNodes = visibleNodesFor(selectedNode);
        buildComponents(pendingNodes, sc);


            Object obj;
            ActParty filter;
            // The linked fields are appended only in sportello mode, with a non-empty
            // linkedFields, and either after cleanup on a non-calculated load or on a calculated
            // load whose init is a negative Integer. Short-circuiting means initNavigation is
            // called only after all earlier tests pass, and init must be an Integer when calc is
            // true.
            if (SlpctLauncher.sportelloMode
                && linkedFields != null && ! linkedFields.isEmpty()
                && ( (AppSettings.newEnvelope && ! calc)
                    || (calc && init != null && ((Integer)init).intValue() < 0) )
                && (filter = MainMenuPanel.readSportello()) != null) {

                // Constraints are built from the owner of the selection before the linked nodes
                // are cloned.
                SchemaTreeModel rns = SchemaReader.modelOf((SchemaTreeNode)node.owner);

                // The first linked field's node supplies the namespace and local name of the
                // element that createElement builds.
                obj = (LockableCheckBox)linkedFields.get(0);
                SchemaTreeNode nodex2 = (SchemaTreeNode)((LockableCheckBox)obj).linkedLabel;

                Element rne;
                if ( ( (rne =
                        MainMenuPanel.createParteElement(
                            filter, nodex2.namespaceUri, nodex2.localName, rns, null)) ) != null ) {

                    // Each linked node's subtree is cloned and appended to the document that owns
                    // the new element, and the node is then made visible.
                    int i;
                    for (i = 0; i < linkedFields.size(); i++) {
                        SchemaTreeNode lNode = (SchemaTreeNode)((LockableCheckBox)linkedFields.get(i)).linkedLabel;
                        SchemaTreeModel lfmdl = SchemaReader.buildModel(lNode, true);

                        SchemaReader.fillFromDocument((SchemaTreeNode)lfmdl.getRoot(), rne.getOwnerDocument(), true, null);
                        showValues((SchemaTreeNode)lfmdl.getRoot(), lNode);
                        setNodeVisible(lNode, true);
                    }
                }

            }

        // An empty or null list leaves nothing to edit here, so busy is set and there is no next
        // node.
        if (pendingNodes == null || pendingNodes.size() <= 0) {
            busy = true;
            currentNode = null;
            return;
        }

        // Resumes from the last gathered node, as the gathered nodes are in tree order.
        busy = false;
        currentNode = (SchemaTreeNode)pendingNodes.elementAt(pendingNodes.size() - 1);

        if (currentNode != null) {

            // A repeatable last node, or a hidden one outside a group, is passed over with its
            // whole subtree. Otherwise the next node from getNextNode is taken, which unlike
            // nextSibling can be a child of it.
            if (currentNode.maxOccurs != 1) {
                currentNode = nextSibling(currentNode);
            }
            else if (currentGroup == null && currentNode.kind == NodeKind.CHOICE) {
                currentNode = nextSibling(currentNode);
            }
            else if (currentGroup != null) {
                currentNode = nextSibling(contextNode);
            } else {
                currentNode = (SchemaTreeNode)currentNode.getNextNode();
            }

            skipHidden();

        }
    }

  /**
   * Builds a null-layout container inside a scroll pane. It adds an optional red banner, extra
   * search buttons for certain nodes, and then one component per gathered node. iah.orig[0] is the
   * running vertical position, and its final value becomes the container's preferred height.
   */
  private void buildComponents(Vector inpnds, ScrollController sc) {

    setLayout(new BorderLayout());
    setBorder(null);

    container = new ResizablePanel();
    container.setLayout(null);

    KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
    // A new focus-owner listener is registered on the global focus manager on every call.
    kfm.addPropertyChangeListener("focusOwner", new SectionComponentListener(this));

    StyledScrollPane styledScrollPane = new StyledScrollPane(container);
    add(styledScrollPane, BorderLayout.CENTER);

    int i, a, b;

    // cast[0] is the left x for components, 10; orig[0] is the vertical cursor, starting at 10
    // plus baseOffsetY.
    LayoutCursor iah = new LayoutCursor(this);
    iah.xPos[0] = 10;
    iah.y[0] = 10 + baseOffsetY;


        i = 0;
        // With no nodes the method returns after creating the empty scroll pane, so no title or
        // description is built.
        if (inpnds == null || inpnds.isEmpty()) { return; }

        SchemaTreeNode tnd = (SchemaTreeNode)inpnds.elementAt(i);

            // The banner text comes from the nearest element ancestor of the first node's owner.
            SchemaTreeNode rdl = SchemaReader.findElementAncestor((SchemaTreeNode)tnd.owner);

            title = buildNodeLabel(rdl);

            String iTtl = "";
            // A leading attribute adds its normalized name to the title only when every later node
            // is deeper than it. For example, levels 3, 4, 4 keep the name, while levels 3, 4, 3
            // clear it; relata mode always clears it.
            if (tnd.kind == NodeKind.ELEMENT && tnd.localName != null && tnd.localName.length() > 0) {

                iTtl = AppSettings.normalizeLabel(tnd.localName);

                    for (i = 1; i < inpnds.size(); i++) {
                        SchemaTreeNode tmpn = (SchemaTreeNode)inpnds.elementAt(i);
                        if (tmpn.getLevel() <= tnd.getLevel()) {
                            iTtl = "";
                            break;
                        }
                    }

                    if (AppSettings.relataMode) {
                        iTtl = "";
                    }

            }

            // objtr holds the owner target of the first node and is reused for the inoltroUG test
            // below unless the relata check reassigns it.
            String objtr;
            if (
                (objtr = ((SchemaTreeNode)tnd.owner).targetName) != null
                && objtr.endsWith("/st:beneImmobileTavolare")) {
                // This fixed text replaces any attribute name for the beneImmobileTavolare
                // section.
                iTtl = "Bene immobile";
            }

            if (iTtl.length() > 0) {
                if (title != null && title.length() > 0) {
                    title += " - ";
                }
                title += AppSettings.capitalizeFirst(iTtl);
            }

                TaggedLabel lbl;
                // The banner is drawn unless hideBanner is set with bannerState still 0.
                if (! Settings.hideBanner || bannerState != 0) {

                    lbl = addLabel(container, "lbMaster", title, iah, 50);
                    lbl.setForeground(Color.RED);

                    // A label too wide for the panel is moved to y 5 with height 46 and width
                    // panelWidth; the HTML wrapper lets its text wrap inside that box.
                    if (lbl.getWidth() > panelWidth) {
                        Rectangle rect = lbl.getBounds();
                        rect.y = 5;
                        rect.height = 46;
                        rect.width = panelWidth;
                        lbl.setBounds(rect);
                        lbl.setText("<html>" + lbl.getText() + "</html>");
                    }

                }


                // Takes the text after the last hyphen. For example, "Parte - Avvocato" has its
                // last hyphen at index 6, so the substring from 7 trims to "Avvocato"; a title
                // with no hyphen is used whole.
                int tmpint = title.lastIndexOf("-");
                tmpint = (tmpint < 0) ? 0 : tmpint + 1;
                description = title.substring(tmpint).trim();
                description = AppSettings.capitalizeFirst(
                                AppSettings.normalizeLabel(description));

                // The professional-list button appears for a node whose local name is avvocato in
                // any case. The node must be single-occurrence or the load must be calculated, and
                // its namespace must equal tipiAttiNamespace or start with one of the listed prefixes.
                if (selectedNode.localName.toLowerCase().equals("avvocato")
                && (selectedNode.maxOccurs == 1 || calculated)
                && (selectedNode.namespaceUri.equals(AppSettings.tipiAttiNamespace)
                    || selectedNode.namespaceUri.startsWith("http://schemi.processotelematico.giustizia.it/sicid/parte/")
                    || selectedNode.namespaceUri.startsWith("http://schemi.processotelematico.giustizia.it/sicid/cartabia/parte/")
                    || selectedNode.namespaceUri.startsWith("http://schemi.processotelematico.giustizia.it/siecic/esecuzioni/parte/")
                    || selectedNode.namespaceUri.startsWith("http://schemi.processotelematico.giustizia.it/siecic/cartabia/esecuzioni/parte/")
                    || selectedNode.namespaceUri.startsWith("http://schemi.processotelematico.giustizia.it/siecic/concorsuali/parte/")
                    || selectedNode.namespaceUri.startsWith("http://schemi.processotelematico.giustizia.it/siecic/concorsuali/introduttivi/")
                    || selectedNode.namespaceUri.startsWith("http://schemi.processotelematico.giustizia.it/siecic/concorsuali/curatore/")
                    || selectedNode.namespaceUri.startsWith("http://schemi.processotelematico.giustizia.it/cassazione/Parte/")
                    || selectedNode.namespaceUri.startsWith("http://schemi.processotelematico.giustizia.it/sigp/cartabia/corsocausa/")
                    || selectedNode.namespaceUri.startsWith("http://schemi.processotelematico.giustizia.it/sigp/corsocausa/")
                    || selectedNode.namespaceUri.startsWith("http://schemi.processotelematico.giustizia.it/unep/atti/parte/"))

                    ) {


                    SizedButton btn =
                    createProfessionalButton(
                            selectedNode, "btAvvocati", iah.xPos[0], offsetY);

                    container.add(btn);

                }


            // Because && binds tighter than ||, Funzionari is paired only with the eventi prefix
            // and Funzionario only with the two sicid prefixes. The button sits 450 to the right
            // and 10 below the avvocato button's place.
            if (SlpctLauncher.sportelloMode && calculated
                && (
                    selectedNode.localName.equals("Funzionari")
                    && selectedNode.namespaceUri.startsWith("http://schemi.processotelematico.giustizia.it/eventi/parte")

                    || selectedNode.localName.equals("Funzionario")
                    && (
                        selectedNode.namespaceUri.startsWith("http://schemi.processotelematico.giustizia.it/sicid/parte/")
                        || selectedNode.namespaceUri.startsWith("http://schemi.processotelematico.giustizia.it/sicid/cartabia/parte/")
                       )
                ))
            {

                SizedButton btn =
                createProfessionalButton(
                        selectedNode
                      , "btAvvocati", iah.xPos[0] + 450, offsetY + 10);

                container.add(btn);

            }

            // The ReGIndE search button is added only for the AvvocatoControparte section of a
            // calculated relata load outside PDA mode, at 300 right and 165 below offsetY.
            if (
                AppSettings.relataMode
                && ! SlpctLauncher.pdaRt
                && (objtr = ((SchemaTreeNode)selectedNode.owner).targetName) != null
                && objtr.endsWith("/RelataNotifica/AvvocatoControparte")
                && calculated) {


                SizedButton btn = new SizedButton();
                btn.linked = selectedNode;
                btn.setName("btSearchReGIndE");
                btn.setBounds(iah.xPos[0] + 300, offsetY + 165, 160, 23);
                btn.setFont(new Font("Dialog", Font.PLAIN, 12));
                btn.setText("Cerca nel ReGIndE");
                btn.setToolTipText("Cerca nel ReGIndE in base al nome, cognome o codice fiscale");
                btn.addActionListener(new SearchLawyerListener(this));

                container.add(btn);

            }

        // trailing empty nodes are not laid out
        a = inpnds.size();
        // Walks back from the end and lowers a past each trailing node that isEmptyNode accepts,
        // stopping at the first one it rejects. For example, with 5 nodes where the last two are
        // accepted, a ends at 3 and only nodes 0 to 2 are laid out.
        for (b = a; b > 0; b--) {
            tnd = (SchemaTreeNode)inpnds.elementAt(b - 1);
            if (! isEmptyNode(tnd, false)) {
                    break;
            }
            if (AppSettings.debug) {
                String stmp = "Nodo ";
                stmp = (tnd.minOccurs > 0) ? stmp + "obbligatorio" : stmp + "opzionale";
                stmp += " \"" + tnd.localName + "\":\r\n" +
                            "trovato elemento vuoto in fondo (tipo: " + tnd.type.toString() + ")";

                AppSettings.showMessageDefault(stmp, JOptionPane.ERROR_MESSAGE);
            }
            a = b - 1;
        }
        // In debug mode the trailing nodes are only reported, and every node is still laid out.
        if (AppSettings.debug) {
            a = inpnds.size();
        }



        Vector aux = null;
        // For this inoltroUG case the Debitore node is moved two places later for layout only. aux
        // keeps the original order, which is restored once the components are added.
        if (! AppSettings.unepDebitoreRequired && AppSettings.unepAct
            && objtr != null && objtr.endsWith("/pt:AttoIntroduttivo/inoltroUG")) {

                aux = new Vector();
                aux.addAll(inpnds);
                // The search stops at a, so a trailing node that was cut is never moved.
                for (i = 0; i < a; i++) {
                    tnd = (SchemaTreeNode)inpnds.elementAt(i);
                    if (tnd.targetName != null && tnd.targetName.endsWith("/pt:AttoIntroduttivo/Debitore")) {
                        AppSettings.moveElement(inpnds, i, i + 2);
                        break;
                    }
                }
        }

        columnX = iah.y[0];

        // Components are added in list order; addNodeComponent gets the shared iah for positions.
        for (i = 0; i < a; i++) {
            tnd = (SchemaTreeNode)inpnds.elementAt(i);
            addNodeComponent(container, tnd, iah);
        }

        if (aux != null) {
            inpnds.clear(); inpnds.addAll(aux);
        }

        if (AppSettings.invoiceMode && ! SlpctLauncher.fromEvoluzioni
            && AppSettings.launchMode != TabModes.MODE_A) {

            applyNodeFilters();
        }


        // Width 0 leaves the width to the layout, and the height is the final vertical cursor.
        container.setPreferredSize(new Dimension(0, iah.y[0]));

        // The scroll controller is attached only when scalePercent exceeds 100 and one was passed in.
        if (AppSettings.scalePercent > 100 && sc != null) {
            container.sizeCallback = sc;
            container.waitForFirstSize();
        }

        return;
    }


    /**
     * Only in interactive mode: submit buttons, and the DatiCreditore extension for the three
     * named CCIPU export types, are passed over by collectVisible.
     */
    private static boolean isSkippable(SchemaTreeNode node) {

        if (AppSettings.interactiveMode) {
            if (node.info.kind == DataKind.ENVELOPE_INDEX) {
                return true;
            }
            else if (node.targetName != null
                    && node.targetName.endsWith(":AttoIntroduttivoPU/EstensioneAnagrafica/DatiCreditore")
                    && (AppSettings.actRootElement.equals("RicorsoLiquidazioneGiudizialeCCIPU")
                        || AppSettings.actRootElement.equals("RicorsoLiquidazioneControllataCCIPU")
                        || AppSettings.actRootElement.equals("RicorsoDichiarazioneInsolvenzaCCIPU")) ) {

                return true;
            }
        }

        return false;
    }


    /**
     * Returns false for repeatable nodes (except the selected node of a calculated load) and for
     * hidden, non-renderable, non-plain or hidden-marked nodes. Otherwise it returns true when
     * isrepeatable is set or the node is optional, and for a required node it returns the negation
     * of hasNoValue.
     */
    private boolean isEmptyNode(SchemaTreeNode node, boolean isrepeatable) {

        if (node.maxOccurs != 1
            && (! calculated || node != selectedNode)) {

            return false;
        }
        if (node.kind == NodeKind.CHOICE
                || ! SchemaReader.isAutoFillable(node)
                || node.info.kind != DataKind.NONE
                || SchemaReader.isOmittable(node)) {

            return false;
        }
        if (isrepeatable || node.minOccurs <= 0) {

            return true;

        }
        return ! SchemaReader.hasConstraints(node);
    }


    /**
     * Returns true for an empty vector, so the first node gathered never counts as following
     * content.
     */
    private boolean areAllEmpty(Vector vec) {

      for (int i = 0; i < vec.size(); i++) {
        if (! isEmptyNode((SchemaTreeNode)vec.elementAt(i), false)) {
            return false;
        }
      }
      return true;

    }


    /**
     * Local names must match exactly, while the namespace needs only to start with the paired
     * prefix; null names, a null namespace or a null table never match.
     */
    private boolean matchesRequired(SchemaTreeNode node) {

        if ( requiredNames != null
            && node.localName != null && node.namespaceUri != null) {

            for (int i = 0; i < requiredNames.length; i++) {
                if ( node.localName.equals(requiredNames[i])
                  && node.namespaceUri.startsWith(choices[i])) {

                    return true;
                }
            }
        }

        return false;

    }


    /**
     * Appends to obvec the nodes of nd2's subtree that belong on the form and returns a depth-like
     * count. single marks the top-level call. facFlag is a one-slot flag shared down the
     * recursion; once set, every level returns at once.
     */
    private int collectVisible(boolean single, SchemaTreeNode nd2, Vector obvec, boolean [] facFlag) {

        int e, cnt = 0;

        SchemaTreeNode indx;
        SchemaTreeNode ndx = nd2;

        // A fresh flag is made when none is given and is passed to every recursive call, so they
        // all share it.
        if (facFlag == null) {
            (facFlag = new boolean[1])[0] = false;
        }

        // A top-level call moves past skippable nodes to the next one after each subtree and
        // returns 0 when none remain; a nested call gives up on a skippable node.
        for (;;) {
            if (isSkippable(ndx)) {
                if (! single) { return 0; }
                if ( (ndx = nextSibling(ndx)) == null) {
                    return 0;
                }
            } else {
                break;
            }
        }

            // A node from the required-name table ends collecting once any gathered entry fails
            // isEmptyNode; the flag tells the callers to stop too.
            if (matchesRequired(ndx) && ! areAllEmpty(obvec)) {
                if (facFlag != null && facFlag.length > 0) {
                    facFlag[0] = true;
                }
                return 0;
            }

        // etSwitchMap turns the node kind into a case number: kinds mapped to 2 or 3 are added
        // only when isEmptyNode rejects them, and kinds mapped to 4 or 5 are always added.
        switch (ndx.kind) {
            case NodeKind.SEQUENCE: case NodeKind.ALL:
                if (! isEmptyNode(ndx, false)) {
                    obvec.add(ndx); cnt++;
                }
                break;

            case NodeKind.ELEMENT: case NodeKind.TEXT:
                obvec.add(ndx); cnt++;
                break;
        }

        // A nested repeatable node is counted but its children are not walked.
        if (! single && ndx.maxOccurs != 1) {
            return cnt;
        }

        if (ndx.isLeaf()) {
            if (AppSettings.debug) {
                if (isEmptyNode(ndx, false)) {
                    System.out.println("foglia vuota: " + ndx.localName);
                }
                if (single) {
                    System.out.println("radice foglia: " + ndx.localName);
                }
            }
        } else {

            // Children add only the largest count any of them returned, not the sum. For example,
            // child counts 1, 3 and 2 add 3 to cnt.
            int l, max = 0;
            for (l = 0; l < ndx.getChildCount(); l++) {
                indx = (SchemaTreeNode)ndx.getChildAt(l);
                switch (indx.kind) {

                    case NodeKind.CHOICE:
                       // A case-1 child is added and the walk goes on only when collapsing is
                       // allowed and the child is simple; otherwise it may be added, the stop flag
                       // is set and the walk ends.
                       if (allowCollapse && isSimpleNode(indx)) {
                            obvec.add(indx); break;
                        }
                        if (! ignoreEmpty || areAllEmpty(obvec)) {
                            obvec.add(indx);
                        }
                        if (facFlag != null && facFlag.length > 0) {
                            facFlag[0] = true;
                        }
                        return cnt + max;

                    case NodeKind.SEQUENCE: case NodeKind.ALL:
                        if ( (e = collectVisible(false, indx, obvec, facFlag)) > max) {
                            max = e;
                        }
                        break;

                    case NodeKind.ELEMENT: case NodeKind.TEXT:
                        if ( (e = collectVisible(false, indx, obvec, facFlag)) > max) {
                            max = e;
                        }
                        break;
                }
                // Checked after every child so that a stop raised deep in the tree ends this loop
                // too.
                if (facFlag != null && facFlag.length > 0 && facFlag[0]) {
                    return cnt + max;
                }
            }

            cnt += max;
        }

       return cnt;
    }


    /**
     * Counts the number of case 1, case 4 or case 5 nodes along the deepest path of nd2's subtree,
     * counting case 4 only when isEmptyNode with isrepeatable set rejects it. A required-name
     * match returns 2 at once, which is above the limit of 1 that isSimpleNode allows. Repeatable
     * nodes are not descended.
     */
    private int countRequired(SchemaTreeNode nd2) {

        int i, e, n = 0;

        SchemaTreeNode nd4 = nd2;
        if (matchesRequired(nd4)) { return 2; }
        switch (nd4.kind) {
            case NodeKind.CHOICE: case NodeKind.TEXT:
                n++; break;

            case NodeKind.ELEMENT:
                if (! isEmptyNode(nd4, true)) { n++; } break;

        }

        if (nd4.maxOccurs != 1) {
            return n;
        }

        if (! nd4.isLeaf()) {
            int max;
            for (i = 0, max = 0; i < nd4.getChildCount(); i++) {
                if ( (e = countRequired((SchemaTreeNode)nd4.getChildAt(i))) > max) {
                    max = e;
                }
            }
            n += max;
        }

        return n;

    }

    /**
     * Accepts a node when enabledByDefault is set or its owner's target matches one of the listed
     * section patterns. Otherwise it is accepted only if every child's countRequired is at most 1.
     */
    private boolean isSimpleNode(SchemaTreeNode nd1) {


        if (enabledByDefault) {
            return true;
        }


        String ob2;
        if (    (ob2 = ((SchemaTreeNode)nd1.owner).targetName) != null
            &&
                ob2.contains("/esecuzioni/introduttivi/")
            &&
                ob2.endsWith("/EstensioneDatiRito")) {

            return true;
        }
        else if (
                ob2 != null
                &&
                ob2.endsWith("/st:Titolo"))
        {
            return true;
        }
        else if (
                ob2 != null
                &&
                ob2.endsWith(":AttoIntroduttivo/DatiDivorzio"))
        {
            return true;
        }
        else if ( ob2 != null
                &&
                (ob2.endsWith("/DatiDivorzio/Congiunto") || ob2.endsWith("/DatiDivorzio/Giudiziale"))) {

            return true;
        }
        else if ( ob2 != null
                && ob2.contains(":AttoTrasmissione/")
                &&
                ob2.endsWith("/DatiSeparazione")) {

            return true;
        }
        else if ( ob2 != null
            && ob2.contains("siecic/concorsuali/curatore/")
            &&
            ob2.endsWith("/st:RiferimentoInsinuazione"))
        {
            return true;
        }

        else if (ob2 != null
                  && ob2.endsWith("/TipiIstanzeMemorieGeneriche")) {

            return true;
        }
        else if (ob2 != null
                  && ob2.endsWith("pt:AttoProcedimento/documenti")) {

            return true;
        }
        else if (AppSettings.cassazioneVersionedSchema
                  && ob2 != null && ob2.endsWith(":AttoIntroduttivo")) {

                return true;
        }
        else if ( SchemaReader.isPartyPath(ob2)
                 && ob2.endsWith(":AttoProcedimento/deposito"))
        {
            return true;

        }
        else if (ob2 != null
                  && ob2.contains("siecic/concorsuali/curatore/")
                  && (ob2.endsWith(":AttoProcedimento/ResponsabilitaCivile")
                      ||
                      ob2.endsWith(":AttoProcedimento/ResponsabilitaPenale")))
        {
            return true;
        }
        else if (ob2 != null
                  && ob2.contains("siecic/concorsuali/curatore/")
                  && (ob2.endsWith(":AttoProcedimento/Attivo/Immobiliare/Lotto/Proprietario")
                      ||
                      ob2.endsWith(":AttoProcedimento/Attivo/Mobiliare/DirittoAutore/Proprietario")))
        {
            return true;
        }
        else if (ob2 != null
                  && ob2.contains("siecic/concorsuali/parte/")
                  && (ob2.endsWith(":AttoProcedimento/deposito")
                      ||
                      ob2.endsWith(":AttoProcedimentoConc/deposito")))
        {

            return true;
        }
        else if (ob2 != null
                  && ob2.contains("siecic/concorsuali/parte/")
                  && (ob2.endsWith(":AttoProcedimento/dispositivo")
                      ||
                      ob2.endsWith(":AttoProcedimentoConc/dispositivo")))
        {

            return true;
        }
        else if (ob2 != null
                  && ob2.contains("siecic/concorsuali/curatore/")
                  && (ob2.endsWith(":AttoProcedimento/deposito")
                      ||
                      ob2.endsWith(":AttoProcedimentoConc/deposito")))
        {

            return true;
        }
        else if (ob2 != null
                  && ob2.contains("siecic/concorsuali/curatore/")
                  && (ob2.endsWith(":AttoProcedimento/dispositivo")
                      ||
                      ob2.endsWith(":AttoProcedimentoConc/dispositivo")))
        {

            return true;
        }
        else if (ob2 != null
                  && ob2.endsWith(":AttoIntroduttivoPU"))
        {

            return true;
        }
        else if (ob2 != null
                  && ob2.contains("unep/tipi/atti/")
                  && ob2.endsWith(":TipoRichiesta"))
        {

            return true;
        }
        else if (ob2 != null
                  && ob2.contains("unep/tipi/atti/")
                  && ob2.endsWith(":TipoRichiestaPign"))
        {

            return true;
        }


        int e;
        for (int i = 0; i < nd1.getChildCount(); i++) {
            if ( (e = countRequired((SchemaTreeNode)nd1.getChildAt(i))) > 1) {
                return false;
            }
        }

        return true;

    }

    /**
     * Returns the first node after nds's whole subtree by skipping every following node deeper
     * than nds. For example, from A at level 2, a child at 3 and a grandchild at 4 are passed and
     * the next node at level 2 or less is returned. The result is null when nds is null or nothing
     * follows.
     */
    private static SchemaTreeNode nextSibling(SchemaTreeNode nds) {

      if (nds == null) { return null; }
      SchemaTreeNode nd2 = nds;
      SchemaTreeNode node = (SchemaTreeNode)nds.getNextNode();
      while (node != null && node.getLevel() > nd2.getLevel()) {
        node = (SchemaTreeNode)node.getNextNode();
      }
      return node;

    }

    // Drops leading empty nodes whose following entries are not their descendants.
    private Vector visibleNodesFor(SchemaTreeNode root) {
        // Removes the first node while isEmptyNode accepts it and every other node is deeper than
        // it, so a removed node is always followed only by its own descendants.
        Vector nodes;
        if ((nodes = this.collectNodes(root, false)) != null) {
            // For example, with P at level 2 accepted, followed by c and d at level 3, P is
            // dropped; then d at level 3 is not deeper than c, so [c, d] is returned. The list can
            // end up empty, which load treats like no nodes.
            while (nodes.size() > 0) {
                SchemaTreeNode first = (SchemaTreeNode)nodes.elementAt(0);
                if (!this.isEmptyNode(first, false)) {
                    return nodes;
                }

                boolean onlyDescendants = true;
                for (int k = 1; k < nodes.size(); k++) {
                    SchemaTreeNode other;
                    if ((other = (SchemaTreeNode)nodes.elementAt(k)).getLevel() <= first.getLevel()) {
                        onlyDescendants = false;
                        break;
                    }
                }
                if (!onlyDescendants) {
                    return nodes;
                }
                nodes.remove(0);
            }
        }
        return nodes;
    }

    // ==== from FormPanel.6 ====
    /*
     * A Swing panel for one schema-driven form section. It gathers the schema tree nodes that make up
     * a section, starting from a given node. It reports which node the section's choice group
     * currently points to, and rebuilds key-reference combo boxes and row labels from identity
     * constraints. validate runs its checks in a fixed order and stops at the first failure, putting
     * the message in messageOut[0]. Along the way it may ask yes/no questions, renumber row
     * attributes, delegate to the parent panel or write an XML file. The methods share the many field
     * references held below, plus currentGroup/contextNode and selectedNode.
     */


	/**
	 * Returns the nodes forming one group that starts at root, or null. With first false,
	 * skippable nodes are passed over along root's siblings, and running out yields an empty
	 * vector. With first true, a skippable root yields null, and the group starts at root's next
	 * node in depth-first order. If that node is not deeper than root (root has no children), the
	 * result is empty.
	 */
	private Vector collectNodes(SchemaTreeNode root, boolean first) {
		if (root == null) {
			return null;
		}
		Vector walkNodes = new Vector();
		SchemaTreeNode node = root;
		while (isSkippable(node)) {
			if (first) {
				return null;
			}
			node = nextSibling(node);
			if (node == null) {
				return walkNodes;
			}
		}
		if (first) {
			node = (SchemaTreeNode) node.getNextNode();
			if (node == null) {
				return null;
			}
			if (node.getLevel() <= root.getLevel()) {
				return walkNodes;
			}
		}
		// A node that matches the required test closes the group before anything is added to it.
		if (matchesRequired(node)) {
			if (node.maxOccurs != 1) {
				if (!calculated || node.getLevel() > root.getLevel()) {
					if (first || !areAllEmpty(walkNodes)) {
						return walkNodes;
					}
				}
			} else if (first || !areAllEmpty(walkNodes)) {
				return walkNodes;
			}
		}
		// A repeating node (maxOccurs other than 1) is always a group of its own. When calculated
		// is set, this applies only if the node lies deeper than root.
		if (node.maxOccurs != 1 && (!calculated || node.getLevel() > root.getLevel())) {
			walkNodes.add(node);
			return walkNodes;
		}
		// kindSwitchMap is indexed by kind - 1, so kind values start at 1.
		switch (node.kind) {
			case NodeKind.CHOICE:
				walkNodes.add(node);
				SchemaTreeNode sibling;
				Vector childNodes;
				// A simple node can absorb the group of its next sibling, unless that sibling
				// matches the required test. The sibling's group is collected recursively with
				// first false.
				if (allowCollapse && isSimpleNode(node) && (sibling = (SchemaTreeNode) node.getNextSibling()) != null
						&& !matchesRequired(sibling) && (childNodes = collectNodes(sibling, false)) != null) {
					for (int i = 0; i < childNodes.size(); i++) {
						walkNodes.add(childNodes.elementAt(i));
					}
				}
				break;
			case NodeKind.SEQUENCE:
			case NodeKind.ALL:
				Vector groupMatches = new Vector();
				SchemaTreeNode walker = node;
				// The first call uses true and later calls use false. Each pass clears
				// groupMatches, so only the matches from the last call (the one returning 2 or
				// fewer) get appended after the loop. Between calls, walker advances in
				// depth-first order.
				for (int matches = collectVisible(true, walker, groupMatches, null); matches > 2; matches = collectVisible(false, walker, groupMatches, null)) {
					groupMatches.clear();
					switch (walker.kind) {
						case NodeKind.SEQUENCE:
						case NodeKind.ALL:
							if (!isEmptyNode(walker, false)) {
								walkNodes.add(walker);
							}
							break;
						case NodeKind.ELEMENT:
						case NodeKind.TEXT:
							walkNodes.add(walker);
							break;
						default:
							break;
					}
					walker = (SchemaTreeNode) walker.getNextNode();
				}
				for (int j = 0; j < groupMatches.size(); j++) {
					walkNodes.add(groupMatches.elementAt(j));
				}
				break;
			case NodeKind.ELEMENT:
			case NodeKind.TEXT:
				// Container kinds add themselves, then the group starting at their first
				// descendant.
				walkNodes.add(node);
				Vector nestedNodes;
				if ((nestedNodes = collectNodes(node, true)) != null) {
					for (int k = 0; k < nestedNodes.size(); k++) {
						walkNodes.add(nestedNodes.elementAt(k));
					}
				}
				break;
		}
		if (ignoreEmpty) {
			// drop trailing element nodes unless all the preceding nodes are empty
			while (walkNodes.size() > 1) {
				SchemaTreeNode last = (SchemaTreeNode) walkNodes.elementAt(walkNodes.size() - 1);
				if (last.kind != NodeKind.ELEMENT || allowCollapse && isSimpleNode(last)) {
					break;
				}
				boolean allEmpty = true;
				for (int i = 0; i < walkNodes.size() - 1; i++) {
					if (!isEmptyNode((SchemaTreeNode) walkNodes.elementAt(i), false)) {
						allEmpty = false;
						break;
					}
				}
				if (allEmpty) {
					break;
				}
				walkNodes.remove(walkNodes.size() - 1);
			}
		}
		return walkNodes;
	}

	/**
	 * Always resets slot 0 of the index buffers, even when returning null. The result is the
	 * sibling after contextNode, and exists only while a choice group is set.
	 */
	public final SchemaTreeNode findNode(IndexBuffers indexes) {
		if (indexes != null) {
			indexes.flags[0] = false;
			indexes.firstIndexes[0] = 0;
			indexes.lastIndexes[0] = 0;
		}
		if (currentGroup != null) {
			return nextSibling(contextNode);
		}
		return null;
	}

	/**
	 * Returns currentNode unless an enabled choice group with all-selected state picks a child.
	 * Example: contextNode has 3 children and selection 1, so firstIndexes[0] = 3, lastIndexes[0]
	 * = 2 (one-based) and child 1 is returned. With no selection, contextNode itself is returned.
	 * An enabled group that is not all-selected still sets firstIndexes[0], but returns
	 * currentNode.
	 */
	public final SchemaTreeNode getNodeAt(IndexBuffers indexes) {
		SchemaTreeNode resultNode;
		if (indexes != null) {
			indexes.flags[0] = false;
			indexes.firstIndexes[0] = 0;
			indexes.lastIndexes[0] = 0;
		}
		resultNode = currentNode;
		if (currentGroup != null && currentGroup.isEnabled()) {
			if (indexes != null) {
				indexes.firstIndexes[0] = contextNode.getChildCount();
			}
			if (currentGroup.isAllSelected()) {
				int selectedIndex;
				if ((selectedIndex = currentGroup.getSelectedIndex()) < 0) {
					return contextNode;
				}
				if (indexes != null) {
					indexes.lastIndexes[0] = selectedIndex + 1;
				}
				resultNode = (SchemaTreeNode) contextNode.getChildAt(selectedIndex);
			}
		}
		return resultNode;
	}

	public final void clearCurrent() {
		currentNode = null;
	}

	/**
	 * Builds the user-facing field label used in validation messages from the component name.
	 */
	private static String labelOf(Component component) {
		return AppSettings.capitalizeFirst(AppSettings.normalizeLabel(component.getName()));
	}

	/**
	 * A ChoicePanel with a select-all box counts as active only when the box is ticked, whatever
	 * its enabled state. Without the box, and for other components, being enabled is what counts.
	 */
	private static boolean isActive(Component component) {
		if (component instanceof ChoicePanel) {
			ChoicePanel choice;
			if ((choice = (ChoicePanel) component).selectAllBox == null) {
				if (component.isEnabled()) {
					return true;
				}
			} else if (choice.selectAllBox.isSelected()) {
				return true;
			}
		} else if (component.isEnabled()) {
			return true;
		}
		return false;
	}

	/**
	 * Joins the values of non-hidden attributes. Then, unless the node carries row tree models, it
	 * appends the node's own value and the text of every child recursively. Rows therefore
	 * contribute only their attributes.
	 */
	private static String collectText(SchemaTreeNode node) {
		String text = "";
		if (node != null) {
			if (node.allChildren != null && node.allChildren.size() > 0) {
				for (int i = 0; i < node.allChildren.size(); i++) {
					XmlTypeRef attribute;
					if ((attribute = (XmlTypeRef) node.allChildren.elementAt(i)).kind != DataKind.NMTOKEN) {
						text = SchemaReader.appendValue(text, attribute.value);
					}
				}
			}
			if (node.treeModels != null) {
				return text;
			}
			text = SchemaReader.appendValue(text, node.info.value);
			for (int i = 0; i < node.getChildCount(); i++) {
				text = SchemaReader.appendValue(text, collectText((SchemaTreeNode) node.getChildAt(i)));
			}
		}
		return text;
	}

	/**
	 * Acts only when the node has exactly one attribute, that attribute is hidden with a reference
	 * name, and the node has at least one row model. Each row's label then becomes the matching
	 * reference's display text joined with the row's text, or stays root.label when nothing
	 * matches. NamedReference carries the key in localName and the display text in namespaceUri,
	 * the same pairing refreshCombos uses. Each row root must have non-null allChildren.
	 */
	private static void loadValues(RowTablePanel panel, SchemaTreeNode node) {
		XmlTypeRef keyRef;
		if (node.allChildren != null && node.allChildren.size() == 1 && node.treeModels != null
				&& node.treeModels.size() > 0
				&& (keyRef = (XmlTypeRef) node.allChildren.elementAt(0)).kind == DataKind.NMTOKEN
				&& SchemaReader.isRefName(keyRef.refName)) {
			Vector refs = new Vector();
			IdentityConstraintType[] types;
			if (SchemaReader.containsKind(types = SchemaReader.collectKinds(keyRef, node, refs),
					IdentityConstraintType.icKeyRef) && refs.size() > 0) {
				String[] labels = new String[node.treeModels.size()];
				for (int i = 0; i < node.treeModels.size(); i++) {
					SchemaTreeNode root = (SchemaTreeNode) ((SchemaTreeModel) node.treeModels.elementAt(i)).getRoot();
					String label = root.baseName;
					int j = 0;
					while (j < root.allChildren.size()) {
						XmlTypeRef attribute;
						if ((attribute = (XmlTypeRef) root.allChildren.elementAt(j)).kind != DataKind.NMTOKEN
								|| !attribute.refName.equals(keyRef.refName)) {
							j++;
							continue;
						}
						// Only the first attribute matching the key name is examined; the break
						// below ends the search whether or not a reference matched.
						if (attribute.value != null) {
							for (int k = 0; k < refs.size(); k++) {
								NamedReference ref;
								if ((ref = (NamedReference) refs.elementAt(k)).localName != null
										&& ref.localName.equals(attribute.value)) {
									label = SchemaReader.appendValue(ref.namespaceUri, collectText(root));
									break;
								}
							}
						}
						break;
					}
					labels[i] = label;
				}
				panel.setSingleColumnData(labels);
			}
		}
	}

	private void applyLists() {
		if (fieldPanels != null) {
			for (int i = 0; i < fieldPanels.size(); i++) {
				RowTablePanel panel;
				SchemaTreeNode node = (panel = (RowTablePanel) fieldPanels.get(i)).getRecord();
				loadValues(panel, node);
			}
		}
	}

	/**
	 * Rebuilds each key-reference combo from the references resolved for selectedNode. The current
	 * value is read first and restored afterwards, so the selection survives a refill. It ends by
	 * recomputing row labels through applyLists.
	 */
	public final void refreshCombos() {
		if (fieldList != null && fieldList.size() > 0) {
			for (int i = 0; i < fieldList.size(); i++) {
				XmlType field;
				if ((field = (XmlType) fieldList.elementAt(i)).component != null) {
					CodedComboBox combo;
					String previous = (String) getComponentValue(combo = (CodedComboBox) field.component);
					combo.removeAllItems();
					combo.codes.clear();
					combo.labels.clear();
					Vector refs = new Vector();
					IdentityConstraintType[] types;
					if (SchemaReader.containsKind(types = SchemaReader.collectKinds(field, selectedNode, refs),
							IdentityConstraintType.icKeyRef)) {
						for (int j = 0; j < refs.size(); j++) {
							NamedReference ref = (NamedReference) refs.elementAt(j);
							combo.codes.add(ref.localName);
							combo.addItem(ref.namespaceUri);
						}
					}
					setComponentValue(combo, previous);
				}
			}
		}
		applyLists();
	}

	/**
	 * Returns true when there is nothing to check or the selected node's model has no parent
	 * model. Otherwise each visible, non-empty key value is compared with the existing values
	 * collected for every named constraint. The first equal value fails with a message naming the
	 * field and, when known, the path and value of the existing entry. The editor then gets focus.
	 * keyInfo.value must be a String for the comparison cast.
	 */
	private boolean checkDuplicates(String[] messageOut) {
		if (keyComponents != null && keyComponents.size() > 0) {
			SchemaTreeModel documentModel = SchemaReader.modelOf((SchemaTreeNode) selectedNode.owner);
			SchemaTreeModel targetModel;
			SchemaTreeModel parent;
			if ((parent = (targetModel = SchemaReader.modelOf(selectedNode)).parentModel) == null) {
				return true;
			}
			for (int i = 0; i < keyComponents.size(); i++) {
				XmlType keyInfo;
				if ((keyInfo = (XmlType) keyComponents.elementAt(i)).kind != DataKind.NMTOKEN
						&& keyInfo.value != null && keyInfo.value.toString().length() > 0) {
					for (int j = 0; j < keyInfo.constraintNames.size(); j++) {
						String name = (String) keyInfo.constraintNames.elementAt(j);
						IdentityConstraint constraint;
						if ((constraint = SchemaReader.findConstraint(documentModel.entries, name)) == null) {
							continue;
						}
						Vector refValues = new Vector();
						SchemaReader.collectRefs(parent, constraint, refValues,
								targetModel, initialValue);
						for (int k = 0; k < refValues.size(); k++) {
							NamedReference refValue;
							if ((refValue = (NamedReference) refValues.elementAt(k)).localName.equals((String) keyInfo.value)) {
								if (messageOut != null && messageOut.length > 0) {
									messageOut[0] = "";
									if (keyInfo instanceof XmlTypeRef) {
										messageOut[0] = ((XmlTypeRef) keyInfo).refName + ": ";
									} else if (keyInfo.owner != null) {
										messageOut[0] = ((SchemaTreeNode) keyInfo.owner).localName + ": ";
									}
									messageOut[0] = AppSettings.capitalizeFirst(AppSettings.normalizeLabel(messageOut[0])) + "valore già presente";
									if (refValue.info != null && refValue.info.owner != null) {
										messageOut[0] += "\n\r" + "(" + SchemaReader.pathOf((SchemaTreeNode) refValue.info.owner) + "=\"" + refValue.namespaceUri + "\")";
									}
								}
								if (keyInfo.component != null) {
									scrollAndFocus((Component) keyInfo.component);
								}
								return false;
							}
						}
					}
				}
			}
		}
		return true;
	}

	/**
	 * Null, hidden or disabled fields always pass. mustSet fails an empty value and mustEmpty
	 * fails a non-empty one. Example: mustSet true and an empty combo selection gives false. The
	 * message uses AppSettings.oggettoCode and the linked TaggedLabel text when present, otherwise the
	 * component label.
	 */
	private boolean checkRequiredField(Component field, boolean mustSet, boolean mustEmpty, String[] messageOut) {
		String prefix = "Con il codice oggetto ministeriale selezionato (" + AppSettings.oggettoCode + ") \r\n";
		boolean valid = true;
		if (field != null && field.isVisible() && field.isEnabled()) {
			String value = "";
			if (field instanceof TextFieldBase) {
				value = ((TextFieldBase) field).getEncodedValue();
			} else if (field instanceof CodedComboBox) {
				value = (String) ((CodedComboBox) field).getSelectedItem();
			}
			if (value != null && value.length() > 0) {
				if (mustEmpty) {
					valid = false;
					prefix += "non si deve specificare un valore";
				}
			} else if (mustSet) {
				valid = false;
				prefix += "è necessario specificare un valore";
			}
			if (!valid) {
				String fieldName = labelOf(field);
				if (field instanceof TextFieldBase) {
					if (((TextFieldBase) field).linked != null) {
						fieldName = ((TaggedLabel) ((TextFieldBase) field).linked).getText();
					}
				} else if (field instanceof CodedComboBox) {
					if (((CodedComboBox) field).linked != null) {
						fieldName = ((TaggedLabel) ((CodedComboBox) field).linked).getText();
					}
				}
				if (messageOut != null && messageOut.length > 0) {
					messageOut[0] = prefix + " per \"" + fieldName + "\"";
				}
				scrollAndFocus(field);
			}
		}
		return valid;
	}

	/**
	 * messageOut must be non-null with at least one slot, since most checks write messageOut[0]
	 * directly. Only strict mode shows the confirmation dialogs, and answering anything but Yes
	 * fails validation. The shared variable text is reused by several checks below.
	 */
	public final boolean validate(String[] messageOut, boolean strict) {
		// An enabled all-selected group with no chosen option fails. The label gets ": " only when
		// it is not blank.
		if (currentGroup != null && currentGroup.isEnabled() && currentGroup.isAllSelected()
				&& currentGroup.getSelectedIndex() < 0) {
			messageOut[0] = labelOf(currentGroup);
			if (messageOut[0] != null && messageOut[0].trim().length() > 0) {
				messageOut[0] += ": ";
			}
			messageOut[0] += "selezionare una delle opzioni elencate";
			return false;
		}
		if (!validateContainer(container, messageOut, strict)) {
			return false;
		}
		if (!checkDuplicates(messageOut)) {
			return false;
		}
		String text;
		// getFormText is consulted only for calculated, required sections.
		if (calculated && requiredFlag && ((text = getFormText()) == null || text.length() == 0)) {
			messageOut[0] = "Specificare un valore per proseguire";
			return false;
		}
		// The question appears only when the payment-details box is enabled and unticked and the
		// other checkbox is absent, hidden, disabled or unticked.
		if (strict && estremiField != null && estremiField.isEnabled() && AppSettings.newEnvelope
				&& !estremiField.isSelected() && (checkBox == null || !checkBox.isEnabled()
				|| !checkBox.isVisible() || !checkBox.isSelected())
				&& AppSettings.askOption(this,
				"Non sono stati specificati gli estremi pagamento:\r\nsi assume quindi che il pagamento sia stato effettuato\r\n"
				+ "- con Ricevuta Telematica\r\n(ricordarsi di allegare la ricevuta di pagamento nella finestra degli allegati).\r\n"
				+ "Proseguire?", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
			return false;
		}
		// Rejects one case code for one export type, unless the Atto.enc file exists in currentEnvelopeDir.
		if (AppSettings.actRootElement.equals("IscrizioneRuoloPignoramentoTerzoPignorato")
				&& oggettoCombo != null && oggettoCombo.isEnabled() && oggettoCombo.isVisible()
				&& !AppSettings.fileExists(AppSettings.currentEnvelopeDir + "Atto.enc") && AppSettings.oggettoCode != null
				&& AppSettings.oggettoCode.equals("510001")) {
			messageOut[0] = "Codice oggetto non compatibile con questo atto";
			return false;
		}
		// Because && binds tighter than ||, the subjectArea/oggettoCode pair is one alternative, and
		// each of the two actRootElement names is another. Any of them with an empty visible list
		// fails.
		if (listPanel != null && listPanel.isEnabled() && listPanel.isVisible()
				&& !AppSettings.fileExists(AppSettings.currentEnvelopeDir + "Atto.enc") && listPanel.getTableRowCount() == 0
				&& (AppSettings.subjectArea != null && AppSettings.subjectArea.equals("EsecuzioniCivili")
				&& AppSettings.oggettoCode != null && AppSettings.oggettoCode.equals("510002") || AppSettings.actRootElement.equals("IscrizioneRuoloPignoramentoTerzo") || AppSettings.actRootElement.equals("IscrizioneRuoloPignoramentoTerzoPignorato"))) {
			messageOut[0] = "Terzo: inserire almeno un elemento";
			return false;
		}
		// Quantity and unit must be set together; unit index 0 or below counts as no unit.
		// Example: text "5" with index 0 fails the first test, and empty text with index 2 fails
		// the second.
		if (quantitaField != null && quantitaField.isEnabled() && quantitaField.isVisible()
				&& unitCombo != null && unitCombo.isEnabled() && unitCombo.isVisible()) {
			NumericField quantity;
			if ((text = (quantity = quantitaField).getText()) != null && text.length() > 0
					&& unitCombo.getSelectedIndex() <= 0) {
				messageOut[0] = "Specificare anche l'unità di misura relativa alla quantità impostata";
				unitCombo.requestFocusInWindow();
				return false;
			} else if ((text == null || text.length() == 0)
					&& unitCombo.getSelectedIndex() > 0) {
				messageOut[0]
						= "Specificare anche la quantità relativa all'unità di misura impostata,\r\noppure svuotare l'unità di misura";
				quantitaField.requestFocusInWindow();
				return false;
			}
		}
		DateField dataField;
		// The date is normalized before the emptiness test, so text that normalizes to null or ""
		// counts as missing.
		if (strict && notifyDate != null && notifyDate.isEnabled() && notifyDate.isVisible()
				&& !AppSettings.fileExists(AppSettings.currentEnvelopeDir + "Atto.enc")
				&& ((text = XmlUtils.normalizeDate((dataField = notifyDate).getCleanText())) == null
				|| text.length() == 0)
				&& AppSettings.askOption(this,
				"La data notifica precetto non è un campo obbligatorio\r\n"
				+ "ma quando presente è raccomandato riportarla.\r\nProseguire?",
				JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
			return false;
		}
		// For these exports, some case codes require type, number, year and measure date while
		// forbidding the decree date. Case 110036 inverts this, and also forbids the suspension
		// box. 110032 and 110035 additionally require appealField.
		if (AppSettings.actRootElement.equals("RicorsoImmigrazione") || AppSettings.actRootElement.equals("RicorsoImmigrazione35Dublino")
				|| AppSettings.actRootElement.equals("ConvalidaProvvQuestore")) {
			if (AppSettings.oggettoCode != null
					&& (AppSettings.oggettoCode.equals("110032") || AppSettings.oggettoCode.equals("110035"))
					&& !checkRequiredField(appealField, true, false, messageOut)) {
				return false;
			}
			if (AppSettings.oggettoCode != null && AppSettings.oggettoCode.equals("110036")) {
				if (!checkRequiredField(nazioneProvenienzaCombo, true, false, messageOut)) {
					return false;
				}
				if (!checkRequiredField(nProvvField, false, true, messageOut)) {
					return false;
				}
				if (!checkRequiredField(annoProvField, false, true, messageOut)) {
					return false;
				}
				if (!checkRequiredField(dataProvvField, false, true, messageOut)) {
					return false;
				}
				if (sospensioneField != null && sospensioneField.isEnabled()
						&& sospensioneField.isVisible() && sospensioneField.isSelected()) {
					messageOut[0]
							= "Con il codice oggetto selezionato non si deve specificare l'istanza di sospensione";
					return false;
				}
				if (!checkRequiredField(dataDecretoField, true, false, messageOut)) {
					return false;
				}
			}
			if (AppSettings.oggettoCode != null && (AppSettings.oggettoCode.equals("110000")
					|| AppSettings.oggettoCode.equals("110022") || AppSettings.oggettoCode.equals("110023")
					|| AppSettings.oggettoCode.equals("110032") || AppSettings.oggettoCode.equals("110033")
					|| AppSettings.oggettoCode.equals("110034") || AppSettings.oggettoCode.equals("110035")
					|| AppSettings.oggettoCode.equals("110037") || AppSettings.oggettoCode.equals("110038")
					|| AppSettings.oggettoCode.equals("110039"))) {
				if (!checkRequiredField(nazioneProvenienzaCombo, true, false, messageOut)) {
					return false;
				}
				if (!checkRequiredField(nProvvField, true, false, messageOut)) {
					return false;
				}
				if (!checkRequiredField(annoProvField, true, false, messageOut)) {
					return false;
				}
				if (!checkRequiredField(dataProvvField, true, false, messageOut)) {
					return false;
				}
				if (!checkRequiredField(dataDecretoField, false, true, messageOut)) {
					return false;
				}
			}
		}
		SchemaTreeNode addressNode;
		// This block never fails validation; it rewrites model values on every call. The third row
		// therefore gets 3 after any reordering or deletion. addressNode.treeModels must be
		// non-null here.
		if (addressPanel != null && addressPanel.isEnabled() && addressPanel.isVisible()
				&& (addressNode = addressPanel.getRecord()) != null) {
			// number the rows' "numeroMotivo" attribute by position
			for (int i = 0; i < addressNode.treeModels.size(); i++) {
				SchemaTreeModel model;
				SchemaTreeNode modelNode;
				if ((modelNode = (SchemaTreeNode) (model = (SchemaTreeModel) addressNode.treeModels.elementAt(i)).getRoot()).allChildren != null
						&& modelNode.allChildren.size() > 0) {
					for (int j = 0; j < modelNode.allChildren.size(); j++) {
						XmlTypeRef fieldRef;
						if ((fieldRef = (XmlTypeRef) modelNode.allChildren.elementAt(j)).refName.equals("numeroMotivo")
								&& fieldRef.kind == DataKind.NMTOKEN) {
							fieldRef.value = i + 1;
							break;
						}
					}
				}
			}
		}
		// Each confirmation is asked once; after a Yes the flag is set, and later passes skip the
		// dialog. When the parent is a MainMenuPanel, its validateSchema result replaces every
		// remaining check. Entering the first branch therefore also skips the lawyers branch.
		if (strict && (AppSettings.launchMode == TabModes.MODE_B
				|| SlpctLauncher.sportelloMode && AppSettings.newEnvelope)) {
			if (elementsAdded) {
				if (!isHidden && AppSettings.askOption(this,
						"E' importante aver controllato attentamente tutti i dati delle eventuali anagrafiche presenti.\r\n"
						+ "Proseguire?", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
					return false;
				}
				isHidden = true;
				Container parent;
				if ((parent = getParent()) != null && parent instanceof MainMenuPanel) {
					return ((MainMenuPanel) parent).validateSchema(messageOut);
				}
			}
			if (hasLawyers) {
				if (!validating && AppSettings.askOption(this,
						"E' importante aver controllato attentamente tutti i dati degli avvocati presenti,\r\n"
						+ "in particolare le parti rappresentate da ciascuno di essi.\r\nProseguire?",
						JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
					return false;
				}
				validating = true;
				Container parent;
				if ((parent = getParent()) != null && parent instanceof MainMenuPanel) {
					return ((MainMenuPanel) parent).validateSchema(messageOut);
				}
			}
		}
		LockableCheckBox naturaField;
		// Exports the selected node's model as XML. It strips xmlns and ID from the root element
		// and swaps the quoted AppSettings.tipiAnagraficheNamespace and AppSettings.tipiAttiNamespace strings for fixed namespace
		// URIs before writing the file. Failures are logged and shown but do not fail validation.
		if (SlpctLauncher.sportelloMode && naturaGiuridicaSet && linkedFields != null
				&& linkedFields.size() == 1 && (naturaField = (LockableCheckBox) linkedFields.get(0)) != null
				&& naturaField.isEnabled() && naturaField.isVisible() && naturaField.isSelected()
				&& AppSettings.newEnvelope) {
			SchemaTreeNode sourceNode = selectedNode;
			try {
				Document document;
				Element root;
				root = (document = SchemaReader.toDocument(SchemaReader.modelOf(sourceNode), sourceNode, true, new Vector())).getDocumentElement();
				root.removeAttribute("xmlns");
				root.removeAttribute("ID");
				String xml;
				xml = XmlUtils.toXmlString(document);
				xml = xml.replace("\"" + AppSettings.tipiAnagraficheNamespace + "\"", "\"http://schemi.example/tipi/anagrafiche\"");
				xml = xml.replace("\"" + AppSettings.tipiAttiNamespace + "\"", "\"http://schemi.example/tipi/atti\"");
				AppSettings.writeTextFile(AppSettings.baseDir + "Sportello.xml", xml);
			} catch (Throwable e) {
				AppSettings.logAndShowException(e);
			}
		}
		if (AppSettings.invoiceMode) {
			// Outside the primary tab, and when not launched externally, domainValue's code is
			// copied into domainCombo before the checks below.
			if (!SlpctLauncher.webStart && AppSettings.launchMode != TabModes.MODE_A && domainCombo != null && domainValue != null) {
				domainCombo.setCode(domainValue.getCode());
			}
			String destinatario;
			// A PEC address is accepted only with one of the two placeholder recipient codes.
			// Example: a code other than "0000000" or "XXXXXXX", together with a non-empty PEC,
			// fails.
			if (codiceDestinatarioField != null && pecDestinatarioField != null
					&& (destinatario = codiceDestinatarioField.getText()) != null
					&& !destinatario.equals("0000000") && !destinatario.equals("XXXXXXX")
					&& (text = pecDestinatarioField.getText()) != null && text.length() > 0) {
				messageOut[0] = "PEC Destinatario non deve essere specificata con codice destinatario differente da 0000000 e da XXXXXXX";
				pecDestinatarioField.requestFocusInWindow();
				return false;
			}
			// A disabled VAT field counts as empty, so the tax code alone must then be filled.
			if (partitaIvaField != null && codiceFiscaleCessionarioField != null) {
				String piva = "";
				if (partitaIvaField.isEnabled()) {
					piva = partitaIvaField.getText();
				}
				String codiceFiscale = codiceFiscaleCessionarioField.getText();
				if ((piva == null || piva.length() <= 0)
						&& (codiceFiscale == null || codiceFiscale.length() <= 0)) {
					messageOut[0] = "Specificare la partita IVA e/o il codice fiscale";
					return false;
				}
			}
		}
		int dotIndex;
		String domain;
		// Measures the text after the last dot; addresses with no dot are not checked. Example:
		// ending ".example" gives 7 characters, more than 4, so the user is asked, while a
		// 2-letter ending passes.
		if (AppSettings.relataMode && strict && pecAvvocatoField != null && pecAvvocatoField.isVisible()
				&& pecAvvocatoField.isEnabled() && (text = pecAvvocatoField.getText()) != null
				&& text.length() > 0 && (dotIndex = text.lastIndexOf('.')) >= 0 && (domain
				= text.substring(dotIndex + 1)) != null && domain.length() > 4) {
			if (AppSettings.askOption(this, "Il dominio dell'indirizzo pec specificato (\"." + domain
					+ "\") supera la lunghezza massima consentita nei depositi.\r\n"
					+ "Proseguire comunque?", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
				pecAvvocatoField.requestFocusInWindow();
				return false;
			}
		}
		return true;
	}

    // ==== from EnvelopeForm.2 ====
    /*
     * Builds Swing input widgets for the nodes of a parsed XML schema tree. buildSection turns a
     * node's children into a ChoicePanel of options. addNode lays out a value field, a bold label or
     * an anagrafiche button for one node, then adds its attribute fields through addAttributes. Layout
     * flows through an LayoutCursor whose first[0] is the x column and second[0] the running y,
     * which each step advances before the next widget is placed. Captions come from schema names, then
     * path-specific overrides, then loadFieldSpec entries, so later sources win; choice panels are
     * tracked as CheckEntry records in groups for setSectionEnabled.
     */

    //
    // Provides a panel widget to support data input for a given complex XML schema node to build an XML document
    //


	    /**
	     * Acts only when the panel has a CheckEntry and an option is selected; a selected index of
	     * -1 leaves everything unchanged.
	     */
	    void setSectionEnabled(ChoicePanel cp, boolean enabled)
	    {
	    	// disable (or enable) all of the objects related to selected panel and not yet selected for editing
	    	
	    	CheckEntry checkEntry = null;
	    	
	    	if ((checkEntry = findPanelGroup(cp)) != null)
	    	{
	    		int current = cp.getSelectedIndex();
	    		if (current >= 0)
	    		{
	    			// typeChoices is indexed by the panel's selected index, so option s owns the
	    			// container typeChoices[s].
	    			for (int c = 0; c < checkEntry.typeChoices[current].getComponentCount(); c ++)
	    		    {
	    		    	Component r =  checkEntry.typeChoices[current].getComponent(c);
			    	
	    		    	r.setEnabled(enabled);
	    		    }
	    		    
	    			// The first loop has just applied the enabled flag to every child, so the
	    			// isEnabled test below only passes on an enable call; disabling stops after
	    			// the first loop.
	    			for (int c = 0; c < checkEntry.typeChoices[current].getComponentCount(); c ++)
	    			{
	    				if (checkEntry.typeChoices[current].getComponent(c) instanceof LockableCheckBox)
	    		    	{
	    					LockableCheckBox r = (LockableCheckBox)checkEntry.typeChoices[current].getComponent(c);
	    						    					
	    			    	if (r.isEnabled())
	    			    	{
	    			    		if (!r.isSelected())
	    			    		{
	    			    			// An unchecked box with a linked SchemaTreeNode and at least
	    			    			// one listener keeps the fields it controls greyed out until
	    			    			// it is ticked.
	    			    			if (r.linkedLabel != null && r.linkedLabel instanceof SchemaTreeNode)
	    			    			{
	    			    				if (r.getActionListeners().length > 0)
	    			    				{
	    			    					setTreeEnabled(((SchemaTreeNode)r.linkedLabel), false);
	    			    					// Re-enabled after setTreeEnabled so the box itself
	    			    					// stays clickable while its subtree remains disabled.
	    			    					r.setEnabled(true);
	    			    				}
	    			    			}
	    			    		}
	    			    	}
	    		    	}
	    		    }

	    			// A resolved entry is marked unavailable on both enable and disable calls.
	    			if (checkEntry.resolved)
	    			{
	    				checkEntry.component.setAvailable(false);
	    			}
	    		}
	    	}
	    }
	    
	    /**
	     * Only direct children of the panel are checked, so radio buttons nested deeper get no
	     * listener; calling this twice adds a second listener to each button.
	     */
	    private void attachListeners(ChoicePanel c)
	    {
	    	try
	    	{
		    	for (int n = 0; n < c.getComponentCount(); n ++)
		    	{
		    		if (c.getComponent(n) instanceof StyledRadioButton)
		    		{
		    			((StyledRadioButton)c.getComponent(n)).addActionListener(new SwitchTabListener(this));
		        	}
		    	}
	    	}
	    	catch (Throwable e)
	    	{
	    		// Any failure while attaching is logged and shown to the user rather than thrown
	    		// to the caller.
	    		AppSettings.logAndShowException(e);	
	    	}
	    }
	    
	    /**
	     * Matches by object identity (==), not equals, and returns the first hit; null when groups
	     * is null or no entry matches.
	     */
	    private CheckEntry findPanelGroup(ChoicePanel c)
	    {
	    	CheckEntry checkEntry = null;

	    	if (groups != null)
	    	{
	    		for (int g = 0; g < groups.size(); g ++)
	    		{
	    			if (((CheckEntry)groups.elementAt(g)).component == c)
	    			{
	    				checkEntry = (CheckEntry)groups.elementAt(g);
	    				break;
	    			}
	    		}
	    	}
	    	
	    	return (checkEntry);
	    }
	    
	    /**
	     * Climbs two levels, to the node's owner and then that owner's tree parent, which must
	     * exist and have a kind of 1 or more because kind - 1 indexes switchIndex.
	     */
	    private static String getNodeLabel(SchemaTreeNode node)
	    {
	    	SchemaTreeNode owner = (SchemaTreeNode)node.owner;
	    	owner = (SchemaTreeNode)owner.getParent();
	    	   
	    	String      info1 = owner.localName;
	    	
	    	// For parent kinds mapped to 2 or 3 the type name is shown instead of the local name.
	    	switch (owner.kind)
	    	{
		    	case 2 :
		        case 3 : info1 = owner.typeName; break;
	    	}

	    	return (info1);
	    }
	    
	    /**
	     * Returns the ChoicePanel it adds to c, placed at the current x and y, after moving y
	     * below it and storing it in owner.info.widget.
	     */
	    private ChoicePanel buildSection(JComponent c, SchemaTreeNode owner, LayoutCursor xPos, int inType)
	    {
		    SchemaTreeNode options = null;
		    String info1 = null;

		    String path = ((SchemaTreeNode)owner.owner).targetName;
		    
		    // One label per child in child order, so panel option s corresponds to owner child s;
		    // this local array shadows the items field.
		    String[] items = new String[owner.getChildCount()];
		    
		    for (int s = 0; s < owner.getChildCount(); s ++)
		    {
		    	options = (SchemaTreeNode)owner.getChildAt(s);

		    	items[s] = options.localName;

		    	// For kinds mapped to 1, 2 or 3 a non-empty typeName replaces the local name.
		    	switch (options.kind)
		    	{
		    		case 1 :
		    		case 2 :
		    		case 3 :
		    				    		   if (options.typeName != null && options.typeName.length() > 0) items[s] = options.typeName;
		    				    		   break;
		    	}
		    	
		    	// The choice prompt applies in every mode; the sequence relabelling below only
		    	// applies in interactive mode.
		    	if (items[s].toLowerCase().equals("choice")) items[s] = "scegliere una delle seguenti opzioni";	    	
		    	if (items[s].toLowerCase().equals("sequence") &&  AppSettings.interactiveMode)
		    	{
		    		if (path != null && path.endsWith(":delegatoDa"                 )) items[s] = "delegante";
			    	
		    		if (path != null)
		    		{
		    			if (path.endsWith("/pt:AttoProcedimento/RapportoImmobiliare/Parti/Debitori") || path.endsWith("/pt:AttoProcedimento/RapportoMobiliare/Parti/Debitori"))
		    			{
		    				// For Debitori the first two sequence options get person and company
		    				// labels; for Creditori only the second option is renamed.
		    				if (s == 0) items[s] = "Cognome-Nome";
		    				if (s == 1) items[s] = "Denominazione";
		    			}
		    			if (path.endsWith("/pt:AttoProcedimento/RapportoImmobiliare/Parti/Creditori") || path.endsWith("/pt:AttoProcedimento/RapportoMobiliare/Parti/Creditori"))
		    			{
		    				if (s == 1) items[s] = "Cognome-Nome";
		    			}
		    		}
		    	
		    		if (options.getChildCount() > 0)
		    		{
		    			// Only the first grandchild's target name is inspected to recognise the
		    			// nuovoEsperto option.
		    			SchemaTreeNode first = (SchemaTreeNode)options.getChildAt(0);
		    			if (first.targetName  != null)
		    			{
		    				if (first.targetName.endsWith("eventi/parte/pt:IstanzaEvento/evp:nuovoEsperto"        )) items[s] = "nuovo esperto";
		    			}
		    		}
		    	}
		    	
		    	if (AppSettings.interactiveMode)
		    	{
		    		if (options.targetName  != null)
		    		{
		    			if (options.targetName.endsWith("eventi/parte/pt:IstanzaEvento/evp:cfEsperto")) items[s] = "codice fiscale esperto";
		    		}
		    		
		    		// Prefix tests are case-insensitive but substring keeps the original case,
		    		// e.g. "Evento per deposito atto" loses its first 11 characters and becomes
		    		// "deposito atto", and capitalizeFirst then gives "Deposito atto". The
		    		// prefixes are tested in sequence, so each test sees the string left by the
		    		// one before.
		    		if (path != null && path.contains("siecic/concorsuali/curatore/") && path.endsWith("/pt:AttoProcedimentoConc/deposito") && options.typeName != null && options.typeName.length() > 0)
		    		{
		    			info1 = options.typeName;
			    		if (info1.toLowerCase().startsWith("evento per ")) info1 = info1.substring(11);
			    		if (info1.toLowerCase().startsWith("evento di " )) info1 = info1.substring(10);
			    		if (info1.toLowerCase().startsWith("evento "    )) info1 = info1.substring( 7);
			    		// These suffix matches on the option name replace the stripped type text
			    		// entirely.
			    		if (items[s].endsWith("depIstLiquidAccoCompEEmissMandato")) info1 = "deposito istanza liquidazione acconto compenso e emissione mandato";
			    		if (items[s].endsWith("depIstLiquidCompEEmissMandato"    )) info1 = "deposito istanza liquidazione compenso e emissione mandato"      ;
			    		if (items[s].endsWith("depIstLiquidRimborso"             )) info1 = "deposito istanza liquidazione rimborso"                          ;
			    		if (items[s].endsWith("depIstLiquidRimborsoEEmissMandato")) info1 = "deposito istanza liquidazione rimborso e emissione mandato"      ;
			    		if (items[s].endsWith("rendicontoCustode"                )) info1 = "deposito relazione periodica (rendiconto) custode"               ;
			    		
		    			items[s] = AppSettings.capitalizeFirst(info1);
		    		}
		    		
		    		if (path  != null && 
		    			path.contains("siecic/concorsuali/parte/")  && path.endsWith("/pt:AttoProcedimentoConc/deposito"))
		    		{
		    			if (items[s] !=  null)
		    			{
		    				      if (items[s].equals("DepositoRelSitPatEcoFin"))
		    				      {
		    				    	  items[s] = "Deposito Relazione sulla Situazione Patrimoniale Economica e Finanziaria";
		    				      }
		    				 else if (items[s].equals("DepositoStatoAnaEstimativoAttivita"))
		    				      {
		    				    	  items[s] = "Deposito Stato Analitico ed Estimativo Attivita";
		    				      }
		    				 else if (items[s].equals("DepositoElencoTitDirRealiPersonali"))
		    				      {
		    				    	  items[s] = "Deposito Elenco dei Titolari Diritti Reali o Personali";
		    				      }
		    				 else if (items[s].equals("DepositoStimaValBeniCredSoci"))
		    				      {
		    				    	  items[s] = "Deposito Stima dei Beni del Valore dei Creditori dei Soci";
		    				      }
		    			}
		    		}
		    		
		    		if (SchemaReader.isPartyPath(path) &&
		    			path.endsWith( "/pt:AttoProcedimento/dispositivo"))
		    		{
		    			if (items[s] !=  null)
		    			{
		    				      if (items[s].equals("RichiestaFissTermNoteSostUdie"))
		    				      {
		    				    	  items[s] = "Richiesta fissazione termine per note in sostituzione udienza";
		    				      }
		    				 else if (items[s].equals("OpposizioneTermNoteSostUdie"))
		    				      {
		    				    	  items[s] = "Opposizione al termine per note in sostituzione udienza";
		    				      }
		    			}
		    		}
		    		
		    		if (path != null && path.contains("sigp/cartabia/corsocausa/") &&
		    			path.endsWith( "/pt:AttoProcedimento/dispositivo"))
		    		{
		    			if (items[s] !=  null)
		    			{
		    				      if (items[s].equals("IstanzaFissazioneTermineNoteSostUdienza"))
		    				      {
		    				    	  items[s] = "Istanza fissazione termine per note in sostituzione udienza";
		    				      }
		    				 else if (items[s].equals("OpposizioneTermineNoteSostUdienza"))
		    				      {
		    				    	  items[s] = "Opposizione al termine per note in sostituzione udienza";
		    				      }
		    			}
		    		}
		    	}
		    	
		    	// In invoice mode the first two sequence options of the registry types get fixed
		    	// person labels.
		    	if (AppSettings.invoiceMode == true &&
		    		path != null              && 
		    		(path.endsWith(":AnagraficaType")  ||
		    		 path.endsWith(":RappresentanteFiscaleCessionarioType")) && items[s].toLowerCase().equals("sequence"))
		    	{
		    		if (s == 0) items[s] = "Persona Giuridica";
		    		if (s == 1) items[s] = "Persona Fisica";
		    	}

		    	// A field-spec entry keyed by path plus "/" plus the option's local name overrides
		    	// every earlier label when its text is non-empty; a non-negative result counts as
		    	// found.
		    	if (path   != null && path.length() > 0)
	    		{
		    		String   hint   = path + "/" + options.localName;
		    		String[] fields = new String[1];
		    		
		    		if (loadFieldSpec(hint, null, fields, null, null, null, null, null, null, null, null) >= 0)
			    	{
			    		if (fields[0] != null)
			    		{
			    			if (fields[0].length() > 0) items[s] = fields[0];
			    		}
			    	}
	    		}
		    }

		    // The section caption starts from the grandparent label; a bare "choice" label is
		    // blanked.
		    info1 = getNodeLabel(owner);
		    if (info1 != null && info1.toLowerCase().equals("choice")) info1 = "";
		 
		    String   caption  = info1;
		    String[] fields   = new String[1];
		    String[] captions = new String[1];
		    String[] rowOffset = new String[1];
		    String[] dimensions = new String[1];
		    
		    // The spec for the section path itself can supply the caption, the field label, a row
		    // offset and a default dimension.
		    if (loadFieldSpec(path, captions, fields, null, rowOffset, null, null, null, null, null, dimensions) >= 0)
		    {
		    	if (captions[0] != null)
		    	{
		    		if (captions[0].length() > 0) caption = captions[0];
		    	}
		    	
		    	if (fields[0] != null)
		    	{
		    		if (fields[0].length() > 0) info1 = fields[0];
		    	}
		    	
		    	// Applied before the panel is built, so any shift of xPos moves this panel.
		    	updatePositions(c, rowOffset, xPos);
		    	
		    	if (dimensions[0] != null && dimensions[0].length() > 0)
		    	{
		    		// The spec dimension only seeds an empty value, so a value already on the node
		    		// is kept; a non-numeric dimension string makes new Integer throw
		    		// NumberFormatException.
		    		if (owner.info.value == null)
		    		{
		    			owner.info.value = new Integer(dimensions[0]);
		    		}
		    	}
		    }
		    
		    // Falls back to the field label when neither the node nor the spec gave a caption.
		    if (caption == null || caption.length() <= 0) caption = info1;

		    // Mode 1 is set for istanze and curatore deposito paths; in relata mode the later
		    // assignments set 2 or 3 and blank the field label, overriding mode 1.
		    int mode = 0;
		    
		    if (path != null && path.endsWith("/pt:AttoIntroduttivo/istanze")) mode = 1;
		    if (path != null && path.contains("siecic/concorsuali/curatore/") &&
		    	(path.endsWith(":AttoProcedimento/deposito") || path.endsWith(":AttoProcedimentoConc/deposito"))) mode = 1;
		    
		    boolean isEditable = isMandatoryNode(owner);
		    
		    if (AppSettings.relataMode)
		    {
		    	if (path != null && path.endsWith("/QualificaMittenteRelata"  )) {info1 = ""; mode = 3;}
		    	if (path != null && path.endsWith("/tParte"                   )) {info1 = ""; mode = 2;}
		    	if (path != null && path.endsWith("/tSoggettoNotificato"      )) {info1 = ""; mode = 3;}
		    }
		    
		    ChoicePanel cp = new ChoicePanel(this, caption, info1, xPos.xPos[0], xPos.y[0], inType, items, mode, -1, isEditable);
		    
		    // Leaves a 10 pixel gap, e.g. a 60 pixel panel placed at y 100 moves the next widget
		    // to y 170.
		    xPos.y[0] += (cp.getHeight() + 10);

		    c.add(cp);
		    	
		    owner.info.component = cp;
		    	
		    // The Beni section is always hidden on these paths; its value becomes 0 with an
		    // advisory label 40 pixels below the panel top for that lawyer code, otherwise 1.
		    if (AppSettings.interactiveMode &&
		    	path != null                &&
		    	path.contains("/esecuzioni/introduttivi/")  &&
		    	path.endsWith("/pt:AttoIntroduttivo/Beni"))
		    {
		    	if (AppSettings.subjectArea != null && AppSettings.subjectArea.equals("EspropriazioniImmobiliari"))
		    	{
			    	owner.info.value = 0;
			    	c.add(createLabel("lbMsgBeniImmDiritti", "Si consiglia nelle prossime pagine di specificare i diritti reali per ciascuno dei beni immobili qui inseriti", xPos.xPos[0], cp.getY() + 40, true));
		    	}
		    	else
		    	{
		    		owner.info.value = 1;
		    	}
		    	
		    	cp.setVisible(false);
		    }
		    
		    TaggedLabel q = null;
		    
		    // In debug mode the caption label carries the schema path and opens on click.
		    if (AppSettings.debug && ((q = cp.getLabel()) != null))
	        {
	      	    q.linked = path;
	      	    q.addMouseListener(new ClickListener(this));
	        }

			return (cp);
	    }
	    	
	    /**
	     * The attribute path is the parent path plus "/attr:" plus the name; nillable goes in the
	     * argument that addNode fills with its editable flag.
	     */
	    private void addAttribute(JComponent c, String path, XmlTypeRef uses, LayoutCursor xPos)
	    {
	    	buildFieldComponent(c, ((path + "/attr:" + uses.refName)), "", uses.refName, uses.annotation, uses.nillable, uses, xPos);
	    }
	    
	    /**
	     * Depth-first: each particle's own items come before its nested children, and all of them
	     * use the same parent path; null or empty input adds nothing.
	     */
	    private void addAttributes(JComponent c, String path, Vector particle, LayoutCursor xPos)
	    {
	    	if (particle        != null                  && 
	        	particle.size() >  0) 
	    	{
	    		for (int p = 0; p < particle.size(); p ++)
    		    {
	    			ContentParticle an = (ContentParticle)particle.elementAt(p);
	    			
	    			for (int m = 0; m < an.items.size(); m ++)
	    		    {
	    				addAttribute(c, path, (XmlTypeRef)an.items.elementAt(m), xPos);
	    			}
	    			
	    			if (an.children != null && an.children.size() > 0) addAttributes(c, path, an.children, xPos);
    		    }
	    	}
	    }
	    
	    /**
	     * The owner's target name is replaced by the fully resolved XPath in a few contexts, so
	     * field specs keyed by those longer paths apply to this node.
	     */
	    private void addNode(JComponent c, SchemaTreeNode node, LayoutCursor xPos)
	    {
	    	SchemaTreeNode cn = null;
	    	
	    	String           path = ((SchemaTreeNode)node.owner).targetName;
	    	String           pp   = null;
	    	
	    	if (path != null && path.endsWith("/st:creditore"))
	    	{
	    		pp = SchemaReader.resolveXPath(null, node, true, false);
	    		if (pp   != null && 
	    			pp.endsWith("/SostituzioneCreditore/st:creditore"))
	    		{
	    			path = pp;
	    		}
	    	}

	    	// The Custode rewrite runs first; once it applies, the path no longer ends with
	    	// "/at:Indirizzo/at:nome", so the curatore check below leaves it unchanged.
	    	if (AppSettings.newStyleExecutionAct == true &&
	    		
	    		path != null && path.endsWith("/at:Indirizzo/at:nome"))
	    	{
	    		pp = SchemaReader.resolveXPath(null, node, true, false);
	    		if (pp != null && 
	    		  ((pp.endsWith("/Custode/at:nome"))))
	    	    {
	    			path = pp;
	    		}
	    	}
	    	
	    	if (path   != null && path.endsWith("/at:Indirizzo/at:nome"))
	    	{
	    		pp = SchemaReader.resolveXPath(null, node, true, false);
	    		if (pp    != null)
	    		{
	    			if (pp.endsWith("/evt:curatore/at:nome") ||
				    	pp.endsWith("/curatore/at:nome"    ))
		    		{
		    			path = pp;
		    		}
	    		}
	    	}
	    	
	    	// Only the transmitter and customer VAT IdCodice positions get their full path; other
	    	// IdCodice fields keep the type-relative path.
	    	if (AppSettings.invoiceMode && path != null && path.endsWith("IdFiscaleType/IdCodice"))
	    	{
	    		pp = SchemaReader.resolveXPath(null, node, true, false);
	    		if (pp != null)
	    		{
	    			if (pp.endsWith("/FatturaElettronicaHeader/DatiTrasmissione/IdTrasmittente/IdCodice"        ))
	    			{
	    				path = pp;
	    			}
	    			else
	    			{
	    				if (pp.endsWith("/FatturaElettronicaHeader/CessionarioCommittente/DatiAnagrafici/IdFiscaleIVA/IdCodice"        ))
	    			    {
	    			    	path = pp;
	    			    }
	    			}
	    			
	    		}
	    	}
	    	
	    	// The anagrafiche button appears only when a report tab is configured and at least one
	    	// report row, column or total exists.
	    	if (AppSettings.launchMode           != TabModes.MODE_A &&
	    		(AppSettings.praticaAttori.size()   >  0          ||
	    		 AppSettings.praticaConvenuti.size()   >  0          ||
	    		AppSettings.praticaAltri.size() > 0           ) &&
	    		path                           != null        &&
	    	    (path.endsWith("pt:AttoProcedimento/Parte"                   )  ||
	    	     path.endsWith("/at:Parte/at:denominazione"                  )  ||
	    	     path.endsWith("/at:Controparte/at:denominazione"            ))
	    	    )
	    	{
	    		SchemaTreeNode f = null;
	    		
	    		if (path.endsWith("/at:Parte/at:denominazione"      ) ||
	    			path.endsWith("/at:Controparte/at:denominazione"  ))
	    		{
	    			// selectedNode must be set here; the button targets it only when it is one of
	    			// the four party elements.
	    			if (selectedNode.localName.equals("Parte")      ||
	    				selectedNode.localName.equals("ControParte")||
	    				selectedNode.localName.equals("Altro")      ||
	    				selectedNode.localName.equals("Chiamato")     )
	    			{
	    		    	f = selectedNode;
	    		    }
	    		}
	    		else
	    		{
	    			f = node;
	    			
	    			SchemaTreeNode r = SchemaReader.findElementAncestor(selectedNode);
	    			if (r != null)
	    			{
	    				// A Parte under an AttoRichiestaVisibilita request gets no button.
	    				if (r.localName.equals("AttoRichiestaVisibilita")) f = null;
	    			}
	    		}
	    		
	    		if (f != null)
	    		{
		    		SizedButton b = createAnagraficheButton(f, "btAnagrafiche", xPos.xPos[0] + 350, offsetY);
		    		
		    		// Added to container rather than c, at 350 pixels right of the column.
		    		container.add(b);
	    		}
	    	}

	    	// Repeating nodes go to addNodeField and return early, skipping attributes and content
	    	// children; only the selected node keeps the normal path once calculated is true.
	    	if (node.maxOccurs != 1 &&
	    		(!calculated    || 
	    		 node != selectedNode))
	    	{
	        	addNodeField(c, node, xPos);
	        	return;
	    	}
	    	else
	    	{
	    		// A node with a data type gets an input field; one without gets at most a bold
	    		// label.
	    		if (node.info.kind != DataKind.NONE)
			    {
	    		    boolean isEditable = isMandatoryNode(node);
	    		    
				    if (AppSettings.interactiveMode == true && path != null && 
				    	(path.startsWith("tipi/anagrafiche/v4/at:Indirizzo/") ||
				    	 path.startsWith("tipi/anagrafiche/v3/at:Indirizzo/") ||
				    	 path.startsWith("sigp/tipi/anagrafiche/v1/at:Indirizzo/") ||
				    	 path.startsWith("sigp/tipi/anagrafiche/v2/at:Indirizzo/") 
				    	 ))
				    {
				    	cn = SchemaReader.findElementAncestor(node);
				    	if (cn != null)
				    	{
				    		// When the nearest element ancestor is not an Esperto, Curatore or
				    		// Indirizzo annotation, the search climbs one more level.
				    		if (cn.annotation == null || (!cn.annotation.equals("Esperto") && !cn.annotation.equals("Curatore") && !cn.fixedValue.equals("Indirizzo")))
				    		{
				    			cn = SchemaReader.findElementAncestor(cn);
				    		}
				    		if (cn != null && cn.sourceText != null && cn.sourceText.equals(node.namespaceUri)) // elemento "Parte" o "Indirizzo"
				    		{
				    			if (cn.fixedValue != null && 
				    			   (cn.fixedValue.equals("Parte" ) ||
				    				cn.fixedValue.equals("Indirizzo")))
				    			{
				    				// This reads the global AppSettings.siecicAct, not this class's
				    				// busy field; when set, addresses of beneImmobile,
				    				// beneImmobileTavolare or DatiCatastali stay editable.
				    				boolean   near = false;
				    				if (AppSettings.siecicAct == true && (cn.fixedValue.equals("Indirizzo")))
				    				{
				    					// check if parent is beneImmobile, beneImmobileTavolare or DatiCatastali
				    					
				    					SchemaTreeNode pe = SchemaReader.findElementAncestor(cn);
				    					if (pe != null && pe.localName != null)
				    					{
				    						if (pe.localName.equals ("beneImmobile"        ) ||
				    							pe.localName.equals ("beneImmobileTavolare") ||
				    							pe.localName.equals ("DatiCatastali"))
			    							{
				    							near = true;
				    							
				    							if (path.endsWith("/at:localita"))
				    							{
				    						    	pp = SchemaReader.resolveXPath(null, node, true, false);
				    						    	if (pp != null && pp.equals("st:beneImmobile/st:indirizzo/at:localita"        ))
				    						    	{
				    						    		path = pp;
				    						    	}
				    						    	
				    						    	if (pp != null && pp.equals("st:beneImmobileTavolare/st:indirizzo/at:localita"))
				    						    	{
				    						    		path = pp;
				    						    	}
				    						    	
				    								// Any DatiCatastali localita is collapsed to one
				    								// fixed relative path whatever prefix it had.
				    								if (pp != null && pp.endsWith("DatiCatastali/st:indirizzo/at:localita"))
				    								{
				    									path = "DatiCatastali/st:indirizzo/at:localita";
				    								}
				    							}
			    							}
				    					}
				    				}
				    				
				    				// Address parts of a Parte or Indirizzo element are shown
				    				// read-only unless the near case above applied.
				    				if (near == false               && 
				    					(path.endsWith("/at:via"      ) ||
				    					 path.endsWith("/at:indirizzo") ||
				    					 path.endsWith("/at:cap"      ) ||
				    					 path.endsWith("/at:localita" ) ||
				    					 path.endsWith("/at:provincia") ||
				    					 path.endsWith("/at:stato"    ) ||
				    					 path.endsWith("/at:nazione"  )))
				    				{
	    		    					isEditable = false;
	    		    				}
				    			}
				    		}
				    	}
				    }
				    
				    buildFieldComponent(c, path, node.namespaceUri, node.localName, node.typeName, isEditable, node.info, xPos);
				    
				    // File widgets are refilled from the first "id" attribute of ID type; a
				    // non-empty id must match an ActData in items, whose file name is then pushed
				    // into the AttachmentPanel or FileFieldPanel.
				    if (node.info.kind == DataKind.ATTACHMENT_REF || 
				    	node.info.kind == DataKind.NESTED_ATTACHMENT_REF)
				    {
				    	for (int a = 0; a < node.allChildren.size(); a ++)
				    	{
				    		XmlTypeRef useRef = (XmlTypeRef)node.allChildren.elementAt(a);
				    		
				    		if (useRef.refName.equals("id") && useRef.kind == DataKind.NMTOKEN)
				    		{
				    			String id_acto = (String)useRef.value;
				    			
				    			if (id_acto != null && id_acto.length() > 0)
				    			{
				    				int index = AppSettings.findIndexByKey(items, id_acto, -1);
				    				
				    			    if (index >= 0)
									{
										ActData pAct = (ActData)items.elementAt(index);
										
										if (node.info.component != null)
				    					{
				    						if (node.info.component instanceof AttachmentPanel)
						    		    	{
				    							AttachmentPanel ff = (AttachmentPanel)node.info.component;
				    					 
				    							ff.setFile(pAct.fileName, id_acto);
						    				}
				    						else
						    				{
				    						    if (node.info.component instanceof FileFieldPanel)
						        				{
				    						    	FileFieldPanel fs = (FileFieldPanel)node.info.component;
				    						    	
				    						    	fs.setFile(pAct.fileName, id_acto);
			    						    	}
						        			}
				    					}
			    			    	}
				    			}
				    			
				    			break;
				    		}
				    	}
			
					    // A single file field stops here without attribute fields; a file list
					    // goes on to its attributes.
					    if (node.info.kind == DataKind.ATTACHMENT_REF) return;
				    }
			    }
	    		else
	    	    {
	    			// A label is made only when the node has no widget and no extra data, and the
	    			// label is stored as its widget, so a second call adds no duplicate.
	    			if (node.info.component == null && node.extraData == null)
	    			{
						String info2 = node.localName;
						
						if (path      != null   && path.length() > 0)
					    {
							if (AppSettings.launchMode != TabModes.MODE_A && path.endsWith(":RiferimentoAllegato/all:SoggettoNotificato"))
							{
					    		// Placed 200 pixels right of the column at the current y, and
					    		// added to container.
					    		SizedButton b = createAnagraficheButton(node, "btAnagrafiche", xPos.xPos[0] + 200, xPos.y[0]);
	    				
					    		container.add(b);
					    	}
							
							if (path.endsWith("eventi/parte/pt:IstanzaEvento/evp:cfEsperto")) info2 = "";
							
							if (path.contains("tipi/anagrafiche/")) if (path.endsWith("/at:Parte/at:indirizzo")) info2 = "";
							
					    	String[] fields = new String[1];

							String hint = path + "/" + node.localName;
							
					    	if (loadFieldSpec(hint, null, fields, null, null, null, null, null, null, null, null) >= 0)
					    	{
					    		if (fields[0] != null)
					    		{
					    			if (fields[0].length() > 0)
					    			{
					    				info2 = fields[0];
					    			
					    				// A spec label of "*" hides the label.
					    				if (info2.equals("*")) info2 = "";
					    			}
					    		}
					    	}

					    	// ------------------------------------------------------------------------------------
							// fattura elettronica: etichette nascoste
							// ------------------------------------------------------------------------------------
					    	
					    	if (AppSettings.invoiceMode == true &&
					    		(path.endsWith(":FatturaElettronica"       ) || path.endsWith("/FatturaElettronicaHeader"                                       ) ||
					    		 path.endsWith(":FatturaElettronicaHeaderType/DatiTrasmissione") || path.endsWith(":RappresentanteFiscaleType/DatiAnagrafici") || 
					    		 path.endsWith(":TerzoIntermediarioSoggettoEmittenteType/DatiAnagrafici")))
				    		{
				    			info2 = "";
				    		}
					    	
					    	// ------------------------------------------------------------------------------------
					    	// relata di notifica
					    	// ------------------------------------------------------------------------------------
					    	
					    	if (AppSettings.relataMode == true && path.endsWith("/ParteAssistita") && node.typeName != null && node.typeName.length() > 0)
					    	{
					    		info2 = info2 + " (" + node.typeName + ")";
					    	}
					    }
						
						String msg = "";
						
						// An empty untyped simple node shows a warning box and a coloured label
						// with a tooltip in debug mode; otherwise its label is dropped.
						if (isEmptyNode(node, false) && node.type == TreeNodeType.teSimple)
						{
							if (AppSettings.debug)
							{
								msg = "Nodo ";
								
								if (node.minOccurs > 0) 
								{
									msg = msg + "obbligatorio";
								}
								else
								{
									msg = msg + "opzionale";
								}
								
								msg = msg + " \"" + node.localName + "\" non tipizzato";
								AppSettings.showMessageDefault(msg, JOptionPane.ERROR_MESSAGE);	
							}
							else
							{
								info2 = "";
							}
						}
					    
						if (info2 != null)
						{
							if (info2.length() > 0)
							{
								if (msg != null)
								{
									// The warning label gets 10 pixels of space above and 23
									// below.
									if (msg.length() > 0) xPos.y[0] += 10;
								}
								
								TaggedLabel r = addBoldLabel(c, "", info2 + ":", xPos, 20);
								
								node.info.component = r;
								
								if (msg != null && msg.length() > 0)
	    	        			{
									r.setForeground(new Color(187, 20, 205));
									r.setToolTipText(msg);
									
									xPos.y[0] += 23;
	    	        			}
								
								if (AppSettings.debug)
	        			        {
	        			      	    r.linked = path;
	        			      	    r.addMouseListener(new ClickListener(this));
	        			        }
							}
						}
					}
	    		 }
	    	}

	    	// XmlTypeRef fields use the possibly rewritten path, so their spec keys follow the same
	    	// context.
	    	if (node.attributeUses                           !=  null &&
	    	    node.attributeUses.size()                    >   0)
	    	{
	    		for (int a = 0; a < node.attributeUses.size(); a ++)
	    		{
	    			addAttribute(c, path, (XmlTypeRef)node.attributeUses.elementAt(a), xPos);
	    		}
	    	}
	    	
	    	addAttributes(c, path, node.contentChildren, xPos);
	    	
	    	// For this export directory the Parte identifier is copied into
	    	// AppSettings.procedureParteId.
	    	if (AppSettings.actRootElement.equals("NominaCTPexart87") && 
	    		path != null                              &&
	    		path.endsWith("pt:AttoProcedimento/Parte"  ))
	    	{
	    		AppSettings.procedureParteId = getIdentifier(node);
	    	}
	    }
	    
	    /**
	     * Returns the value of the first "ID" reference of ID type, or "" when none exists; an
	     * empty value is first filled with the name of the node enclosing selectedNode's owner and
	     * kept on the reference.
	     */
	    private String getIdentifier(SchemaTreeNode node)
		{
			String info2 = "";
			
			for (int s1 = 0; s1 < node.allChildren.size(); s1 ++)
		    {
		    	XmlTypeRef useRef = (XmlTypeRef)node.allChildren.elementAt(s1);
		    				    	
		    	if (useRef.refName.equals("ID") && useRef.kind == DataKind.NMTOKEN)
	    		{
		    		info2 = (String)useRef.value;
	    			
	    			if (info2 == null || info2.length() <= 0)
	    			{
			    		useRef.value = SchemaReader.findElementAncestor((SchemaTreeNode)selectedNode.owner).getName();
			    		
			    		info2     = (String)useRef.value;
	    			}
	    			
		    		break;
    			}
    		}
			
			return (info2);
		}

    // ==== from EnvelopeForm.3 ====
    /*
     * Builds, checks and reads back a Swing data-entry form whose widgets are bound to a tree of
     * schema nodes. Validation walks the root panel and any scroll pane viewports, stops at the first
     * failing widget, scrolls to it, focuses it and puts the message in the caller's one-slot array.
     * Reading copies each widget's value into the node bound to it. Reading also updates shared
     * AppSettings fields such as role, office, matter and procedure data, and builds short summary
     * texts from the entered values. setComponentValue and getComponentValue use matching value types,
     * so values read from a form can be written back to the same widgets.
     */


    /**
     * Panel holding one form; container is the root panel that validation, text collection and
     * scrolling treat as the outermost level, and pendingNodes lists the nodes that refresh copies
     * back.
     */


    /**
     * Returns false at the first invalid widget, so only one error is reported and focused per
     * call. A null container counts as valid. The search goes one level into JScrollPane children
     * through their JViewport, and no deeper.
     */
    private boolean validateContainer(ResizablePanel container, String[] errors, boolean validate) {
        if (container == null) return true;
        for (int i = 0; i < container.getComponentCount(); i++) {
            if (!isActive(container.getComponent(i))) continue;
            if (!validateComponent(container.getComponent(i), errors, validate)) return false;
            // Widgets inside a scroll pane are not direct children of the panel, so they need this
            // second pass. A scroll pane that passes its own check is still searched here.
            if (container.getComponent(i) instanceof JScrollPane) {
                JScrollPane scrollPane = (JScrollPane) container.getComponent(i);
                for (int k = 0; k < scrollPane.getComponentCount(); k++) {
                    if (!isActive(scrollPane.getComponent(k)) || !(scrollPane.getComponent(k) instanceof JViewport)) continue;
                    JViewport viewport = (JViewport) scrollPane.getComponent(k);
                    for (int j = 0; j < viewport.getComponentCount(); j++) {
                        if (!isActive(viewport.getComponent(j))) continue;
                        // The first failure inside the viewport ends the whole search, just as a
                        // failure at the top level does.
                        if (!validateComponent(viewport.getComponent(j), errors, validate)) {
                            return false;
                        }
                    }
                }
            }
        }
        // Reached only when every active widget passed, including those inside scroll panes.
        return true;
    }

    /**
     * Acts only when less than 20 pixels of the widget are visible in either direction, so widgets
     * already on screen do not jump. It first scrolls the enclosing viewport, scroll pane or
     * nested panel into its own parent, then scrolls the widget's bounds within its parent.
     */
    void scrollToVisible(Component component) {
        if (component instanceof JComponent) {
            Rectangle rectangle;
            JComponent jComponent;
            // The check uses width < 20 or height < 20, so a widget cut off on only one axis is
            // still scrolled into view.
            if ((rectangle = (jComponent = (JComponent) component).getVisibleRect()).width < 20 || rectangle.height < 20) {
                Container parent;
                if ((parent = component.getParent()) == null || !(parent instanceof JComponent)) return;
                Container parent2;
                // A nested ResizablePanel other than the root container that sits in a viewport is
                // a sub-form in a scroll pane, so that viewport is brought into view first.
                if (parent instanceof ResizablePanel && !parent.equals(container) && (parent2 = parent.getParent()) instanceof JViewport) {
                    ((JComponent) parent2.getParent()).scrollRectToVisible(parent2.getBounds());
                }
                Object object;
                // When the parent is the scroll pane itself, the scroll pane is shown inside its
                // own parent before the inner scroll below.
                if ((object = parent) instanceof JScrollPane) {
                    ((JComponent) ((Container) object).getParent()).scrollRectToVisible(((Container) object).getBounds());
                }
                // The same step for a widget placed directly in a viewport. Both checks use the
                // same parent, so at most one of them runs.
                if ((object = parent) instanceof JViewport) {
                    ((JComponent) ((Container) object).getParent()).scrollRectToVisible(((Container) object).getBounds());
                }
                // leave a small margin above and below the component
                Rectangle bounds;
                // Example: bounds y=100, height=25 give y=80, height=45, covering 80 to 125.
                // Bounds y=10 keep y and give height 45, so the margin falls below the widget.
                if ((bounds = jComponent.getBounds()).y > 20) bounds.y -= 20;
                bounds.height += 20;
                ((JComponent) parent).scrollRectToVisible(bounds);
            }
        }
    }

    /**
     * Scrolling runs before requestFocus so the widget is laid out on screen when it gets focus.
     */
    private void scrollAndFocus(Component component) {
        scrollToVisible(component);
        component.requestFocus();
    }

    /**
     * Checks one widget according to its type. When errors is non-null and has a slot, the message
     * goes in errors[0]. On failure the widget is scrolled into view and focused, and the method
     * returns false. validate controls only the tax-code prompt, which can open a dialog. Widgets
     * of types not listed here always pass.
     */
    private boolean validateComponent(Component component, String[] errors, boolean validate) {
        if (component instanceof TextFieldBase) {
            TextFieldBase field;
            String value = (field = (TextFieldBase) component).getEncodedValue();
            // In relata mode the value is trimmed before checks, so a value of only spaces counts
            // as empty. The trim affects only this check.
            if (AppSettings.relataMode && value != null) value = value.trim();
            // For text fields, hasSelection works as the required flag here.
            if (field.hasSelection && (value == null || value.length() == 0)) {
                if (errors != null && errors.length > 0) {
                    errors[0] = labelOf(field) + " è un campo obbligatorio";
                }
                scrollAndFocus(field);
                return false;
            }
            if (value != null && value.length() > 0) {
                // matchesList may put only the reason in errors[0]. The field label is then put
                // before it, so the message reads as label plus reason.
                if (!field.matchesList(errors)) {
                    if (errors != null && errors.length > 0) errors[0] = labelOf(field) + errors[0];
                    scrollAndFocus(field);
                    return false;
                }
                // tertiaryLinked holds the schema type of the field, and only fields of the
                // tax-code type get the extra check.
                if (validate && field.tertiaryLinked != null) {
                    if (isTaxCodeField((XmlType) field.tertiaryLinked)) {
                        // An invalid code does not block the form by itself. The user is asked,
                        // and only an answer other than 0 stops the check and moves focus back to
                        // the field.
                        if (!CadesPadesSigner.isValidCode(value) && 
                                AppSettings.askOption(this, "\"" + value + "\":\r\n" + "codice fiscale o partita IVA non valida. Proseguire comunque?", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                            scrollAndFocus(field);
                            return false;
                        }
                    }
                }
            }
        } else if (component instanceof CodedComboBox) {
            CodedComboBox combo = (CodedComboBox) component;
            String value = (String) combo.getSelectedItem();
            // For combo boxes, the changed flag works as the required flag, and an empty or null
            // selection fails.
            if (combo.changed && (value == null || value.length() == 0)) {
                if (errors != null && errors.length > 0) {
                    errors[0] = labelOf(combo) + " è un campo obbligatorio";
                }
                scrollAndFocus(combo);
                return false;
            }
        } else if (component instanceof ChoicePanel) {
            ChoicePanel panel;
            // Choice panels are checked only when isAllSelected is true. Otherwise neither the
            // choice nor the sub-form of the option is checked.
            if ((panel = (ChoicePanel) component).isAllSelected()) {
                if (panel.getSelectedIndex() < 0) {
                    if (errors != null && errors.length > 0) {
                        errors[0] = labelOf(panel);
                        // The ": " separator is added only when the label is not blank, so an
                        // unlabelled panel gets just the instruction text.
                        if (errors[0] != null && errors[0].trim().length() > 0) errors[0] = errors[0] + ": ";
                        errors[0] = errors[0] + "selezionare una delle opzioni elencate";
                    }
                    scrollAndFocus(panel);
                    return false;
                }
                // validate the panel belonging to the selected option
                CheckEntry parent;
                int idx;
                // typeChoices is indexed by the selected option. Only the sub-panel of that option
                // is checked, and the other options are ignored even if they hold bad data.
                if ((parent = findPanelGroup(panel)) != null && (idx = panel.getSelectedIndex()) >= 0 && 
                        !validateContainer(parent.typeChoices[idx], errors, validate)) {
                    // On failure the parent of the sub-panel is scrolled into view. The failing
                    // widget inside it has already been focused by the nested call.
                    scrollToVisible(parent.typeChoices[idx].getParent());
                    return false;
                }
            }
        } else if (component instanceof RowTablePanel) {
            RowTablePanel table;
            // The minimum row count applies only when isMandatory is true or at least one row
            // exists. Example: min 2 with 1 row gives "inserire almeno 2 elementi". Min 1 uses the
            // singular text.
            if (((table = (RowTablePanel) component).isMandatory() || table.getTableRowCount() > 0) && 
                    table.getTableRowCount() < table.getMinRowCount()) {
                if (errors != null && errors.length > 0) {
                    if (table.getMinRowCount() == 1) {
                        errors[0] = table.getTitle() + ": inserire almeno un elemento";
                    } else {
                        errors[0] = table.getTitle() + ": inserire almeno " + table.getMinRowCount() + " elementi";
                    }
                }
                scrollAndFocus(table);
                return false;
            }
        } else { LatinTextArea area;
            if (component instanceof LatinTextArea) {
                String value = (area = (LatinTextArea) component).getText();
                if (area.hasSelection && (value == null || value.length() == 0)) {
                    if (errors != null && errors.length > 0) {
                        errors[0] = labelOf(area) + " è un campo obbligatorio";
                    }
                    scrollAndFocus(area);
                    return false;
                }
            } else { AttachmentPanel attachment;
                if (component instanceof AttachmentPanel) {
                    String file;
                    // A file name that is set but not found fails before the required check.
                    // Example: a path typed by hand that is later deleted.
                    if ((file = (attachment = (AttachmentPanel) component).getFile()) != null && file.length() > 0 && !AppSettings.fileExists(file)) {
                        if (errors != null && errors.length > 0) {
                            errors[0] = labelOf(attachment) + ": file " + file + " non esistente";
                        }
                        scrollAndFocus(attachment);
                        return false;
                    }
                    String path = attachment.getDisplayPath();
                    // The required check uses the display path, not the file name, so a panel
                    // showing a path passes even when getFile returns empty.
                    if (attachment.required && (path == null || path.length() == 0)) {
                        if (errors != null && errors.length > 0) {
                            errors[0] = labelOf(attachment) + " è un campo obbligatorio";
                        }
                        scrollAndFocus(attachment);
                        return false;
                    }
                } else { FileFieldPanel panel;
                    if (component instanceof FileFieldPanel) {
                        String file;
                        if ((file = (panel = (FileFieldPanel) component).getFile()) != null && file.length() > 0 && !AppSettings.fileExists(file)) {
                            if (errors != null && errors.length > 0) {
                                errors[0] = labelOf(panel) + ": file " + file + " non esistente";
                            }
                            scrollAndFocus(panel);
                            return false;
                        }
                        String path = panel.getDisplayPath();
                        // For file fields, the readOnly flag decides whether an empty display path
                        // is reported as missing.
                        if (panel.readOnly && (path == null || path.length() == 0)) {
                            if (errors != null && errors.length > 0) {
                                errors[0] = labelOf(panel) + " è un campo obbligatorio";
                            }
                            scrollAndFocus(panel);
                            return false;
                        }
                    } else { FormattedFieldBase field;
                        if (component instanceof FormattedFieldBase) {
                            String value = (field = (FormattedFieldBase) component).getEncodedValue();
                            // Formatted fields use changed as the required flag, then run the same
                            // list check as text fields. They get no tax-code prompt.
                            if (field.changed && (value == null || value.length() == 0)) {
                                if (errors != null && errors.length > 0) {
                                    errors[0] = labelOf(field) + " è un campo obbligatorio";
                                }
                                scrollAndFocus(field);
                                return false;
                            }
                            if (value != null && value.length() > 0 && !field.matchesList(errors)) {
                                if (errors != null && errors.length > 0) errors[0] = labelOf(field) + errors[0];
                                scrollAndFocus(field);
                                return false;
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Writes a stored value back into a widget. Text, combo, text-area and formatted widgets
     * expect a String. Choice panels expect an Integer, and null clears them to index -1. Check
     * boxes expect a Boolean, and null unticks them. Other widget types are left unchanged, and a
     * value of the wrong type makes the cast throw.
     */
    public static void setComponentValue(Component component, Object value) {
        if (component instanceof TextFieldBase) {
            ((TextFieldBase) component).setEncodedValue((String) value);
        } else if (component instanceof CodedComboBox) {
            ((CodedComboBox) component).setCode((String) value);
        } else if (component instanceof ChoicePanel) {
            if (value != null) {
                ((ChoicePanel) component).setSelectedIndex(((Integer) value).intValue());
            } else {
                ((ChoicePanel) component).setSelectedIndex(-1);
            }
        } else if (component instanceof LockableCheckBox) {
            if (value != null) {
                ((LockableCheckBox) component).setSelected((Boolean) value);
            } else {
                ((LockableCheckBox) component).setSelected(false);
            }
        } else if (component instanceof LatinTextArea) {
            ((LatinTextArea) component).setText((String) value);
        } else if (component instanceof FormattedFieldBase) {
            ((FormattedFieldBase) component).setEncodedValue((String) value);
        }
    }

    /** Reads the value of a form component and updates the global case data it is bound to. */
    private static Object getComponentValue(Component component) {
        // Stays null for widget types that are not listed, so such nodes get a null value.
        Object value = null;
        if (component instanceof TextFieldBase) {
            value = ((TextFieldBase) component).getEncodedValue();
            // In relata or integration mode only the returned value is trimmed. The globals below
            // are read again from getEncodedValue and keep any surrounding spaces.
            if ((AppSettings.relataMode || AppSettings.integrationMode) && (value != null && value instanceof String)) {
                value = ((String) value).trim();
            }
            String path = null;
            // secondaryLinked holds the schema path of the field. The path helpers below use it,
            // and the value-of-case check also uses the widget name.
            if (((TextFieldBase) component).secondaryLinked != null) {
                path = (String) ((TextFieldBase) component).secondaryLinked;
            }
            if (isValoreCausaPath(((TextFieldBase) component).getName(), path)) {
                AppSettings.caseValue = ((TextFieldBase) component).getEncodedValue();
            }
            if (isProcedureNumberPath(path)) {
                AppSettings.procedureNumber = ((TextFieldBase) component).getEncodedValue();
            }
            if (isProcedureSubPath(path)) {
                AppSettings.procedureSubNumber = ((TextFieldBase) component).getEncodedValue();
            }
            if (isProcedureYearPath(path)) {
                AppSettings.procedureYear = ((TextFieldBase) component).getEncodedValue();
            }
        } else if (component instanceof CodedComboBox) {
            value = ((CodedComboBox) component).getCode();
            String linkedPath = null;
            // linkedLabel holds the schema path for combo boxes. With no path, none of the global
            // updates below run and only the code is returned.
            if (((CodedComboBox) component).linkedLabel != null) {
                linkedPath = (String) ((CodedComboBox) component).linkedLabel;
            }
            if (linkedPath != null) {
                String name;
                if (isRuoloPath(name = ((CodedComboBox) component).getName(), linkedPath)) {
                    // In the usual mode the subject area is taken only from a visible, enabled
                    // combo, or for a concordato registry. The key lookup for it runs only
                    // outside concordato. With cassazioneAct or sigpAct, the code goes
                    // straight into caseRuoloCode.
                    if (!AppSettings.cassazioneAct && !AppSettings.sigpAct) {
                        if (component.isVisible() && component.isEnabled() || 
                                AppSettings.isConcordatoProcedure(AppSettings.currentRegistryCode)) {
                            AppSettings.subjectArea = ((CodedComboBox) component).getCode();
                            if (!AppSettings.isConcordatoProcedure(AppSettings.currentRegistryCode)) {
                                AppSettings.caseRuoloCode = AppSettings.getRuoloForSubjectArea(AppSettings.subjectArea);
                            }
                        }
                    } else {
                        AppSettings.caseRuoloCode = ((CodedComboBox) component).getCode();
                    }
                    // ruoloSectionLabel is set from the role code whatever the branch above did.
                    AppSettings.ruoloSectionLabel = AppSettings.getRuoloSectionLabel(((CodedComboBox) component).getCode());
                    // When cassazioneVersionedSchema is set, ruoloNotInDestination is cleared only for the role under
                    // the introductory act's destination and set for every other role path.
                    if (AppSettings.cassazioneVersionedSchema) {
                        if (linkedPath.endsWith("/pt:AttoIntroduttivo/pt:destinazione/attr:ruolo")) {
                            AppSettings.ruoloNotInDestination = false;
                        } else {
                            AppSettings.ruoloNotInDestination = true;
                        }
                    }
                } else if (isOggettoPath(name, linkedPath)) {
                    AppSettings.oggettoCode = ((CodedComboBox) component).getCode();
                    // the item text starts with the code followed by a separator
                    if ((AppSettings.oggettoDescription = (String) ((CodedComboBox) component).getSelectedItem()) != null && 
                            AppSettings.oggettoDescription.startsWith(AppSettings.oggettoCode)) {
                        // Removes the code and a three-character separator from the item text.
                        // Example: code "X1", item "X1 - Foo" gives substring(5), which is "Foo".
                        // Items that do not start with the code are kept whole.
                        AppSettings.oggettoDescription = AppSettings.oggettoDescription.substring(AppSettings.oggettoCode.length() + 3).trim();
                    }
                } else if (isUfficioPath(name, linkedPath)) {
                    AppSettings.cassazioneMode = false;
                    AppSettings.destinationOfficeCode = ((CodedComboBox) component).getCode();
                    AppSettings.destinationOfficeName = (String) ((CodedComboBox) component).getSelectedItem();
                }
                // Stores the matter code and description in the settings store, trimmed the same
                // way as the registry code above. This is separate from the path checks above.
                if (AppSettings.cassazioneAct && linkedPath.endsWith("/bt:MateriaRicorso/bt:materia")) {
                    AppSettings.cassazioneData.matterCode = ((CodedComboBox) component).getCode();
                    AppSettings.cassazioneData.matterDescription = (String) ((CodedComboBox) component).getSelectedItem();
                    if (AppSettings.cassazioneData.matterDescription != null && AppSettings.cassazioneData.matterDescription.startsWith(AppSettings.cassazioneData.matterCode)) {
                        AppSettings.cassazioneData.matterDescription = AppSettings.cassazioneData.matterDescription.substring(AppSettings.cassazioneData.matterCode.length() + 3).trim();
                    }
                }
                // After load, the rito value sent back is the ritoValue that applyNodeValues last
                // set for the selected request type, or empty if there is none, not the combo
                // code.
                if (AppSettings.unepAct && isRitoPath(name, linkedPath)) {
                    value = "";
                    if (AppSettings.ritoValue != null) value = AppSettings.ritoValue;
                }
            }
        } else if (component instanceof ChoicePanel) {
            // Returned as a boxed Integer, which setComponentValue expects back for choice panels.
            value = ((ChoicePanel) component).getSelectedIndex();
        } else if (component instanceof LockableCheckBox) {
            value = ((LockableCheckBox) component).isSelected();
        } else if (component instanceof LatinTextArea) {
            LatinTextArea textArea;
            value = (textArea = (LatinTextArea) component).getText();
        } else if (component instanceof FormattedFieldBase) {
            value = ((FormattedFieldBase) component).getEncodedValue();
        }
        return value;
    }

    /**
     * The more specific field classes are tested before TextFieldBase, so for a widget that
     * matches both, its display or cleaned form is used and not the encoded value. Types that are
     * not listed give an empty string.
     */
    private static String getComponentText(Component component) {
        String text = "";
        if (component instanceof DateField) {
            // The cleaned text is escaped with XmlUtils before it is returned.
            text = XmlUtils.escapeText(((DateField) component).getCleanText());
        } else if (component instanceof DateTimeField) {
            text = ((DateTimeField) component).getDisplayValue();
        } else if (component instanceof TimeField) {
            text = ((TimeField) component).getDisplayValue();
        } else if (component instanceof TextFieldBase) {
            text = ((TextFieldBase) component).getEncodedValue();
        } else if (component instanceof CodedComboBox) {
            text = (String) ((CodedComboBox) component).getSelectedItem();
        } else if (component instanceof ChoicePanel) {
            text = ((ChoicePanel) component).getSelectedText();
        } else if (component instanceof LatinTextArea) {
            LatinTextArea textArea;
            text = (textArea = (LatinTextArea) component).getText();
        } else if (component instanceof RowTablePanel) {
            RowTablePanel table;
            // Joins the first column of every row. Rows with no values are skipped.
            if ((table = (RowTablePanel) component).getTableRowCount() > 0) {
                for (int row = 0; row < table.getTableRowCount(); row++) {
                    String[] rowValues;
                    if ((rowValues = table.getRowValues(row)).length > 0) {
                        text = SchemaReader.appendValue(text, rowValues[0]);
                    }
                }
            }
        } else if (component instanceof AttachmentPanel) {
            text = ((AttachmentPanel) component).getDisplayPath();
        } else if (component instanceof FileFieldPanel) {
            text = ((FileFieldPanel) component).getDisplayPath();
        }
        return text;
    }

    /**
     * Summary text of the whole form, starting from the root container. It is empty when there is
     * no container.
     */
    public final String getFormText() {
        return collectText(container);
    }

    /**
     * Walks the panel the same way validateContainer does, and also adds the text of the sub-panel
     * for each selected choice. Inside scroll panes only a short sample is taken.
     */
    private String collectText(ResizablePanel container) {
        String text = "";
        if (container == null) return text;
        for (int i = 0; i < container.getComponentCount(); i++) {
            if (!isActive(container.getComponent(i))) continue;
            text = SchemaReader.appendValue(text, getComponentText(container.getComponent(i)));
            if (container.getComponent(i) instanceof ChoicePanel) {
                ChoicePanel panel;
                CheckEntry parent;
                int idx;
                String choiceText;
                if ((parent = findPanelGroup(panel = (ChoicePanel) container.getComponent(i))) != null && 
                        (idx = panel.getSelectedIndex()) >= 0) {
                    // Goes into the sub-form of the selected option only, using the same
                    // typeChoices index as validation.
                    if ((choiceText = collectText(parent.typeChoices[idx])) != null && choiceText.length() > 0) {
                        text = SchemaReader.appendValue(text, choiceText);
                    }
                }
            }
            if (container.getComponent(i) instanceof JScrollPane) {
                JScrollPane scrollPane = (JScrollPane) container.getComponent(i);
                for (int k = 0; k < scrollPane.getComponentCount(); k++) {
                    if (!isActive(scrollPane.getComponent(k)) || !(scrollPane.getComponent(k) instanceof JViewport)) continue;
                    JViewport viewport = (JViewport) scrollPane.getComponent(k);
                    // only the first non-empty entry, cut to 30 characters
                    for (int j = 0; j < viewport.getComponentCount(); j++) {
                        if (!isActive(viewport.getComponent(j))) continue;
                        String tableText;
                        if ((tableText = getComponentText(viewport.getComponent(j))) == null || 
                                tableText.length() <= 0) continue;
                        // Example: a 45-character entry gives its first 30 characters, and a
                        // 12-character entry is kept whole.
                        int len = 30;
                        if (30 > tableText.length()) len = tableText.length();
                        text = SchemaReader.appendValue(text, tableText.substring(0, len));
                        // Stops after the first active entry with text, so each viewport adds at
                        // most one piece.
                        break;
                    }
                }
            }
        }
        return text;
    }

    /**
     * Copies every bound widget value into the whole signature tree, starting at its root. No form
     * is passed, so section names are not rebuilt.
     */
    public static void populate(SchemaTreeModel signatures) {
        applyNodeValues((SchemaTreeNode) signatures.getRoot(), null, true);
    }

    /**
     * Updates only the nodes in pendingNodes, each without its children, and rebuilds section
     * names using this form. It does nothing if pendingNodes is null.
     */
    public static void refresh(FormPanel form) {
        if (form.pendingNodes != null) {
            for (int i = 0; i < form.pendingNodes.size(); i++) {
                SchemaTreeNode node;
                applyNodeValues(node = (SchemaTreeNode) form.pendingNodes.elementAt(i), form, false);
            }
        }
    }

    /** Copies the values of the bound components into the schema tree nodes. */
    private static void applyNodeValues(SchemaTreeNode node, FormPanel form, boolean recursive) {
        // Values of the node's attribute-like children are copied first, then its own value.
        // Choice nodes recurse only into the selected branch, and other nodes recurse into all
        // children only when recursive is set.
        if (node == null) return;
        // Every child entry that has a widget gets its value, whether or not the widget is active.
        if (node.allChildren != null && node.allChildren.size() > 0) {
            for (int i = 0; i < node.allChildren.size(); i++) {
                XmlTypeRef info;
                if ((info = (XmlTypeRef) node.allChildren.elementAt(i)).component != null) {
                    info.value = getComponentValue((Component) info.component);
                }
            }
        }
        if (node.info.component != null || node.extraData != null) {
            if (node.info.component != null) {
                node.info.value = getComponentValue((Component) node.info.component);
            }
            // Nodes with treeModels stop after their own value and never recurse, even when
            // recursive is true.
            if (node.treeModels != null) return;
            // Section names are rebuilt from the entered text only when a form is given, so
            // populate leaves baseName unchanged.
            if (node.info.kind == DataKind.SECTION && form != null && 
                    SchemaReader.isEligibleNode(node)) node.baseName = collectNodeText(node, form);
            // For attachment and file nodes, the file id from the panel is copied into the first
            // child entry named "id" of kind ID.
            if ((node.info.kind == DataKind.ATTACHMENT_REF || node.info.kind == DataKind.NESTED_ATTACHMENT_REF) && 
                    node.info.component != null) {
                String val = null;
                if (node.info.component instanceof AttachmentPanel) {
                    AttachmentPanel attachment;
                    val = (attachment = (AttachmentPanel) node.info.component).getFileId();
                } else if (node.info.component instanceof FileFieldPanel) {
                    FileFieldPanel panel;
                    val = (panel = (FileFieldPanel) node.info.component).getFileId();
                }
                for (int i = 0; i < node.allChildren.size(); i++) {
                    XmlTypeRef info;
                    if ((info = (XmlTypeRef) node.allChildren.elementAt(i)).refName.equals("id") && 
                            info.kind == DataKind.NMTOKEN) {
                        info.value = val;
                        break;
                    }
                }
            }
            // A choice node always returns below, so its children are never visited by the general
            // recursion at the end.
            if (node.info.component != null && node.info.component instanceof ChoicePanel) {
                ChoicePanel panel;
                // When not all options are selected, the node value is cleared and no branch is
                // copied.
                if (!(panel = (ChoicePanel) node.info.component).isAllSelected()) {
                    node.info.value = null;
                    return;
                }
                int idx;
                if ((idx = panel.getSelectedIndex()) >= 0) {
                    // Only the selected branch is copied, always with recursion, and other
                    // branches keep their old values.
                    applyNodeValues((SchemaTreeNode) node.getChildAt(idx), form, true);
                    // map the selected request type to the matching fee type
                    if (AppSettings.unepAct) {
                        // Example: for RichiestaParte with option "AttoPenale" selected, ritoValue
                        // becomes "AttoPenaleAPagamento". An unknown option leaves it empty.
                        if (AppSettings.actRootElement.equals("RichiestaParte") && node.targetName != null && 
                                node.targetName.endsWith("/pt:TipoRichiesta")) {
                            String key = ((SchemaTreeNode) node.getChildAt(idx)).localName;
                            AppSettings.ritoValue = "";
                            if (key != null) {
                                if (key.equals("AttoCivile")) {
                                    AppSettings.ritoValue = "AttoCivileAPagamento";
                                } else if (key.equals("AttoPenale")) {
                                    AppSettings.ritoValue = "AttoPenaleAPagamento";
                                } else if (key.equals("AttoEsenteLavoro")) {
                                    AppSettings.ritoValue = "AttoCivileEsenteLavoro";
                                } else if (key.equals("AttoEsenteGdp")) {
                                    AppSettings.ritoValue = "GiudiceDiPaceEsente";
                                }
                            }
                        }
                        // The same mapping for RichiestaPignoramento: "Esecuzione" gives
                        // "Esecuzioni" and "EsecuzioneEsenteLavoro" gives "EsecuzioniLavoro".
                        if (AppSettings.actRootElement.equals("RichiestaPignoramento") && node.targetName != null && 
                                node.targetName.endsWith("/pt:TipoRichiestaPign")) {
                            String key = ((SchemaTreeNode) node.getChildAt(idx)).localName;
                            AppSettings.ritoValue = "";
                            if (key != null) {
                                if (key.equals("Esecuzione")) {
                                    AppSettings.ritoValue = "Esecuzioni";
                                } else if (key.equals("EsecuzioneEsenteLavoro")) {
                                    AppSettings.ritoValue = "EsecuzioniLavoro";
                                }
                            }
                        }
                    }
                }
                return;
            }
        }
        // Reached only for nodes that are not choice nodes and have no treeModels, or that have no
        // widget and no extraData.
        if (recursive) {
            for (int i = 0; i < node.getChildCount(); i++) {
                applyNodeValues((SchemaTreeNode) node.getChildAt(i), form, recursive);
            }
        }
    }

    /**
     * Builds summary text for a node. It joins its active child widgets, its own active widget and
     * then, in order, the text of each child node.
     */
    private static String collectNodeText(SchemaTreeNode node, FormPanel form) {
        String text = "";
        if (node == null) return text;
        if (node.allChildren != null && node.allChildren.size() > 0) {
            for (int i = 0; i < node.allChildren.size(); i++) {
                XmlTypeRef info;
                if ((info = (XmlTypeRef) node.allChildren.elementAt(i)).component == null || 
                        !isActive((Component) info.component)) continue;
                text = SchemaReader.appendValue(text, getComponentText((Component) info.component));
            }
        }
        // Nodes with treeModels add only their child widget texts, and their subtree is not
        // walked.
        if (node.treeModels != null) return text;
        if (node.info.component != null) {
            // A choice node adds nothing of its own and does not go into any option, so its
            // subtree adds no text.
            if (node.info.component instanceof ChoicePanel) {
                return text;
            } else {
                if (isActive((Component) node.info.component)) {
                    text = SchemaReader.appendValue(text, getComponentText((Component) node.info.component));
                }
            }
        }
        // Walks all child nodes recursively, and a child whose widget is inactive adds no text.
        for (int i = 0; i < node.getChildCount(); i++) {
            text = SchemaReader.appendValue(text, collectNodeText((SchemaTreeNode) node.getChildAt(i), form));
        }
        return text;
    }

    // ==== from FormPanel.7 ====
    /*
     * Action handlers for a form panel built from a tree of SchemaTreeNode objects. Each handler takes its
     * target from the component that fired the event: an SizedButton's target, or a LockableCheckBox's
     * data. It opens a modal dialog, parented to owner when that is set, and takes the result only if
     * the dialog was confirmed. It disposes the dialog, writes the chosen values into nodes through
     * NodeLoader or straight into bound components, and refreshes the panel. Failures inside the
     * dialog and load steps are caught as Throwable and passed to AppSettings.logAndShowException, so they never reach
     * the event thread.
     */


	// Lets the user pick a stored subject and loads it into the node, replacing its addresses
	void importSubject(ActionEvent event)
	{
		SizedButton source = (SizedButton) event.getSource();
		if (source.linked != null && source.linked instanceof SchemaTreeNode)
		{
			SchemaTreeNode node = (SchemaTreeNode) source.linked;
			boolean selected = false;
			Lawyer subject = null;
			try
			{
				ProfessionalsDialog dialog;
				if (owner != null)
				{
					dialog = new ProfessionalsDialog(owner, AppSettings.envelopeSizeText);
				}
				else
				{
					dialog = new ProfessionalsDialog(AppSettings.envelopeSizeText);
				}
				// Hiding add, edit and delete and making the list read-only leaves the dialog as a
				// plain picker over the stored subjects.
				dialog.getProfessionalsTable().getNewButton().setVisible(false);
				dialog.getProfessionalsTable().getEditButton().setVisible(false);
				dialog.getProfessionalsTable().getDeleteButton().setVisible(false);
				dialog.getProfessionalsTable().disableEditing(false);
				dialog.getExitButton().setText("Annulla");
				int index;
				// A subject counts as chosen only when the dialog is confirmed and a row is
				// selected; it is then taken from the list's items at that index.
				if (dialog.showCentered() && (index = dialog.getProfessionalsTable().getSelectedTableRow()) >= 0)
				{
					selected = true;
					subject = (Lawyer) dialog.getProfessionalsTable().lawyers.elementAt(index);
				}
				dialog.dispose();
				if (selected)
				{
					Document document = XmlFactory.createSubjectDocument(subject, node.getName());
					boolean checked = false;
					// The state of the node's own control is read before the reload, so it can be
					// put back afterwards through updateNodeState.
					if (node.extraData != null)
					{
						checked = (Boolean) getComponentValue((Component) node.extraData);
					}
					SchemaTreeNode addressNode = null;
					RowTablePanel addressGroup = null;
					SchemaTreeNode group;
					// The address list is searched only in the second child, which must be a GROUP
					// with children; the first child whose path ends with the subject address
					// suffix is used, along with its bound RowTablePanel if there is one.
					if (node.getChildCount() > 1 && (group = (SchemaTreeNode) node.getChildAt(1)) != null && group.kind == NodeKind.SEQUENCE
							&& group.getChildCount() > 0)
					{
						for (int i = 0; i < group.getChildCount(); i++)
						{
							SchemaTreeNode child;
							if ((child = (SchemaTreeNode) group.getChildAt(i)) != null && child.targetName != null
									&& child.targetName.endsWith("/at:Soggetto/at:indirizzo"))
							{
								addressNode = child;
								if (child.info != null && child.info.component != null && child.info.component instanceof RowTablePanel)
								{
									addressGroup = (RowTablePanel) child.info.component;
								}
								break;
							}
						}
					}
					if (addressNode != null && addressNode.treeModels != null && addressNode.treeModels.size() > 0)
					{
						// Each pass drops table row 0 and instance 0 together, so the table and
						// the instance list shrink in step; three stored addresses take three
						// passes. This relies on the table having at least as many rows as there
						// are instances.
						while (addressNode.treeModels.size() > 0)
						{
							if (addressGroup != null)
							{
								((DefaultTableModel) addressGroup.getTable().getModel()).removeRow(0);
							}
							addressNode.treeModels.remove(0);
						}
					}
					Document emptyDocument;
					// The node is loaded first from an empty document for its name and then from
					// the subject document, so fields missing from the subject get whatever the
					// empty document yields, not their previous values.
					if ((emptyDocument = XmlFactory.createEmptyDocument(node.getName())) != null)
					{
						SchemaReader.fillFromDocument(node, emptyDocument, true, null);
					}
					SchemaReader.fillFromDocument(node, document, true, null);
					// With AppSettings.syncAddresses on, the radio group labels are rebuilt in instance
					// order from the text of each new address instance's root node.
					if (AppSettings.syncAddresses && addressNode != null && addressGroup != null)
					{
						String[] labels = new String[addressNode.treeModels.size()];
						for (int i = 0; i < addressNode.treeModels.size(); i++)
						{
							labels[i] = ((SchemaTreeNode) ((SchemaTreeModel) addressNode.treeModels.elementAt(i)).getRoot()).baseName;
						}
						addressGroup.setSingleColumnData(labels);
					}
					if (checked)
					{
						setNodeVisible(node, true);
					}
					refreshCheckStates();
				}
			}
			catch (Throwable e)
			{
				AppSettings.logAndShowException(e);
			}
		}
	}

	// Lets the user pick a recipient and loads it into the node
	void selectRecipient(ActionEvent event)
	{
		SizedButton source = (SizedButton) event.getSource();
		if (source.linked != null && source.linked instanceof SchemaTreeNode)
		{
			SchemaTreeNode node = (SchemaTreeNode) source.linked;
			String id = "";
			// The ID is the value of the first TEXT attribute named ID; if there is none, it stays
			// the empty string.
			if (node.allChildren != null)
			{
				for (int i = 0; i < node.allChildren.size(); i++)
				{
					XmlTypeRef attribute;
					if ((attribute = (XmlTypeRef) node.allChildren.elementAt(i)).refName.equals("ID") && attribute.kind == DataKind.NMTOKEN)
					{
						id = (String) attribute.value;
						break;
					}
				}
			}
			boolean selected = false;
			ActParty recipient = null;
			boolean notified = false;
			// The path suffix decides two things: which kind of list the dialog shows, and which
			// loading branch runs below.
			if (node.targetName != null && node.targetName.endsWith(":RiferimentoAllegato/all:SoggettoNotificato"))
			{
				notified = true;
			}
			try
			{
				AnagraficheDialog dialog;
				if (owner != null)
				{
					dialog = new AnagraficheDialog(owner, notified);
				}
				else
				{
					dialog = new AnagraficheDialog(notified);
				}
				if (dialog.showCentered() && (recipient = dialog.getAnagrafiche().getSelectedParty()) != null)
				{
					selected = true;
				}
				dialog.dispose();
				if (selected)
				{
					// For a notified subject, a new instance is added to the node and filled from
					// the built element; the method returns without calling refresh.
					if (node.targetName != null && node.targetName.endsWith(":RiferimentoAllegato/all:SoggettoNotificato"))
					{
						Element element;
						if ((element = XmlFactory.createNotifiedSubjectElement(recipient, node.namespaceUri, node.getName())) != null)
						{
							SchemaReader.fillFromDocument((SchemaTreeNode) SchemaReader.addInstance(node, true).getRoot(), element.getOwnerDocument(), true, null);
						}
						return;
					}
					SchemaTreeModel instance = SchemaReader.modelOf((SchemaTreeNode) selectedNode.owner);
					Element element;
					if ((element = XmlFactory.createRecipientElement(recipient, node.namespaceUri, node.getName(), instance, id)) != null)
					{
						// The node is reset from a bare element with the same namespace and name,
						// then filled from the recipient element. Both steps and the refresh run
						// only if the element could be built.
						SchemaReader.fillFromDocument(node, XmlFactory.createElement(node.namespaceUri, node.getName()).getOwnerDocument(), true, null);
						SchemaReader.fillFromDocument(node, element.getOwnerDocument(), true, null);
						refreshCheckStates();
					}
				}
			}
			catch (Throwable e)
			{
				AppSettings.logAndShowException(e);
			}
		}
	}

	// Looks up a lawyer from the entered name or fiscal code and fills in the fields
	void searchLawyer(ActionEvent event)
	{
		SizedButton source = (SizedButton) event.getSource();
		if (source.linked != null && source.linked instanceof SchemaTreeNode)
		{
			SchemaTreeNode fields = null;
			String firstName = null;
			String lastName = null;
			String fiscalCode = null;
			SchemaTreeNode node;
			// Search criteria come from the components bound to the children of the first child,
			// which must be a GROUP, matched by path suffix.
			if ((node = (SchemaTreeNode) source.linked) != null && node.getChildCount() > 0 && (fields = (SchemaTreeNode) node.getChildAt(0)) != null
					&& fields.kind == NodeKind.SEQUENCE && fields.getChildCount() > 0)
			{
				for (int i = 0; i < fields.getChildCount(); i++)
				{
					SchemaTreeNode child;
					if ((child = (SchemaTreeNode) fields.getChildAt(i)) != null)
					{
						if (child.targetName != null && child.targetName.endsWith("/tAvvocato/nome"))
						{
							firstName = getComponentText((Component) child.info.component);
						}
						else if (child.targetName != null && child.targetName.endsWith("/tAvvocato/cognome"))
						{
							lastName = getComponentText((Component) child.info.component);
						}
						else if (child.targetName != null && child.targetName.endsWith("/tAvvocato/codiceFiscale"))
						{
							fiscalCode = getComponentText((Component) child.info.component);
						}
					}
				}
			}
			// Because && binds tighter than ||, the search runs when the first name or the last
			// name has more than two characters, or the fiscal code is non-empty. For example, a
			// last name of "Ro" with nothing else is rejected, while "Ros" is accepted.
			if (firstName != null && firstName.length() > 2 || lastName != null && lastName.length() > 2 || fiscalCode != null && fiscalCode.length() > 0)
			{
				// The busy indicator is shown only while the card is read. An empty result or a
				// read error shows a message and stops; a fiscal code that differs from
				// AppSettings.envelopeSizeText also stops the search.
				if (AppSettings.isSmartCardCheckEnabled())
				{
					// The inserted smartcard must belong to the sender
					AppSettings.setWaitCursor(true, this);
					String error = "";
					String cardFiscalCode = "";
					try
					{
						cardFiscalCode = SmartCardReader.readFiscalCode();
					}
					catch (Throwable e)
					{
						error = e.toString();
						AppSettings.acTracciaErrori(e);
					}
					AppSettings.setWaitCursor(false, this);
					if (cardFiscalCode == null || cardFiscalCode.length() <= 0)
					{
						String message = "Impossibile leggere la smartcard";
						if (error != null && error.length() > 0)
						{
							message = message + "\r\n\r\n" + error;
						}
						AppSettings.showMessage(message.trim(), JOptionPane.ERROR_MESSAGE);
						return;
					}
					if (!cardFiscalCode.equals(AppSettings.envelopeSizeText))
					{
						AppSettings.showMessage(this,
								"SmartCard inserita relativa al codice fiscale '" + cardFiscalCode
								+ "' differente dal codice fiscale del mittente ('" + AppSettings.envelopeSizeText
								+ "'):\r\nimpossibile proseguire", JOptionPane.ERROR_MESSAGE);
						return;
					}
				}
				SubjectInfo lawyer = null;
				try
				{
					// Busy covers only the construction of the dialog, which may already perform
					// the lookup; it is cleared before the dialog is shown.
					AppSettings.setWaitCursor(true, this);
					SearchResultsDialog dialog;
					if (owner != null)
					{
						dialog = new SearchResultsDialog(owner, firstName, lastName, fiscalCode);
					}
					else
					{
						dialog = new SearchResultsDialog(firstName, lastName, fiscalCode);
					}
					AppSettings.setWaitCursor(false, this);
					if (dialog.showCentered())
					{
						lawyer = dialog.getResultsPanel().getSelected();
					}
					dialog.dispose();
					// Fields are written only when all four lawyer values are present. Names are
					// lowercased and then capitalized, the PEC address is lowercased, and the
					// public register field is set to a fixed code.
					if (lawyer != null && lawyer.name != null && lawyer.surname != null && lawyer.fiscalCode != null && lawyer.pec != null && fields != null)
					{
						for (int i = 0; i < fields.getChildCount(); i++)
						{
							SchemaTreeNode child;
							if ((child = (SchemaTreeNode) fields.getChildAt(i)) != null)
							{
								if (child.targetName != null && child.targetName.endsWith("/tAvvocato/nome"))
								{
									setComponentValue((Component) child.info.component, (Object) AppSettings.capitalizeFirst(lawyer.name.toLowerCase()));
								}
								else if (child.targetName != null && child.targetName.endsWith("/tAvvocato/cognome"))
								{
									setComponentValue((Component) child.info.component, (Object) AppSettings.capitalizeFirst(lawyer.surname.toLowerCase()));
								}
								else if (child.targetName != null && child.targetName.endsWith("/tAvvocato/codiceFiscale"))
								{
									setComponentValue((Component) child.info.component, (Object) lawyer.fiscalCode);
								}
								else if (child.targetName != null && child.targetName.endsWith("/tAvvocato/indirizzoPec"))
								{
									setComponentValue((Component) child.info.component, (Object) lawyer.pec.toLowerCase());
								}
								else if (child.targetName != null && child.targetName.endsWith("/tAvvocato/pubblicoElenco"))
								{
									setComponentValue((Component) child.info.component, (Object) "RegInde");
								}
							}
						}
					}
					// Returning here, on success or cancel, means the prompt below is reached only
					// when the search criteria were too short.
					return;
				}
				catch (Throwable e)
				{
					AppSettings.logAndShowException(e);
					return;
				}
			}
			AppSettings.showMessage(this, "Specificare almeno 3 caratteri del nome o del cognome oppure il codice fiscale", JOptionPane.ERROR_MESSAGE);
		}
	}

	// Shows the full selected text as the combo's tooltip
	void updateComboTooltip(ActionEvent event)
	{
		CodedComboBox source;
		// The tooltip is updated only for a visible, enabled combo with a selection; an empty
		// selected text leaves the previous tooltip in place. The text is wrapped at 90 columns.
		if ((source = (CodedComboBox) event.getSource()) != null && source.isVisible() && source.isEnabled()
				&& source.getItemCount() > 0 && source.getSelectedIndex() >= 0)
		{
			if ((String) source.getSelectedItem() != null)
			{
				if (((String) source.getSelectedItem()).length() > 0)
				{
					source.setToolTipText(AppSettings.wrapHtmlLines((String) source.getSelectedItem(), 90));
				}
			}
		}
	}

	void chooseFromList(ActionEvent event)
	{
		SizedButton source = (SizedButton) event.getSource();
		if (source.linked != null && source.linked instanceof CodedComboBox)
		{
			CodedComboBox combo = (CodedComboBox) source.linked;
			try
			{
				SearchListDialog dialog;
				if (owner != null)
				{
					// The combo index and the dialog index differ by one. Combo index 3 opens the
					// dialog at entry 2, and choosing entry 2 sets combo index 3; combo index 0
					// opens the dialog with -1.
					dialog = new SearchListDialog(owner, combo.labels, 1, combo.getSelectedIndex() - 1);
				}
				else
				{
					dialog = new SearchListDialog(combo.labels, 1, combo.getSelectedIndex() - 1);
				}
				if (dialog.showCentered())
				{
					combo.setSelectedIndex(dialog.selectedIndex + 1);
				}
				dialog.dispose();
			}
			catch (Throwable e)
			{
				AppSettings.logAndShowException(e);
			}
			// componentChanged runs even after a cancel or an error, so dependent fields are
			// re-evaluated in every case.
			componentChanged(combo);
		}
	}

	void editText(ActionEvent event)
	{
		SizedButton source = (SizedButton) event.getSource();
		if (source.linked != null && source.linked instanceof CodedComboBox)
		{
			CodedComboBox combo = (CodedComboBox) source.linked;
			String defaultText = "";
			String text = combo.getCode();
			String extra = "";
			// For sender fields the dialog is seeded with the normalized default sender as its
			// default text; other fields get an empty default.
			if (isSenderField(combo.getName(), (String) combo.linkedLabel))
			{
				defaultText = AppSettings.normalize(AppSettings.defaultSender);
				if (AppSettings.defaultSenderName != null)
				{
					String senderName = AppSettings.defaultSenderName;
				}
			}
			boolean edited = false;
			try
			{
				TextEditDialog dialog;
				if ((dialog = new TextEditDialog(defaultText, text, defaultText, extra)).showCentered())
				{
					edited = true;
					text = dialog.text;
				}
				dialog.dispose();
				// The combo value is replaced only when the dialog was confirmed; focus goes back
				// to the combo in every case.
				if (edited)
				{
					combo.setCode(text);
				}
			}
			catch (Throwable e)
			{
				AppSettings.logAndShowException(e);
			}
			combo.requestFocus();
		}
	}

	void openCalculator(ActionEvent event)
	{
		SizedButton source = (SizedButton) event.getSource();
		if (source.linked != null && source.linked instanceof NumericField)
		{
			NumericField field = (NumericField) source.linked;
			double value = 0.0;
			BigDecimal decimal;
			// The calculator starts from the field's decimal value, or 0.0 when the field holds
			// none; the result is written back only on confirmation.
			if ((decimal = field.getDecimalValue()) != null)
			{
				value = decimal.doubleValue();
			}
			try
			{
				FractionDialog dialog;
				if (owner != null)
				{
					dialog = new FractionDialog(owner, value);
				}
				else
				{
					dialog = new FractionDialog(value);
				}
				if (dialog.showCentered())
				{
					field.setDoubleValue(dialog.fraction);
				}
				dialog.dispose();
			}
			catch (Throwable e)
			{
				AppSettings.logAndShowException(e);
			}
			componentChanged(field);
		}
	}

	void showDebugPath(ActionEvent event)
	{
		LockableCheckBox source;
		// The checkbox data (its schema path) is shown; a checkbox without data does nothing.
		if ((source = (LockableCheckBox) event.getSource()).linkedLabel != null)
		{
			showInfo((String) source.linkedLabel);
		}
	}

	void openIndicePa(ActionEvent event)
	{
		AppSettings.browseUrl(AppSettings.indicePaUrl);
	}

	// Shows only the page of the selected tab
	void switchTab(ActionEvent event)
	{
		StyledRadioButton source = (StyledRadioButton) event.getSource();
		ChoicePanel strip = (ChoicePanel) source.getParent();
		CheckEntry group;
		int selectedIndex;
		// Nothing happens without a matching tab group or a selection. Otherwise page i is made
		// visible only when i equals the strip's selected index, which assumes pages holds at
		// least as many components as there are tabs.
		if ((group = findPanelGroup(strip)) != null && (selectedIndex = strip.getSelectedIndex()) >= 0)
		{
			for (int i = 0; i < group.typeChoices.length; i++)
			{
				if (i == selectedIndex)
				{
					group.type.getComponent(i).setVisible(true);
				}
				else
				{
					group.type.getComponent(i).setVisible(false);
				}
			}
		}
	}

	void toggleNode(ActionEvent event)
	{
		LockableCheckBox source;
		SchemaTreeNode node;
		// The control's current value is copied into the node before refresh, so the refresh sees
		// the toggled state; in debug mode the node path is also shown.
		if ((source = (LockableCheckBox) event.getSource()).linkedLabel != null && (node = (SchemaTreeNode) source.linkedLabel).extraData != null)
		{
			node.userData = getComponentValue((Component) node.extraData);
			refreshCheckStates();
			if (AppSettings.debug)
			{
				showInfo(node.targetName);
			}
		}
	}

	// Shows a text in an information message
	private void showInfo(String text)
	{
		AppSettings.showMessageDefault(text, JOptionPane.INFORMATION_MESSAGE);
	}

	// Gives the focus back to a control changed by a dialog, so the focus handling of the form
	// (scrolling and dependent fields) runs on it
	private void componentChanged(JComponent component)
	{
		component.requestFocus();
	}

	// A sender field is a combo whose name or key speaks of the mittente
	private static boolean isSenderField(String name, String key)
	{
		return (name != null && name.toLowerCase().contains("mittente")) || (key != null && key.toLowerCase().contains("mittente"));
	}

	// non-empty test
	private static boolean hasText(String text)
	{
		return text != null && text.length() > 0;
	}

	// Lets the user pick the oggetto code from the ruolo-materia-oggetto tree, as ActPanel.searchOggetto
	// does, and selects it in the linked combo
	void chooseOggetto(ActionEvent event)
	{
		SizedButton source = (SizedButton) event.getSource();
		if (source.linked != null && source.linked instanceof CodedComboBox)
		{
			CodedComboBox combo = (CodedComboBox) source.linked;
			String ruolo = AppSettings.subjectArea != null ? AppSettings.subjectArea : "";
			String oggetto = combo.getCode() != null ? combo.getCode() : "";
			try
			{
				OggettoDialog dialog = new OggettoDialog(ruolo, oggetto, ruolo, "");
				if (dialog.showCentered() && dialog.selectedCode != null)
				{
					combo.setCode(dialog.selectedCode);
				}
				dialog.dispose();
			}
			catch (Throwable e)
			{
				AppSettings.logAndShowException(e);
			}
			combo.requestFocus();
		}
	}

	// SectionActionListener2 and 3 are built nowhere; their events have no target
	void actionPerformed2(ActionEvent event)
	{
	}

	void actionPerformed3(ActionEvent event)
	{
	}
}
