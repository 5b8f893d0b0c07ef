/*
 * Action handlers for a form panel built from a tree of SchemaTreeNode objects. Each handler takes its
 * target from the component that fired the event: an ActionButton's target, or a DataButton's
 * data. It opens a modal dialog, parented to owner when that is set, and takes the result only if
 * the dialog was confirmed. It disposes the dialog, writes the chosen values into nodes through
 * NodeLoader or straight into bound components, and refreshes the panel. Failures inside the
 * dialog and load steps are caught as Throwable and passed to AppSettings.showError, so they never reach
 * the event thread.
 */
package appmain;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import javax.swing.table.DefaultTableModel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import appmain.Recipient;
import widgets.ActionButton;
import widgets.ComboField;
import widgets.DataButton;
import widgets.NumberField;
import app.widgets.ResizablePanel;
import widgets.TabButton;

public final class FormPanel extends ResizablePanel
{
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
	 
	/**
	 * When non-null, every dialog opened by these handlers is created with this window as its
	 * parent; otherwise the parentless constructor is used.
	 */
	Dialog owner = null;
	
	private String[] choices = null;
	private boolean initialized = false;

	 
	ResizablePanel container = null;
	 
	/**
	 * selectRecipient reads the parent of this node to find the SchemaTreeModel for a regular
	 * recipient, so it must be set before that path runs; a null value fails inside the try and is
	 * reported through AppSettings.showError.
	 */
	SchemaTreeNode selectedNode = null;	
	private SchemaTreeNode currentNode = null;
	private boolean calculated = false;	
	 
	private RowTablePanel addressPanel = null;
	 
	private boolean validating = false;

	// Lets the user pick a stored subject and loads it into the node, replacing its addresses
	private void importSubject(ActionEvent event)
	{
		ActionButton source = (ActionButton) event.getSource();
		if (source.target != null && source.target instanceof SchemaTreeNode)
		{
			SchemaTreeNode node = (SchemaTreeNode) source.target;
			boolean selected = false;
			Subject subject = null;
			try
			{
				ProfessionalsDialog dialog;
				if (owner != null)
				{
					dialog = new ProfessionalsDialog(owner, AppSettings.userFiscalCode);
				}
				else
				{
					dialog = new ProfessionalsDialog(AppSettings.userFiscalCode);
				}
				// Hiding add, edit and delete and making the list read-only leaves the dialog as a
				// plain picker over the stored subjects.
				dialog.getListPanel().getAddButton().setVisible(false);
				dialog.getListPanel().getEditButton().setVisible(false);
				dialog.getListPanel().getDeleteButton().setVisible(false);
				dialog.getListPanel().setEditable(false);
				dialog.getCancelButton().setText("Annulla");
				int index;
				// A subject counts as chosen only when the dialog is confirmed and a row is
				// selected; it is then taken from the list's items at that index.
				if (dialog.showDialog() && (index = dialog.getListPanel().getSelectedIndex()) >= 0)
				{
					selected = true;
					subject = (Subject) dialog.getListPanel().items.elementAt(index);
				}
				dialog.dispose();
				if (selected)
				{
					Document document = XmlFactory.createSubjectDocument(subject, node.name);
					boolean checked = false;
					// The state of the node's own control is read before the reload, so it can be
					// put back afterwards through updateNodeState.
					if (node.control != null)
					{
						checked = (Boolean) getComponentValue((Component) node.control);
					}
					SchemaTreeNode addressNode = null;
					RowTablePanel addressGroup = null;
					SchemaTreeNode group;
					// The address list is searched only in the second child, which must be a GROUP
					// with children; the first child whose path ends with the subject address
					// suffix is used, along with its bound RowTablePanel if there is one.
					if (node.getChildCount() > 1 && (group = (SchemaTreeNode) node.getChildAt(1)) != null && group.type == NodeType.GROUP
							&& group.getChildCount() > 0)
					{
						for (int i = 0; i < group.getChildCount(); i++)
						{
							SchemaTreeNode child;
							if ((child = (SchemaTreeNode) group.getChildAt(i)) != null && child.path != null
									&& child.path.endsWith("/at:Soggetto/at:indirizzo"))
							{
								addressNode = child;
								if (child.binding != null && child.binding.component != null && child.binding.component instanceof RowTablePanel)
								{
									addressGroup = (RowTablePanel) child.binding.component;
								}
								break;
							}
						}
					}
					if (addressNode != null && addressNode.instances != null && addressNode.instances.size() > 0)
					{
						// Each pass drops table row 0 and instance 0 together, so the table and
						// the instance list shrink in step; three stored addresses take three
						// passes. This relies on the table having at least as many rows as there
						// are instances.
						while (addressNode.instances.size() > 0)
						{
							if (addressGroup != null)
							{
								((DefaultTableModel) addressGroup.getTable().getModel()).removeRow(0);
							}
							addressNode.instances.remove(0);
						}
					}
					Document emptyDocument;
					// The node is loaded first from an empty document for its name and then from
					// the subject document, so fields missing from the subject get whatever the
					// empty document yields, not their previous values.
					if ((emptyDocument = XmlFactory.createEmptyDocument(node.name)) != null)
					{
						NodeLoader.load(node, emptyDocument, true, null);
					}
					NodeLoader.load(node, document, true, null);
					// With AppSettings.syncAddresses on, the radio group labels are rebuilt in instance
					// order from the text of each new address instance's root node.
					if (AppSettings.syncAddresses && addressNode != null && addressGroup != null)
					{
						String[] labels = new String[addressNode.instances.size()];
						for (int i = 0; i < addressNode.instances.size(); i++)
						{
							labels[i] = ((SchemaTreeNode) ((SchemaTreeModel) addressNode.instances.elementAt(i)).getRoot()).text;
						}
						addressGroup.setItems(labels);
					}
					if (checked)
					{
						updateNodeState(node, true);
					}
					refresh();
				}
			}
			catch (Throwable e)
			{
				AppSettings.showError(e);
			}
		}
	}

