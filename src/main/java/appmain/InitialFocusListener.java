package appmain;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class InitialFocusListener extends WindowAdapter {
    // form di riferimento
    private CertificateDialog dialog;

    /**
     * Costruttore.
     *
     * @param dialog classe che gestisce il form.
     */
    InitialFocusListener(CertificateDialog dialog) {
        super();

        // memorizza il riferimento all'utente dell'handler
        this.dialog = dialog;
    }

    /**
     * Gestisce l'evento di apertura della finestra.
     *
     * @param e oggetto con i dati dell'evento
     */
    @Override
    public final void windowOpened(WindowEvent e) {
        String filePath;

        // se è specificato il file dei certificati PFX si pone direttamente il focus sul campo della password..
        if ((filePath = this.dialog.fileField.getText()) == null
            || filePath.length() == 0) {
            // imposta il focus sulla scelta del file
            this.dialog.browseButton.requestFocus();
        }
        else {
            // imposta il focus sulla password
            this.dialog.passwordField.requestFocus();
        }
    }
}
