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

import eswebgrafic.GraphicOptions;
import app.widgets.CodedComboBox;
import app.widgets.CodedTextField;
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
import widgets.TextAreaDocument;
import app.widgets.TextFieldBase;
import app.widgets.TimeField;

/**
 * Instance state is mostly layout geometry fixed in the constructor, plus references to widgets
 * and to the SchemaTreeNode tree that the enable and disable routines read.
 */
public final class FormPanel extends ResizablePanel {

    /**
     * Starts empty and is replaced in the constructor only when Settings.formLabel is non-null and
     * non-empty.
     */
    String label = "";
    Dialog owner = null;
    /**
     * The constructor stores the Vector passed as entries here by reference; it is not copied.
     */
    Vector items = null;

    ResizablePanel container = null;
    /**
     * refreshCheckStates dereferences this without a null check, and applyNodeFilters reads it
     * once calculated is true, so it must be set before either of those runs.
     */
    SchemaTreeNode selectedNode = null;

    /**
     * Seeded from global settings when the panel is created.
     */
    private boolean enabledByDefault = AppSettings.fontsScaled;
    /**
     * Left margin of the column, computed in the constructor as 10 plus baseOffsetY.
     */
    private int columnX = 0;
    private int gap = 0;
    private int baseOffsetY = 0;
    /**
     * Top of the first row, computed in the constructor from the default offset plus 10 plus
     * baseOffsetY.
     */
    private int offsetY = 0;
    private int columnIndex = 0;
    private Object initialValue = null;
    private Object pendingValue = null;
    /**
     * Seeded from global settings; setComponentEnabled reads it when deciding whether rito-path
     * combo boxes are forced off.
     */
    private boolean verbose = AppSettings.extendedDebug || AppSettings.fontsScaled;
    /**
     * Nominal column width, reduced in the constructor by one gap size for every column index
     * above zero.
     */
    private int panelWidth = 630;
    private CodedComboBox oggettoCombo = null;
    private RowTablePanel listPanel = null;
    private LockableCheckBox sospensioneField = null;
    private CodedComboBox domainCombo = null;
    private CodedComboBox domainValue = null;

    /**
     * Geometry example with gapSize 10 and columnIndex 3: 630 − 10 − 20 = 600. In compact layout
     * with maxRows 200, baseOffsetY becomes 20 × 100 / 200 = 10. For column 0 the default offset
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
        if (GraphicOptions.compactLayout) {
            baseOffsetY = 20;
            if (columnIndex == 0) {
                defaultOffset -= 50;
            }
            // Integer scaling shrinks the 20-pixel offset in proportion once more than 100 rows
            // are allowed; for example, 400 rows gives 5.
            if (AppSettings.maxRows > 100) {
                baseOffsetY = baseOffsetY * 100 / AppSettings.maxRows;
            }
        } else {
            setBorder(BorderFactory.createRaisedBevelBorder());
        }
        columnX = 10 + baseOffsetY;
        offsetY = defaultOffset + 10 + baseOffsetY;
        if (Settings.formLabel != null && Settings.formLabel.length() > 0) {
            label = Settings.formLabel;
        }
    }

    public String title = "";

    public String description = "";

    public boolean busy = false;

    private SchemaTreeNode currentNode = null;

    /**
     * Gates the DettaglioLinee and DatiRiepilogo passes of applyNodeFilters.
     */
    private boolean calculated = false;

    public boolean confirmed = false;

    public boolean completed = false;

    /**
     * Holds the CheckEntry objects that refreshCheckStates walks; when it is null or empty, that
     * method only re-enables the tree.
     */
    private Vector groups = null;

    private Vector fieldList = null;

    private Vector keyComponents = null;

    private ArrayList fieldPanels = null;

    /**
     * SchemaTreeNode entries examined by applyNodeFilters; its first element decides whether the
     * TipoDocumento pass runs.
     */
    private Vector pendingNodes = null;
    private boolean isHidden = false;

    private boolean ignoreEmpty = AppSettings.headerVisible;
    private boolean allowCollapse = true;
    private String[] requiredNames = null;
    private String[] choices = null;
    private SchemaTreeModel context = null;
    private ChoicePanel currentGroup = null;
    private SchemaTreeNode contextNode = null;
    private boolean validating = false;
    private boolean initialized = false;
    private boolean elementsAdded = false;
    private boolean hasLawyers = false;
    private ArrayList selectors = null;

