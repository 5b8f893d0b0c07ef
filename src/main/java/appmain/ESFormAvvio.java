/*
 * Starts the desktop application and configures its static global state before any window appears.
 * main detects the operating system and JVM, rejects Java runtimes that are too old, resolves and
 * creates the user data and shared folders, and attaches file logging. It then calls loadSettings
 * to copy keys from the ini file into static fields of AppSettings, RemoteSignLib, PctService,
 * OAuthConfig and other classes. After that it settles conflicting launch modes, picks the look
 * and feel, asks for licence acceptance, loads the lawyer list, sizes and shows MainFrame, and
 * runs the date-gated update steps. Order matters throughout: folders must exist before the ini
 * file and the logs are used, and scaling must be computed before the frame is built.
 */
package appmain;

import esjna.PrintAppDataDir;

import app.oauth.OAuthConfig;
import app.widgets.SizedButton;

import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**
 * Has only static members; main is the entry point, and it calls loadSettings and
 * applyLookAndFeel.
 */
public class ESFormAvvio {	
	
	/**
	 * Copies ini keys into static fields, each key handled on its own. A missing key leaves the
	 * current value untouched, except desktop-api, FirmaPadesGraphic and disable-https, which are
	 * assigned on every call. Most flags react to the exact value "S", so any other value leaves
	 * the default in place. An IOException from reading or writing the ini file goes to the
	 * caller, where main's catch logs and shows it.
	 */
	private static void loadSettings() throws IOException {
		String s;
		Properties p;
		
		// The working schema version starts from the configured one, so an ini value is needed to
		// change either field.
		AppSettings.schemaVersion = AppSettings.configuredSchemaVersion;
		
		p = AppSettings.loadProperties(AppSettings.getSlpctIniPath());
		
		if (((s = p.getProperty("VersioneSchema")) != null) && (s.length() > 0)) {
			// The ini value is used only when findSupportedSchemaVersion returns a non-empty
			// string; otherwise both schema fields keep their earlier values.
			if (((s = AppSettings.findSupportedSchemaVersion(s)) != null) && (s.length() > 0)) {				
				AppSettings.configuredSchemaVersion = s;
				AppSettings.schemaVersion = s;
			}
		}
		// Replaces the baseDir that main set to the user data folder. The trailing separator is
		// added because later code builds paths by plain concatenation, such as baseDir +
		// "Avvocati.xml".
		if (((s = p.getProperty("home-path")) != null) && (s.length() > 0)) {
			AppSettings.baseDir = AppSettings.withTrailingSeparator(s);
		}
		if (((s = p.getProperty("allusers-path")) != null) && (s.length() > 0)) {
			AppSettings.allUsersDir = AppSettings.withTrailingSeparator(s);
		}		
		if (((s = p.getProperty("test-mode")) != null) && (s.equals("S"))) {
			AppSettings.testEnvironment = true;
		}		
		if (((s = p.getProperty("debug-mode")) != null) && (s.equals("S"))) {
			AppSettings.debug = true;
		}			
		// This key has three states: "S" sets true, "N" sets false, and a missing or other value
		// keeps the previous setting.
		if (((s = p.getProperty("debug-sign")) != null) && ((s.equals("S")) || (s.equals("N")))) {
			if (s.equals("S"))	{
				AppSettings.debugSign = true;
			} else if (s.equals("N")) {
				AppSettings.debugSign = false;
			}
		}							
		if (((s = p.getProperty("debug-schema")) != null) && (s.equals("S"))) {
			AppSettings.dumpSchemaTree = true;
		}										
		if (((s = p.getProperty("ElencoAttiCompleto")) != null) && (s.equals("S"))) {
			AppSettings.showAllActs = true;
		}							
		// There is no length check here, so an empty value is stored as an empty string instead of
		// being skipped.
		if ((s = p.getProperty("last-codfisc-sender")) != null) {
			AppSettings.envelopeSizeText = s;
		}					
		if ((s = p.getProperty("last-uff-cod")) != null) {
			AppSettings.destinationOfficeCode = s;
		}
		// Only the three listed names are recognised; any other value leaves envelopeFolderNaming
		// unchanged.
		if ((s = p.getProperty("last-tipo-des-cartella")) != null) {
			if (s.equals("tdLibera")) AppSettings.envelopeFolderNaming  = TdAnnotations.tdLibera;
			else if (s.equals("tdAnno")) AppSettings.envelopeFolderNaming  = TdAnnotations.tdAnno;
			else if (s.equals("tdAnnoData")) AppSettings.envelopeFolderNaming  = TdAnnotations.tdAnnoData;			
		}				
		if (((s = p.getProperty("proxy-enabled")) != null) && (s.equals("S"))) {
			AppSettings.proxyEnabled = true;
		}
		if ((s = p.getProperty("proxy-host")) != null) {
			AppSettings.proxyHost = s;
		}
		// A non-numeric value makes new Integer throw. The catch leaves n at 0, so only a positive
		// number is applied: "8080" sets the port, while "abc", "0" or "-1" leave proxyPort as it
		// was.
		if ((s = p.getProperty("proxy-port")) != null) {
			int n = 0;
			
			try {
				n = new Integer(s);
			} catch (Exception e) {
			}				
			if (n > 0) AppSettings.proxyPort = n;	
		}
		if ((s = p.getProperty("proxy-username")) != null) {
			AppSettings.proxyUsername = s;
		}
		if ((s = p.getProperty("proxy-password")) != null) {
			// The stored value goes through decodePassword before it is kept; the field holds the
			// decoded form.
			AppSettings.proxyPassword = AppSettings.decodePassword(s);
		}				
		// Timeouts use the same parse-and-ignore pattern, so zero, negative or malformed values
		// keep the PctService defaults.
		if ((s = p.getProperty("ws-connect-timeout")) != null) {
			int n = 0;
			
			try {
				n = new Integer(s);
			} catch (Exception e) {
			}
			if (n > 0) PctService.connectTimeout = n;
		}
		if ((s = p.getProperty("ws-read-timeout")) != null) {
			int n = 0;
			
			try {
				n = new Integer(s);
			} catch (Exception e) {
			}
			if (n > 0) PctService.readTimeout = n;
		}
		if (((s = p.getProperty("ws-debug-soap-request")) != null) && (s.equals("S"))) {
			PctService.debugSoapRequest = true;
		}				
		if (((s = p.getProperty("scale-factor-no-auto")) != null) && (s.equals("S"))) {
			AppSettings.autoScale = false;
		}				
		// Manual scale factors are read only when auto scaling was switched off just above. That
		// same flag later stops main from computing scalePercent from the screen width.
		if (!AppSettings.autoScale) {
			if ((s = p.getProperty("scale-factor")) != null) {
				int n = 0;
				
				try {
					n = new Integer(s);
				} catch (Exception e) {
				}
				// Values must exceed 100: "125" sets 125 percent, while "100" or "90" are ignored
				// and keep the current factor.
				if (n > 100) AppSettings.scalePercent = n;
			}
			if ((s = p.getProperty("scale-factor-font")) != null) {
				int n = 0;
				
				try {
					n = new Integer(s);
				} catch (Exception e) {
				}
				if (n > 100) AppSettings.fontPercent = n;
			}			
		}						
		// Defaults to true: an absent key or "S" enables the desktop API, and any other present
		// value disables it.
		if (((s = p.getProperty("desktop-api")) != null) && (!s.equals("S"))) {
			AppSettings.useDesktopApi = false;			
		} else {
			AppSettings.useDesktopApi = true;
		}			
		if (((s = p.getProperty("ext-html-viewer")) != null) && (s.equals("S"))) {
			AppSettings.externalHtmlViewer = true;
		}			
		if (((s = p.getProperty("FirmaPades")) != null) && (s.equals("S"))) {
			AppSettings.padesSignature = true;
		}	
		// Graphic PAdES stays on unless the key is exactly "N". HTTPS is disabled only by exactly
		// "S".
		AppSettings.padesGraphicSignature = !"N".equals(p.getProperty("FirmaPadesGraphic"));
		AppSettings.httpsDisabled = "S".equals(p.getProperty("disable-https"));
				
		if (2 > 0) {				
			if (((s = p.getProperty("FirmaRemotaTipo")) != null) && (s.equals("S"))) {
				AppSettings.useRemoteSignature = true;
			}
			// The extra-username list is cleared on each load, so a list from an earlier load
			// cannot survive.
			RemoteSignLib.usernames = null;
			// The first username is stored on its own. Numbered keys FirmaRemotaUsername2, 3 and
			// so on are read in sequence until one is missing or empty. Example: keys a, b (2) and
			// c (3) give usernames [a, b, c]. If key 3 is missing, key 4 is never read. With only
			// the first key, usernames stays null.
			if (((s = p.getProperty("FirmaRemotaUsername")) != null) && (s.length() > 0)) {
				int i;
				
				RemoteSignLib.username = s;
				RemoteSignLib.saveDevice = true;
				i = 2;
				if (((s = p.getProperty("FirmaRemotaUsername" + i)) != null) && (s.length() > 0)) {
					while ((s != null) && (s.length() > 0)) {
						if (RemoteSignLib.usernames == null) RemoteSignLib.usernames = new ArrayList<>();
						// The primary username is placed first, and only once, when the list is
						// created for the first extra name.
						if (RemoteSignLib.usernames.isEmpty()) RemoteSignLib.usernames.add(RemoteSignLib.username);
						RemoteSignLib.usernames.add(s);
						i++;
						s = p.getProperty("FirmaRemotaUsername" + i);
					}
				}		
			}			
			if (((s = p.getProperty("FirmaRemotaIdOTP")) != null) && (s.length() > 0)) {
				RemoteSignLib.otpId = s;
			}
			if (((s = p.getProperty("FirmaRemotaNoWarning")) != null) && (s.equals("S"))) {
				AppSettings.remoteSignNoWarning = true;
			}							
			if (((s = p.getProperty("FirmaRemotaUrl")) != null) && (s.length() > 0)) RemoteSignLib.serviceUrl = s;
			if (((s = p.getProperty("FirmaRemotaTestMode")) != null) && (s.equals("S"))) {
				AppSettings.remoteSignTestMode = true;
			}							
		}
		// Matching ignores case. Three names must match exactly, while the second branch accepts
		// any value that contains its name. Unknown values leave mailClientType unchanged.
		if (((s = p.getProperty("mailclient")) != null) && (s.length() > 0)) {
			if (s.toLowerCase().equals("thunderbird")) {
				AppSettings.mailClientType = ClientMode.APOCOPE;
			} else if (s.toLowerCase().contains("outlook")) {
				AppSettings.mailClientType = ClientMode.APOFIRMA;
			} else if (s.toLowerCase().equals("apple.mail")) {
				AppSettings.mailClientType = ClientMode.ATTO;
			} else if (s.toLowerCase().equals("evolution")) {
				AppSettings.mailClientType = ClientMode.DECRETO;
			}
		}
		if (((s = p.getProperty("thunderbird-path")) != null) && (s.length() > 0)) {
			AppSettings.thunderbirdPath = s;
		}
		if (((s = p.getProperty("msoutlook-path")) != null) && (s.length() > 0)) {
			AppSettings.outlookPath = s;
		}
		if (((s = p.getProperty("mailclient-nowarning")) != null) && (s.equals("S"))) {
			AppSettings.mailClientNoWarning = true;
		}
		if (((s = p.getProperty("mailclientcheckaccount-nowarning")) != null) && (s.equals("S"))) {
			AppSettings.mailAccountCheckNoWarning = true;
		}
		if ((s = p.getProperty("NIRCassazione")) != null) {
			if (s.equals("S")) {
				AppSettings.nirCassazione = true;
			} else if (s.equals("N")) {
				AppSettings.nirCassazione = false;
			}
		}							
		if (((s = p.getProperty("show-rito")) != null) && (s.equals("S"))) {
			AppSettings.showRito = true;
		}
		if (((s = p.getProperty("show-ruolo")) != null) && (s.equals("S"))) {
			AppSettings.showRuolo = true;
		}	
		if (((s = p.getProperty("enable-ruolo-pc")) != null) && (s.equals("S"))) {
			AppSettings.ruoloPcEnabled = true;
		}
		if (((s = p.getProperty("show-sportello-parti")) != null) && (s.equals("S"))) {
			AppSettings.showSportelloParties = true;
		}					
		// Unlike most flags, any present value other than "S" explicitly sets this to false.
		if ((s = p.getProperty("wiz-allchoicesimple")) != null) {			
			if (s.equals("S")) {
				AppSettings.wizardAllChoicesSimple = true;
			} else {
				AppSettings.wizardAllChoicesSimple = false;
			}
		}
		if ((s = p.getProperty("wiz-showallpages")) != null) {			
			if (s.equals("S")) {
				AppSettings.showAllPages = true;
			} else {
				AppSettings.showAllPages = false;
			}
		}		
		// showAllPages depends on the simple-choices wizard: when that is off, showing all pages
		// is forced off whatever the ini file says.
		if (!AppSettings.wizardAllChoicesSimple) {
			AppSettings.showAllPages = false;
		}		
		if (((s = p.getProperty("hide-cssz")) != null) && (s.equals("S"))) {
			AppSettings.hideCssz = true;
		}
		if (((s = p.getProperty("show-only-cssz")) != null) && (s.equals("S"))) {
			AppSettings.showOnlyCssz = true;
		}
		if (((s = p.getProperty("hide-unep")) != null) && (s.equals("S"))) {
			AppSettings.hideUnep = true;
		}
		if (((s = p.getProperty("show-only-unep")) != null) && (s.equals("S"))) {
			AppSettings.showOnlyUnep = true;
		}	
		if (((s = p.getProperty("no-filtro-dest-uff")) != null) && (s.equals("S"))) {
			AppSettings.noOfficeFilter = true;
		}						
		if (((s = p.getProperty("GSAWE")) != null) && (s.equals("S"))) {
			AppSettings.gsaweMode = true;
		}					
		if (((s = p.getProperty("GSAWE-schema-path")) != null) && (s.length() > 0)) {
			AppSettings.gsaweSchemaPath = AppSettings.withoutTrailingSeparator(s);
		}	
		if (((s = p.getProperty("FirmaDifferita")) != null) && (s.equals("S"))) {
			AppSettings.deferredSigning = true;
		}
		// The RT mode key is honoured only when the logo check succeeded. main writes
		// ApplicazioneRT=S before this runs when RT mode was requested at launch, so the request
		// is persisted and read back here.
		if (SlpctLauncher.logoFound && (((s = p.getProperty("ApplicazioneRT")) != null) && (s.equals("S")))) {
			SlpctLauncher.pdaRt = true;
		}
		// The sistemiSpa launch flag always wins over RT mode.
		if (SlpctLauncher.sistemiSpa) SlpctLauncher.pdaRt = false;
		if (2 <= 0) SlpctLauncher.pdaRt = false;
		// The debug and test flags are set before OAuthConfig.load runs. The endpoint URL keys are
		// applied after it, so they are the last writers of those fields here.
		if (SlpctLauncher.pdaRt) {
			if (((s = p.getProperty("pdaRT-debug")) != null) && (s.equals("S"))) {
				OAuthConfig.debug = true;
			}				
			if (((s = p.getProperty("pdaRT-test")) != null) && (s.equals("S"))) {
				OAuthConfig.testEnabled = true;
			}
			OAuthConfig.load();                    
			if (((s = p.getProperty("arpa-url-auth")) != null) && (s.length() > 0)) {
				OAuthConfig.authUrl = s;
			}					
			if (((s = p.getProperty("arpa-url-token")) != null) && (s.length() > 0)) {
				OAuthConfig.tokenUrl = s;
			}
			if (((s = p.getProperty("arpa-url-userinfo")) != null) && (s.length() > 0)) {
				OAuthConfig.userinfoUrl = s;
			}
			if (((s = p.getProperty("pdaRT-url-uploadatto")) != null) && (s.length() > 0)) {
				OAuthConfig.uploadUrl = s;
			}
			if (((s = p.getProperty("pdaRT-url-insertdeposito")) != null) && (s.length() > 0)) {
				OAuthConfig.insertUrl = s;
			}
		}
		// Acceptance recorded in the ini file sets debugMode. main skips the licence dialog when
		// debugMode is true and writes this key after the user accepts.
		if (((s = p.getProperty("license-accepted")) != null) && (s.equals("S"))) {
			AppSettings.debugMode = true;
		}	
		// A pending code is read only when the launch is already in sportello mode.
		if (SlpctLauncher.sportelloMode) {
			if (((s = p.getProperty("sportello-codice")) != null) && (s.length() > 0)) {
				SlpctLauncher.pendingText = s;			
			}
		}			
		// GSAWE mode switches off the interactive, web, RT, sportello, invoice and relata modes.
		// With interactiveMode false, the version-change block below does not record the version,
		// and main skips its interactive update steps.
		if (AppSettings.gsaweMode) {
			AppSettings.interactiveMode = false;
			eswebgrafic.Settings.webMode = false;
			SlpctLauncher.pdaRt = false;
			SlpctLauncher.sportelloMode = false;
			AppSettings.invoiceMode = false;	
			AppSettings.relataMode = false;
		}
		// The service base URLs can be overridden; empty values keep the built-in defaults of each
		// class.
		if (((s = p.getProperty("url-download-base")) != null) && (s.length() > 0)) {
			AppSettings.downloadBaseUrl = s;				
		}
		if (((s = p.getProperty("url-update-base")) != null) && (s.length() > 0)) {
			AppSettings.updateBaseUrl = s;
		}
		if (((s = p.getProperty("url-pct-base")) != null) && (s.length() > 0)) {
			PctSoapClient.cachedBaseUrl = s;
		}
		if (((s = p.getProperty("url-pst-base")) != null) && (s.length() > 0)) {
			OfficeCertUpdater.pstBaseUrl = s;
		}
		if (((s = p.getProperty("url-indicepa")) != null) && (s.length() > 0)) {
			AppSettings.indicePaUrl = s;
		}
		if (((s = p.getProperty("desk-command")) != null) && (s.length() > 0)) {
			AppSettings.deskCommand = s;
		}
		// The last-check dates are kept as strings; main turns them into dates to limit how often
		// updates run.
		if ((s = p.getProperty("last-checkupdate")) != null) {
			AppSettings.lastUpdateCheckDate = s;				
		}
		if ((s = p.getProperty("last-checkupdateatti")) != null) {
			AppSettings.lastActsUpdateDate = s;				
		}					
		
        // The last recorded version is normalised from null to an empty string so that equals can
        // be called. A first run, with no key, therefore counts as a version change.
        String prevVersion_;
        prevVersion_ = p.getProperty("app-curr-version");
        if (prevVersion_ == null) prevVersion_ = "";
		
		/* invalida i file in cache */
		if (!prevVersion_.equals("1.29.5")) {
			// Deletes the regular files accepted by CacheFileFilter in the default shared folder
			// and skips subdirectories. It uses defaultAllUsersDir even when allusers-path has
			// replaced allUsersDir. Failed deletes are ignored.
			CacheFileFilter f;
			File dir;
			File[] files;		
			
			f = new CacheFileFilter();
			dir = new File(AppSettings.withoutTrailingSeparator(AppSettings.defaultAllUsersDir));
			if ((files = dir.listFiles(f)) != null) {
				for (int i = 0; i < files.length; i++) {
					if (files[i].isDirectory()) continue;
					files[i].delete();
				}
			}		
			// The new version is written back only in interactive mode. Without it, the cache
			// invalidation repeats on every non-interactive start.
			if (AppSettings.interactiveMode) {	
				/* imposta il flag versionChanged per avvisare del cambio di versione */
				AppSettings.versionChanged = true;
				
				AppSettings.logger.log(Level.INFO, "cambio di versione: da {0} a 1.29.5", prevVersion_);			
				
				/* scrive la versione corrente di sl pct */
				p.setProperty("app-curr-version", "1.29.5");
				// The whole property set read above is written back with the updated version key.
				AppSettings.storeProperties(AppSettings.getSlpctIniPath(), p);
			}
		} /* fine invalidazione file in cache */							
	}
	
