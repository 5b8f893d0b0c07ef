/*
 * The main application window. Its constructor builds the title from global mode flags, routes the
 * close button to closeApplication, builds the menu bar and loads the icons. Menu listeners call
 * back into this class: some open dialogs and dispose them once they return, others run list or
 * model updates after a yes/no prompt. closeApplication is the shared exit path for the window
 * close button, the Exit item and a successful update check. It reads state through the lazily
 * created content pane and decides whether to save, archive or delete the current envelope before
 * releasing resources and ending the process.
 */
package appmain;

import java.awt.Font;
import java.io.FileNotFoundException;
import java.io.PrintStream;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import display.ProgressDialog;
import app.oauth.OAuthClient;
import app.widgets.ResizablePanel;

public final class MainFrame extends JFrame {
	private MainMenuPanel contentPane = null;
    /**
     * Public so other code can change their visibility or enablement; buildMenuBar assigns all
     * six, and each stays null until it has run.
     */
    public JMenuItem professionalsItem = null;
    public JMenuItem settingsItem = null;
    public JMenuItem certificationItem = null;
    public JMenuItem updateOfficesItem = null;
    public JMenuItem updateActsItem = null;
    public JMenuItem updateCheckItem = null;

    /**
     * This is the default constructor
     */
    public MainFrame() {
        // Each active mode appends its own suffix in a fixed order: sportello, then invoice, then
        // relata, then schema version. The code up to the try block is not guarded, so an
        // exception here propagates out of the constructor.
        super("SL pct 1.29.5");
        if (2 > 0) this.setTitle(this.getTitle() + " FR");
        if (SlpctLauncher.sportelloMode) this.setTitle(this.getTitle() + " - Ufficio di prossimità / Amministrazione");
    	if (AppSettings.invoiceMode) this.setTitle(this.getTitle() + " - fattura elettronica");
    	// Relata mode also switches both PAdES signature settings on globally, overriding whatever
    	// value they had before.
    	if (AppSettings.relataMode) {
        	this.setTitle(this.getTitle() + " - Relata di notifica via pec");
    		AppSettings.padesSignature = true;
    		AppSettings.padesGraphicSignature = true;
    	}
        // The suffix appears only when the configured version differs from the last entry of
        // schemaVersions. For example, with versions {a, b, c}, configuring b adds " - Versione
        // schemi: b", while configuring c adds nothing.
        if (!AppSettings.configuredSchemaVersion.equals(AppSettings.schemaVersions[AppSettings.schemaVersions.length - 1])) {
        	this.setTitle(this.getTitle() + "  -  Versione schemi: " + AppSettings.configuredSchemaVersion);
        }
    	// The close button does nothing by itself; MainFrameCloseListener sends it to
    	// closeApplication, which keeps the window open whenever it leaves exit false.
    	this.setDefaultCloseOperation(javax.swing.JFrame.DO_NOTHING_ON_CLOSE);
    	this.addWindowListener(new MainFrameCloseListener(this));
        try {
        	this.setResizable(eswebgrafic.Settings.webMode);
            buildMenuBar();
            // ImageIO.read returns null when no reader can decode a resource, and such sizes are
            // skipped. If any read throws, the catch below logs it and setIconImages is never
            // reached, so no icons are set.
            java.util.List<java.awt.Image> iconList = new java.util.ArrayList<java.awt.Image>();
            java.awt.Image img;
            if ((img = javax.imageio.ImageIO.read(AppSettings.getResourceUrl("images/app1616.png"))) != null) iconList.add(img);
            if ((img = javax.imageio.ImageIO.read(AppSettings.getResourceUrl("images/app3232.png"))) != null) iconList.add(img);
            if ((img = javax.imageio.ImageIO.read(AppSettings.getResourceUrl("images/app4848.png"))) != null) iconList.add(img);
            if ((img = javax.imageio.ImageIO.read(AppSettings.getResourceUrl("images/app6464.png"))) != null) iconList.add(img);
            if ((img = javax.imageio.ImageIO.read(AppSettings.getResourceUrl("images/app9696.png"))) != null) iconList.add(img);
            if ((img = javax.imageio.ImageIO.read(AppSettings.getResourceUrl("images/app128128.png"))) != null) iconList.add(img);
            this.setIconImages(iconList);
        } catch (Throwable t) {
        	AppSettings.logAndShowException(t);
        }
    }