    private LockableCheckBox estremiField = null;
    private CodedTextField notifyDate = null;
    private boolean naturaGiuridicaSet = false;
    private boolean beneficiarioLoaded = false;

    /**
     * Read by setComponentEnabled, together with the concordato-procedure check, when deciding
     * whether ruolo combo boxes are forced off.
     */
    private boolean volontariaFlag = false;

    private boolean ruoloEnabled = AppSettings.testMode;

    private NumericField quantitaField = null;
    private CodedComboBox unitCombo = null;
    private CodedComboBox unitAltCombo = null;
    private LimitedTextField appealField = null;
    private NumericField nProvvField = null;
    private NumericField annoProvField = null;
    private CodedTextField dataProvvField = null;
    private LockableCheckBox flagCheckBox = null;
    private CodedTextField dataDecretoField = null;
    private RowTablePanel addressPanel = null;

    private boolean assetElementsAdded = false;

    private LimitedTextField codiceDestinatarioField = null;
    private LimitedTextField pecDestinatarioField = null;
    private LimitedTextField partitaIvaField = null;
    private LimitedTextField codiceFiscaleCessionarioField = null;
    private LimitedTextField pecAvvocatoField = null;

    /**
     * Every label text goes through normalizeLabel and then capitalizeFirst before
     * AppSettings.createTextLabel builds it in the plain 12-point Dialog font.
     */
    private static TaggedLabel createLabel(String labelName, String labelText, final int x,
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
            textArea.setDocument(new TextAreaDocument(12500, false));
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
     * Code fields use a monospaced font and a fixed width of 80 pixels, or 90 on macOS. The
     * mapping resource and classification code go straight to the CodedTextField constructor.
     */
    private static CodedTextField createCodeField(String mappingResource, String classificationCode,
                                                  String fieldName, final int x, final int y, final boolean disabled) {
        final CodedTextField codeField = new CodedTextField(mappingResource, classificationCode);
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
     * Same pattern as createCodeField but builds a DateTimeField that is 120 pixels wide, or 130
     * on macOS. Here the disabled flag is stored in selected rather than hasSelection.
     */
    private static DateTimeField createLongCodeField(String contextKey, String defaultValue,
                                                     String fieldName, final int x, final int y, final boolean disabled) {
        final DateTimeField dateField = new DateTimeField(contextKey, defaultValue);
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
            dateField.selected = disabled;
        } catch (Throwable throwable) {
            AppSettings.logAndShowException(throwable);
        }
        return dateField;
    }

    /**
     * TimeField variant, 50 pixels wide or 60 on macOS, with the disabled flag stored in selected.
     */
    private static TimeField createShortCodeField(String fieldName, final int x, final int y,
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
            timeField.selected = disabled;

        } catch (Throwable throwable) {
            AppSettings.logAndShowException(throwable);
        }
        return timeField;
    }

    /**
     * Delegates to AppSettings.createListFieldWithFont with the Dialog font, style 0 (Font.PLAIN),
     * size 12 and height 23.
     */
    private static CodedComboBox createComboBox(String fieldName, final int x, final int y,
                                                final int width, Vector codes, Vector labels, int maxRows, boolean editable) {
        return AppSettings.createListFieldWithFont(fieldName, "Dialog", 0, 12, x, y, width, 23,
                codes, labels, maxRows, editable);
    }