	/**
	 * Sets Swing's cross-platform look and feel and gives disabled combo boxes, text fields, text
	 * areas, buttons and labels the colours from eswebgrafic.Settings. main uses it for web mode
	 * and on Linux.
	 */
	private static void applyLookAndFeel() throws ClassNotFoundException, IllegalAccessException, InstantiationException, UnsupportedLookAndFeelException {		
		UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
		UIManager.put("ComboBox.disabledForeground", eswebgrafic.Settings.disabledColor);
		UIManager.put("TextField.inactiveForeground", eswebgrafic.Settings.disabledColor);
		UIManager.put("TextArea.inactiveForeground", eswebgrafic.Settings.disabledColor);
		UIManager.put("Button.disabledText", eswebgrafic.Settings.disabledTextColor);
		UIManager.put("Label.disabledForeground", eswebgrafic.Settings.disabledColor);
	}
	
	/**
	 * Startup can stop at several checkpoints before the frame exists, through return or
	 * System.exit. Folder setup, logging and loadSettings run before the frame is built, so the
	 * frame sees the final static settings.
	 */
	public static void main(String args[]) {	
		String back, s;								
		File aFile;

		AppSettings.isWindows = false;
		AppSettings.isMac = false;
		AppSettings.isLinux = false;
		// Windows is detected on the lowercased name, while Mac is matched case-sensitively on the
		// raw name. Anything else is treated as Linux and gets smaller font sizes.
		back = System.getProperty("os.name").toLowerCase();
		if (back.contains("windows")) {
			AppSettings.isWindows = true;			
		} else if (System.getProperty("os.name").contains("Mac")) {
			AppSettings.isMac = true;
		} else {
			AppSettings.isLinux = true;
			AppSettings.fontSize = 11;
			AppSettings.labelFontSize = 10;
		}
		// The default launch mode is set before the arguments are parsed. The lawyer list is
		// loaded later only when the mode is still MODE_A.
		AppSettings.launchMode = TabModes.MODE_A;		

		// Parsing failure ends startup before any folder, log or window is created.
		if (!SlpctLauncher.parseArguments(args)) {
			return;
		}	
		
		/* verifica se la JVM installata e' a 64 bit */
		s = System.getProperty("sun.arch.data.model", "?");
		// Bitness comes from sun.arch.data.model when that reports 32 or 64. Otherwise it falls
		// back to whether the VM name contains "64-bit".
		if (s.equals("32")) {
			AppSettings.is64BitJvm = false;
		} else if (s.equals("64")) {
			AppSettings.is64BitJvm = true;
		} else {
			s = System.getProperty("java.vm.name", "?");
			back = s.toLowerCase();
			if (back.indexOf("64-bit") >= 0) {
				AppSettings.is64BitJvm = true;
			} else {
				AppSettings.is64BitJvm = false;
			}
		}
		
		// s now holds the runtime version. The checks below compare it as a string, for example
		// "1.7.0_80".compareTo("1.8.0") < 0.
		s = AppSettings.javaRuntimeVersion();
		
		if (AppSettings.isWindows) {
			/* carica eventuali librerie native */
			if (!AppSettings.is64BitJvm) {
				// Native libraries are loaded only for a 32-bit JVM on Windows.
				SlpctLauncher.loadNativeLibs();
			}				
		} else {
			// Outside Windows, at least 1.6.0 is required, or startup ends after the warning.
			if (s.compareTo("1.6.0") < 0) {
				AppSettings.showMessageDefault("Versione di Java runtime installato su questa macchina non sufficiente:\n" +
					"è necessario aggiornarlo alla versione 1.6.0 o successive", JOptionPane.WARNING_MESSAGE);
				return;				
			}						
		}				
		
		if (AppSettings.isWindows || AppSettings.isMac) {
			// A 64-bit JVM on Windows or Mac needs at least 1.8.0; the message suggests a 32-bit
			// runtime as the other choice.
			if ((s.compareTo("1.8.0") < 0) && AppSettings.is64BitJvm) {
				AppSettings.showMessageDefault("Versione di Java runtime installato su questa macchina non sufficiente:\n" +
					"è necessario aggiornarlo alla versione 1.8.0 o successive\noppure installare java runtime (JRE) a 32 bit", 
						JOptionPane.WARNING_MESSAGE);
				return;
			}
		}				

		/* BouncyCastle in coda ai provider, prima che il visualizzatore pdf lo inserisca in seconda posizione */
		if (java.security.Security.getProvider("BC") == null) {
			java.security.Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());
		}
		// The absolute path of an empty File is the current working directory, so appDir is the
		// folder the process started in.
		File exeDir = new File("");		
		AppSettings.appDir = exeDir.getAbsolutePath() + File.separatorChar;			
		