    /**
     * This method initializes the content pane
     * 
     * @return the main content pane
     */
    public final MainMenuPanel getMainContentPane() {
        // Created once on first use. If creation throws, the error is logged, null is returned and
        // the next call tries again, while closeApplication dereferences the result directly.
        if (contentPane == null) {
            try {
                contentPane = new MainMenuPanel(this);
                contentPane.setName("frameContentPane");
            } catch (Throwable t) {
            	AppSettings.logAndShowException(t);
            }
        }
        return contentPane;
    }

    public final void closeApplication() {
		// When launched from JWS with a schema directory set, that directory is cleared before,
		// and regardless of, the exit decision. deleteFile runs on the path without its trailing
		// separator only when deleteDirectory returned true.
		if (SlpctLauncher.fromJws && AppSettings.schemaSetsDir != null && AppSettings.deleteDirectory(AppSettings.schemaSetsDir, true)) AppSettings.deleteFile(AppSettings.withoutTrailingSeparator(AppSettings.schemaSetsDir));
        // Every branch that cancels sets this to false; the shutdown block runs only while it
        // stays true.
        boolean exit = true;
        // && binds tighter than ||, so this reads (interactive and not MODE_A and not
        // fromEvoluzioni and (Windows or native bridge)) or !deleteTmpFolder. A non-interactive
        // run with deleteTmpFolder false still takes this branch.
        if (	AppSettings.interactiveMode && AppSettings.launchMode != TabModes.MODE_A && !SlpctLauncher.fromEvoluzioni && (AppSettings.isWindows || SlpctLauncher.nativeBridge != null)
        	||	!SlpctLauncher.deleteTmpFolder
        ) {
        	// Read as (searchVisible && isListEmpty()) || detailVisible; in that state no save
        	// prompt is shown.
        	if (this.getMainContentPane().searchVisible && this.getMainContentPane().isListEmpty() || this.getMainContentPane().detailVisible) {
        		// Short-circuit evaluation means the lost-attachment-data question appears only
        		// when no envelope exists and attachments were modified; any answer other than Yes
        		// cancels the exit.
        		if (this.getMainContentPane().envelopeExists || !AppSettings.attachmentsModified || AppSettings.askOption(this, "Per uno o più allegati sono state specificate informazioni aggiuntive che saranno perse se si prosegue.\r\nPer salvare tali informazioni è necessario accedere alla finestra di firma\r\noppure tornare alla finestra precedente con il pulsante 'Indietro'.\r\nProseguire comunque?", javax.swing.JOptionPane.YES_NO_OPTION) == javax.swing.JOptionPane.YES_OPTION) {
                	// The first argument is true exactly when no envelope exists yet; the second
                	// passes deleteTmpFolder through.
                	SlpctLauncher.archiveEnvelope(!this.getMainContentPane().envelopeExists, SlpctLauncher.deleteTmpFolder);
        		} else {
        			exit = false;
        		}
        	} else if (AppSettings.currentEnvelopeDir == null || AppSettings.currentEnvelopeDir.length() <= 0) {
        		AppSettings.showMessageDefault("Percorso destinazione GDestPath vuoto", javax.swing.JOptionPane.ERROR_MESSAGE);
        	} else {
            	// currentEnvelopeDir is joined to the file name with no separator added, so it is
            	// expected to end with one. If DatiAtto.xml exists, the wording asks about saving
            	// changes rather than new data.
            	String message = "Salvare i dati del deposito inseriti fino a questo momento?";
            	if (AppSettings.fileExists(AppSettings.currentEnvelopeDir + "DatiAtto.xml")) {
            		message = "Salvare eventuali modifiche al deposito effettuate fino a questo momento?";
            	}
            	// Invoice mode replaces both deposit messages with invoice wording, using the same
            	// existence test.
            	if (AppSettings.invoiceMode) {
                	if (AppSettings.fileExists(AppSettings.currentEnvelopeDir + "DatiAtto.xml")) {
                		message = "Salvare eventuali modifiche apportate alla fattura?";
                	} else {
                		message = "Salvare i dati della fattura inseriti fino a questo momento?";
                	}
            	}
    			switch (AppSettings.askOption(this, message, javax.swing.JOptionPane.YES_NO_CANCEL_OPTION)) {
	    	        case javax.swing.JOptionPane.YES_OPTION:
	                	// Archiving happens only when generaBusta(false) succeeds; a false result
	                	// keeps the application open.
	                	if (this.getMainContentPane().generaBusta(false)) {
		                	SlpctLauncher.archiveEnvelope(true, true);
	                	} else {
	                		exit = false;
	                	}
	                	break;
					case javax.swing.JOptionPane.NO_OPTION:
	                	SlpctLauncher.archiveEnvelope(false, true);
	                	break;
	                // Cancel, or closing the prompt, keeps the application open.
	                default:
	                	exit = false;
            	}
        	}
        } else {
        	// Outside the save flow, an existing envelope closes without asking; otherwise the
        	// user confirms. On confirmation the current envelope directory is cleared and removed
        	// instead of archived.
        	if (this.getMainContentPane().envelopeExists || AppSettings.askOption(this, "Chiudere l'applicazione?", javax.swing.JOptionPane.YES_NO_OPTION) == javax.swing.JOptionPane.YES_OPTION) {
        		if (AppSettings.currentEnvelopeDir != null && AppSettings.currentEnvelopeDir.length() > 0 && AppSettings.deleteDirectory(AppSettings.currentEnvelopeDir, true)) AppSettings.deleteFile(AppSettings.withoutTrailingSeparator(AppSettings.currentEnvelopeDir));
        	} else {
        		exit = false;
        	}
        }
        // Resources are released in order: keystore, OAuth refresh thread (only in pdaRt mode when
        // one exists), remote signing session, then the log entry and dispose.
        if (exit) {
            KeystoreManager.close();
        	if (SlpctLauncher.pdaRt && OAuthClient.refreshThread != null) OAuthClient.refreshThread.interrupt();
        	RemoteSignLib.releaseSession();
            AppSettings.logger.info("Chiusura applicazione\r\n\r\n");
            this.dispose();
            // From here on, anything written to System.err or System.out, including output during
            // System.exit, goes to a stream that discards it.
            System.setErr(new PrintStream(new NullOutputStream(this)));
            System.setOut(System.err);
            System.exit(0);
        }
    }

