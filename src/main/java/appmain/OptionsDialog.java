/*
 * Builds a modal settings window that edits values held in static AppSettings fields and saves
 * them to the program's ini file. Each control is created lazily by its own getter and placed with
 * absolute bounds taken from the positions of other controls, so calling one getter may first
 * create the controls it measures. initCommon assembles the window, loads the current settings
 * into the controls, and hides or disables parts depending on platform and mode. Listeners on
 * buttons and combos reach the package-level handler methods here. confirm validates the proxy
 * fields, copies control states into AppSettings, writes them into a loaded Properties, stores the
 * file, sets result and hides the window.
 */
package appmain;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import app.widgets.CodedComboBox;
import app.widgets.LimitedTextField;
import app.widgets.LockableCheckBox;
import app.widgets.NumericField;
import app.widgets.PasswordTextField;
import app.widgets.SizedButton;
import app.widgets.TaggedLabel;

/**
 * Holds one reference per control, each null until its getter first runs. A getter never recreates
 * a control that is already set, so repeated calls return the same instance with the bounds fixed
 * at first creation.
 */
public final class OptionsDialog extends BaseDialog {

    private LockableCheckBox proxyEnabledCheck = null;
    private LimitedTextField proxyHostField = null;
    private NumericField proxyPortField = null;
    private LimitedTextField proxyUsernameField = null;
    private PasswordTextField proxyPasswordField = null;
    private LimitedTextField homePathField = null;
    private LimitedTextField allUsersPathField = null;
    private LimitedTextField mailClientPathField = null;
    private TaggedLabel proxyHostLabel = null;
    private TaggedLabel proxyPortLabel = null;
    private TaggedLabel proxyUsernameLabel = null;
    private TaggedLabel proxyPasswordLabel = null;
    private TaggedLabel homePathLabel = null;
    private TaggedLabel allUsersPathLabel = null;
    /**
     * Created in initCommon after the mail client combo. mailClientChanged dereferences it, so it
     * must exist before that method first runs.
     */
    TaggedLabel mailClientPathLabel = null;
    private TaggedLabel zoomLabel = null;
    private CodedComboBox zoomComboBox = null;
    /**
     * Percent values paired index for index with zoomLabels; 0 at index 0 stands for automatic
     * scaling. A label appended to the combo for an unlisted percent gets no entry here, so a
     * combo index at or beyond this vector's size carries no value.
     */
    Vector zoomValues = null;
    private Vector zoomLabels = null;
    /**
     * Combo index selected when the window opened. confirm compares it with the final index to
     * decide whether to show the restart warning. It stays -1 only if initCommon fails before
     * recording it.
     */
    int initialZoomIndex = -1;
    private LockableCheckBox useDesktopApiCheck = null;
    private LockableCheckBox useExtHtmlViewerCheck = null;
    private LockableCheckBox padesCheck = null;
    private LockableCheckBox padesGraphicCheck = null;
    private TaggedLabel sportelloLabel = null;
    private LimitedTextField sportelloCodeField = null;
    private LockableCheckBox deferredSignCheck = null;
    private LockableCheckBox allActsCheck = null;
    private LockableCheckBox disableHttpsCheck = null;
    /**
     * The six path buttons are created directly in initCommon rather than through getters. They
     * are positioned from their text fields, so those fields must be built first.
     */
    private SizedButton browseHomeButton = null;
    private SizedButton restoreHomeButton = null;
    private SizedButton browseAllUsersButton = null;
    private SizedButton restoreAllUsersButton = null;
    SizedButton browseMailClientButton = null;
    SizedButton emptyMailClientButton = null;
    private LockableCheckBox keystorePkcs11Check = null;
    /**
     * Its item order fixes the meaning of each index in initCommon, confirm and mailClientChanged.
     */
    private CodedComboBox mailClientCombo = null;
    private TaggedLabel mailClientLabel = null;
    private LockableCheckBox mailClientNoWarnCheck = null;
    private SizedButton confirmButton = null;
    private SizedButton exitButton = null;
    // variabili di utilità
    String homePath = null;
    /**
     * Like homePath, this starts from the current AppSettings value and changes only through the
     * browse and restore handlers. confirm compares both with AppSettings.baseDir and allUsersDir
     * to trigger the restart warning. The text fields, not these variables, decide what gets
     * saved.
     */
    String allUsersPath = null;

    /**
     * Costruttore
     */
    public OptionsDialog() {
        // All components are built in initCommon, after the BaseDialog constructor has run.
        super();
        initCommon();
    }

