package appmain;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.io.IOException;
import java.util.Properties;

import app.widgets.LimitedTextField;
import app.widgets.PasswordTextField;
import app.widgets.SizedButton;
import app.widgets.TaggedLabel;

/**
 * Dialogo per la scelta del file keystore del certificato digitale e della password della chiave privata.
 */
public final class CertificateDialog extends BaseDialog {
    // controlli
    SizedButton browseButton = new SizedButton();
    LimitedTextField fileField = new LimitedTextField();
    private TaggedLabel fileLabel = new TaggedLabel();
    PasswordTextField passwordField = new PasswordTextField();
    private TaggedLabel passwordLabel = new TaggedLabel();
    private SizedButton confirmButton = new SizedButton();
    private SizedButton cancelButton = new SizedButton();

    // firma o cifra 
    private boolean signing = false;

    /**
     * Costruttore di DialogBox (per firma o per decifratura).
     * 
     * @param signing indica se per la firma o per la decifratura.
     */
    public CertificateDialog(boolean signing) {
        // richiama il costruttore della classe base
        this(null, signing);
    }

    /**
     * Costruttore di DialogBox.
     * 
     * @param owner genitore
     * @param signing indica se per la firma o per la decifratura.
     */
    public CertificateDialog(Dialog owner, boolean signing) {
        // super (il genitore può anche essere nullo)
        super(owner, true);

        this.signing = signing;

        this.getContentPane().setLayout(null);

        // dimensioni del pannello
        this.setSize(new Dimension(500, 220));

        // colore di sfondo
        this.setBackground(SystemColor.control);

        // titolo
        this.setTitle("Impostazione certificato digitale");

        // impedisce la modifica delle dimensioni
        this.setResizable(false);

        // label descrittiva del campo file
        this.fileLabel.setText("Selezionare il file keystore del certificato (.PFX / .P12) :");
        this.fileLabel.setBounds(new Rectangle(10, 20, 400, 15));
        this.fileLabel.setFont(new Font(AppSettings.defaultFontName, Font.PLAIN, AppSettings.fontSize));

        // campo con il percorso del file keystore
        this.fileField.setBounds(new Rectangle(10, 40, 365, 23));
        this.fileField.setFont(new Font(AppSettings.inputFontName, Font.PLAIN, AppSettings.fontSize));
        this.fileField.setEditable(false);
        this.fileField.setBackground(SystemColor.control);
        // associa la label al campo
        this.fileLabel.setLabelFor(this.fileField);

        // pulsante di apertura browser per la selezione del file
        this.browseButton.setText("Sfoglia");
        this.browseButton.setBounds(new Rectangle(380, 36, 100, 28));
        this.browseButton.setIcon(AppSettings.loadIcon("images/folder-explore.png"));
        this.browseButton.addActionListener(new BrowseAction(this)); // handler

        // label descrittiva del campo password
        this.passwordLabel.setText("Digitare la password per la chiave privata:");
        this.passwordLabel.setBounds(new Rectangle(10, 90, 350, 15));
        this.passwordLabel.setFont(new Font(AppSettings.defaultFontName, Font.PLAIN, AppSettings.fontSize));

        // campo per l'inserimento della password
        this.passwordField.setBounds(new Rectangle(10, 110, 200, 23));
        this.passwordField.setFont(new Font(AppSettings.inputFontName, Font.PLAIN, AppSettings.fontSize));
        // associa la label al campo
        this.passwordLabel.setLabelFor(this.passwordField);

        // pulsante di conferma
        this.confirmButton.setBounds(new Rectangle(270, 150, 100, 28));
        if (this.signing) {
            this.confirmButton.setText("Firma");
            this.confirmButton.setIcon(AppSettings.loadIcon("images/document-sign-2.png"));
        }
        else { 
            this.confirmButton.setText("Conferma");
        }
        this.confirmButton.addActionListener(new ConfirmAction(this)); // handler

        // pulsante di annullamento
        this.cancelButton.setText("Annulla");
        this.cancelButton.setBounds(new Rectangle(380, 150, 100, 28));
        this.cancelButton.setIcon(AppSettings.loadIcon("images/dialog-cancel-2.png"));
        this.cancelButton.addActionListener(new CancelAction(this)); // handler

        // aggiunge i controlli al form
        this.getContentPane().add(this.fileLabel, null);
        this.getContentPane().add(this.fileField, null);
        this.getContentPane().add(this.browseButton, null);

        this.getContentPane().add(this.passwordLabel, null);
        this.getContentPane().add(this.passwordField, null);

        this.getContentPane().add(this.confirmButton, null);
        this.getContentPane().add(this.cancelButton, null);

        // imposta il tasto ENTER come pressione del tasto CONFERMA
        this.getRootPane().setDefaultButton(this.confirmButton);

        this.addWindowListener(new InitialFocusListener(this));
    }

    /**
     * Restituisce il testo inserito.
     * 
     * @return il percorso assoluto del file .pfx
     */
    public final String getFilePath() {
        return this.fileField.getText();
    }

    /**
     * Restituisce il testo inserito.
     * 
     * @return il testo inserito
     */
    public final String getPasswordText() {
        return this.passwordField.getPasswordText();
    }

    /**
     * Centra la finestra e la visualizza.
     * 
     * @return true se l'utente ha risposto affermativamente
     */
    @Override
    public final boolean showCentered() {
        Properties iniFile;
        String filePath;

        try {
            // preleva dal file di impostazioni l'ultimo file keystore usato
            if ((filePath = (iniFile = AppSettings.loadProperties(AppSettings.getSlpctIniPath())).getProperty("last-PFX-file-name")) != null) {
                this.fileField.setText(filePath);
            } else {
                this.fileField.setText("");
            }
        } catch (RuntimeException err) { 
            // nulla, il campo resta invariato
        }

        // richiama il metodo della classe base
        return super.showCentered();
    }
}