    public final void openProfessionalsDialog() {
        try {
        	// The confirm button is hidden, and confirmed is read before dispose. When it is true
        	// and the search panel is an ActPanel, its sender items are refreshed.
        	ProfessionalsDialog dlg;
            (dlg = new ProfessionalsDialog(null)).getConfirmButton().setVisible(false);
            dlg.showCentered();
            boolean confirmed = dlg.confirmed;
            dlg.dispose();
            ResizablePanel panel;
            if (confirmed && (panel = this.getMainContentPane().searchPanel) != null && panel instanceof ActPanel) ((ActPanel) panel).refreshSenderItems();
        } catch (Throwable t) {
        	AppSettings.logAndShowException(t);
        }
    }

    /**
     * Static so listeners can call it without a frame reference; the dialog is disposed once
     * showCentered returns, and failures are logged and shown rather than propagated.
     */
    public static void openSettingsDialog() {
        try {
        	OptionsDialog dlg;
        	(dlg = new OptionsDialog()).showCentered();
            dlg.dispose();
        } catch (Throwable t) {
        	AppSettings.logAndShowException(t);
        }
    }

    /**
     * Same pattern as openSettingsDialog: show, dispose once showCentered returns, and log and
     * show any failure.
     */
    public static void openCertificationDialog() {
        try {
        	AttestConfAutoDialog dlg;
        	(dlg = new AttestConfAutoDialog()).showCentered();
            dlg.dispose();
        } catch (Throwable t) {
        	AppSettings.logAndShowException(t);
        }
    }

    public final void updateOfficeList() {
        // Runs only on Yes. The wait cursor covers installOffices(true), and the prompt tells the
        // user a restart is needed for the changes to apply.
        if (AppSettings.askOption(this, "Aggiornare l'elenco uffici giudiziari?\r\n\r\n(Se si prosegue per rendere effettive le modifiche sarà poi necessario uscire da SL pct e rientrare)\r\n\r\n", javax.swing.JOptionPane.YES_NO_OPTION) == javax.swing.JOptionPane.YES_OPTION) {
            AppSettings.setWaitCursor(true, this);
            AppSettings.installOffices(true);
            AppSettings.setWaitCursor(false, this);
        }
    }

