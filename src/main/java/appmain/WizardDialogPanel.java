/*
 * Wizard panel hosted in a WizardDialog: the next button reads "Conferma", cancel is visible, and
 * the window's close box goes to WizardDialogCloseListener instead of closing. onClose and onEnd
 * set the dialog's confirmed flag and hide it, and the dialog's caller reads that flag. getCaption
 * joins the page texts into the caption that RowTablePanel stores for a row.
 */
package appmain;

import java.awt.Container;
import java.awt.Dialog;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public final class WizardDialogPanel extends WizardPanel {
    
    public WizardDialogPanel(Dialog owner, int depth) {
        super(depth);
        this.dialog = owner;
        this.mode = depth;
        this.nextLabel = "Conferma";
        getCancelButton().setVisible(true);
        ((WizardDialog)this.dialog).setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        this.dialog.addWindowListener(new WizardDialogCloseListener(this));
    }

    @Override
    public void onClose() {
        // Three getParent steps climb from this panel to its dialog; if the result is not a
        // WizardDialog, the call does nothing.
        Container container = this.getParent().getParent().getParent();
        if (container != null && container instanceof WizardDialog) {
            // Without an Atto.enc file in the current envelope directory, the user must confirm
            // discarding changes; when the file exists, the dialog closes without asking.
            if (!AppSettings.fileExists(AppSettings.currentEnvelopeDir + "Atto.enc") && AppSettings.askOption(this, "ATTENZIONE\r\nAnnullare le eventuali modifiche?", JOptionPane.ERROR_MESSAGE) != JOptionPane.YES_OPTION)
                return;
            ((WizardDialog)container).confirmed = false;
            ((WizardDialog)container).setVisible(false);
        }
    } 
    
    @Override
    public void onEnd() {
        Container container = this.getParent().getParent().getParent();
        if (container != null && container instanceof WizardDialog) {
            ((WizardDialog)container).confirmed = true;            
            ((WizardDialog)container).setVisible(false);
            // The schema model is populated after the dialog is hidden and marked as confirmed.
            FormPanel.populate(this.schemaModel);
        }
    }
    
    public String getCaption() {
        // Example: pages with texts "A", "" and "B" give "A - B", because blank texts are skipped;
        // with no navigation items the result is "<empty>".
        if (this.navState != null && this.navState.items.size() > 0) {
            String rootNames = "";
            resetChildren(this.navState);
            NavEntry section = (NavEntry)this.navState.items.elementAt(0);
            FormPanel form = section.form;
            // The walk starts at the first entry's form and then follows findPage forward until it
            // returns null.
            while (form != null) {
                String n = form.getFormText().trim();
                if (n != null && n.length() > 0) {
                    if (rootNames != null && rootNames.length() > 0)
                        rootNames += " - ";
                    rootNames += n;
                }
                form = findPage(Direction.FORWARD, this.navState);                
            }
            return rootNames;
        }
        return "<empty>";
    }
    
}