    /**
     * Builds an unselected check box with normalized, capitalized text. Through setTooltipIfLong,
     * texts over 90 characters also get a wrapped tooltip, and texts over 130 characters are
     * shortened.
     */
    private LockableCheckBox createCheckBox(String fieldName, String label, final int x,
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
    private static StyledRadioButton createRadioButton(String fieldName, String label, final int x,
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
                final AttributeDef attr;
                if ((attr = (AttributeDef) node.allChildren.elementAt(i)).component != null) {
                    disableEditing((Component) attr.component);
                }
            }
        }
    }

    /**
     * Applies restrictions to pendingNodes while AppSettings.eInvoiceMode is set, and does nothing
     * if the vector is null or empty. Each test matches the node owner's targetName, with
     * "/estable" appended for nodes that have treeModels, and the work runs in up to three
     * separate passes.
     */
    private void applyNodeFilters() {
        if (pendingNodes == null || pendingNodes.isEmpty()) {
            return;
        }
        if (AppSettings.eInvoiceMode) {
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
                                if (node.info.code != null) {
                                    // A node whose current code appears in this list is locked
                                    // outright; otherwise that code is removed from its combo box
                                    // if present.
                                    final String[] forbiddenTypes = {"TD04"
                                    };
                                    ArrayList list;
                                    if ((list = new ArrayList<String>(
                                            Arrays.asList(forbiddenTypes))).indexOf(
                                            node.info.code) >= 0) {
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
            // Second pass: for a calculated DettaglioLinee selection, unless Settings.regimeCode
            // is "R", every node is locked except Descrizione, RiferimentoAmministrazione and the
            // repeatable AltriDatiGestionali section.
            if (calculated && selectedNode.localName != null
                    && selectedNode.localName.equals("DettaglioLinee")
                    && (Settings.regimeCode == null || !Settings.regimeCode.equals("R"))) {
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
                        && (selectedIndex = entry.component.chosenIndex()) >= 0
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
            if (node.kind != NodeType.FIXED && SchemaReader.isRepeatable(node)) {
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
     * applies only when fontsScaled and isAlternateSchema are both off, and not when
     * volontariaFlag is set during a concordato procedure.
     */
    private void setComponentEnabled(Object obj, final boolean enabled) {
        if (obj != null) {
            if (obj instanceof CodedComboBox && ((!verbose
                    || AppSettings.isConcordatoProcedure(AppSettings.activeSignature))
                    && isRitoPath(((Component) obj).getName(),
                    (String) ((CodedComboBox) obj).linkedLabel)
                    || (!volontariaFlag
                    || !AppSettings.isConcordatoProcedure(AppSettings.activeSignature))
                    && !AppSettings.fontsScaled && !AppSettings.isAlternateSchema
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
     * an Lawyer section under Soggetti copies the state into AppSettings.isBusy. Under
     * AnagraficaCostituzione this happens only when logDir contains "/sicid/" and actType is one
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
                        "pt:Soggetti/pt:Lawyer/estable")) {
                    if (targetName.endsWith("pt:AnagraficaCostituzione/pt:Soggetti/pt:Lawyer/estable")) {
                        if (AppSettings.logDir.contains("/sicid/") && (AppSettings.actType
                                .equals("CostituzioneSemplice") || AppSettings.actType.equals(
                                "CostituzioneConRiconvenzionale") || AppSettings.actType.equals(
                                "AttoCostituzioneNuovoAvvocato"))) {
                            AppSettings.isBusy = enabled;
                        }
                    } else {
                        AppSettings.isBusy = enabled;
                    }
                }
            }
        }
        setChildrenEnabled(node, enabled);
    }

    /**
     * Only the AttributeDef entries in allChildren are touched; child FormNodes are left to the
     * recursive walkers.
     */
    private void setChildrenEnabled(SchemaTreeNode node, final boolean enabled) {
        if (node.allChildren != null && node.allChildren.size() > 0) {
            for (int i = 0; i < node.allChildren.size(); ++i) {
                setComponentEnabled(((AttributeDef) node.allChildren.elementAt(i)).component,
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
        final TaggedLabel label = createLabel(labelName, labelText, position.x[0], position.y[0], false);
        parent.add(label);
        position.y[0] += offset;
        return label;
    }

    private TaggedLabel addBoldLabel(JComponent parent, String labelName, String labelText, LayoutCursor position,
                                     final int offset) {
        final TaggedLabel label = createBoldLabel(labelName, labelText, position.x[0], position.y[0], false);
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
        final TaggedLabel label = createLabelWithTooltip("lb" + fieldName, labelText, position.x[0], position.y[0], disabled);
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
        (field = createTextField(fieldName, currentValue, position.x[0],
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
        final TaggedLabel label = createLabelWithTooltip("lb" + fieldName, labelText, position.x[0], position.y[0], disabled);
        parent.add(label);
        final LatinTextArea textArea;
        (textArea = createTextArea(fieldName, currentValue, position.x[0],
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
        final TaggedLabel label = createLabelWithTooltip("lb" + fieldName, labelText, position.x[0], position.y[0], disabled);
        parent.add(label);
        final NumericField field;
        (field = createNumberField(fieldName, position.x[0], position.y[0] + label.getHeight(),
                fieldWidth, disabled, allowNegative, decimalPlaces, maxLength, allowedValues)).linked = label;
        label.setLabelFor(field);
        if (AppSettings.eInvoiceMode && allowNegative > 0) {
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
        final TaggedLabel label = createLabelWithTooltip("lb" + fieldName, labelText, position.x[0], position.y[0], disabled);
        parent.add(label);
        if (allowNegative == 0) {
            allowNegative = 1100;
        }
        if (lineNumber == 0) {
            lineNumber = 9999;
        }
        final NumericField field;
        (field = createNumberField(fieldName, position.x[0], position.y[0] + label.getHeight(), 50,
                disabled, 0, allowNegative, lineNumber, null)).setMaxLength(4);
        field.setHorizontalAlignment(SwingConstants.LEFT);
        field.linked = label;
        label.setLabelFor(field);
        parent.add(field);
        return field;
    }

    /**
     * Labelled wrapper around createCodeField; like the other add* field helpers, it leaves the
     * cursor where it was.
     */
    private CodedTextField addCodeField(JComponent parent, String mappingResource, String classificationCode,
                                        String fieldName, String labelText, LayoutCursor position, final boolean disabled) {
        final TaggedLabel label = createLabelWithTooltip("lb" + fieldName, labelText, position.x[0], position.y[0], disabled);
        parent.add(label);
        final CodedTextField field;
        (field = createCodeField(mappingResource, classificationCode, fieldName, position.x[0],
                position.y[0] + label.getHeight(), disabled)).linked = label;
        label.setLabelFor(field);
        parent.add(field);
        return field;
    }

    /**
     * Labelled DateTimeField; contextKey and defaultValue go straight to its constructor.
     */
    private DateTimeField addLongCodeField(JComponent parent, String contextKey, String defaultValue, String fieldName,
                                           String labelText, LayoutCursor position, final boolean disabled) {
        final TaggedLabel label = createLabelWithTooltip("lb" + fieldName, labelText, position.x[0], position.y[0], disabled);
        parent.add(label);
        final DateTimeField field;
        (field = createLongCodeField(contextKey, defaultValue, fieldName, position.x[0],
                position.y[0] + label.getHeight(), disabled)).linked = label;
        label.setLabelFor(field);
        parent.add(field);
        return field;
    }

    /**
     * Labelled TimeField with the narrow fixed width set by createShortCodeField.
     */
    private TimeField addShortCodeField(JComponent parent, String fieldName, String labelText, LayoutCursor position,
                                        final boolean disabled) {
        final TaggedLabel label = createLabelWithTooltip("lb" + fieldName, labelText, position.x[0], position.y[0], disabled);
        parent.add(label);
        final TimeField field;
        (field = createShortCodeField(fieldName, position.x[0], position.y[0] + label.getHeight(),
                disabled)).linked = label;
        label.setLabelFor(field);
        parent.add(field);
        return field;
    }

    /**
     * Labelled combo box built through createComboBox with -1 as its row argument, then limited to
     * 16 visible rows in its drop-down.
     */
    private CodedComboBox addComboBox(JComponent parent, String fieldName, String labelText, LayoutCursor position,
                                      final int fieldWidth, Vector items, Vector values, final int selectedIndex, boolean disabled) {
        final TaggedLabel label = createLabelWithTooltip("lb" + fieldName, labelText, position.x[0], position.y[0], disabled);
        parent.add(label);
        CodedComboBox comboBox;
        (comboBox = createComboBox(fieldName, position.x[0], position.y[0] + label.getHeight(),
                fieldWidth, items, values, -1, disabled)).setMaximumRowCount(16);
        comboBox.linked = label;
        label.setLabelFor(comboBox);
        parent.add(comboBox);
        return comboBox;
    }

}
