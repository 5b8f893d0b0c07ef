/*
 * Shows a LawyerTable over AppSettings.professionalsList, limited by a filter string, with
 * Conferma and Esci buttons at fixed pixel positions. Components are created by their getters on
 * first call, cached in fields, and added once by initLayout from the constructor. Conferma sets
 * result to true, while Esci goes through cancel(), which sets it to false. Both paths copy the
 * table's modified flag into confirmed before hiding, so a caller can tell whether the list was
 * edited even when Esci was used.
 */
package appmain;

import java.awt.Dialog;
import java.awt.Dimension;

import app.widgets.SizedButton;

/**
 * professionals dialog.
 */
public final class ProfessionalsDialog extends BaseDialog {

    public ProfessionalsDialog(String type) {
        super();
        this.setModalityType(DEFAULT_MODALITY_TYPE);

        // filter must be assigned before initLayout, because getProfessionalsTable passes it to
        // the LawyerTable constructor on its first call.
        this.filter = type;
        this.initLayout();
    }

    public ProfessionalsDialog(Dialog dialog, String type) {
        super(dialog, true);

        this.filter = type;
        this.initLayout();
    }

    public final LawyerTable getProfessionalsTable() {
        if (this.professionalsTable == null) {
            try {
                // If the constructor throws, the error is logged, the field stays null, null is
                // returned and a later call retries. The four column widths sum to 480 pixels,
                // which fits inside the 500-pixel table.
                this.professionalsTable = new LawyerTable("Professionisti", AppSettings.professionalsList, this.filter);
                this.professionalsTable.setBounds(20, 20, 500, 200);
                this.professionalsTable.setColumnWidths(new int[] { 50, 160, 120, 150 });
            }
            catch (Throwable throwable) {
                AppSettings.logAndShowException(throwable);
            }
        }

        return this.professionalsTable;
    }

    public final SizedButton getConfirmButton() {
        if (this.confirmButton == null) {
            this.confirmButton = new SizedButton();
            try {
                this.confirmButton.setName("btConferma");
                this.confirmButton.setText("Conferma");
                this.confirmButton.setBounds(270, 240, 110, 28);
                this.confirmButton.setIcon(AppSettings.loadIcon("images/dialog-ok-2.png"));
                this.confirmButton.addActionListener(new ProfessionalsConfirmListener(this));
            }
            catch (Throwable throwable) {
                AppSettings.logAndShowException(throwable);
            }
        }
        return this.confirmButton;
    }

    public final SizedButton getExitButton() {
        if (this.exitButton == null) {
            this.exitButton = new SizedButton();
            try {
                this.exitButton.setName("btAnnulla");
                this.exitButton.setText("Esci");
                this.exitButton.setBounds(410, 240, 110, 28);
                this.exitButton.setIcon(AppSettings.loadIcon("images/dialog-cancel-2.png"));
                this.exitButton.addActionListener(new ProfessionalsExitListener(this));
            }
            catch (Throwable throwable) {
                AppSettings.logAndShowException(throwable);
            }
        }

        return this.exitButton;
    }

    @Override
    protected final void cancel() {
        this.result = false;
        // confirmed follows the table's modified flag, not the button pressed, so edits made
        // before leaving are still reported.
        this.confirmed = this.getProfessionalsTable().modified;
        this.setVisible(false);
    }

    private void initLayout() {
        try {
            this.setName("esAvvocatiDialog");
            this.setSize(new Dimension(560, 320));
            this.setResizable(false);
            this.setTitle("Professionisti");
            this.getContentPane().setLayout(null);
            this.getContentPane().add(this.getProfessionalsTable());
            this.getContentPane().add(this.getConfirmButton());
            this.getContentPane().add(this.getExitButton());
        }
        catch (Throwable throwable) {
            AppSettings.logAndShowException(throwable);
        }
    }

    private LawyerTable professionalsTable = null;
    private SizedButton confirmButton = null;
    private SizedButton exitButton = null;
    private String filter = null;

    /**
     * Written by both close paths, so it should be read after the dialog is hidden.
     */
    public boolean confirmed = false;
}