		if (AppSettings.isWindows || AppSettings.isMac) {
			AppSettings.systemTempDir = AppSettings.withTrailingSeparator(System.getProperty("java.io.tmpdir"));	
		} else {
			// Systems other than Windows and Mac always use /tmp/ rather than java.io.tmpdir.
			AppSettings.systemTempDir = "/tmp/";
		}
		
		/* determina la cartella in cui sono contenuti i dati della applicazione */
		if ((AppSettings.userDataDir == null) || (AppSettings.userDataDir.length() <= 0)) {				
			/* la cartella dati non è nei parametri di avvio: si usa la cartella documenti dell'utente */
			AppSettings.userDataDir = PrintAppDataDir.getUserDocDir();
			// Falls back to the home folder when no documents folder is found. "SLpct" is then
			// appended, so /home/u gives /home/u/SLpct. A folder passed at launch only has its
			// trailing separator removed, so the separator added after creation is never doubled.
			if ((AppSettings.userDataDir == null) || (AppSettings.userDataDir.length() == 0)) {
				AppSettings.userDataDir = System.getProperty("user.home");
			}
			AppSettings.userDataDir = AppSettings.withTrailingSeparator(AppSettings.userDataDir) + "SLpct";
		} else {
			AppSettings.userDataDir = AppSettings.withoutTrailingSeparator(AppSettings.userDataDir);
		}		
		
