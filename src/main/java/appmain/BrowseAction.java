package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;

final class BrowseAction implements ActionListener {
    // form di riferimento
    private CertificateDialog dialog;

    /**
     * Costruttore.
     *
     * @param dialog classe che gestisce il form.
     */
    BrowseAction(CertificateDialog dialog) {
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
        final String[] extensionList = {".pfx", ".p12"};

        // oggetto utilizzato per la scelta del file
        JFileChooser fileChooser = new JFileChooser();
        String filePath;

        // imposta il filtro per i file keystore ammessi
        fileChooser.addChoosableFileFilter(new ExtensionFileFilter(extensionList, "PKCS#12 certificate keystore file with private key (.PFX, .P12)"));

        // preleva il percorso dal campo
        filePath = this.dialog.fileField.getText();
        fileChooser.setCurrentDirectory(new File(filePath).getParentFile());

        // usa il metodo standard per l'apertura del browser
        if (fileChooser.showOpenDialog(this.dialog) == JFileChooser.APPROVE_OPTION) {
            // preleva il percorso del file scelto
            filePath = fileChooser.getSelectedFile().getAbsolutePath();

            // imposta il percorso nel campo di testo
            this.dialog.fileField.setText(filePath);
        }
    }
}