    public final void updateActsList() {
        String s;
        if (AppSettings.askOption(this, "Aggiornare l'elenco degli atti disponibili?\r\n\r\n(Se si prosegue per rendere effettive le modifiche sarà poi necessario uscire da SL pct e rientrare)\r\n\r\n", javax.swing.JOptionPane.YES_NO_OPTION) == javax.swing.JOptionPane.YES_OPTION) {
            try {
                // FileNotFoundException is caught before the general case and reported as unable
                // to check for new acts; other errors get a connection hint appended. Both kinds
                // are logged as warnings and shown to the user.
                AppSettings.updateAttiTable();
                s = "Elenco atti aggiornato con successo.\r\n\r\nComunque per rendere effettive le modifiche è necessario uscire da SL pct e rientrare.";
                AppSettings.showMessageDefault(s, javax.swing.JOptionPane.INFORMATION_MESSAGE);
            } catch (FileNotFoundException e) {
                s = e.toString() + "\r\n\r\nImpossibile controllare la presenza di nuovi atti disponibili.";
                AppSettings.logger.warning(s);
                AppSettings.showMessageDefault(s, javax.swing.JOptionPane.ERROR_MESSAGE);
            } catch (Exception e) {
                s = AppSettings.appendConnectionHint(e.toString());
                AppSettings.logger.warning(s);
                AppSettings.showMessageDefault(s, javax.swing.JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    public final void updatePdfModels() {
        String s;
        if (AppSettings.askOption(this, "Aggiornare i modelli PDF disponibili?", javax.swing.JOptionPane.YES_NO_OPTION) == javax.swing.JOptionPane.YES_OPTION) {
            // The user picks a destination with a suggested file name; a null or empty result,
            // such as a cancelled chooser, ends the method silently.
            s = AppSettings.getDefaultFileToSave(this, "modelli_pdf_slpct.zip");
            if (s != null && s.length() > 0) {
                try {
                    String destFile = s;
                    ProgressDialog dialog = AppSettings.createSimpleDialog("Scaricamento file dei modelli in corso ...");
                    // The finally block disposes the progress dialog even when the download
                    // throws, so it is gone before the catch blocks show the error.
                    try {
                        AppSettings.downloadFile(AppSettings.downloadBaseUrl + "RT/modelli_pdf_slpct.zip", destFile);
                    } finally {
                    	AppSettings.disposeDialog(dialog);
                    }
                    s = "File dei modelli scaricato con successo";
                    AppSettings.showMessageDefault(s, javax.swing.JOptionPane.INFORMATION_MESSAGE);
                } catch (FileNotFoundException e) {
                    s = e.toString();
                    AppSettings.logger.warning(s);
                    AppSettings.showMessageDefault(s, javax.swing.JOptionPane.ERROR_MESSAGE);
                } catch (Exception e) {
                    s = AppSettings.appendConnectionHint(e.toString());
                    AppSettings.logger.warning(s);
                    AppSettings.showMessageDefault(s, javax.swing.JOptionPane.ERROR_MESSAGE);
                }
            }
        }
    }

    public final void checkForUpdates() {
    	AppSettings.setWaitCursor(true, MainFrame.this);
    	// When an update is found, closeApplication runs; if it proceeds, System.exit ends the
    	// process before the cursor reset, otherwise the cursor is restored below.
    	if (AppSettings.checkForUpdates(true)) ((MainFrame)MainFrame.this).closeApplication();
    	AppSettings.setWaitCursor(false, MainFrame.this);
    }

    public static void openRemoteAssistance() {
        // On Windows and macOS a different page is opened in the browser; every other system gets
        // an unsupported-platform message. buildMenuBar also hides this item on Linux.
        if (AppSettings.isWindows) {
            AppSettings.browseUrl("https://www.vendor.example/download/supremo.exe");
        } else if (AppSettings.isMac) {
            AppSettings.browseUrl("http://login.livecare.net/liveletmaccustom/LIVECARE_CUSTOMER_ID");
        } else {
            AppSettings.showMessageDefault("Sistemi linux non supportati per questa funzionalità", javax.swing.JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Same show, dispose and log pattern as the other dialog openers; it is static so
     * AboutListener needs no frame.
     */
    public static void showAbout() {
        try {
        	final AboutDialog dlg;
            (dlg = new AboutDialog()).showCentered();
            dlg.dispose();
        } catch (Throwable t) {
        	AppSettings.logAndShowException(t);
        }
    }

    /**
     * This method initializes jJMenuBar
     */
    private final void buildMenuBar() {
        // The bar keeps its default font family but becomes plain, with the size scaled by
        // scaleFontValue; the loop further down copies this font to every menu and entry.
        final JMenuBar jJMenuBar;
        (jJMenuBar = new JMenuBar()).setFont(new Font(jJMenuBar.getFont().getName(), Font.PLAIN, AppSettings.scaleFontValue(AppSettings.fontSize)));
        jJMenuBar.setName("menuBar");
        final JMenu jMenu;
        (jMenu = new JMenu()).setText("File");
        this.professionalsItem = new JMenuItem();
        this.professionalsItem.setText("Professionisti");
        this.professionalsItem.addActionListener(new ProfessionalsMenuListener(this));
        jMenu.add(this.professionalsItem);
        this.settingsItem = new JMenuItem();
        this.settingsItem.setText("Impostazioni");
        this.settingsItem.addActionListener(new SettingsMenuListener(this));
        jMenu.add(this.settingsItem);
        this.certificationItem = new JMenuItem();
        this.certificationItem.setText("Personalizza attestazioni conformità");
        this.certificationItem.addActionListener(new CertificationMenuListener(this));
        jMenu.add(this.certificationItem);
        this.updateOfficesItem = new JMenuItem();
        this.updateOfficesItem.setText("Aggiorna elenco uffici");
        this.updateOfficesItem.addActionListener(new UpdateOfficeListListener(this));
        jMenu.add(this.updateOfficesItem);
        this.updateActsItem = new JMenuItem();
        this.updateActsItem.setText("Aggiorna elenco atti");
        this.updateActsItem.addActionListener(new UpdateActsListListener(this));
        jMenu.add(this.updateActsItem);
        // This item exists only in sportello mode and is not kept in a field, so no later rule
        // hides it.
        if (SlpctLauncher.sportelloMode) {
        	final JMenuItem updatePdfModelsItem;
        	(updatePdfModelsItem = new JMenuItem()).setText("Aggiorna modelli PDF");
        	updatePdfModelsItem.addActionListener(new UpdatePdfModelsListener(MainFrame.this));
        	jMenu.add(updatePdfModelsItem);
        }
        this.updateCheckItem = new JMenuItem();
        this.updateCheckItem.setText("Controllo presenza aggiornamenti");
        this.updateCheckItem.addActionListener(new CheckForUpdatesListener(MainFrame.this));
        jMenu.add(this.updateCheckItem);
        final JMenuItem exitItem;
        (exitItem = new JMenuItem()).setText("Esci");
        exitItem.addActionListener(new ExitMenuListener(this));
        jMenu.add(exitItem);
        jJMenuBar.add(jMenu);
        final JMenu helpMenu;
        (helpMenu = new JMenu()).setText("?");
        final JMenuItem assistItem;
        (assistItem = new JMenuItem()).setText("Teleassistenza in connessione remota");
        assistItem.addActionListener(new RemoteAssistListener(this));
        helpMenu.add(assistItem);
        final JMenuItem aboutItem;
        (aboutItem = new JMenuItem()).setText("Informazioni su");
        aboutItem.addActionListener(new AboutListener(this));
        helpMenu.add(aboutItem);
        jJMenuBar.add(helpMenu);
        // Runs after every item has been added, so each menu and each of its components gets the
        // bar's font; anything added later would keep its own font.
        for (int i = 0; i < jJMenuBar.getMenuCount(); i++) {
        	final JMenu menu;
            (menu = jJMenuBar.getMenu(i)).setFont(jJMenuBar.getFont());
        	for (int j = 0; j < menu.getMenuComponentCount(); j++) {
                menu.getMenuComponent(j).setFont(jJMenuBar.getFont());
        	}
        }
        // Every rule below only hides or disables, and none re-shows, so their order does not
        // matter. For example, invoice mode hides six File items and the whole help menu, leaving
        // only Exit, plus the PDF models item in sportello mode.
        if (AppSettings.isLinux) assistItem.setVisible(false);
        // The professionals item stays visible but is disabled unless the launch mode is MODE_A or
        // relata mode is on.
        if (AppSettings.launchMode != TabModes.MODE_A && !AppSettings.relataMode) this.professionalsItem.setEnabled(false);
        if (SlpctLauncher.noFileOptions) this.settingsItem.setVisible(false);
        if (SlpctLauncher.noCheckUpdate) this.updateCheckItem.setVisible(false);
        if (SlpctLauncher.hideUpdates) {
	        this.updateOfficesItem.setVisible(false);
	        this.updateActsItem.setVisible(false);
	        assistItem.setVisible(false);
        }
        if (AppSettings.invoiceMode) {
        	this.professionalsItem.setVisible(false);
        	this.settingsItem.setVisible(false);
        	this.certificationItem.setVisible(false);
        	this.updateOfficesItem.setVisible(false);
	        this.updateActsItem.setVisible(false);
	        this.updateCheckItem.setVisible(false);
	        helpMenu.setVisible(false);
    	}
        if (AppSettings.relataMode) {
        	this.updateOfficesItem.setVisible(false);
	        this.updateActsItem.setVisible(false);
    	}
        if (AppSettings.gsaweMode) {
        	this.professionalsItem.setVisible(false);
        	this.certificationItem.setVisible(false);
        	this.updateOfficesItem.setVisible(false);
	        this.updateActsItem.setVisible(false);
	        assistItem.setVisible(false);
    	}
        setJMenuBar(jJMenuBar);
        // In web mode the bar is installed but hidden.
        if (eswebgrafic.Settings.webMode) jJMenuBar.setVisible(false);
    }

}