    private void initCommon() {
        setModalityType(DEFAULT_MODALITY_TYPE);
        try {
            setName("optionsDialog");
            this.hasChanges = true;
            // The window is a fixed 600 by 600 with a null layout. No layout manager moves
            // anything, so each control depends on the setBounds call in its getter. The confirm
            // and exit buttons at y 530, 28 high, sit near the bottom of this height.
            setSize(new Dimension(600, 600));
            setResizable(false);
            setTitle("Impostazioni");
            getContentPane().setLayout(null);
            getContentPane().add(getUseDesktopApiCheck());
            // Each option is added and then preset from its AppSettings flag, so the window opens
            // showing the live values.
            getUseDesktopApiCheck().setSelected(AppSettings.useDesktopApi); 
            getContentPane().add(getUseExtHtmlViewerCheck());
            getUseExtHtmlViewerCheck().setSelected(AppSettings.externalHtmlViewer); 
            getContentPane().add(getPadesCheck()); 
            getPadesCheck().setSelected(AppSettings.padesSignature);
            getContentPane().add(getPadesGraphicCheck()); 
            getPadesGraphicCheck().setSelected(AppSettings.padesGraphicSignature);
            // The graphic option is enabled only while padesCheck is selected. Its getter creates
            // it disabled, this line sets the starting state, and the listener below repeats the
            // test on every toggle.
            getPadesGraphicCheck().setEnabled(getPadesCheck().isSelected());
            getPadesCheck().addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    getPadesGraphicCheck().setEnabled(getPadesCheck().isSelected());
                }
            });
            getContentPane().add(getDeferredSignCheck()); 
            getDeferredSignCheck().setSelected(AppSettings.deferredSigning);
            // In relataMode the deferred option is hidden. confirm still copies the three signing
            // checks into AppSettings in that mode, but it skips writing FirmaPades,
            // FirmaPadesGraphic and FirmaDifferita.
            if (AppSettings.relataMode) {
                getDeferredSignCheck().setVisible(false);
            }
            // allActsCheck is created hidden and becomes visible only through
            // toggleAllActsVisible. confirm reads or saves it only while it is visible.
            getContentPane().add(getAllActsCheck()); 
            getAllActsCheck().setSelected(AppSettings.showAllActs); 
            // disableHttpsCheck is also created hidden. Its value is still loaded here, and
            // confirm always applies and saves it.
            getContentPane().add(getDisableHttpsCheck());
            getDisableHttpsCheck().setSelected(AppSettings.httpsDisabled);
            getContentPane().add(getHomePathField());
            getContentPane().add(getAllUsersPathField());
            // The PKCS11 check exists only on Windows. Its shown later uses are guarded by the
            // same platform test: the proxy check position, the gsawe hiding and confirm.
            if (AppSettings.isWindows) {
                getContentPane().add(getKeystorePkcs11Check());
                getKeystorePkcs11Check().setSelected(AppSettings.usesPkcs11Keystore());
            }
            // getZoomComboBox fills zoomValues, so it must run before the indexOf lookup below.
            getContentPane().add(getZoomComboBox());
            zoomLabel = new TaggedLabel();
            zoomLabel.setText("Zoom finestre");
            // The label sits 20 pixels above the combo. With the combo at (440, 25), the label
            // lands at (440, 5).
            zoomLabel.setBounds(getZoomComboBox().getX(), getZoomComboBox().getY() - 20, 100, 20);
            zoomLabel.setFont(new Font(AppSettings.defaultFontName, Font.PLAIN, AppSettings.fontSize));
            zoomLabel.setLabelFor(getZoomComboBox());
            getContentPane().add(zoomLabel);
            // Index 0 is the automatic entry. Its tooltip shows the percent currently in effect,
            // which the label alone does not show.
            if (AppSettings.autoScale) {
                getZoomComboBox().setSelectedIndex(0);
                getZoomComboBox().setToolTipText("valore corrente automatico ".concat(Integer.valueOf(AppSettings.scalePercent).toString()).concat(" %"));
            } else {
                int pos = -1;
                // indexOf autoboxes scalePercent and compares by equals, so an Integer entry with
                // the same value matches. For 140 it returns 3. For an unlisted value such as 150
                // it returns -1, and the else branch appends "150 % (max)" at index 5 and selects
                // it.
                if ((pos = zoomValues.indexOf(AppSettings.scalePercent)) >= 0) {
                    getZoomComboBox().setSelectedIndex(pos);
                } else {
                    String text = Integer.valueOf(AppSettings.scalePercent).toString().concat(" % (max)");
                    // After this addItem the combo holds one more entry than zoomValues. confirm
                    // checks for this before reading a value.
                    getZoomComboBox().addItem(text);
                    getZoomComboBox().setSelectedItem(text);
                }
                // A fixed percent gets no tooltip, which clears any tooltip left from before.
                getZoomComboBox().setToolTipText(null);
            }
            // Recorded after any extra entry is added, so a window opened on an unlisted percent
            // starts at that extra index.
            initialZoomIndex = getZoomComboBox().getSelectedIndex();
            getContentPane().add(getMailClientCombo());
            mailClientLabel = new TaggedLabel();
            mailClientLabel.setText("Client di posta chiamato da 'Invia Deposito'");
            // The 300-wide label sits 25 pixels above the combo's top edge.
            mailClientLabel.setBounds(getMailClientCombo().getX(), getMailClientCombo().getY() - 25, 300, 30);
            mailClientLabel.setFont(new Font(AppSettings.defaultFontName, Font.PLAIN, AppSettings.fontSize));
            mailClientLabel.setLabelFor(getMailClientCombo());
            getContentPane().add(mailClientLabel); 
            // The no-warning option exists only off Windows. confirm reads and saves it under the
            // same condition.
            if (!AppSettings.isWindows) {
                getContentPane().add(getMailClientNoWarnCheck());
                getMailClientNoWarnCheck().setSelected(AppSettings.mailClientNoWarning);
            }
            // Adding the proxy check builds it through its getter. Its y depends on the PKCS11
            // check on Windows, and elsewhere on the mail client path field, which that getter
            // creates on demand.
            getContentPane().add(getProxyEnabledCheck());
            getContentPane().add(getProxyHostField());
            getContentPane().add(getProxyPortField());
            getContentPane().add(getProxyUsernameField());
            getContentPane().add(getProxyPasswordField()); 
            // Host and port labels are drawn red; these are the two fields confirm rejects as
            // empty while the proxy is on. Username and password are not checked and keep the
            // default colour.
            proxyHostLabel = new TaggedLabel();
            proxyHostLabel.setText("Proxy: indirizzo");
            // Labels sit at x 20, 110 wide, 5 pixels below the top of their field. They lie left
            // of the fields, which start at x 130.
            proxyHostLabel.setBounds(20, getProxyHostField().getY() + 5, 110, 15);
            proxyHostLabel.setFont(new Font(AppSettings.defaultFontName, Font.PLAIN, AppSettings.fontSize));
            proxyHostLabel.setForeground(Color.RED);
            proxyHostLabel.setLabelFor(getProxyHostField());
            getContentPane().add(proxyHostLabel);
            proxyPortLabel = new TaggedLabel();
            proxyPortLabel.setText("Proxy: porta");
            proxyPortLabel.setBounds(proxyHostLabel.getX(), getProxyPortField().getY() + 5, proxyHostLabel.getWidth(), 15);
            proxyPortLabel.setFont(new Font(AppSettings.defaultFontName, Font.PLAIN, AppSettings.fontSize));
            proxyPortLabel.setForeground(Color.RED);
            proxyPortLabel.setLabelFor(getProxyPortField());
            getContentPane().add(proxyPortLabel);
            proxyUsernameLabel = new TaggedLabel();
            proxyUsernameLabel.setText("Proxy: username");
            proxyUsernameLabel.setBounds(proxyHostLabel.getX(), getProxyUsernameField().getY() + 5, proxyHostLabel.getWidth(), 15);
            proxyUsernameLabel.setFont(new Font(AppSettings.defaultFontName, Font.PLAIN, AppSettings.fontSize));
            proxyUsernameLabel.setLabelFor(getProxyUsernameField());
            getContentPane().add(proxyUsernameLabel);
            proxyPasswordLabel = new TaggedLabel();
            proxyPasswordLabel.setText("Proxy: password");
            proxyPasswordLabel.setBounds(proxyHostLabel.getX(), getProxyPasswordField().getY() + 5, proxyHostLabel.getWidth(), 15);
            proxyPasswordLabel.setFont(new Font(AppSettings.defaultFontName, Font.PLAIN, AppSettings.fontSize));
            proxyPasswordLabel.setLabelFor(getProxyPasswordField());
            getContentPane().add(proxyPasswordLabel);
            homePathLabel = new TaggedLabel();
            // The HTML text lets the label wrap to a second line showing the directory used when
            // the field is empty.
            homePathLabel.setText("<html>Percorso base in cui salvare le buste" + "<br>(default: " + AppSettings.userDataDir + ")" + "</html>");
            // The 30-high label is placed 35 pixels above its field.
            homePathLabel.setBounds(getHomePathField().getX(), getHomePathField().getY() - 35, 500, 30);
            homePathLabel.setFont(new Font(AppSettings.defaultFontName, Font.PLAIN, AppSettings.fontSize));
            homePathLabel.setLabelFor(getHomePathField());
            getContentPane().add(homePathLabel);
            allUsersPathLabel = new TaggedLabel();
            allUsersPathLabel.setText("<html>Percorso base per gli uffici giudiziari" + "<br>(default: " + AppSettings.defaultAllUsersDir + ")" + "</html>");
            allUsersPathLabel.setBounds(getAllUsersPathField().getX(), getAllUsersPathField().getY() - 35, 500, 30);
            allUsersPathLabel.setFont(new Font(AppSettings.defaultFontName, Font.PLAIN, AppSettings.fontSize));
            allUsersPathLabel.setLabelFor(getAllUsersPathField());
            getContentPane().add(allUsersPathLabel);
            browseHomeButton = new SizedButton();
            browseHomeButton.setName("btSfogliaHomePath");
            // The browse button sits 5 pixels right of the field: x 20 plus width 480 plus 5 gives
            // 505, at y 144. The restore button follows 5 pixels further right, at 535.
            browseHomeButton.setBounds(getHomePathField().getX() + getHomePathField().getWidth() + 5,
                    getHomePathField().getY() - 1, 25, 25);
            browseHomeButton.setToolTipText("Sfoglia");
            browseHomeButton.setIcon(AppSettings.loadIcon("images/folder-explore.png"));
            browseHomeButton.addActionListener(new BrowseHomePathListener(this));
            getContentPane().add(browseHomeButton);
            restoreHomeButton = new SizedButton();
            restoreHomeButton.setName("btRestoreHomePath");
            restoreHomeButton.setBounds(browseHomeButton.getX() + browseHomeButton.getWidth() + 5,
                    browseHomeButton.getY(), browseHomeButton.getWidth(), browseHomeButton.getHeight());
            restoreHomeButton.setToolTipText("Ripristina default");
            restoreHomeButton.setIcon(AppSettings.loadIcon("images/back.png"));
            restoreHomeButton.addActionListener(new RestoreHomePathListener(this));
            getContentPane().add(restoreHomeButton);
            browseAllUsersButton = new SizedButton();
            browseAllUsersButton.setName("btSfogliaAllUsersPath");
            browseAllUsersButton.setBounds(getAllUsersPathField().getX() + getAllUsersPathField().getWidth() + 5,
                    getAllUsersPathField().getY() - 1, 25, 25);
            browseAllUsersButton.setToolTipText("Sfoglia");
            browseAllUsersButton.setIcon(AppSettings.loadIcon("images/folder-explore.png"));
            browseAllUsersButton.addActionListener(new BrowseAllUsersPathListener(this));
            getContentPane().add(browseAllUsersButton);
            restoreAllUsersButton = new SizedButton();
            restoreAllUsersButton.setName("btRestoreAllUsersPath");
            restoreAllUsersButton.setBounds(browseAllUsersButton.getX() + browseAllUsersButton.getWidth() + 5,
                    browseAllUsersButton.getY(), browseAllUsersButton.getWidth(), browseAllUsersButton.getHeight());
            restoreAllUsersButton.setToolTipText("Ripristina default");
            restoreAllUsersButton.setIcon(AppSettings.loadIcon("images/back.png"));
            restoreAllUsersButton.addActionListener(new RestoreAllUsersPathListener(this));
            getContentPane().add(restoreAllUsersButton);
            // Off Windows the path field already exists, created by the proxy check's getter, so
            // it is only added here. Its label and two buttons are built next so that
            // mailClientChanged can show or hide all four together.
            getContentPane().add(getMailClientPathField());
            mailClientPathLabel = new TaggedLabel();
            mailClientPathLabel.setText("<html>Percorso del client di posta" +
                    " (da specificare solo in caso di errore)</html>");
            mailClientPathLabel.setBounds(getMailClientPathField().getX(), getMailClientPathField().getY() - 25, 500, 30);
            mailClientPathLabel.setFont(new Font(AppSettings.defaultFontName, Font.PLAIN, AppSettings.fontSize));
            mailClientPathLabel.setLabelFor(getMailClientPathField());
            getContentPane().add(mailClientPathLabel);
            browseMailClientButton = new SizedButton();
            browseMailClientButton.setName("btMailClientPath");
            browseMailClientButton.setBounds(getMailClientPathField().getX() + getMailClientPathField().getWidth() + 5,
                    getMailClientPathField().getY() - 1, 25, 25);
            browseMailClientButton.setToolTipText("Sfoglia");
            browseMailClientButton.setIcon(AppSettings.loadIcon("images/folder-explore.png"));
            browseMailClientButton.addActionListener(new BrowseMailClientPathListener(this));
            getContentPane().add(browseMailClientButton);
            emptyMailClientButton = new SizedButton();
            emptyMailClientButton.setName("btEmptyMailClientPath");
            emptyMailClientButton.setBounds(browseMailClientButton.getX() + browseMailClientButton.getWidth() + 5,
                    browseMailClientButton.getY(), browseMailClientButton.getWidth(), browseMailClientButton.getHeight());
            emptyMailClientButton.setToolTipText("Svuota");
            emptyMailClientButton.setIcon(AppSettings.loadIcon("images/dialog-cancel-2.png"));
            emptyMailClientButton.addActionListener(new EmptyMailClientPathListener(this));
            getContentPane().add(emptyMailClientButton);
            // Starts from index 0, the automatic or generic entry, then maps the stored
            // mailClientType to the platform's item index. The mapping mirrors the one in confirm:
            // on Windows APOCOPE is 1 and APOFIRMA 2; on Linux APOCOPE is 1 and DECRETO 2;
            // elsewhere ATTO is 1, APOCOPE 2 and APOFIRMA 3. A type not listed for the platform
            // leaves index 0.
            getMailClientCombo().setSelectedIndex(0);
            if (AppSettings.isWindows) {
                switch (AppSettings.mailClientType) {
                    case APOCOPE:
                        getMailClientCombo().setSelectedIndex(1);
                        break;
                    case APOFIRMA:
                        getMailClientCombo().setSelectedIndex(2);
                        break;
                }
            } else if (AppSettings.isLinux) {
                switch (AppSettings.mailClientType) {
                    case APOCOPE:
                        getMailClientCombo().setSelectedIndex(1);
                        break;
                    case DECRETO:
                        getMailClientCombo().setSelectedIndex(2);
                        break;
                }
            } else {
                switch (AppSettings.mailClientType) {
                    case APOCOPE:
                        getMailClientCombo().setSelectedIndex(2);
                        break;
                    case APOFIRMA:
                        getMailClientCombo().setSelectedIndex(3);
                        break;
                    case ATTO:
                        getMailClientCombo().setSelectedIndex(1);
                        break;
                }
            }
            // The sportello code field and its label exist only in sportelloMode, and confirm
            // reads the field only under the same flag. The label sits 140 pixels left of the
            // field, at x 220 for a field at 360.
            if (SlpctLauncher.sportelloMode) {
                getContentPane().add(getSportelloCodeField());
                sportelloLabel = new TaggedLabel();
                sportelloLabel.setText("Codice ufficio prossimit\u00E0");
                sportelloLabel.setBounds(getSportelloCodeField().getX() - 140, getSportelloCodeField().getY() + 5, 150, 15);
                sportelloLabel.setFont(new Font(AppSettings.defaultFontName, Font.PLAIN, AppSettings.fontSize));
                sportelloLabel.setLabelFor(getSportelloCodeField());
                getContentPane().add(sportelloLabel);
            }
            getContentPane().add(getConfirmButton());
            getContentPane().add(getExitButton());
            // Sets the check, then calls setProxyFieldsEnabled with a synthetic event whose source
            // is that check. This makes the four proxy fields and labels start enabled or disabled
            // to match. It must come after the proxy labels are created, because that method
            // dereferences them directly.
            getProxyEnabledCheck().setSelected(AppSettings.proxyEnabled);
            setProxyFieldsEnabled(new ActionEvent(proxyEnabledCheck, 0, ""));
            // Starting values for the path-change test in confirm.
            homePath = AppSettings.baseDir;
            allUsersPath = AppSettings.allUsersDir;
            // Outside MODE_A the home path controls are disabled. The field keeps its text, and
            // confirm still writes it.
            if (AppSettings.launchMode != TabModes.MODE_A) {
                homePathLabel.setEnabled(false);
                getHomePathField().setEnabled(false);
                browseHomeButton.setEnabled(false);
                restoreHomeButton.setEnabled(false);
            }
            // When allUsersPathSet is true, the all-users path controls are disabled in the same
            // way.
            if (SlpctLauncher.allUsersPathSet) {
                allUsersPathLabel.setEnabled(false);
                getAllUsersPathField().setEnabled(false);
                browseAllUsersButton.setEnabled(false);
                restoreAllUsersButton.setEnabled(false);
            }
            // getAllActsCheck creates the box hidden and nothing above shows it, so this test
            // passes during setup and the shortcut is registered.
            if (!getAllActsCheck().isVisible()) {
                AllActsToggleListener shortcut = new AllActsToggleListener(this);
                // scorciatoia Ctrl+Maiusc+Z
                KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK);
                // WHEN_IN_FOCUSED_WINDOW makes Ctrl+Shift+Z fire while any component of this
                // window has focus, not only the root pane.
                getRootPane().registerKeyboardAction(shortcut, keyStroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
            }
            // Outside gsaweMode, setup ends here. In gsaweMode the desktop, viewer, signing and
            // mail client options are hidden. Off Windows the no-warning check is hidden and setup
            // returns; on Windows the PKCS11 check is hidden instead.
            if (!AppSettings.gsaweMode) {
                return;
            } 
            getUseDesktopApiCheck().setVisible(false);
            getUseExtHtmlViewerCheck().setVisible(false);
            getPadesCheck().setVisible(false); 
            getPadesGraphicCheck().setVisible(false);
            getDeferredSignCheck().setVisible(false); 
            getMailClientCombo().setVisible(false);
            mailClientLabel.setVisible(false);
            if (!AppSettings.isWindows) {
                getMailClientNoWarnCheck().setVisible(false);
                return;
            }
            getKeystorePkcs11Check().setVisible(false);
        } catch (Throwable e) {
            // Any failure during setup, including errors that are not exceptions, is logged and
            // shown. The constructor then still returns a window holding the components added so
            // far.
            AppSettings.logAndShowException(e);
        }
    }

    /**
     * This method initializes proxyEnabledCheck (opzione abilitazione proxy)
     *
     * @return LockableCheckBox
     */
    final LockableCheckBox getProxyEnabledCheck() {
        // Built only on the first call; later calls return the same instance. Each getter here
        // catches and shows any failure, then returns whatever the field holds, which may be null
        // or a partly configured control.
        if (proxyEnabledCheck == null) {
            try {
                proxyEnabledCheck = new LockableCheckBox();
                proxyEnabledCheck.setName("edProxyEnabled");
                proxyEnabledCheck.setText("Usa connessione proxy");
                // On Windows the check goes 30 pixels below the PKCS11 check (345 + 30 = 375).
                // Elsewhere it goes 30 pixels below the mail client path field (315 + 30 = 345).
                // Both positions use x 20.
                int posY = (AppSettings.isWindows) ? getKeystorePkcs11Check().getY() + 30 : getMailClientPathField().getY() + 30; 
                proxyEnabledCheck.setBounds(getUseDesktopApiCheck().getX(), posY, 170, 23);
                proxyEnabledCheck.setFont(new Font(AppSettings.defaultFontName, Font.PLAIN, AppSettings.fontSize));
                proxyEnabledCheck.addActionListener(new ProxyToggleListener(this));
            } catch (Throwable e) {
                AppSettings.logAndShowException(e);
            }
        }
        return proxyEnabledCheck;
    }

    /**
     * Abilita o disabilita campi ed etichette del proxy secondo lo stato della casella sorgente.
     *
     * @param evt evento generato dalla casella di abilitazione del proxy
     */
    public final void setProxyFieldsEnabled(ActionEvent evt) {
        // The state is read from the event source, so the event must come from a LockableCheckBox;
        // any other source fails the cast. The labels are read as fields rather than through
        // getters, so initCommon must have created them already.
        boolean enabled = ((LockableCheckBox) evt.getSource()).isSelected();
        proxyHostLabel.setEnabled(enabled);
        getProxyHostField().setEnabled(enabled);
        proxyPortLabel.setEnabled(enabled);
        getProxyPortField().setEnabled(enabled);
        proxyUsernameLabel.setEnabled(enabled);
        getProxyUsernameField().setEnabled(enabled);
        proxyPasswordLabel.setEnabled(enabled);
        getProxyPasswordField().setEnabled(enabled);
    }

    /**
     * This method initializes proxyHostField (nome del macchina intermedia)
     *
     * @return LimitedTextField
     */
    final LimitedTextField getProxyHostField() {
        if (proxyHostField == null) {
            try {
                proxyHostField = new LimitedTextField();
                proxyHostField.setName("edProxyHost");
                proxyHostField.setFont(new Font(AppSettings.defaultFontName, Font.PLAIN, AppSettings.fontSize));
                // Fields start at x 130. The host field is 430 wide and sits 30 pixels below the
                // proxy check: y 405 on Windows, 375 elsewhere. The port, username and password
                // fields follow 30 pixels apart.
                proxyHostField.setBounds(130, getProxyEnabledCheck().getY() + 30, 430, 23);
                proxyHostField.setText(AppSettings.proxyHost);
            } catch (Throwable e) {
                AppSettings.logAndShowException(e);
            }
        }
        return proxyHostField;
    }

    /**
     * This method initializes proxyPortField (numero porta proxy)
     *
     * @return NumericField
     */
    final NumericField getProxyPortField() {
        if (proxyPortField == null) {
            try {
                proxyPortField = new NumericField(0, 0, ',', '.', 0, 65535);
                // Negative entries are refused. Any other port problem is reported by matchesList
                // when confirm runs.
                proxyPortField.setNegativeAllowed(false);
                proxyPortField.setName("edProxyPort");
                proxyPortField.setFont(new Font(AppSettings.defaultFontName, Font.PLAIN, AppSettings.fontSize));
                proxyPortField.setBounds(getProxyHostField().getX(), getProxyHostField().getY() + 30, 50, getProxyHostField().getHeight());
                proxyPortField.setLongValue((long) AppSettings.proxyPort);
            } catch (Throwable e) {
                AppSettings.logAndShowException(e);
            }
        }
        return proxyPortField;
    }

    /**
     * This method initializes proxyUsernameField (username)
     *
     * @return LimitedTextField
     */
    final LimitedTextField getProxyUsernameField() {
        if (proxyUsernameField == null) {
            try {
                proxyUsernameField = new LimitedTextField();
                proxyUsernameField.setName("edProxyUsername");
                proxyUsernameField.setFont(new Font(AppSettings.defaultFontName, Font.PLAIN, AppSettings.fontSize));
                proxyUsernameField.setBounds(getProxyHostField().getX(), getProxyPortField().getY() + 30,
                        200, getProxyHostField().getHeight());
                proxyUsernameField.setText(AppSettings.proxyUsername);
            } catch (Throwable e) {
                AppSettings.logAndShowException(e);
            }
        }
        return proxyUsernameField;
    }

    /**
     * This method initializes proxyPasswordField (password)
     *
     * @return PasswordTextField
     */
    final PasswordTextField getProxyPasswordField() {
        if (proxyPasswordField == null) {
            try {
                proxyPasswordField = new PasswordTextField();
                proxyPasswordField.setName("edProxyPassword");
                proxyPasswordField.setFont(new Font(AppSettings.defaultFontName, Font.PLAIN, AppSettings.fontSize));
                proxyPasswordField.setBounds(getProxyHostField().getX(), getProxyUsernameField().getY() + 30,
                        200, getProxyHostField().getHeight());
                // Filled with the in-memory password. confirm reads it back with getPasswordText
                // and saves it through encodePassword.
                proxyPasswordField.setText(AppSettings.proxyPassword);
            } catch (Throwable e) {
                AppSettings.logAndShowException(e);
            }
        }
        return proxyPasswordField;
    }

    /**
     * This method initializes zoomComboBox
     *
     * @return CodedComboBox
     */
    final CodedComboBox getZoomComboBox() {
        if (zoomComboBox == null) {
            try {
                // The two vectors are built in step, so combo index i shows zoomLabels entry i and
                // means zoomValues entry i. Adding a level needs an entry in both at the same
                // position. Value 0 at index 0 is the automatic entry, which confirm turns into
                // autoScale true.
                zoomValues = new Vector();
                zoomLabels = new Vector();
                zoomValues.add(0);
                zoomLabels.add("automatico");
                zoomValues.add(100);
                zoomLabels.add("nessuno");
                zoomValues.add(120);
                zoomLabels.add("120 %");
                zoomValues.add(140);
                zoomLabels.add("140 %");
                zoomValues.add(180);
                zoomLabels.add("180 %");
                // Placed at x 440 and 20 pixels below the first check's top, giving y 25, with a
                // width of 120.
                zoomComboBox = AppSettings.createListField("cbZoom", 440,
                        getUseDesktopApiCheck().getY() + 20, 120, zoomValues, zoomLabels, -1, false);
                zoomComboBox.setEditable(false);
            } catch (Throwable e) {
                AppSettings.logAndShowException(e);
            }
        }
        return zoomComboBox;
    }

    /**
     * This method initializes useDesktopApiCheck (abilita Desktop API per visualizzare i file).
     *
     * @return LockableCheckBox
     */
    final LockableCheckBox getUseDesktopApiCheck() {
        if (useDesktopApiCheck == null) {
            try {
                useDesktopApiCheck = new LockableCheckBox();
                useDesktopApiCheck.setName("edUseDesktopAPI");
                useDesktopApiCheck.setText("Usa Desktop API per visualizzare i file");
                // This check anchors the layout: most controls take their x from it or chain their
                // y from it through the checks below.
                useDesktopApiCheck.setBounds(20, 5, 300, 23);
                useDesktopApiCheck.setFont(new Font(AppSettings.defaultFontName, Font.PLAIN, AppSettings.fontSize));
            } catch (Throwable e) {
                AppSettings.logAndShowException(e);
            }
        }
        return useDesktopApiCheck;
    }

    /**
     * This method initializes useExtHtmlViewerCheck (abilita il browser per la visualizzazione html esterno)
     *
     * @return LockableCheckBox
     */
    final LockableCheckBox getUseExtHtmlViewerCheck() {
        if (useExtHtmlViewerCheck == null) {
            try {
                useExtHtmlViewerCheck = new LockableCheckBox();
                useExtHtmlViewerCheck.setName("edUseExtHTMLViewer");
                useExtHtmlViewerCheck.setText("Usa il browser predefinito per \"Visualizza confronto\"");
                useExtHtmlViewerCheck.setBounds(getUseDesktopApiCheck().getX(),
                        getUseDesktopApiCheck().getY() + 25, 400, 23);
                useExtHtmlViewerCheck.setFont(new Font(AppSettings.defaultFontName, Font.PLAIN, AppSettings.fontSize));
            } catch (Throwable e) {
                AppSettings.logAndShowException(e);
            }
        }
        return useExtHtmlViewerCheck;
    }

    /**
     * This method initializes padesCheck (firma in formato pades)
     *
     * @return LockableCheckBox
     */
    final LockableCheckBox getPadesCheck() {
        if (padesCheck == null) {
            try {
                padesCheck = new LockableCheckBox();
                padesCheck.setName("edFirmaPades");
                padesCheck.setText("Firma i file pdf in formato PAdES-BES");
                // Next row down at y 55. The graphic option, the home path field and the deferred
                // option all measure from it.
                padesCheck.setBounds(getUseDesktopApiCheck().getX(), getUseExtHtmlViewerCheck().getY() + 25, 250, 23);
                padesCheck.setFont(new Font(AppSettings.defaultFontName, Font.PLAIN, AppSettings.fontSize));
            } catch (Throwable e) {
                AppSettings.logAndShowException(e);
            }
        }
        return padesCheck;
    }

    /**
     * This method initializes padesGraphicCheck (firma grafica dei file pdf)
     *
     * @return LockableCheckBox
     */
    final LockableCheckBox getPadesGraphicCheck() {
        if (padesGraphicCheck == null) {
            try {
                padesGraphicCheck = new LockableCheckBox();
                padesGraphicCheck.setName("edFirmaPadesGraphic");
                padesGraphicCheck.setText("In caso di firma PAdES effettua quella grafica");
                padesGraphicCheck.setToolTipText("<html>Nel caso un file pdf debba essere firmato in formato PAdES<br>consente di scegliere se effettuare la firma grafica e non quella invisibile.</html>");
                // Placed right of padesCheck on the same row: x is 20 + 250 + 10 = 280 and y is
                // 55. It is created disabled; initCommon enables it when padesCheck is selected.
                padesGraphicCheck.setBounds(getPadesCheck().getX() + getPadesCheck().getWidth() + 10, getPadesCheck().getY(), 300, 23);
                padesGraphicCheck.setFont(new Font(AppSettings.defaultFontName, Font.PLAIN, AppSettings.fontSize));
                padesGraphicCheck.setEnabled(false);
            } catch (Throwable e) {
                AppSettings.logAndShowException(e);
            }
        }
        return padesGraphicCheck;
    }

    /**
     * This method initializes sportelloCodeField (codice ufficio di prossimità)
     *
     * @return LimitedTextField
     */
    final LimitedTextField getSportelloCodeField() {
        if (sportelloCodeField == null) {
            try {
                sportelloCodeField = new LimitedTextField();
                sportelloCodeField.setName("edSportelloCodice");
                sportelloCodeField.setFont(new Font(AppSettings.defaultFontName, Font.PLAIN, AppSettings.fontSize));
                // Sits at x 360, 130 pixels below the all-users field at y 345, on the same row as
                // the PKCS11 check. Pre-filled from SlpctLauncher.pendingText, which confirm
                // replaces with the trimmed entry.
                sportelloCodeField.setBounds(getUseDesktopApiCheck().getX() + 340, getAllUsersPathField().getY() + 130, 200, 23);
                sportelloCodeField.setToolTipText("serve soltanto nel caso di invio del deposito alla Cancelleria Telematica");
                sportelloCodeField.setText(SlpctLauncher.pendingText);
            } catch (Throwable e) {
                AppSettings.logAndShowException(e);
            }
        }
        return sportelloCodeField;
    }

    /**
     * This method initializes deferredSignCheck (firma differita)
     *
     * @return LockableCheckBox
     */
    final LockableCheckBox getDeferredSignCheck() {
        if (deferredSignCheck == null) {
            try {
                deferredSignCheck = new LockableCheckBox();
                deferredSignCheck.setName("edFirmaDifferita");
                deferredSignCheck.setText("Attivazione firma differita");
                // One row below padesCheck in the left column, at (20, 80).
                deferredSignCheck.setBounds(getPadesCheck().getX(), getPadesCheck().getY() + 25, 250, 23);
                deferredSignCheck.setFont(new Font(AppSettings.defaultFontName, Font.PLAIN, AppSettings.fontSize));
            } catch (Throwable e) {
                AppSettings.logAndShowException(e);
            }
        }
        return deferredSignCheck;
    }

    /**
     * This method initializes allActsCheck (tutti gli atti degli schemi xsd)
     *
     * @return LockableCheckBox
     */
    final LockableCheckBox getAllActsCheck() {
        if (allActsCheck == null) {
            try {
                allActsCheck = new LockableCheckBox();
                allActsCheck.setName("edEleAttiCompleto");
                allActsCheck.setText("Visualizza tutti gli atti disponibili negli schemi xsd");
                // Shares the deferred check's row in the right column, at (280, 80). It is created
                // hidden.
                allActsCheck.setBounds(getPadesGraphicCheck().getX(), getDeferredSignCheck().getY(), 400, 23);
                allActsCheck.setFont(new Font(AppSettings.defaultFontName, Font.PLAIN, AppSettings.fontSize));
                allActsCheck.setVisible(false);
            } catch (Throwable e) {
                AppSettings.logAndShowException(e);
            }
        }
        return allActsCheck;
    }

    /**
     * This method initializes disableHttpsCheck.
     *
     * @return LockableCheckBox
     */
    final LockableCheckBox getDisableHttpsCheck() {
        if (disableHttpsCheck == null) {
            try {
                disableHttpsCheck = new LockableCheckBox();
                disableHttpsCheck.setName("edDisableHTTPS");
                disableHttpsCheck.setText("Scarica aggiornamenti da connessione non sicura");
                // The check goes one row below the all-acts check when that check is visible,
                // otherwise one row below padesCheck. During setup getAllActsCheck returns a
                // hidden box, so this takes the padesCheck row and gives y 80.
                int posY = getPadesCheck().getY();
                if (getAllActsCheck().isVisible()) {
                    posY = getAllActsCheck().getY();
                }
                disableHttpsCheck.setBounds(getPadesGraphicCheck().getX(), posY + 25, 400, 23);
                disableHttpsCheck.setFont(new Font(AppSettings.defaultFontName, Font.PLAIN, AppSettings.fontSize));
                disableHttpsCheck.setVisible(false);
            } catch (Throwable e) {
                AppSettings.logAndShowException(e);
            }
        }
        return disableHttpsCheck;
    }

    /**
     * This method initializes homePathField
     *
     * @return LimitedTextField
     */
    final LimitedTextField getHomePathField() {
        if (homePathField == null) {
            try {
                homePathField = new LimitedTextField();
                homePathField.setName("edHomePath");
                homePathField.setFont(new Font(AppSettings.defaultFontName, Font.PLAIN, AppSettings.fontSize));
                // The field sits at x 20, 90 pixels below padesCheck (y 145), and is 480 wide. It
                // is not editable, so its text changes only through the browse and restore
                // buttons.
                homePathField.setBounds(getUseDesktopApiCheck().getX(), getPadesCheck().getY() + 90, 480, 23);
                homePathField.setEditable(false);
                // The base directory is shown only when it differs from userDataDir, so an empty
                // field means the default. confirm removes home-path when the field is empty.
                if (!AppSettings.baseDir.equals(AppSettings.userDataDir)) {
                    homePathField.setText(AppSettings.baseDir);
                }
            } catch (Throwable e) {
                AppSettings.logAndShowException(e);
            }
        }
        return homePathField;
    }

    /**
     * This method initializes allUsersPathField
     *
     * @return LimitedTextField
     */
    final LimitedTextField getAllUsersPathField() {
        if (allUsersPathField == null) {
            try {
                allUsersPathField = new LimitedTextField();
                allUsersPathField.setName("edAllUsersPath");
                allUsersPathField.setFont(new Font(AppSettings.defaultFontName, Font.PLAIN, AppSettings.fontSize));
                // Placed 70 pixels below the home field (y 215), with the same x, width and
                // height.
                allUsersPathField.setBounds(getHomePathField().getX(), getHomePathField().getY() + 70, getHomePathField().getWidth(), getHomePathField().getHeight());
                allUsersPathField.setEditable(false);
                // Follows the same rule as the home field: empty means defaultAllUsersDir, and
                // confirm then removes allusers-path.
                if (!AppSettings.allUsersDir.equals(AppSettings.defaultAllUsersDir)) {
                    allUsersPathField.setText(AppSettings.allUsersDir);
                }
            } catch (Throwable e) {
                AppSettings.logAndShowException(e);
            }
        }
        return allUsersPathField;
    }

    /**
     * This method initializes keystorePkcs11Check ('Keystore PKCS11')
     *
     * @return LockableCheckBox
     */
    final LockableCheckBox getKeystorePkcs11Check() {
        if (keystorePkcs11Check == null) {
            try {
                keystorePkcs11Check = new LockableCheckBox();
                keystorePkcs11Check.setName("edKeystorePKCS11");
                keystorePkcs11Check.setText("Keystore PKCS11");
                // Placed at x 20, 130 pixels below the all-users field, giving y 345.
                keystorePkcs11Check.setBounds(getUseDesktopApiCheck().getX(), getAllUsersPathField().getY() + 130, 150, 23);
                keystorePkcs11Check.setFont(new Font(AppSettings.defaultFontName, Font.PLAIN, AppSettings.fontSize));
            } catch (Throwable e) {
                AppSettings.logAndShowException(e);
            }
        }
        return keystorePkcs11Check;
    }

    /**
     * This method initializes mailClientCombo
     *
     * @return CodedComboBox
     */
    final CodedComboBox getMailClientCombo() {
        if (mailClientCombo == null) {
            try {
                Vector items = new Vector();
                // Index 0 is the automatic or generic entry on every platform, and
                // mailClientChanged never gives it a path. The remaining order must match the
                // index tables in initCommon and confirm.
                if (AppSettings.isWindows) {
                    items.add("automatico");
                    items.add("Thunderbird");
                    items.add("Microsoft Outlook");
                } else {
                    items.add("generico");
                    if (AppSettings.isLinux) {
                        items.add("Thunderbird");
                        items.add("Evolution");
                    } else {
                        items.add("Apple Mail");
                        items.add("Thunderbird");
                        items.add("Microsoft Outlook");
                    }
                }
                // The items serve as both values and labels. The combo sits at x 20, 50 pixels
                // below the all-users field (y 265), 150 wide.
                mailClientCombo = AppSettings.createListField("cbMailClient", getUseDesktopApiCheck().getX(),
                        getAllUsersPathField().getY() + 50, 150, items, items, 0, false);
                mailClientCombo.setEditable(false);
                mailClientCombo.addActionListener(new MailClientComboListener(this));
            } catch (Throwable e) {
                AppSettings.logAndShowException(e);
            }
        }
        return mailClientCombo;
    }

    /**
     * This method initializes mailClientPathField
     *
     * @return LimitedTextField
     */
    final LimitedTextField getMailClientPathField() {
        if (mailClientPathField == null) {
            try {
                mailClientPathField = new LimitedTextField();
                mailClientPathField.setName("edMailClientPath");
                mailClientPathField.setFont(new Font(AppSettings.defaultFontName, Font.PLAIN, AppSettings.fontSize));
                // Placed at x 20, 50 pixels below the combo (y 315), and sized like the home path
                // field.
                mailClientPathField.setBounds(20, getMailClientCombo().getY() + 50, getHomePathField().getWidth(), getHomePathField().getHeight());
                // On Windows the path can be set only through the browse and empty buttons;
                // elsewhere it can also be typed.
                if (AppSettings.isWindows) {
                    mailClientPathField.setEditable(false);
                }
            } catch (Throwable e) {
                AppSettings.logAndShowException(e);
            }
        }
        return mailClientPathField;
    }

    /**
     * This method initializes mailClientNoWarnCheck (nessun promemoria nel testo della mail, solo fuori da Windows)
     *
     * @return LockableCheckBox
     */
    final LockableCheckBox getMailClientNoWarnCheck() {
        if (mailClientNoWarnCheck == null) {
            try {
                mailClientNoWarnCheck = new LockableCheckBox();
                mailClientNoWarnCheck.setName("edMailClientNoWarn");
                mailClientNoWarnCheck.setText("Non inserire promemoria nel testo della mail");
                // Placed right of the combo on its row: x is 20 + 150 + 20 = 190 and y is 265.
                mailClientNoWarnCheck.setBounds(getMailClientCombo().getX() + getMailClientCombo().getWidth() + 20, 
                        getMailClientCombo().getY(), 350, 23);
                mailClientNoWarnCheck.setFont(new Font(AppSettings.defaultFontName, Font.PLAIN, AppSettings.fontSize));
            } catch (Throwable e) {
                AppSettings.logAndShowException(e);
            }
        }
        return mailClientNoWarnCheck;
    }

    /**
     * This method initializes confirmButton (conferma configurazione).
     *
     * @return SizedButton
     */
    private SizedButton getConfirmButton() {
        if (confirmButton == null) {
            confirmButton = new SizedButton();
            try {
                confirmButton.setName("btConferma");
                confirmButton.setText("Conferma");
                // Confirm sits at (280, 530). The exit button takes the same y at x 420.
                confirmButton.setBounds(280, 530, 110, 28);
                confirmButton.setIcon(AppSettings.loadIcon("images/dialog-ok-2.png"));
                confirmButton.addActionListener(new OptionsDialogPrimaryActionForwarder(this));
            } catch (Throwable e) {
                AppSettings.logAndShowException(e);
            }
        }
        return confirmButton;
    }

    /**
     * This method initializes exitButton (esce).
     *
     * @return SizedButton
     */
    private SizedButton getExitButton() {
        if (exitButton == null) {
            exitButton = new SizedButton();
            try {
                exitButton.setName("btAnnulla");
                exitButton.setText("Esci");
                exitButton.setBounds(420, getConfirmButton().getY(), 110, 28);
                exitButton.setIcon(AppSettings.loadIcon("images/dialog-cancel-2.png"));
                exitButton.addActionListener(new OptionsCancelListener(this));
            } catch (Throwable e) {
                AppSettings.logAndShowException(e);
            }
        }
        return exitButton;
    }

    /**
     * Mostra il percorso del client di posta solo per Thunderbird e Outlook (non su Linux).
     */
    void mailClientChanged(ActionEvent event) {
        // A negative index means nothing is selected and leaves the controls unchanged. Otherwise
        // the four path controls are hidden first. They are shown again only when not on Linux,
        // the index is above 0, and the lower-cased item text contains one of the two keywords
        // tested. On the list for other platforms, index 1 matches neither keyword, so its path
        // controls stay hidden.
        if (getMailClientCombo().getSelectedIndex() >= 0) {
            getMailClientPathField().setVisible(false);
            mailClientPathLabel.setVisible(false);
            browseMailClientButton.setVisible(false);
            emptyMailClientButton.setVisible(false);
            String client;
            // client is assigned inside the condition. Short-circuit evaluation sets it before
            // either contains test runs, and the inner test below relies on that.
            if (!AppSettings.isLinux && getMailClientCombo().getSelectedIndex() > 0
                    && ((client = getMailClientCombo().getSelectedItem().toString().toLowerCase()).contains("thunderbird")
                            || client.contains("outlook"))) {
                getMailClientPathField().setVisible(true);
                mailClientPathLabel.setVisible(true);
                browseMailClientButton.setVisible(true);
                emptyMailClientButton.setVisible(true);
                // The field is refilled from the stored thunderbirdPath or outlookPath, discarding
                // any unsaved text from the previous choice.
                if (client.contains("thunderbird")) {
                    getMailClientPathField().setText(AppSettings.thunderbirdPath);
                    return;
                }
                getMailClientPathField().setText(AppSettings.outlookPath);
            }
        }
    }

    /**
     * Valida i dati del proxy, applica le impostazioni, le salva nel file di configurazione e chiude la finestra.
     */
    void confirm(ActionEvent event) {
        boolean valid;
        // Proxy fields are checked only when the proxy is on. The first failing check shows an
        // error, focuses the field and returns before any setting is changed.
        if (getProxyEnabledCheck().isSelected()) {
            if (getProxyHostField().getText().trim().length() == 0) {
                AppSettings.showMessage("L'indirizzo del proxy e' un campo obbligatorio", JOptionPane.ERROR_MESSAGE);
                getProxyHostField().requestFocus();
                valid = false;
            } else if (getProxyPortField().getText().trim().length() == 0) {
                AppSettings.showMessage("La porta del proxy e' un campo obbligatorio", JOptionPane.ERROR_MESSAGE);
                getProxyPortField().requestFocus();
                valid = false;
            } else {
                String[] error = new String[1];
                // matchesList reports its reason through the one-element array, and the first
                // element is appended to the message.
                if (!getProxyPortField().matchesList(error)) {
                    AppSettings.showMessage("Porta proxy: " + error[0], JOptionPane.ERROR_MESSAGE);
                    getProxyPortField().requestFocus();
                    valid = false;
                } else {
                    valid = true;
                }
            }
        } else {
            valid = true;
        }
        if (!valid) {
            return;
        }
        try {
            // From here values go into AppSettings first and into the file afterwards. If storing
            // fails, the in-memory settings are already updated and the window stays open.
            AppSettings.proxyEnabled = getProxyEnabledCheck().isSelected();
            AppSettings.proxyHost = getProxyHostField().getText();
            // When getDecimalValue returns null, 8080 is used. This holds even with the proxy off,
            // where the port field is not validated.
            if (getProxyPortField().getDecimalValue() != null) {
                AppSettings.proxyPort = getProxyPortField().getDecimalValue().intValue();
            } else {
                AppSettings.proxyPort = 8080;
            }
            AppSettings.proxyUsername = getProxyUsernameField().getText();
            AppSettings.proxyPassword = getProxyPasswordField().getPasswordText();
            if (getZoomComboBox().getSelectedIndex() >= 0) {
                // Index 0 turns automatic scaling on. Indexes 1 to 4 turn it off, take the percent
                // from zoomValues (for example index 3 gives 140) and recompute the font scale.
                // The appended "(max)" entry at index 5 is beyond zoomValues, so autoScale goes
                // off but scalePercent keeps its current value.
                if (getZoomComboBox().getSelectedIndex() > 0) {
                    AppSettings.autoScale = false;
                    // la voce "(max)" aggiunta in coda non ha un valore in zoomValues
                    if (getZoomComboBox().getSelectedIndex() < zoomValues.size()) {
                        AppSettings.scalePercent = (Integer) zoomValues.get(getZoomComboBox().getSelectedIndex());
                        AppSettings.computeFontScale();
                    }
                } else {
                    AppSettings.autoScale = true;
                }
            }
            AppSettings.useDesktopApi = getUseDesktopApiCheck().isSelected();
            AppSettings.externalHtmlViewer = getUseExtHtmlViewerCheck().isSelected();
            AppSettings.padesSignature = getPadesCheck().isSelected();
            AppSettings.padesGraphicSignature = getPadesGraphicCheck().isSelected();
            AppSettings.deferredSigning = getDeferredSignCheck().isSelected();
            // This is evaluated before showAllActs is updated, because it compares the visible
            // check with the old value. && binds tighter than ||, so the all-acts test is one term
            // beside the two path comparisons and the zoom comparison. Any one of them shows the
            // warning.
            if (getAllActsCheck().isVisible() && getAllActsCheck().isSelected() != AppSettings.showAllActs
                    || !homePath.equals(AppSettings.baseDir) || !allUsersPath.equals(AppSettings.allUsersDir)
                    || initialZoomIndex != getZoomComboBox().getSelectedIndex()) {
                AppSettings.showMessage("Per rendere effettive le modifiche \u00e8 necessario chiudere e riaprire SL pct.", JOptionPane.WARNING_MESSAGE);
            }
            // Only a visible all-acts check changes the setting; a box never revealed leaves
            // showAllActs as it was.
            if (getAllActsCheck().isVisible()) {
                AppSettings.showAllActs = getAllActsCheck().isSelected();
            }
            AppSettings.httpsDisabled = getDisableHttpsCheck().isSelected();
            // Only a leading scheme is rewritten, in either direction. A URL starting with https:
            // becomes http: when disabled and goes back when re-enabled; a URL already in the
            // target form is left unchanged.
            if (AppSettings.httpsDisabled) {
                AppSettings.updateBaseUrl = AppSettings.updateBaseUrl.replaceFirst("^https:", "http:");
            } else {
                AppSettings.updateBaseUrl = AppSettings.updateBaseUrl.replaceFirst("^http:", "https:");
            }
            if (SlpctLauncher.sportelloMode) {
                SlpctLauncher.pendingText = getSportelloCodeField().getText().trim();
            }
            // The keys below are set or removed on the Properties returned by loadProperties for
            // the ini path, and the whole object is stored back at the end.
            String configFile = AppSettings.getSlpctIniPath();
            Properties properties = AppSettings.loadProperties(configFile);
            // Booleans are written as S or N throughout.
            properties.setProperty("proxy-enabled", AppSettings.proxyEnabled ? "S" : "N");
            properties.setProperty("proxy-host", AppSettings.proxyHost);
            properties.setProperty("proxy-port", Integer.valueOf(AppSettings.proxyPort).toString());
            properties.setProperty("proxy-username", AppSettings.proxyUsername);
            // The password is written through AppSettings.encodePassword, not as typed.
            properties.setProperty("proxy-password", AppSettings.encodePassword(AppSettings.proxyPassword));
            // With automatic scaling, only the no-auto flag is removed; scale-factor and
            // scale-factor-font keep any values from earlier saves. A fixed scale writes the flag
            // and both percents, with fontPercent as it currently stands.
            if (AppSettings.autoScale) {
                properties.remove("scale-factor-no-auto");
            } else {
                properties.setProperty("scale-factor-no-auto", "S");
                properties.setProperty("scale-factor", Integer.valueOf(AppSettings.scalePercent).toString());
                properties.setProperty("scale-factor-font", Integer.valueOf(AppSettings.fontPercent).toString());
            }
            properties.setProperty("desktop-api", AppSettings.useDesktopApi ? "S" : "N");
            properties.setProperty("ext-html-viewer", AppSettings.externalHtmlViewer ? "S" : "N");
            if (!AppSettings.relataMode) {
                properties.setProperty("FirmaPades", AppSettings.padesSignature ? "S" : "N");
                properties.setProperty("FirmaPadesGraphic", AppSettings.padesGraphicSignature ? "S" : "N");
                properties.setProperty("FirmaDifferita", AppSettings.deferredSigning ? "S" : "N");
            }
            if (getAllActsCheck().isVisible()) {
                properties.setProperty("ElencoAttiCompleto", getAllActsCheck().isSelected() ? "S" : "N");
            }
            properties.setProperty("disable-https", AppSettings.httpsDisabled ? "S" : "N");
            // An empty field means the default directory, so the key is removed. restoreHomePath
            // empties the field, which leads to this branch.
            if (getHomePathField().getText() != null && getHomePathField().getText().length() > 0) {
                properties.setProperty("home-path", getHomePathField().getText());
            } else {
                properties.remove("home-path");
            }
            if (getAllUsersPathField().getText() != null && getAllUsersPathField().getText().length() > 0) {
                properties.setProperty("allusers-path", getAllUsersPathField().getText());
            } else {
                properties.remove("allusers-path");
            }
            if (AppSettings.isWindows) {
                String pkcs11Value = getKeystorePkcs11Check().isSelected() ? "S" : "N";
                // The change flag is taken before pkcs11Keystore is overwritten. Only a real
                // change releases and reloads the keystore, so confirming without touching the
                // check keeps the loaded keystore.
                boolean keystoreChanged = AppSettings.pkcs11Keystore != getKeystorePkcs11Check().isSelected();
                properties.setProperty("keystore-pkcs11", pkcs11Value);
                AppSettings.pkcs11Keystore = getKeystorePkcs11Check().isSelected();
                if (keystoreChanged) {
                    // ricarica il keystore con la nuova impostazione
                    KeystoreManager.release();
                    // System.gc only requests a collection between the release and the reload.
                    System.gc();
                    KeystoreManager.load(AppSettings.getKeystoreLibrary(), AppSettings.pkcs11Keystore, null, null, null, null, -1);
                }
            }
            // Starts from GENERIC, so index 0 and any index not matched below save as generic. The
            // per-platform tables must match those in initCommon and the item order in
            // getMailClientCombo.
            AppSettings.mailClientType = ClientMode.GENERIC;
            if (AppSettings.isWindows) {
                switch (getMailClientCombo().getSelectedIndex()) {
                    case 1:
                        AppSettings.mailClientType = ClientMode.APOCOPE;
                        break;
                    case 2:
                        AppSettings.mailClientType = ClientMode.APOFIRMA;
                        break;
                    default:
                        break;
                }
            } else if (AppSettings.isLinux) {
                switch (getMailClientCombo().getSelectedIndex()) {
                    case 1:
                        AppSettings.mailClientType = ClientMode.APOCOPE;
                        break;
                    case 2:
                        AppSettings.mailClientType = ClientMode.DECRETO;
                        break;
                    default:
                        break;
                }
            } else {
                switch (getMailClientCombo().getSelectedIndex()) {
                    case 1:
                        AppSettings.mailClientType = ClientMode.ATTO;
                        break;
                    case 2:
                        AppSettings.mailClientType = ClientMode.APOCOPE;
                        break;
                    case 3:
                        AppSettings.mailClientType = ClientMode.APOFIRMA;
                        break;
                    default:
                        break;
                }
            }
            // A hidden path field means the selected entry has no path here, so both stored path
            // keys are blanked and the field is emptied. The switch below then writes an empty
            // path if the type is APOCOPE or APOFIRMA, for example APOCOPE on Linux.
            if (!getMailClientPathField().isVisible()) {
                getMailClientPathField().setText("");
                properties.setProperty("thunderbird-path", "");
                properties.setProperty("msoutlook-path", "");
            }
            String mailClient = "";
            // APOCOPE and APOFIRMA also store the field's path, both in memory and under their own
            // key. Each type writes its own mailclient name, and GENERIC writes an empty string.
            switch (AppSettings.mailClientType) {
                case APOCOPE:
                    AppSettings.thunderbirdPath = getMailClientPathField().getText();
                    properties.setProperty("thunderbird-path", AppSettings.thunderbirdPath);
                    mailClient = "thunderbird";
                    break;
                case APOFIRMA:
                    AppSettings.outlookPath = getMailClientPathField().getText();
                    properties.setProperty("msoutlook-path", AppSettings.outlookPath);
                    mailClient = "outlook";
                    break;
                case ATTO:
                    mailClient = "apple.mail";
                    break;
                case DECRETO:
                    mailClient = "evolution";
                    break;
                default:
                    break;
            }
            properties.setProperty("mailclient", mailClient);
            // Read and saved only off Windows, where initCommon adds the check.
            if (!AppSettings.isWindows) {
                properties.setProperty("mailclient-nowarning", getMailClientNoWarnCheck().isSelected() ? "S" : "N");
                AppSettings.mailClientNoWarning = getMailClientNoWarnCheck().isSelected();
            }
            if (SlpctLauncher.sportelloMode) {
                properties.setProperty("sportello-codice", SlpctLauncher.pendingText);
            }
            AppSettings.storeProperties(configFile, properties);
            // result marks the window as confirmed. setVisible(false) ends the modal wait without
            // disposing of the window.
            this.result = true;
            setVisible(false);
        } catch (Exception e) {
            AppSettings.logAndShowException(e);
        }
    }

    /**
     * Opens a directory-only chooser that starts at the current field text, if any. On approval
     * the absolute path is normalized and stored in homePath, which confirm compares for the
     * restart warning, and in the field, which confirm saves. Cancelling changes nothing, and
     * focus returns to the field either way.
     */
    void browseHomePath(ActionEvent event) {
        JFileChooser chooser = new JFileChooser();
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        if (getHomePathField().getText() != null && getHomePathField().getText().length() > 0) {
            chooser.setSelectedFile(new File(getHomePathField().getText()));
        }
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            homePath = AppSettings.normalizePath(chooser.getSelectedFile().getAbsolutePath());
            getHomePathField().setText(homePath);
        }
        getHomePathField().requestFocusInWindow();
    }

    void restoreHomePath(ActionEvent event) {
        // showConfirm returning 0 means the first option was chosen. The default is represented by
        // userDataDir in homePath and an empty field, which confirm turns into removing home-path.
        if (AppSettings.showConfirm(this, "Confermare ripristino percorso di default?", 0) == 0) {
            homePath = AppSettings.userDataDir;
            getHomePathField().setText("");
        }
        getHomePathField().requestFocusInWindow();
    }

    /**
     * Works like browseHomePath, but stores the normalized choice in allUsersPath and the
     * all-users field.
     */
    void browseAllUsersPath(ActionEvent event) {
        JFileChooser chooser = new JFileChooser();
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        if (getAllUsersPathField().getText() != null && getAllUsersPathField().getText().length() > 0) {
            chooser.setSelectedFile(new File(getAllUsersPathField().getText()));
        }
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            allUsersPath = AppSettings.normalizePath(chooser.getSelectedFile().getAbsolutePath());
            getAllUsersPathField().setText(allUsersPath);
        }
        getAllUsersPathField().requestFocusInWindow();
    }

    void restoreAllUsersPath(ActionEvent event) {
        // On confirmation the default becomes defaultAllUsersDir in allUsersPath and an empty
        // field, which confirm turns into removing allusers-path.
        if (AppSettings.showConfirm(this, "Confermare ripristino percorso di default?", 0) == 0) {
            allUsersPath = AppSettings.defaultAllUsersDir;
            getAllUsersPathField().setText("");
        }
        getAllUsersPathField().requestFocusInWindow();
    }

    void browseMailClientPath(ActionEvent event) {
        String extension = "";
        // The extension list holds ".exe" on Windows and an empty string elsewhere;
        // FilteredFileChooser applies it.
        if (AppSettings.isWindows) {
            extension = ".exe";
        }
        FilteredFileChooser chooser = new FilteredFileChooser(new String[]{extension}, "applicazione");
        // The chooser starts at the current path if there is one. Otherwise, for a non-zero combo
        // index, it starts at a path looked up by keyword for the selected entry. A null or empty
        // lookup result leaves the chooser's own starting point.
        if (getMailClientPathField().getText() != null && getMailClientPathField().getText().length() > 0) {
            chooser.setSelectedFile(new File(getMailClientPathField().getText()));
        } else if (getMailClientCombo().getSelectedIndex() > 0) {
            String client;
            String defaultPath;
            if ((client = getMailClientCombo().getSelectedItem().toString().toLowerCase()).contains("thunderbird")) {
                defaultPath = AppSettings.findThunderbirdPath();
            } else if (client.contains("outlook")) {
                defaultPath = AppSettings.findOutlookPath();
            } else {
                defaultPath = "";
            }
            if (defaultPath != null && defaultPath.length() > 0) {
                chooser.setSelectedFile(new File(defaultPath));
            }
        }
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            // Unlike the directory choosers, the chosen path is stored as returned, without
            // normalizing.
            String absolutePath = chooser.getSelectedFile().getAbsolutePath();
            getMailClientPathField().setText(absolutePath);
        }
        getMailClientPathField().requestFocusInWindow();
    }

    void emptyMailClientPath(ActionEvent event) {
        // Option 0 empties the field. confirm then saves the empty path when the type is APOCOPE
        // or APOFIRMA.
        if (AppSettings.showConfirm(this, "Svuotare percorso del client di posta?", 0) == 0) {
            getMailClientPathField().setText("");
        }
        getMailClientPathField().requestFocusInWindow();
    }

    /**
     * Flips the all-acts check's visibility. Showing it makes confirm read, apply and save its
     * state; hiding it again makes confirm ignore it.
     */
    void toggleAllActsVisible() {
        getAllActsCheck().setVisible(!getAllActsCheck().isVisible());
    }

    void appHideChanged(ActionEvent event) {
    }

    void btSelectDownloadDirClick(ActionEvent event) {
    }

    void btIambicaPathClick() {
    }

    void engageADPlusChanged(ActionEvent event) {
    }

    void createDirChanged(ActionEvent event) {
    }

    void overwriteChanged(ActionEvent event) {
    }

    void enableChanged(ActionEvent event) {
    }
}
