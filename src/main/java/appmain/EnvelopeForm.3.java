/*
 * Builds, checks and reads back a Swing data-entry form whose widgets are bound to a tree of
 * schema nodes. Validation walks the root panel and any scroll pane viewports, stops at the first
 * failing widget, scrolls to it, focuses it and puts the message in the caller's one-slot array.
 * Reading copies each widget's value into the node bound to it. Reading also updates shared
 * AppSettings fields such as role, office, matter and procedure data, and builds short summary
 * texts from the entered values. setComponentValue and getComponentValue use matching value types,
 * so values read from a form can be written back to the same widgets.
 */
package appmain;

import app.widgets.CodedComboBox;
import app.widgets.CodedTextField;
import app.widgets.DateTimeField;
import app.widgets.FormattedFieldBase;
import app.widgets.LatinTextArea;
import app.widgets.LockableCheckBox;
import app.widgets.ResizablePanel;
import app.widgets.TextFieldBase;
import app.widgets.TimeField;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.util.Vector;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

/**
 * Panel holding one form; container is the root panel that validation, text collection and
 * scrolling treat as the outermost level, and pendingNodes lists the nodes that refresh copies
 * back.
 */
public final class FormPanel extends ResizablePanel {
    private int columnX = 0;
    private int gap = 0;
    private int baseOffsetY = 0;
    private int offsetY = 0;
    public boolean requiredFlag = false;
    public boolean busy = false;
    public boolean confirmed = false;
    public String title = "";
    public String description = "";
    String label = "";
    private int panelWidth = 630;
    Vector items = null;
    private String[] choices = null;
    private boolean initialized = false;
    ResizablePanel container = null;
    SchemaTreeNode selectedNode = null;
    private SchemaTreeNode currentNode = null;
    private boolean calculated = false;
    private Vector pendingNodes = null;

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
    private void scrollToVisible(Component component) {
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
                                AppSettings.askOption(this, "\"" + value + "\":\r\n" + "codice fiscale o partita IVA non valida. Proseguire comunque?", 0) != 0) {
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
            // The minimum row count applies only when getScrollPane is true or at least one row
            // exists. Example: min 2 with 1 row gives "inserire almeno 2 elementi". Min 1 uses the
            // singular text.
            if (((table = (RowTablePanel) component).getScrollPane() || table.getRowCount() > 0) && 
                    table.getRowCount() < table.getMinRowCount()) {
                if (errors != null && errors.length > 0) {
                    if (table.getMinRowCount() == 1) {
                        errors[0] = table.getLabelText() + ": inserire almeno un elemento";
                    } else {
                        errors[0] = table.getLabelText() + ": inserire almeno " + table.getMinRowCount() + " elementi";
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
                AppSettings.valoreCausa = ((TextFieldBase) component).getEncodedValue();
            }
            if (isProcedureNumberPath(path)) {
                AppSettings.procedureNumber = ((TextFieldBase) component).getEncodedValue();
            }
            if (isProcedureSubPath(path)) {
                AppSettings.procedureSub = ((TextFieldBase) component).getEncodedValue();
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
                    // In the usual mode the lawyer code is taken only from a visible, enabled
                    // combo, or for a concordato signature. The key lookup for it runs only
                    // outside concordato. With fontsScaled or the alternate schema, the code goes
                    // straight into lawyerName.
                    if (!AppSettings.fontsScaled && !AppSettings.isAlternateSchema) {
                        if (component.isVisible() && component.isEnabled() || 
                                AppSettings.isConcordatoProcedure(AppSettings.activeSignature)) {
                            AppSettings.lawyerCode = ((CodedComboBox) component).getCode();
                            if (!AppSettings.isConcordatoProcedure(AppSettings.activeSignature)) {
                                AppSettings.lawyerName = AppSettings.getKeyForCaseType(AppSettings.lawyerCode);
                            }
                        }
                    } else {
                        AppSettings.lawyerName = ((CodedComboBox) component).getCode();
                    }
                    // caseSection is set from the role code whatever the branch above did.
                    AppSettings.caseSection = AppSettings.getCaseTypeLabel(((CodedComboBox) component).getCode());
                    // When confirmDelete is set, exportHidden is cleared only for the role under
                    // the introductory act's destination and set for every other role path.
                    if (AppSettings.confirmDelete) {
                        if (linkedPath.endsWith("/pt:AttoIntroduttivo/pt:destinazione/attr:ruolo")) {
                            AppSettings.exportHidden = false;
                        } else {
                            AppSettings.exportHidden = true;
                        }
                    }
                } else if (isOggettoPath(name, linkedPath)) {
                    AppSettings.caseNumber = ((CodedComboBox) component).getCode();
                    // the item text starts with the code followed by a separator
                    if ((AppSettings.registryCode = (String) ((CodedComboBox) component).getSelectedItem()) != null && 
                            AppSettings.registryCode.startsWith(AppSettings.caseNumber)) {
                        // Removes the code and a three-character separator from the item text.
                        // Example: code "X1", item "X1 - Foo" gives substring(5), which is "Foo".
                        // Items that do not start with the code are kept whole.
                        AppSettings.registryCode = AppSettings.registryCode.substring(AppSettings.caseNumber.length() + 3).trim();
                    }
                } else if (isUfficioPath(name, linkedPath)) {
                    AppSettings.cassazioneMode = false;
                    AppSettings.caseYear = ((CodedComboBox) component).getCode();
                    AppSettings.registryName = (String) ((CodedComboBox) component).getSelectedItem();
                }
                // Stores the matter code and description in the settings store, trimmed the same
                // way as the registry code above. This is separate from the path checks above.
                if (AppSettings.fontsScaled && linkedPath.endsWith("/bt:MateriaRicorso/bt:materia")) {
                    AppSettings.settingsStore.matterCode = ((CodedComboBox) component).getCode();
                    AppSettings.settingsStore.matterDescription = (String) ((CodedComboBox) component).getSelectedItem();
                    if (AppSettings.settingsStore.matterDescription != null && AppSettings.settingsStore.matterDescription.startsWith(AppSettings.settingsStore.matterCode)) {
                        AppSettings.settingsStore.matterDescription = AppSettings.settingsStore.matterDescription.substring(AppSettings.settingsStore.matterCode.length() + 3).trim();
                    }
                }
                // After load, the rito value sent back is the partyName that applyNodeValues last
                // set for the selected request type, or empty if there is none, not the combo
                // code.
                if (AppSettings.isLoaded && isRitoPath(name, linkedPath)) {
                    value = "";
                    if (AppSettings.partyName != null) value = AppSettings.partyName;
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
        if (component instanceof CodedTextField) {
            // The cleaned text is escaped with XmlUtils before it is returned.
            text = XmlUtils.escapeText(((CodedTextField) component).getCleanText());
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
            if ((table = (RowTablePanel) component).getRowCount() > 0) {
                for (int row = 0; row < table.getRowCount(); row++) {
                    String[] rowValues;
                    if ((rowValues = table.getRowValues(row)).length > 0) {
                        text = SchemaReader.joinText(text, rowValues[0]);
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
            text = SchemaReader.joinText(text, getComponentText(container.getComponent(i)));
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
                        text = SchemaReader.joinText(text, choiceText);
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
                        text = SchemaReader.joinText(text, tableText.substring(0, len));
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
            if (node.info.kind == ButtonKind.SECTION && form != null && 
                    SchemaReader.isEligibleNode(node)) node.baseName = collectNodeText(node, form);
            // For attachment and file nodes, the file id from the panel is copied into the first
            // child entry named "id" of kind ID.
            if ((node.info.kind == ButtonKind.ATTACHMENT || node.info.kind == ButtonKind.FILE_FIELD) && 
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
                            info.kind == ButtonKind.ID) {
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
                    if (AppSettings.isLoaded) {
                        // Example: for RichiestaParte with option "AttoPenale" selected, partyName
                        // becomes "AttoPenaleAPagamento". An unknown option leaves it empty.
                        if (AppSettings.documentTypeName.equals("RichiestaParte") && node.targetName != null && 
                                node.targetName.endsWith("/pt:TipoRichiesta")) {
                            String key = ((SchemaTreeNode) node.getChildAt(idx)).localName;
                            AppSettings.partyName = "";
                            if (key != null) {
                                if (key.equals("AttoCivile")) {
                                    AppSettings.partyName = "AttoCivileAPagamento";
                                } else if (key.equals("AttoPenale")) {
                                    AppSettings.partyName = "AttoPenaleAPagamento";
                                } else if (key.equals("AttoEsenteLavoro")) {
                                    AppSettings.partyName = "AttoCivileEsenteLavoro";
                                } else if (key.equals("AttoEsenteGdp")) {
                                    AppSettings.partyName = "GiudiceDiPaceEsente";
                                }
                            }
                        }
                        // The same mapping for RichiestaPignoramento: "Esecuzione" gives
                        // "Esecuzioni" and "EsecuzioneEsenteLavoro" gives "EsecuzioniLavoro".
                        if (AppSettings.documentTypeName.equals("RichiestaPignoramento") && node.targetName != null && 
                                node.targetName.endsWith("/pt:TipoRichiestaPign")) {
                            String key = ((SchemaTreeNode) node.getChildAt(idx)).localName;
                            AppSettings.partyName = "";
                            if (key != null) {
                                if (key.equals("Esecuzione")) {
                                    AppSettings.partyName = "Esecuzioni";
                                } else if (key.equals("EsecuzioneEsenteLavoro")) {
                                    AppSettings.partyName = "EsecuzioniLavoro";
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
                text = SchemaReader.joinText(text, getComponentText((Component) info.component));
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
                    text = SchemaReader.joinText(text, getComponentText((Component) node.info.component));
                }
            }
        }
        // Walks all child nodes recursively, and a child whose widget is inactive adds no text.
        for (int i = 0; i < node.getChildCount(); i++) {
            text = SchemaReader.joinText(text, collectNodeText((SchemaTreeNode) node.getChildAt(i), form));
        }
        return text;
    }

}
