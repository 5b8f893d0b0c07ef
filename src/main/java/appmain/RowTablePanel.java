/*
 * Table editor for a repeating schema node, where each table row stands for one SchemaTreeModel in
 * node.treeModels and shows its caption in a single column. Row order must match treeModels order,
 * because buildRow and deleteRow use the same index for both. Insert and edit open a nested
 * WizardDialog one level deeper on copies of the shared ActData rows. Only a confirmed dialog
 * writes back the rows and a cloned model. deleteRow validates, confirms and, for party rows,
 * unlinks removed IDs from AppSettings.praticaLawyers.
 */
package appmain;

import java.awt.Dialog;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

import eswebgrafic.Settings;

public final class RowTablePanel extends TableEditorPanel {
	
        /**
         * Parent dialog for nested wizards; when it is null, buildRow uses the WizardDialog
         * constructor that takes no owner.
         */
        private Dialog owner2 = null;
        
        /**
         * Nesting level of the wizard that holds this table; child dialogs are opened at this
         * depth plus one.
         */
        private int wizardDepth = 0;

        /**
         * Repeating schema node whose treeModels vector holds one model per table row, created on
         * the first insert.
         */
        private SchemaTreeNode node = null;
        
        /**
         * Row limit for the New button; selectRow checks it only when it is positive, so zero
         * means no limit.
         */
        private int maxRows = 0;
        
	/**
	 * Minimum row count copied from node.minOccurs and returned by getMinRowCount; it stays zero
	 * when node is null.
	 */
	private int rowCount = 0;

	private boolean mandatory = false;
	
        /**
         * Set by setButtonsHidden; when true, editing an existing row also disables the wizard's
         * next button.
         */
        private boolean hideButtons = false;
        
	/**
	 * Shared ActData vector kept by reference; buildRow hands the dialog copies and replaces this
	 * vector's contents only on confirmation.
	 */
	private Vector rows = null;
	
	/**
	 * Optional callback notified at the start of every buildRow call, including calls the user
	 * later cancels.
	 */
	public RowEditListener listener = null;

	public RowTablePanel(java.awt.Dialog owner, int wizardDepth, SchemaTreeNode node, String title, int maxRows, boolean mandatory, Vector rows) {
		super(title);
                this.setName("esWizTable");
		this.owner2 = owner;
                this.wizardDepth = wizardDepth;		
                this.node = node;
                this.maxRows = maxRows;
                this.mandatory = mandatory;
                if (node != null) {
                    this.rowCount = node.minOccurs;
                }
                this.rows = rows;
                // Multiple interval selection lets deleteRow remove several rows in one call.
                this.getTable().getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
                // When Settings hides icons, the New, Edit and Delete buttons lose theirs.
                if (Settings.iconsHidden) {
                    getNewButton().setIcon(null);
                    getEditButton().setIcon(null);
                    getDeleteButton().setIcon(null);
                }                
	}
	
	@Override
	public void selectRow(int row) {
		if (getTable().getRowCount() > 0) {
			getTable().getSelectionModel().setSelectionInterval(row, row);
			getTable().scrollRectToVisible(getTable().getCellRect(row, 0, true));
			// Example: with maxRows 5, five rows disable New and four rows enable it again; with
			// maxRows 0, New is left as it is.
			if (maxRows > 0) {
				if (getTable().getRowCount() >= maxRows) {
					getNewButton().setEnabled(false);
				} else
					getNewButton().setEnabled(true);
			}
			getEditButton().setEnabled(true);
			getDeleteButton().setEnabled(true);
		} else {
			getEditButton().setEnabled(false);
			getDeleteButton().setEnabled(false);
		}
                // The inherited count label is optional and shows the table's current row count.
                if (this.recordCountLabel != null) {
                    this.recordCountLabel.setText("n. righe: " + new Integer(this.getTable().getRowCount()).toString());
                }
		getTable().revalidate();
		getTable().repaint();
	}
	
