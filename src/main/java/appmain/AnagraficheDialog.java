/*
 * Shows a dialog holding an AnagraficheTable and Conferma/Annulla buttons, all placed at absolute
 * pixel positions. Each component is created on the first call to its getter and cached in a
 * field. initLayout calls those getters once, from the constructor. Confirming sets result to true
 * through DialogConfirmListener, and cancel() sets it to false. Both paths hide the dialog, so the
 * owner reads result after it closes.
 */
package appmain;

import java.awt.Dialog;
import java.awt.Dimension;

import app.widgets.SizedButton;

public final class AnagraficheDialog extends BaseDialog {

    /**
     * Returns the cached table, creating it on the first call with the readOnly value current at
     * that moment. If the constructor throws, the error is logged, the field stays null, null is
     * returned and a later call tries again.
     */
    public final AnagraficheTable getAnagrafiche() {
        if (this.anagraficheTable == null) {
            try {
                this.anagraficheTable = new AnagraficheTable("Anagrafiche della pratica", this.readOnly);
                this.anagraficheTable.setBounds(10, 10, 700, 300);
            }
            catch (Throwable throwable) {
                AppSettings.logAndShowException(throwable);
            }
        }

        return this.anagraficheTable;
    }

    private SizedButton getConfirmButton() {
        if (this.confirmButton == null) {
            this.confirmButton = new SizedButton();
            try {
                this.confirmButton.setName("btConferma");
                this.confirmButton.setText("Conferma");
                this.confirmButton.setBounds(420, 340, 110, 28);
                this.confirmButton.setIcon(AppSettings.loadIcon("images/dialog-ok-2.png"));
                this.confirmButton.addActionListener(new DialogConfirmListener(this));
            }
            catch (Throwable throwable) {
                AppSettings.logAndShowException(throwable);
            }
        }
        return this.confirmButton;
    }

    private SizedButton getCancelButton() {
        if (this.cancelButton == null) {
            this.cancelButton = new SizedButton();
            try {
                this.cancelButton.setName("btAnnulla");
                this.cancelButton.setText("Annulla");
                // The Y is taken from the confirm button, which is created first if needed, so
                // both buttons share the row at y = 340.
                this.cancelButton.setBounds(560, this.getConfirmButton().getY(), 110, 28);
                this.cancelButton.setIcon(AppSettings.loadIcon("images/dialog-cancel-2.png"));
                this.cancelButton.addActionListener(new AnagraficheCancelListener(this));
            }
            catch (Throwable throwable) {
                AppSettings.logAndShowException(throwable);
            }
        }
        return this.cancelButton;
    }

    @Override
    protected final void cancel() {
        // Clears result before hiding, so a caller reading it after the dialog closes sees false.
        this.result = false;
        this.setVisible(false);
    }

    public AnagraficheDialog(boolean readOnly) {
        super();

        this.setModalityType(DEFAULT_MODALITY_TYPE);
        // readOnly must be assigned before initLayout, because getAnagrafiche passes it to the
        // table constructor. Assigned afterwards, it would not reach the table.
        this.readOnly = readOnly;

        this.initLayout();
    }

    public AnagraficheDialog(Dialog dialog, boolean readOnly) {
        super(dialog, true);

        this.readOnly = readOnly;

        this.initLayout();
    }

    private void initLayout() {
        try {
            this.setName("esAnagraficheDialog");
            this.setSize(new Dimension(730, 420));
            this.setResizable(false);
            this.setTitle("Anagrafiche della pratica");
            // With a null layout, the setBounds values in each getter decide placement. The
            // 730x420 size fits the 700-pixel table at x = 10 and the buttons, which end at x =
            // 670.
            this.getContentPane().setLayout(null);
            this.getContentPane().add(this.getAnagrafiche());
            this.getContentPane().add(this.getConfirmButton());
            this.getContentPane().add(this.getCancelButton());
        }
        catch (Throwable throwable) {
            AppSettings.logAndShowException(throwable);
        }
    }

    private AnagraficheTable anagraficheTable = null;
    private SizedButton confirmButton = null;
    private SizedButton cancelButton = null;
    private boolean readOnly = false;
}