	// Lets the user pick a recipient and loads it into the node
	private void selectRecipient(ActionEvent event)
	{
		ActionButton source = (ActionButton) event.getSource();
		if (source.target != null && source.target instanceof SchemaTreeNode)
		{
			SchemaTreeNode node = (SchemaTreeNode) source.target;
			String id = "";
			// The ID is the value of the first TEXT attribute named ID; if there is none, it stays
			// the empty string.
			if (node.attributes != null)
			{
				for (int i = 0; i < node.attributes.size(); i++)
				{
					Attribute attribute;
					if ((attribute = (Attribute) node.attributes.elementAt(i)).name.equals("ID") && attribute.type == AttributeType.TEXT)
					{
						id = (String) attribute.value;
						break;
					}
				}
			}
			boolean selected = false;
			Recipient recipient = null;
			boolean notified = false;
			// The path suffix decides two things: which kind of list the dialog shows, and which
			// loading branch runs below.
			if (node.path != null && node.path.endsWith(":RiferimentoAllegato/all:SoggettoNotificato"))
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
				if (dialog.showDialog() && (recipient = dialog.getPanel().getSelected()) != null)
				{
					selected = true;
				}
				dialog.dispose();
				if (selected)
				{
					// For a notified subject, a new instance is added to the node and filled from
					// the built element; the method returns without calling refresh.
					if (node.path != null && node.path.endsWith(":RiferimentoAllegato/all:SoggettoNotificato"))
					{
						Element element;
						if ((element = XmlFactory.createNotifiedSubjectElement(recipient, node.namespace, node.name)) != null)
						{
							NodeLoader.load((SchemaTreeNode) NodeLoader.addInstance(node, true).getRoot(), element.getOwnerDocument(), true, null);
						}
						return;
					}
					SchemaTreeModel instance = NodeLoader.getInstance((SchemaTreeNode) selectedNode.parentNode);
					Element element;
					if ((element = XmlFactory.createRecipientElement(recipient, node.namespace, node.name, instance, id)) != null)
					{
						// The node is reset from a bare element with the same namespace and name,
						// then filled from the recipient element. Both steps and the refresh run
						// only if the element could be built.
						NodeLoader.load(node, XmlFactory.createElement(node.namespace, node.name).getOwnerDocument(), true, null);
						NodeLoader.load(node, element.getOwnerDocument(), true, null);
						refresh();
					}
				}
			}
			catch (Throwable e)
			{
				AppSettings.showError(e);
			}
		}
	}

	// Looks up a lawyer from the entered name or fiscal code and fills in the fields
	private void searchLawyer(ActionEvent event)
	{
		ActionButton source = (ActionButton) event.getSource();
		if (source.target != null && source.target instanceof SchemaTreeNode)
		{
			SchemaTreeNode fields = null;
			String firstName = null;
			String lastName = null;
			String fiscalCode = null;
			SchemaTreeNode node;
			// Search criteria come from the components bound to the children of the first child,
			// which must be a GROUP, matched by path suffix.
			if ((node = (SchemaTreeNode) source.target) != null && node.getChildCount() > 0 && (fields = (SchemaTreeNode) node.getChildAt(0)) != null
					&& fields.type == NodeType.GROUP && fields.getChildCount() > 0)
			{
				for (int i = 0; i < fields.getChildCount(); i++)
				{
					SchemaTreeNode child;
					if ((child = (SchemaTreeNode) fields.getChildAt(i)) != null)
					{
						if (child.path != null && child.path.endsWith("/tAvvocato/nome"))
						{
							firstName = getComponentText((Component) child.binding.component);
						}
						else if (child.path != null && child.path.endsWith("/tAvvocato/cognome"))
						{
							lastName = getComponentText((Component) child.binding.component);
						}
						else if (child.path != null && child.path.endsWith("/tAvvocato/codiceFiscale"))
						{
							fiscalCode = getComponentText((Component) child.binding.component);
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
				// AppSettings.userFiscalCode also stops the search.
				if (Settings.isSmartCardCheckEnabled())
				{
					// The inserted smartcard must belong to the sender
					AppSettings.setBusy(true, this);
					String error = "";
					String cardFiscalCode = "";
					try
					{
						cardFiscalCode = SmartCardReader.readFiscalCode();
					}
					catch (Throwable e)
					{
						error = e.toString();
						AppSettings.logError(e);
					}
					AppSettings.setBusy(false, this);
					if (cardFiscalCode == null || cardFiscalCode.length() <= 0)
					{
						String message = "Impossibile leggere la smartcard";
						if (error != null && error.length() > 0)
						{
							message = message + "\r\n\r\n" + error;
						}
						AppSettings.showMessage((Object) message.trim(), 0);
						return;
					}
					if (!cardFiscalCode.equals(AppSettings.userFiscalCode))
					{
						AppSettings.showMessage(this,
								"SmartCard inserita relativa al codice fiscale '" + cardFiscalCode
								+ "' differente dal codice fiscale del mittente ('" + AppSettings.userFiscalCode
								+ "'):\r\nimpossibile proseguire", 0);
						return;
					}
				}
				Lawyer lawyer = null;
				try
				{
					// Busy covers only the construction of the dialog, which may already perform
					// the lookup; it is cleared before the dialog is shown.
					AppSettings.setBusy(true, this);
					SearchResultsDialog dialog;
					if (owner != null)
					{
						dialog = new SearchResultsDialog(owner, firstName, lastName, fiscalCode);
					}
					else
					{
						dialog = new SearchResultsDialog(firstName, lastName, fiscalCode);
					}
					AppSettings.setBusy(false, this);
					if (dialog.showDialog())
					{
						lawyer = dialog.getPanel().getSelected();
					}
					dialog.dispose();
					// Fields are written only when all four lawyer values are present. Names are
					// lowercased and then capitalized, the PEC address is lowercased, and the
					// public register field is set to a fixed code.
					if (lawyer != null && lawyer.firstName != null && lawyer.lastName != null && lawyer.fiscalCode != null && lawyer.pecAddress != null && fields != null)
					{
						for (int i = 0; i < fields.getChildCount(); i++)
						{
							SchemaTreeNode child;
							if ((child = (SchemaTreeNode) fields.getChildAt(i)) != null)
							{
								if (child.path != null && child.path.endsWith("/tAvvocato/nome"))
								{
									setComponentValue((Component) child.binding.component, (Object) AppSettings.capitalize(lawyer.firstName.toLowerCase()));
								}
								else if (child.path != null && child.path.endsWith("/tAvvocato/cognome"))
								{
									setComponentValue((Component) child.binding.component, (Object) AppSettings.capitalize(lawyer.lastName.toLowerCase()));
								}
								else if (child.path != null && child.path.endsWith("/tAvvocato/codiceFiscale"))
								{
									setComponentValue((Component) child.binding.component, (Object) lawyer.fiscalCode);
								}
								else if (child.path != null && child.path.endsWith("/tAvvocato/indirizzoPec"))
								{
									setComponentValue((Component) child.binding.component, (Object) lawyer.pecAddress.toLowerCase());
								}
								else if (child.path != null && child.path.endsWith("/tAvvocato/pubblicoElenco"))
								{
									setComponentValue((Component) child.binding.component, (Object) "RegInde");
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
					AppSettings.showError(e);
					return;
				}
			}
			AppSettings.showMessage(this, "Specificare almeno 3 caratteri del nome o del cognome oppure il codice fiscale", 0);
		}
	}

	// Shows the full selected text as the combo's tooltip
	private void updateComboTooltip(ActionEvent event)
	{
		ComboField source;
		// The tooltip is updated only for a visible, enabled combo with a selection; an empty
		// selected text leaves the previous tooltip in place. The text is wrapped at 90 columns.
		if ((source = (ComboField) event.getSource()) != null && source.isVisible() && source.isEnabled()
				&& source.getItemCount() > 0 && source.getSelectedIndex() >= 0)
		{
			if ((String) source.getSelectedItem() != null)
			{
				if (((String) source.getSelectedItem()).length() > 0)
				{
					source.setToolTipText(AppSettings.wrapText((String) source.getSelectedItem(), 90));
				}
			}
		}
	}

	private void chooseFromList(ActionEvent event)
	{
		ActionButton source = (ActionButton) event.getSource();
		if (source.target != null && source.target instanceof ComboField)
		{
			ComboField combo = (ComboField) source.target;
			try
			{
				SearchListDialog dialog;
				if (owner != null)
				{
					// The combo index and the dialog index differ by one. Combo index 3 opens the
					// dialog at entry 2, and choosing entry 2 sets combo index 3; combo index 0
					// opens the dialog with -1.
					dialog = new SearchListDialog(owner, combo.entries, 1, combo.getSelectedIndex() - 1);
				}
				else
				{
					dialog = new SearchListDialog(combo.entries, 1, combo.getSelectedIndex() - 1);
				}
				if (dialog.showDialog())
				{
					combo.setSelectedIndex(dialog.selectedIndex + 1);
				}
				dialog.dispose();
			}
			catch (Throwable e)
			{
				AppSettings.showError(e);
			}
			// componentChanged runs even after a cancel or an error, so dependent fields are
			// re-evaluated in every case.
			componentChanged(combo);
		}
	}

	private void editText(ActionEvent event)
	{
		ActionButton source = (ActionButton) event.getSource();
		if (source.target != null && source.target instanceof ComboField)
		{
			ComboField combo = (ComboField) source.target;
			String defaultText = "";
			String text = combo.getValue();
			String extra = "";
			// For sender fields the dialog is seeded with the normalized default sender as its
			// default text; other fields get an empty default.
			if (isSenderField(combo.getName(), (String) combo.key))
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
				if ((dialog = new TextEditDialog(defaultText, text, defaultText, extra)).showDialog())
				{
					edited = true;
					text = dialog.text;
				}
				dialog.dispose();
				// The combo value is replaced only when the dialog was confirmed; focus goes back
				// to the combo in every case.
				if (edited)
				{
					combo.setValue(text);
				}
			}
			catch (Throwable e)
			{
				AppSettings.showError(e);
			}
			combo.requestFocus();
		}
	}

	private void openCalculator(ActionEvent event)
	{
		ActionButton source = (ActionButton) event.getSource();
		if (source.target != null && source.target instanceof NumberField)
		{
			NumberField field = (NumberField) source.target;
			double value = 0.0;
			BigDecimal decimal;
			// The calculator starts from the field's decimal value, or 0.0 when the field holds
			// none; the result is written back only on confirmation.
			if ((decimal = field.getDecimal()) != null)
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
				if (dialog.showDialog())
				{
					field.setNumber(dialog.result);
				}
				dialog.dispose();
			}
			catch (Throwable e)
			{
				AppSettings.showError(e);
			}
			componentChanged(field);
		}
	}

	private void onHelp(ActionEvent event)
	{
		DataButton source;
		// The button's data is taken as the help text; a button without data does nothing.
		if ((source = (DataButton) event.getSource()).data != null)
		{
			showInfo((String) source.data);
		}
	}

	private void openIndicePa(ActionEvent event)
	{
		AppSettings.openBrowser("http://www.indicepa.gov.it");
	}

	// Shows only the page of the selected tab
	private void switchTab(ActionEvent event)
	{
		TabButton source = (TabButton) event.getSource();
		ChoicePanel strip = (ChoicePanel) source.getParent();
		CheckEntry group;
		int selectedIndex;
		// Nothing happens without a matching tab group or a selection. Otherwise page i is made
		// visible only when i equals the strip's selected index, which assumes pages holds at
		// least as many components as there are tabs.
		if ((group = findTabGroup(strip)) != null && (selectedIndex = strip.getSelectedIndex()) >= 0)
		{
			for (int i = 0; i < group.tabs.length; i++)
			{
				if (i == selectedIndex)
				{
					group.pages.getComponent(i).setVisible(true);
				}
				else
				{
					group.pages.getComponent(i).setVisible(false);
				}
			}
		}
	}

	private void toggleNode(ActionEvent event)
	{
		DataButton source;
		SchemaTreeNode node;
		// The control's current value is copied into the node before refresh, so the refresh sees
		// the toggled state; in debug mode the node path is also shown.
		if ((source = (DataButton) event.getSource()).data != null && (node = (SchemaTreeNode) source.data).control != null)
		{
			node.value = getComponentValue((Component) node.control);
			refresh();
			if (AppSettings.debugMode)
			{
				showInfo(node.path);
			}
		}
	}
}