	@Override
	protected String[] buildRow(int mode, int rowIndex) {
                if (listener != null) {
                    listener.onChanged();
                }
                String[] newRow = null;
                String t = "";                
                try {
                    // Example: a panel titled "X" opens its dialog as "X: inserimento" for insert
                    // and as "X: modifica" for edit.
                    t = title;
                    if (mode == EditMode.insert)
                            t += ": inserimento";
                    else 
                        t += ": modifica";
                    WizardDialog dlg = null;
                    if (this.owner2 != null) {
                        dlg = new WizardDialog(owner2, wizardDepth + 1);     
                    } else {
                        dlg = new WizardDialog(wizardDepth + 1);     
                    }
                    dlg.setTitle(t);
                    SchemaTreeModel tmp = SchemaReader.modelOf(this.node);                    
                    // The dialog works on copies, so a cancelled edit leaves this.rows untouched.
                    Vector rs = new Vector();
                    for (int i = 0; i < this.rows.size(); i++)
                        rs.add(((ActData)this.rows.elementAt(i)).copy());                    
                    // rc is the current number of row models, or null before the first insert.
                    Integer rc = null;
                    if (this.node.treeModels != null)
                        rc = new Integer(this.node.treeModels.size());
                    // Insert shows the node itself with index -1, while edit shows the root of the
                    // stored model at rowIndex.
                    if (mode == EditMode.insert) 
                        dlg.getPanel().showSchema(this.node, true, tmp, -1, rc, rs);
                    else {
                        SchemaTreeModel model = (SchemaTreeModel)this.node.treeModels.elementAt(rowIndex);
                        SchemaTreeNode tctxn = (SchemaTreeNode)model.getRoot();
                        dlg.getPanel().showSchema(tctxn, true, tmp, rowIndex, rc, rs);                    
                        if (this.hideButtons)
                            dlg.getPanel().getNextButton().setEnabled(false);
                    }
                    if (dlg.showDialog()) {
                        if (newRow == null)
                                newRow = new String[1];
                            // The wizard's caption becomes the row's only cell, and the copied
                            // rows replace the shared ones.
                            t = dlg.getPanel().getCaption();
                            newRow[0] = t;
                            this.rows.clear();
                            this.rows.addAll(rs);
                        // A clone of the wizard's model is stored with the caption as its root
                        // baseName; deleteRow later uses that name in its lawyer warning.
                        SchemaTreeModel tctx = SchemaReader.cloneModelFromRoot(dlg.getPanel().getSchemaModel());
                        SchemaTreeNode tctxn = (SchemaTreeNode)tctx.getRoot();
                        tctxn.baseName = newRow[0];                                                
                        if (mode == EditMode.insert) {
                            if (this.node.treeModels == null)
                                this.node.treeModels = new Vector();
                            this.node.treeModels.add(tctx);
                        } else 
                            this.node.treeModels.setElementAt(tctx, rowIndex);                        
                    }
                    dlg.dispose();                
                } catch (Throwable ex) {
			AppSettings.logAndShowException(ex);
                }
		return newRow;
	}
	