		/* crea la cartella dati */
		aFile = new File(AppSettings.userDataDir);
		try {
			if (!aFile.exists()) {		
				// mkdir creates only the last level, so the parent must already exist. On failure
				// the error is shown and startup ends.
				if (!aFile.mkdir()) {
					throw new Exception("Impossibile creare la cartella\r\n" + aFile);
				}
			}
		} catch (Throwable t) {
			AppSettings.logAndShowException(t);
			return;
		}
		// From here userDataDir and baseDir end with a separator; loadSettings may still replace
		// baseDir through home-path.
		AppSettings.userDataDir += File.separatorChar;	
		AppSettings.baseDir = AppSettings.userDataDir;
			
		// Both PKCS#11 flags start from the stored keystore choice.
		AppSettings.pkcs11Signing = AppSettings.pkcs11Keystore = AppSettings.usesPkcs11Keystore();
		/* verifica dell'installazione di java 32 bit su windows */
		if (AppSettings.isWindows && !AppSettings.pkcs11Signing && (s.compareTo("1.6.0_18") < 0)) {
			AppSettings.showMessageDefault("Versione di Java runtime installato su questa macchina non sufficiente:\n" +
				"è necessario aggiornarlo alla versione 1.6.0 update 18 o successive,\n\noppure da File - Impostazioni spuntare 'Keystore PKCS11'\n" +
				"per forzare un utilizzo dell'interfaccia PKCS11 durante la firma dei file.", JOptionPane.WARNING_MESSAGE);
			if (AppSettings.askOption(null, "Proseguendo verrà forzato un utilizzo dell'interfaccia PKCS11 durante la firma dei file.\n" +
					"Proseguire comunque?", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) return;
			AppSettings.pkcs11Signing = true;
		}
		
		/* determina la cartella in cui sono contenuti le buste tipo e i certificati */
		if((AppSettings.defaultAllUsersDir == null) || (AppSettings.defaultAllUsersDir.length() <= 0)) {
			if (AppSettings.isWindows) {
				AppSettings.defaultAllUsersDir = AppSettings.withTrailingSeparator(PrintAppDataDir.getAllUsersDocDir());
				if ((AppSettings.defaultAllUsersDir == null) || (AppSettings.defaultAllUsersDir.length() == 0)) {
					AppSettings.defaultAllUsersDir = System.getProperty("user.home");
					aFile = new File(AppSettings.defaultAllUsersDir);
					AppSettings.defaultAllUsersDir = aFile.getParent() + File.separatorChar + "All Users" + File.separatorChar;
				}				
				AppSettings.defaultAllUsersDir += "SLpct" + File.separatorChar;				
			} else if (AppSettings.isMac) {
				AppSettings.defaultAllUsersDir = AppSettings.userDataDir;
			} else {
				AppSettings.defaultAllUsersDir = AppSettings.appDir;
			}
		} else {
			AppSettings.defaultAllUsersDir = AppSettings.withTrailingSeparator(AppSettings.defaultAllUsersDir);
		}
		// The certificate folder is created, with all missing parents, under the default shared
		// folder. certsDir is recomputed after loadSettings, because allusers-path can move
		// allUsersDir.
		AppSettings.allUsersDir = AppSettings.defaultAllUsersDir;
		AppSettings.certsDir = AppSettings.allUsersDir + "certs";		
		aFile = new File(AppSettings.certsDir);
		try {
			if (!aFile.exists()) {		
				if (!aFile.mkdirs()) {
					throw new Exception("Impossibile creare la cartella\r\n" + aFile);
				}
			}
		} catch (Throwable t) {
			AppSettings.logAndShowException(t);
			return;
		}	
		// Starts empty; the depCompl check below reads it after loadConfig.
		AppSettings.currentEnvelopeDir = "";
				
		try {
			/* set up del logging su file */
			if (AppSettings.fileLogEnabled) {
				Handler f;	
	
				// Rotating log: %g becomes the generation number, each file holds about 2 MB, two
				// files are kept (slpctlog0.log and slpctlog1.log), and new records are appended.
				// Attaching the handler to the root logger sends every logger's output to it.
				f = new FileHandler(AppSettings.userDataDir + "slpctlog%g.log", 2097150, 2, true);
				f.setFormatter(new SimpleFormatter());
				f.setLevel(AppSettings.logLevel);
				Logger.getLogger("").addHandler(f);
			}

			// Written before loadSettings, so loadSettings reads the key back and keeps RT mode,
			// provided the logo check succeeded.
			if (SlpctLauncher.pdaRt) {
				/* memorizza nel file slpct.ini l'avvio in modalità cancelleria telematica */
				AppSettings.setPropertyInFile(AppSettings.getSlpctIniPath(), "ApplicazioneRT", "S");
			}
			
			/* carica le impostazioni dal file slpct.ini */
			loadSettings();						
		
			// Relata mode overrides any deferred-signing setting from the ini file.
			if (AppSettings.relataMode) {				
				AppSettings.deferredSigning = false; 
			}
						
			// loadSettings turns RT mode on only when the logo was found, so this catches RT mode
			// requested at launch without the logo and ends the process.
			if (SlpctLauncher.pdaRt && !SlpctLauncher.logoFound) {
				SlpctLauncher.pdaRt = false;				
				AppSettings.showMessageDefault("Versione non appropriata per la modalità Cancelleria Telematica:\r\n" +
					"scaricare la specifica versione dal sito della Regione Toscana", 
						JOptionPane.ERROR_MESSAGE);
				System.exit(0);				
				return;
			}
			
			if (SlpctLauncher.pdaRt) {
				/* imposta modalità javaFX */
				eswebgrafic.Settings.webMode = true;
			}
			
			// Each launch-source flag cancels RT mode and sets web mode, and later blocks override
			// earlier ones. For example, fromCassazioneNet together with fromGestioLex ends with
			// webMode false, even though activate has already run.
			if (SlpctLauncher.fromCassazioneNet) {				
				SlpctLauncher.pdaRt = false;
				eswebgrafic.Settings.webMode = true;
				eswebgrafic.Settings.activate();				
			}			
			if (SlpctLauncher.fromGestioLex) {
				SlpctLauncher.pdaRt = false;
				eswebgrafic.Settings.webMode = false;
			}
			if (SlpctLauncher.fromAlexPro) {
				SlpctLauncher.pdaRt = false;
				eswebgrafic.Settings.webMode = false;
			}			
			if (SlpctLauncher.sistemiSpa) {
				SlpctLauncher.pdaRt = false;
				eswebgrafic.Settings.webMode = false;
			}
			
			// The SOAP client follows the test-mode flag read from the ini file.
			if (AppSettings.testEnvironment) {				
				PctSoapClient.testMode = true;
			}
			
			/* imposta il tema della grafica */
			if (eswebgrafic.Settings.webMode) {
				applyLookAndFeel();
			} else {
				if (AppSettings.isLinux) {
					applyLookAndFeel();
				} else {
					UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
				}
				if (AppSettings.isMac) {
					System.setProperty("apple.laf.useScreenMenuBar", "true");				
				}
			}			
			
			// Tooltips stay visible for 12000 ms before they close.
			ToolTipManager.sharedInstance().setDismissDelay(12000);					
			
			if (2 > 0) {
				/* richiede l'accettazione della licenza se non ancora accettata */		
				if (!AppSettings.debugMode) {				
					boolean back_;
					LicenseDialog licenseChooser;
	
					back_ = false;
					try {
						licenseChooser = new LicenseDialog(false);
						if (licenseChooser.showCentered()) back_ = true;
						licenseChooser.dispose();						
						if (back_) {
							AppSettings.setPropertyInFile(AppSettings.getSlpctIniPath(), "license-accepted", "S");
						}
					} catch (Throwable t) {
						back_ = false;
						AppSettings.logAndShowException(t);
					}
					if (!back_) {
						System.exit(0);
						return;
					}				
				}			
			}
			
			if (AppSettings.launchMode == TabModes.MODE_A) {				
				/* carica la lista degli avvocati (se la cartella base è presente) */
				if (AppSettings.directoryExists(AppSettings.baseDir)) {
					if (AppSettings.fileExists(AppSettings.baseDir + "Avvocati.xml")) {
						AppSettings.professionalsList = LawyerXmlCodec.parseLawyers(AppSettings.baseDir + "Avvocati.xml");						
						LawyerXmlCodec.saveLawyers(AppSettings.baseDir + "Avvocati.dat", AppSettings.professionalsList);						
						AppSettings.renameFile(AppSettings.baseDir + "Avvocati.xml", AppSettings.baseDir + "Avvocati.xml.bak");
					} else {
						/* parsing del file criptato in formato xml */
						AppSettings.professionalsList = LawyerXmlCodec.parseEncryptedLawyers(AppSettings.baseDir + "Avvocati.dat");
					}
				} else {
					// When the base folder is missing, the list is left empty and the user is told
					// that new envelopes cannot be created.
					AppSettings.professionalsList = new Vector<>();
					AppSettings.showMessageDefault("Cartella base \"" + AppSettings.baseDir + "\" non presente.\r\n" +
							"Verificare eventualmente se le connessioni di rete sono attive e funzionanti.\r\n\r\n" +
							"Non sarà possibile creare nuove buste, alternativamente ripristinare\r\n" +
							"il percorso base di default dal menu File - Impostazioni", JOptionPane.ERROR_MESSAGE);
				}
			} else {
				/* nessuna lista degli avvocati */
				AppSettings.professionalsList = new Vector<>();
			}
			
			/* imposta la cartella in cui contenuti gli elenchi degli uffici */
			if (AppSettings.directoryExists(AppSettings.allUsersDir)) {
				// Recomputed from allUsersDir, which the allusers-path key may have changed. If
				// that folder is missing, certsDir keeps the value set before loadSettings.
				AppSettings.certsDir = AppSettings.allUsersDir + "certs";
			} else {
				AppSettings.showMessageDefault("Cartella base per gli uffici giudiziari \"" + AppSettings.allUsersDir + "\" non presente.\r\n" +
						"Verificare eventualmente se le connessioni di rete sono attive e funzionanti.\r\n\r\n" +
						"L'elenco degli uffici resterà vuoto, alternativamente ripristinare\r\n" +
						"il percorso di default per gli uffici dal menu File - Impostazioni",
						JOptionPane.ERROR_MESSAGE);
			}
		} catch (Exception e) {										
			// Any exception in this block, including one from loadSettings, is logged and shown,
			// but startup continues with whatever settings were applied so far.
			AppSettings.logAndShowException(e);			
		}
			
		// Button fonts follow the label size, which is smaller on Linux.
		SizedButton.fontSz = AppSettings.labelFontSize;
		
		// A failed configuration load ends the process.
		if (!SlpctLauncher.loadConfig()) {
			System.exit(0);
			return;
		}	
		
		// In depCompl mode the main deposit folder is the parent of the current envelope folder,
		// for example /x/buste/b1 gives /x/buste/. An empty result ends the process.
		if (SlpctLauncher.depCompl) {				
			if ((AppSettings.currentEnvelopeDir != null) && (AppSettings.currentEnvelopeDir.length() > 0)) {
				SlpctLauncher.defaultText = AppSettings.getParentPath(AppSettings.currentEnvelopeDir);		
				SlpctLauncher.defaultText = AppSettings.withTrailingSeparator(SlpctLauncher.defaultText);
			} else {
				SlpctLauncher.defaultText = "";
			}
			if ((SlpctLauncher.defaultText == null) || (SlpctLauncher.defaultText.length() <= 0)) {
				AppSettings.showMessageDefault("Errore nel calcolo della cartella del deposito principale", JOptionPane.ERROR_MESSAGE);
				System.exit(0);
				return;			
			}
		}

		if (2 > 0) {
			// Reached only when earlier checks let a runtime older than 1.8.0 through: any 32-bit
			// JVM on Windows, a 32-bit JVM of at least 1.6.0 on Mac, or any JVM of at least 1.6.0
			// on Linux. The Windows message recommends a 32-bit download. Declining ends startup.
			if (s.compareTo("1.8.0") < 0) {
				String b;
				
				b = "<html>Versione di Java runtime installato su questa macchina non sufficiente:<br>" +
					"per utilizzare questo programma in modo corretto è necessario<br>" +
					"aggiornarlo alle versioni 1.8.x ";
					
				String firstDownloadUrl = "https://www.java.com";
				if (AppSettings.isWindows) {
					String secondDownloadUrl = "https://javadl.oracle.com/webapps/download/AutoDL?BundleId=245477_4d5417147a92418ea8b615e228bb6935";
				    b += "a 32 bit scaricabile da <br><a href=\"" + secondDownloadUrl + "\">"+
				      secondDownloadUrl + "</a><br>";					
				} else {
				    b += "scaricabile da <a href=\"" + firstDownloadUrl + "\">"+ firstDownloadUrl + "</a><br>";
				}
				b += "Proseguire comunque?</html>";
				if (AppSettings.askOption(null, new HtmlMessage(b), 
						JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {					
					return;			
				}
			}
		}
		
		try {
			Dimension dim;

			// Screen size drives both the web-mode decision and the automatic scale.
			dim = display.ScreenUtils.getScreenSize();
			/* risoluzione minima per usare javaFX: 1280 * 720 */
			if (eswebgrafic.Settings.webMode && ((dim.width < 1280) || (dim.height < 720))) {
				// Below 1280 x 720 the web interface is dropped and the fallback is logged.
				eswebgrafic.Settings.webMode = false;
				AppSettings.logger.log(Level.WARNING,
					"risoluzione troppo bassa ({0} x {1}): niente interfaccia web",
					new Object[] {Integer.valueOf(dim.width).toString(), Integer.valueOf(dim.height).toString()});					
			}							
			
			if (eswebgrafic.Settings.webMode) {
				/* risoluzione per lo zooming dal tk a fx: 1600 * 900 */
				if (AppSettings.autoScale && (dim.width >= 1600) && (dim.height >= 900)) {
					// Scale grows in proportion to screen width, with integer division. In web
					// mode a 1920-pixel screen gives 1920*120/1600 = 144, and outside it
					// 1920*120/1440 = 160. Exactly 1600 or 1440 gives 120.
					AppSettings.scalePercent = dim.width * 120 / 1600;
					AppSettings.computeFontScale();
				}
			} else {
				if (AppSettings.autoScale && (dim.width >= 1440) && (dim.height >= 900)) {
					AppSettings.scalePercent = dim.width * 120 / 1440;
					AppSettings.computeFontScale();
				}
			}
			// On a screen shorter than the base layout, the base size shrinks to the screen and
			// both factors return to 100, overriding ini and automatic values. initScale then
			// applies the final numbers.
			if (dim.getHeight() < AppSettings.baseHeight) {
				AppSettings.baseWidth = dim.width;
				AppSettings.baseHeight = dim.height;
				AppSettings.scalePercent = 100;
				AppSettings.fontPercent = 100;
			}
			AppSettings.initScale();					
		} catch (Throwable t) {
			// A failure while computing the scale ends startup before the frame is built.
			AppSettings.logAndShowException(t);
			return;
		}			
		
		if (System.getProperty("java.runtime.version").startsWith("1.6")) {
			AppSettings.jre6Mode = true;
		}
		// A 64-bit JVM on Windows always signs through PKCS#11, whatever was chosen earlier.
		if (AppSettings.isWindows && AppSettings.is64BitJvm) {
			AppSettings.pkcs11Signing = true;
		}
		AppSettings.logger.info("Avvio applicazione SL pct 1.29.5 FR");
		if (SlpctLauncher.logoFound) {
			AppSettings.logger.info("versione RT");
		}			
		
		// Records the JVM, OS and resolved folders so that startup problems can be diagnosed from
		// the log.
		AppSettings.logger.log(Level.INFO, "sun.arch.data.model: {0}", System.getProperty("sun.arch.data.model"));
		AppSettings.logger.log(Level.INFO, "java.vm.name: {0}", System.getProperty("java.vm.name"));
		AppSettings.logger.log(Level.INFO, "java.runtime.version: {0}", System.getProperty("java.runtime.version"));
		AppSettings.logger.log(Level.INFO, "os.name: {0}", System.getProperty("os.name"));
		AppSettings.logger.log(Level.INFO, "GExePath: {0}",  AppSettings.appDir);
		AppSettings.logger.log(Level.INFO, "GHomePathDef: {0}", AppSettings.userDataDir);			
		AppSettings.logger.log(Level.INFO, "GHomePath: {0}", AppSettings.baseDir);			
		AppSettings.logger.log(Level.INFO, "GTmpPath: {0}", AppSettings.systemTempDir);			
		AppSettings.logger.log(Level.INFO, "GAllUsersPathDef: {0}", AppSettings.defaultAllUsersDir);
		AppSettings.logger.log(Level.INFO, "GAllUsersPath: {0}", AppSettings.allUsersDir);
		AppSettings.logger.log(Level.INFO, "GCertsPath: {0}\r\n", AppSettings.certsDir);			
		// Scale factors are logged only when scaling is above 100 percent.
		if (AppSettings.scalePercent > 100) {
			AppSettings.logger.log(Level.INFO, "GScaleFactor: {0} - GScaleFactorFont: {1}", 
				new String[] {Integer.valueOf(AppSettings.scalePercent).toString(),
				Integer.valueOf(AppSettings.fontPercent).toString()});			
		}
								
		if (AppSettings.debug) {
			Runtime runtime;
			String used, free, total, max;
	 
			runtime = Runtime.getRuntime();
			AppSettings.logger.info("Heap utilization statistics [MB]");
			// Heap figures are converted to MB with integer division by 1024*1024, done in long
			// arithmetic.
			used = "Used Memory:" + ((runtime.totalMemory() - runtime.freeMemory()) / (1024L * 1024L));
			free = "Free Memory:" + (runtime.freeMemory() / (1024L * 1024L));
			total = "Total Memory:" + (runtime.totalMemory() / (1024L * 1024L));
			max = "Max Memory:" + (runtime.maxMemory() / (1024L * 1024L));
			AppSettings.logger.log(Level.INFO, "{0} - {1} - {2} - {3}\r\n", new Object[] {used, free, total, max});
		}

		/* costruisce la schermata e la rende visibile */
		MainFrame frame = new MainFrame();			
		// Web mode sets a minimum size of the scaled base plus fixed margins (500 wide, 110+30+40
		// = 180 high) and maximises after showing. Otherwise the frame takes the scaled base size
		// and is centred.
		if (eswebgrafic.Settings.webMode) {
			int width, height;
			
			width = AppSettings.scaleValue(AppSettings.baseWidth) + 500;
			height = AppSettings.scaleValue(AppSettings.baseHeight) + 110 + 30 + 40;			
			frame.setMinimumSize(new Dimension(width, height));			
		} else {
			frame.setSize(new Dimension(AppSettings.scaleValue(AppSettings.baseWidth), AppSettings.scaleValue(AppSettings.baseHeight)));
			display.ScreenUtils.centerOnScreen(frame);
		}
		frame.setVisible(true);
		if (eswebgrafic.Settings.webMode) {
			frame.setExtendedState(frame.getExtendedState() | JFrame.MAXIMIZED_BOTH);
		}
		
		/* acquisisce la dimensione del menu */
		AppSettings.headerHeight = frame.getJMenuBar().getHeight();  										
		/* con l'interfaccia web l'altezza del menu non viene considerata */			
		if (eswebgrafic.Settings.webMode) {
			AppSettings.headerHeight = 0;
		}
		// Insets are read after setVisible, once the window has a native peer. The content area is
		// the unscaled base size minus the borders and the menu bar height, which is zero in web
		// mode.
		AppSettings.contentWidth = AppSettings.baseWidth - frame.getInsets().left - frame.getInsets().right;
		AppSettings.contentHeight = AppSettings.baseHeight - AppSettings.headerHeight - frame.getInsets().top - frame.getInsets().bottom;
		// Extra title-bar height relative to 25 pixels: a top inset of 31 gives 6.
		AppSettings.titleBarExtraHeight = frame.getInsets().top - 25;		
		
		/* costruisce l'interfaccia grafica */
		frame.setContentPane(frame.getMainContentPane());						
											
		/* rende subito visibile la schermata iniziale (dopo aver impostato contentPane) */			
		frame.getMainContentPane().paintImmediately(frame.getMainContentPane().getVisibleRect());
															
		// Tables of acts and offices are refreshed when no date is stored, or unless the stored
		// date plus seven days compares greater than today's formatted date.
		if (AppSettings.interactiveMode) {
			boolean back_;
			/* aggiorna la tabella degli atti e gli uffici se nessun aggiornamento negli ultimi 7 giorni */
			back_ = true;
			if ((AppSettings.lastActsUpdateDate != null) && (AppSettings.lastActsUpdateDate.length() > 0)) {
				Date lastDate;			

				lastDate = DateUtils.parseDate(AppSettings.lastActsUpdateDate);
				lastDate = DateUtils.addDays(lastDate, 7);
				s = DateUtils.formatDate(lastDate);
				if (s.compareTo(DateUtils.today()) > 0) {
					back_ = false;
				}						
			}
							
			// Each refresh step only logs its failure, so one failing does not stop the other.
			// versionChanged is cleared because the offices were just reinstalled, which skips the
			// version prompt below.
			if (back_) {
				try {
					AppSettings.updateAttiTable();
				} catch (Exception e) {
					s = e.toString();
					AppSettings.logger.warning(s);
				}
				
				try {
					AppSettings.installOffices(false);
				} catch (Exception e) {
					s = e.toString();
					AppSettings.logger.warning(s);
				}
				AppSettings.versionChanged = false;
				frame.getMainContentPane().paintImmediately(frame.getMainContentPane().getVisibleRect());
			}								
		}
		
		try {
			// A failure opening the search panel is shown, but startup goes on.
			frame.getMainContentPane().showSearchPanel();
		} catch (Throwable t) {
			AppSettings.logAndShowException(t);
		}
		
		// Invoice mode finishes at this point and skips the purges, the update check, the office
		// install and the startup tasks.
		if (AppSettings.invoiceMode) {
			frame.getMainContentPane().finishStartup();
			return;
		}	
					
		SlpctLauncher.purgeDatasourceFiles();			
		SlpctLauncher.purgeOldFiles();
		SlpctLauncher.purgeTempAttoFiles();
											
		/* Check if there are updates on servers */
		if (!SlpctLauncher.noCheckUpdate) {
			boolean back_;
			
			back_ = true;
			if ((AppSettings.lastUpdateCheckDate != null) && (AppSettings.lastUpdateCheckDate.length() > 0)) {
				Date lastDate;
				
				lastDate = DateUtils.parseDate(AppSettings.lastUpdateCheckDate);
				lastDate = DateUtils.addDays(lastDate, 1);
				s = DateUtils.formatDate(lastDate);
				if (s.compareTo(DateUtils.today()) > 0) {
					back_ = false;
				}
			}
			if (back_) {
				AppSettings.setWaitCursor(true, frame);				
				if (AppSettings.checkForUpdates(false)) {
					frame.closeApplication();
				}
				AppSettings.setWaitCursor(false, frame);							
				frame.getMainContentPane().paintImmediately(frame.getMainContentPane().getVisibleRect());
			}
		}
		
		/* installa l'elenco degli uffici giudiziari se non esiste, oppure se aggiornato l'eseguibile */
		if (AppSettings.interactiveMode) {
			// A missing office list is installed after a warning. After a version change, debug
			// mode asks first, while normal mode informs the user and installs. Either way,
			// offices are loaded if the list is still empty.
			if (!OfficeCertUpdater.officesFileExists()) {
				back = "Nessun ufficio presente: si procederà adesso\r\n" +
						"all'installazione dell'elenco degli uffici giudiziari.";
				AppSettings.showMessageDefault(back, JOptionPane.WARNING_MESSAGE);
				AppSettings.installOffices(false);
			} else {				
				if (AppSettings.versionChanged) {
					AppSettings.versionChanged = false;
					if (AppSettings.debug) {
						if (AppSettings.askOption(null, "E' stata aggiornata la versione di SL pct:" +
							" aggiornare anche gli uffici giudiziari?", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
							AppSettings.installOffices(false);
						}
					} else {
						back = "E' stata aggiornata la versione di SL pct:" + 
								" saranno ora aggiornati anche gli uffici giudiziari.";
						AppSettings.showMessageDefault(back, JOptionPane.WARNING_MESSAGE);
						AppSettings.installOffices(false);
					}					
				}
			}					
			AppSettings.loadOfficesIfEmpty();	
			frame.getMainContentPane().repaint();
		}											
						
		try {
			// Errors in the startup tasks are only logged with their stack trace.
			AppSettings.runStartupTasks();
		} catch (Exception e) {					
			AppSettings.logger.log(Level.WARNING, e.toString(), e);
		}
		
		// Final startup step, also reached directly on the invoice-mode path above.
		frame.getMainContentPane().finishStartup();
	}		
}
