package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Properties;

import javax.swing.JOptionPane;

final class ConfirmAction implements ActionListener {
    // form di riferimento
    private CertificateDialog dialog;

    /**
     * Costruttore.
     *
     * @param dialog classe che gestisce il form.
     */
    ConfirmAction(CertificateDialog dialog) {
        super();

        // memorizza il riferimento all'utente dell'handler
        this.dialog = dialog;
    }

    /**
     * Gestore dell'evento di azione.
     *
     * @param e oggetto con i dati dell'evento.
     */
    @Override
    public final void actionPerformed(ActionEvent e) {
        String filePath;
        if ((filePath = this.dialog.fileField.getText()) == null
            || filePath.length() <= 0) {
            AppSettings.showMessageDefault("E' obbligatorio specificare il file keystore del certificato (.PFX / .P12)", JOptionPane.ERROR_MESSAGE);
            return;
        }

        // controlla se il file non esiste
        if (!AppSettings.fileExists(filePath)) {
            AppSettings.showMessageDefault("File \"" + filePath + "\" non esistente", JOptionPane.ERROR_MESSAGE);
            return;
        }

        try {
            String settingsFilePath;
            Properties iniFile = AppSettings.loadProperties(settingsFilePath = AppSettings.getSlpctIniPath());

            // memorizza il percorso del file keystore nel file di impostazioni
            iniFile.setProperty("last-PFX-file-name", this.dialog.fileField.getText());

            // memorizza il nuovo contenuto del file
            AppSettings.storeProperties(settingsFilePath, iniFile);
        }
        catch (IOException err) {
            // nulla se non è riuscito ad aggiornare il file di impostazioni
        }

        // indica il successo esecuzione della maschera
        this.dialog.result = true;

        // chiude il dialog
        this.dialog.setVisible(false);
    }
}
