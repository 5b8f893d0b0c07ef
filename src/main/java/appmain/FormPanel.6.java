/*
 * A Swing panel for one schema-driven form section. It gathers the schema tree nodes that make up
 * a section, starting from a given node. It reports which node the section's choice group
 * currently points to, and rebuilds key-reference combo boxes and row labels from identity
 * constraints. validate runs its checks in a fixed order and stops at the first failure, putting
 * the message in messageOut[0]. Along the way it may ask yes/no questions, renumber row
 * attributes, delegate to the parent panel or write an XML file. The methods share the many field
 * references held below, plus currentGroup/contextNode and selectedNode.
 */
package appmain;

import app.widgets.CodedComboBox;
import app.widgets.CodedTextField;
import app.widgets.LimitedTextField;
import app.widgets.LockableCheckBox;
import app.widgets.NumericField;
import app.widgets.ResizablePanel;
import app.widgets.TaggedLabel;
import app.widgets.TextFieldBase;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class FormPanel extends ResizablePanel {
	private int offsetX = 0;
	private int offsetY = 0;
	private int extraWidth = 0;
	private int extraHeight = 0;
	public boolean requiredFlag = false;
	public boolean optional = false;
	public boolean expanded = false;
	public String title = "";
	public String subtitle = "";
	String sectionName = "";
	private int panelWidth = 630;
	private int panelHeight = 0;
	Vector childItems = null;
	/**
	 * When true, collectNodes trims trailing element nodes from a collected group.
	 */
	private boolean ignoreEmpty = AppSettings.ignoreEmptyDefault;
	private boolean allowCollapse = true;
	private boolean initialized = false;
	ResizablePanel container = null;
	SchemaTreeNode selectedNode = null;
	private SchemaTreeNode currentNode = null;
	/**
	 * When set, repeating nodes at or above the start level no longer end a group in collectNodes,
	 * and validate requires non-empty form text if requiredFlag is also set.
	 */
	private boolean calculated = false;
	private Object initialValue = null;
	/**
	 * Choice group whose selection picks a child of contextNode; findNode and getNodeAt only
	 * consult contextNode while this is non-null.
	 */
	private ChoicePanel currentGroup = null;
	private SchemaTreeNode contextNode = null;
	/**
	 * Holds XmlType entries whose editor, when present, is cast to CodedComboBox by refreshCombos.
	 */
	private Vector fieldList = null;
	/**
	 * XmlType entries whose values checkDuplicates compares against existing key values.
	 */
	private Vector keyComponents = null;
	/**
	 * RowTablePanel instances whose row labels applyLists recomputes from their record nodes.
	 */
	private ArrayList fieldPanels = null;
	private CodedComboBox oggettoCombo = null;
	private LockableCheckBox checkBox = null;
	private LockableCheckBox estremiField = null;
	private CodedTextField notifyDate = null;
	private RowTablePanel listPanel = null;
	private NumericField quantitaField = null;
	private CodedComboBox unitCombo = null;
	private CodedComboBox typeCombo = null;
	private LimitedTextField appealField = null;
	private NumericField nProvvField = null;
	private NumericField annoProvField = null;
	private CodedTextField dataProvvField = null;
	private LockableCheckBox sospensioneField = null;
	private CodedTextField dataDecretoField = null;
	private RowTablePanel addressPanel = null;
	/**
	 * Set once the user confirms the personal-data prompt in validate, so later strict passes skip
	 * that dialog.
	 */
	private boolean isHidden = false;
	/**
	 * Same one-time confirmation flag as isHidden, but for the lawyers prompt.
	 */
	private boolean validating = false;
	private boolean elementsAdded = false;
	private boolean hasLawyers = false;
	/**
	 * validate only uses this when it holds exactly one entry, which it casts to LockableCheckBox.
	 */
	private ArrayList linkedFields = null;
	private boolean naturaGiuridicaSet = false;
	private CodedComboBox domainCombo = null;
	private CodedComboBox domainValue = null;
	private LimitedTextField codiceDestinatarioField = null;
	private LimitedTextField pecDestinatarioField = null;
	private LimitedTextField partitaIvaField = null;
	private LimitedTextField codiceFiscaleCessionarioField = null;
	private LimitedTextField pecAvvocatoField = null;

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
		switch (NodeTypeMap.kindSwitchMap[node.kind - 1]) {
			case 1:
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
			case 2:
			case 3:
				Vector groupMatches = new Vector();
				SchemaTreeNode walker = node;
				// The first call uses true and later calls use false. Each pass clears
				// groupMatches, so only the matches from the last call (the one returning 2 or
				// fewer) get appended after the loop. Between calls, walker advances in
				// depth-first order.
				for (int matches = collectVisible(true, walker, groupMatches, null); matches > 2; matches = collectVisible(false, walker, groupMatches, null)) {
					groupMatches.clear();
					switch (NodeTypeMap.kindSwitchMap[walker.kind - 1]) {
						case 2:
						case 3:
							if (!isEmptyNode(walker, false)) {
								walkNodes.add(walker);
							}
							break;
						case 4:
						case 5:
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
			case 4:
			case 5:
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
					if ((attribute = (XmlTypeRef) node.allChildren.elementAt(i)).valueKind != ButtonKind.HIDDEN) {
						text = SchemaReader.join(text, attribute.value);
					}
				}
			}
			if (node.treeModels != null) {
				return text;
			}
			text = SchemaReader.join(text, node.ownValue.value);
			for (int i = 0; i < node.getChildCount(); i++) {
				text = SchemaReader.join(text, collectText((SchemaTreeNode) node.getChildAt(i)));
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
				&& (keyRef = (XmlTypeRef) node.allChildren.elementAt(0)).valueKind == ButtonKind.HIDDEN
				&& SchemaReader.isReferenceName(keyRef.name)) {
			Vector refs = new Vector();
			IdentityConstraintType[] types;
			if (SchemaReader.contains(types = SchemaReader.resolveConstraints(keyRef, node, refs),
					IdentityConstraintType.icKeyRef) && refs.size() > 0) {
				String[] labels = new String[node.treeModels.size()];
				for (int i = 0; i < node.treeModels.size(); i++) {
					SchemaTreeNode root = (SchemaTreeNode) ((SchemaTreeModel) node.treeModels.elementAt(i)).getRoot();
					String label = root.label;
					int j = 0;
					while (j < root.allChildren.size()) {
						XmlTypeRef attribute;
						if ((attribute = (XmlTypeRef) root.allChildren.elementAt(j)).valueKind != ButtonKind.HIDDEN
								|| !attribute.name.equals(keyRef.name)) {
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
									label = SchemaReader.join(ref.namespaceUri, collectText(root));
									break;
								}
							}
						}
						break;
					}
					labels[i] = label;
				}
				panel.setRowLabels(labels);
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
				if ((field = (XmlType) fieldList.elementAt(i)).editor != null) {
					CodedComboBox combo;
					String previous = (String) getComponentValue(combo = (CodedComboBox) field.editor);
					combo.removeAllItems();
					combo.codes.clear();
					combo.labels.clear();
					Vector refs = new Vector();
					IdentityConstraintType[] types;
					if (SchemaReader.contains(types = SchemaReader.resolveConstraints(field, selectedNode, refs),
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
			SchemaTreeModel documentModel = SchemaReader.modelOf((SchemaTreeNode) selectedNode.parentRef);
			SchemaTreeModel targetModel;
			SchemaTreeModel parent;
			if ((parent = (targetModel = SchemaReader.modelOf(selectedNode)).parentModel) == null) {
				return true;
			}
			for (int i = 0; i < keyComponents.size(); i++) {
				XmlType keyInfo;
				if ((keyInfo = (XmlType) keyComponents.elementAt(i)).valueKind != ButtonKind.HIDDEN
						&& keyInfo.value != null && keyInfo.value.toString().length() > 0) {
					for (int j = 0; j < keyInfo.keyNames.size(); j++) {
						String name = (String) keyInfo.keyNames.elementAt(j);
						IdentityConstraint constraint;
						if ((constraint = SchemaReader.findConstraint(documentModel.entries, name)) == null) {
							continue;
						}
						Vector refValues = new Vector();
						SchemaReader.collectValues(parent, constraint, refValues,
								targetModel, initialValue);
						for (int k = 0; k < refValues.size(); k++) {
							NamedReference refValue;
							if ((refValue = (NamedReference) refValues.elementAt(k)).localName.equals((String) keyInfo.value)) {
								if (messageOut != null && messageOut.length > 0) {
									messageOut[0] = "";
									if (keyInfo instanceof XmlTypeRef) {
										messageOut[0] = ((XmlTypeRef) keyInfo).name + ": ";
									} else if (keyInfo.owner != null) {
										messageOut[0] = ((SchemaTreeNode) keyInfo.owner).localName + ": ";
									}
									messageOut[0] = AppSettings.capitalizeFirst(AppSettings.normalizeLabel(messageOut[0])) + "valore già presente";
									if (refValue.info != null && refValue.info.owner != null) {
										messageOut[0] += "\n\r" + "(" + SchemaReader.pathOf((SchemaTreeNode) refValue.info.owner) + "=\"" + refValue.namespaceUri + "\")";
									}
								}
								if (keyInfo.editor != null) {
									scrollAndFocus((Component) keyInfo.editor);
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
	 * message uses AppSettings.caseNumber and the linked TaggedLabel text when present, otherwise the
	 * component label.
	 */
	private boolean checkRequiredField(Component field, boolean mustSet, boolean mustEmpty, String[] messageOut) {
		String prefix = "Con il codice oggetto ministeriale selezionato (" + AppSettings.caseNumber + ") \r\n";
		boolean valid = true;
		if (field != null && field.isVisible() && field.isEnabled()) {
			String value = "";
			if (field instanceof TextFieldBase) {
				value = ((TextFieldBase) field).getValue();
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
		if (strict && estremiField != null && estremiField.isEnabled() && AppSettings.cleanupDone
				&& !estremiField.isSelected() && (checkBox == null || !checkBox.isEnabled()
				|| !checkBox.isVisible() || !checkBox.isSelected())
				&& AppSettings.askOption(this,
				"Non sono stati specificati gli estremi pagamento:\r\nsi assume quindi che il pagamento sia stato effettuato\r\n"
				+ "- con Ricevuta Telematica\r\n(ricordarsi di allegare la ricevuta di pagamento nella finestra degli allegati).\r\n"
				+ "Proseguire?", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
			return false;
		}
		// Rejects one case code for one export type, unless the Atto.enc file exists in baseDir2.
		if (AppSettings.exportDir2.equals("IscrizioneRuoloPignoramentoTerzoPignorato")
				&& oggettoCombo != null && oggettoCombo.isEnabled() && oggettoCombo.isVisible()
				&& !AppSettings.fileExists(AppSettings.baseDir2 + "Atto.enc") && AppSettings.caseNumber != null
				&& AppSettings.caseNumber.equals("510001")) {
			messageOut[0] = "Codice oggetto non compatibile con questo atto";
			return false;
		}
		// Because && binds tighter than ||, the lawyerCode/caseNumber pair is one alternative, and
		// each of the two exportDir2 names is another. Any of them with an empty visible list
		// fails.
		if (listPanel != null && listPanel.isEnabled() && listPanel.isVisible()
				&& !AppSettings.fileExists(AppSettings.baseDir2 + "Atto.enc") && listPanel.getRowCount() == 0
				&& (AppSettings.lawyerCode != null && AppSettings.lawyerCode.equals("EsecuzioniCivili")
				&& AppSettings.caseNumber != null && AppSettings.caseNumber.equals("510002") || AppSettings.exportDir2.equals("IscrizioneRuoloPignoramentoTerzo") || AppSettings.exportDir2.equals("IscrizioneRuoloPignoramentoTerzoPignorato"))) {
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
		CodedTextField dataField;
		// The date is normalized before the emptiness test, so text that normalizes to null or ""
		// counts as missing.
		if (strict && notifyDate != null && notifyDate.isEnabled() && notifyDate.isVisible()
				&& !AppSettings.fileExists(AppSettings.baseDir2 + "Atto.enc")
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
		if (AppSettings.exportDir2.equals("RicorsoImmigrazione") || AppSettings.exportDir2.equals("RicorsoImmigrazione35Dublino")
				|| AppSettings.exportDir2.equals("ConvalidaProvvQuestore")) {
			if (AppSettings.caseNumber != null
					&& (AppSettings.caseNumber.equals("110032") || AppSettings.caseNumber.equals("110035"))
					&& !checkRequiredField(appealField, true, false, messageOut)) {
				return false;
			}
			if (AppSettings.caseNumber != null && AppSettings.caseNumber.equals("110036")) {
				if (!checkRequiredField(typeCombo, true, false, messageOut)) {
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
			if (AppSettings.caseNumber != null && (AppSettings.caseNumber.equals("110000")
					|| AppSettings.caseNumber.equals("110022") || AppSettings.caseNumber.equals("110023")
					|| AppSettings.caseNumber.equals("110032") || AppSettings.caseNumber.equals("110033")
					|| AppSettings.caseNumber.equals("110034") || AppSettings.caseNumber.equals("110035")
					|| AppSettings.caseNumber.equals("110037") || AppSettings.caseNumber.equals("110038")
					|| AppSettings.caseNumber.equals("110039"))) {
				if (!checkRequiredField(typeCombo, true, false, messageOut)) {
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
						if ((fieldRef = (XmlTypeRef) modelNode.allChildren.elementAt(j)).name.equals("numeroMotivo")
								&& fieldRef.valueKind == ButtonKind.HIDDEN) {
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
		if (strict && (AppSettings.defaultTab == TabModes.SECONDARY
				|| SlpctLauncher.sportelloMode && AppSettings.cleanupDone)) {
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
		// and swaps the quoted AppSettings.xmlPrefix and AppSettings.schemaId strings for fixed namespace
		// URIs before writing the file. Failures are logged and shown but do not fail validation.
		if (SlpctLauncher.sportelloMode && naturaGiuridicaSet && linkedFields != null
				&& linkedFields.size() == 1 && (naturaField = (LockableCheckBox) linkedFields.get(0)) != null
				&& naturaField.isEnabled() && naturaField.isVisible() && naturaField.isSelected()
				&& AppSettings.cleanupDone) {
			SchemaTreeNode sourceNode = selectedNode;
			try {
				Document document;
				Element root;
				root = (document = SchemaReader.toDocument(SchemaReader.modelOf(sourceNode), sourceNode, true, new Vector())).getDocumentElement();
				root.removeAttribute("xmlns");
				root.removeAttribute("ID");
				String xml;
				xml = XmlUtils.serialize(document);
				xml = xml.replace("\"" + AppSettings.xmlPrefix + "\"", "\"http://schemi.example/tipi/anagrafiche\"");
				xml = xml.replace("\"" + AppSettings.schemaId + "\"", "\"http://schemi.example/tipi/atti\"");
				AppSettings.writeTextFile(AppSettings.baseDir + "Sportello.xml", xml);
			} catch (Throwable e) {
				AppSettings.logAndShowException(e);
			}
		}
		if (AppSettings.invoiceMode) {
			// Outside the primary tab, and when not launched externally, domainValue's code is
			// copied into domainCombo before the checks below.
			if (!SlpctLauncher.externalLaunch && AppSettings.defaultTab != TabModes.PRIMARY && domainCombo != null && domainValue != null) {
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
}