	@Override
	public void deleteRow() {
		if (getTable().getSelectedRowCount() > 0) {                    
			int[] idxs = getTable().getSelectedRows();			
                    for (int i = 0; i < idxs.length; i++) {
                        int idx = idxs[i];
                        String[] errMsg = new String[1];
			SchemaTreeModel model = (SchemaTreeModel)this.node.treeModels.elementAt(idx);
                        // The first row that cannot be deleted stops the whole deletion and shows
                        // the text that checkDeletable put in errMsg[0].
                        if (!SchemaReader.checkDeletable(SchemaReader.modelOf(this.node), model, errMsg)) {
                            AppSettings.showMessageDefault(errMsg[0], JOptionPane.ERROR_MESSAGE);
                            this.getTable().requestFocus();
                            return;
                        }
                    }  
                    String message = "Confermare eliminazione della riga selezionata?";
                    // Example: three selected rows give the multiple-selection warning with the
                    // count 3.
                    if (idxs.length > 1)
                        message = "ATTENZIONE: SELEZIONE MULTIPLA\r\n\r\nConfermare eliminazione delle " + (new Integer(idxs.length)) + " righe selezionate?";
                    int option = AppSettings.askOption(this, message, JOptionPane.ERROR_MESSAGE);
                    if (option == JOptionPane.YES_OPTION) {
                        int maxId = 0;
                        ArrayList rowIdList = null;
                        String x = null;
                        // The lawyer check runs only in interactive mode, with the lawyer section
                        // disabled, with at least one lawyer, and when the owner node's target
                        // path ends in one of the four party elements.
                        if (AppSettings.interactiveMode && !AppSettings.lawyerSectionEnabled && AppSettings.praticaLawyers.size() > 0 && (x = ((SchemaTreeNode)this.node.owner).targetName) != null && 
                                (x.endsWith("pt:Partecipanti/pt:Attore") 
                                        || x.endsWith("pt:Partecipanti/pt:Parte")
                                        || x.endsWith("pt:Partecipanti/pt:Convenuto")
                                        || x.endsWith("pt:Partecipanti/pt:ControParte"))) {
                           for (int i = 0; i < idxs.length; i++) {
                                int idx = idxs[i];
                                SchemaTreeModel model = (SchemaTreeModel)this.node.treeModels.elementAt(idx);
                                String id = null;
                                SchemaTreeNode tctxn = (SchemaTreeNode)model.getRoot();
                                // The party's ID is the first child reference named ID of kind
                                // NMTOKEN. Rows without one are neither warned about nor unlinked.
                                for (int j = 0; j < tctxn.allChildren.size(); j++) {
                                    XmlTypeRef ref = (XmlTypeRef)tctxn.allChildren.elementAt(j);
                                    if (ref.refName.equals("ID") && ref.kind == DataKind.NMTOKEN) {
                                        id = (String)ref.value;
                                        break;
                                    }
                                }	    
                                if (id != null && id.length() > 0) {
                                    if (rowIdList == null)
                                        rowIdList = new ArrayList();
                                    rowIdList.add(id);
                                    x = tctxn.baseName;
                                    int lw = -1;
                                    // Finds the first lawyer whose assignedIds holds this ID; only
                                    // that lawyer is named in the warning.
                                    for (int j = 0; j < AppSettings.praticaLawyers.size(); j++) {
                                        Lawyer law = (Lawyer)AppSettings.praticaLawyers.elementAt(j);
                                        if (law.assignedIds != null) {
                                            for (int k = 0; k < law.assignedIds.size(); k++) {
                                                RepresentedPartyRef rel = (RepresentedPartyRef)law.assignedIds.elementAt(k);
                                                String n = rel.name;                                                 
                                                if (n != null && n.equals(id)) {
                                                    lw = j;
                                                    break;
                                                }
                                            }                         
                                            if (lw >= 0)
                                                break;
                                        }
                                    }
                                    if (lw >= 0) {
                                        // When the row has no baseName caption, the message uses a
                                        // generic phrase instead of the party name.
                                        if (x == null || x.length() <= 0)
                                            x = "almeno una delle parti selezionate per l'eliminazione è";
                                        Lawyer law = (Lawyer)AppSettings.praticaLawyers.elementAt(lw);
                                        message = "ATTENZIONE:\r\n" + x + "\r\nutilizzata dall'avvocato \"" + law.surname + " " + law.firstName + "\".\r\nSe si prosegue sarà eliminato il riferimento alla parte da eliminare su tale avvocato\r\ne se non ci sono altre parti referenziate sarà eliminato anche tale avvocato.\r\nEliminare comunque la riga selezionata?";
                                        option = AppSettings.askOption(this, message, JOptionPane.ERROR_MESSAGE);
                                        // Refusing any one warning cancels the whole deletion,
                                        // since nothing has been removed yet.
                                        if (option != JOptionPane.YES_OPTION) {
                                            this.getTable().requestFocus();
                                            return;
                                        }
                                    }
                                }
                            }
                        }   
                        // The selection is read again after each removal, because JTable shifts
                        // selected indices down as rows are removed. treeModels is trimmed at the
                        // same index so it stays aligned with the table.
                        while (idxs.length > 0) {
                           int idx = idxs[0];
                           ((DefaultTableModel)getTable().getModel()).removeRow(idx);
                           if (this.node.treeModels != null) 
                                this.node.treeModels.remove(idx);
                           // Example: selecting rows 2 and 4 of six removes row 2 and then the
                           // former row 4, now at 3. maxId ends at 3, which is still valid among
                           // the four rows left, so row 3 is selected next.
                           if (maxId < idx)
                                maxId = idx;
                            idxs = getTable().getSelectedRows();			
                        }
                        // maxId is clamped to the last row; an empty table gives -1, which
                        // selectRow ignores.
                        if (maxId >= this.getTable().getRowCount())
                            maxId = this.getTable().getRowCount() - 1;
                        // An empty table re-enables New, because selectRow leaves New unchanged
                        // when there are no rows.
                        if (this.getTable().getRowCount() == 0 && !this.getNewButton().isEnabled())
                            this.getNewButton().setEnabled(true);
                        // Each removed ID is dropped from every lawyer's assignedIds, and a lawyer
                        // left with no IDs is removed from the list. Decrementing k and j makes
                        // the loops revisit the slot that a removal just refilled.
                        if (AppSettings.interactiveMode && rowIdList != null && rowIdList.size() > 0) {    
                            for (int i = 0; i < rowIdList.size(); i++) {
                                String n = (String)rowIdList.get(i);
                                for (int j = 0; j < AppSettings.praticaLawyers.size(); j++) {
                                    Lawyer law = (Lawyer)AppSettings.praticaLawyers.elementAt(j);
                                    if (law.assignedIds != null) {
                                        for (int k = 0; k < law.assignedIds.size(); k++) {
                                            RepresentedPartyRef rel = (RepresentedPartyRef)law.assignedIds.elementAt(k);                
                                            if (rel.name != null && rel.name.equals(n)) {
                                                law.assignedIds.remove(k);
                                                k--;
                                            }
                                        }
                                        if (law.assignedIds.isEmpty()) {
                                            AppSettings.praticaLawyers.remove(j);
                                            j--;
                                        }
                                    }
                                }
                            }
                        }
                        this.selectRow(maxId);
                    }            
		}
		this.getTable().requestFocus();
	}

	public boolean isMandatory() {
		return mandatory;
	}

	public int getMinRowCount() {
		return rowCount;
	}

	public SchemaTreeNode getRecord() {
		return node;
	}

        /**
         * Shows or hides New and Delete while Edit stays visible; the flag also affects wizards
         * opened later for editing.
         */
        public void setButtonsHidden(boolean hidden) {
            hideButtons = hidden;
            if (hideButtons) {
                this.getNewButton().setVisible(false);
                this.getDeleteButton().setVisible(false);
            } else {
                this.getNewButton().setVisible(true);
                this.getDeleteButton().setVisible(true);
            }
        }        
}
