package appmain;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import app.widgets.CodedComboBox;
import app.widgets.SizedButton;
import app.widgets.TaggedLabel;
import display.ProgressDialog;

/**
 * Stato globale del programma: cartelle, impostazioni lette da slpct.ini, dati dell'atto in lavorazione,
 * elenchi (parti, professionisti, allegati, uffici) e funzioni di servizio comuni.
 */
public final class AppSettings {

	private AppSettings() {
	}

	/** versione del programma (app-curr-version in slpct.ini) */
	static final String APP_VERSION = "1.29.5";

	/** dimensione massima della busta (30 MB) */
	static final long MAX_ENVELOPE_SIZE = 31457280L;

	public static final Logger logger = Logger.getLogger("slpct");
	public static Level logLevel = Level.INFO;
	public static boolean fileLogEnabled = true;

	// ---- cartelle ----
	public static String appDir = "";
	public static String systemTempDir = "";
	public static String userDataDir = "";
	public static String baseDir = "";
	public static String currentEnvelopeDir = "";
	public static String actCode = "";
	public static String defaultAllUsersDir = "";
	public static String allUsersDir = "";
	public static String certsDir = "";
	public static String schemaSetsDir = null;
	public static String gsaweSchemaPath = null;
	public static String mainActPath = "";
	public static String envelopeId = "";
	public static String actDescription = "";
	public static String resourcePrefix = "res:";

	// ---- slpct.ini ----
	public static String lastUpdateCheckDate = "";
	public static String lastActsUpdateDate = "";
	public static boolean versionChanged = false;

	// ---- opzioni (slpct.ini / Impostazioni) ----
	public static boolean showOnlyUnep = false;
	public static boolean padesGraphicSignature = true;
	public static boolean mailAccountCheckNoWarning = false;
	public static boolean debugSign = false;
	public static boolean showAllActs = false;
	public static boolean gsaweMode = false;
	public static boolean showSportelloParties = false;
	public static boolean useRemoteSignature = false;
	public static boolean debug = false;
	public static boolean debugMode = false;
	public static boolean testEnvironment = false;
	public static ClientMode mailClientType = ClientMode.GENERIC;
	public static boolean externalHtmlViewer = false;
	public static boolean noOfficeFilter = false;
	public static String downloadBaseUrl = "https://downloads.example/software/slpct/Area_download/";
	public static boolean dumpSchemaTree = false;
	public static boolean remoteSignNoWarning = false;
	public static boolean hideUnep = false;
	public static boolean mailClientNoWarning = false;
	public static boolean nirCassazione = false;
	public static int fontPercent = 100;
	public static boolean remoteSignTestMode = false;
	public static boolean showAllPages = false;
	public static boolean wizardAllChoicesSimple = false;
	public static boolean proxyEnabled = false;
	public static boolean autoScale = true;
	public static boolean padesSignature = false;
	public static boolean pkcs11Signing = false;
	public static boolean deferredSigning = false;
	public static String proxyHost = "";
	public static boolean hideCssz = false;
	public static String proxyUsername = "";
	public static String proxyPassword = "";
	public static boolean useDesktopApi = true;
	public static int scalePercent = 100;
	public static String outlookPath = "";
	public static boolean ruoloPcEnabled = false;
	public static boolean pkcs11Keystore = false;
	public static int proxyPort = 8080;
	public static boolean remoteFlag = false;
	public static boolean showOnlyCssz = false;
	public static boolean showRito = false;
	public static boolean showRuolo = false;
	public static String thunderbirdPath = "";
	public static String updateBaseUrl = "https://downloads.example/software/slpct/Area_download/";
	public static boolean httpsDisabled = false;
	/** ini desk-command: comando che sostituisce il desktop (browser e apertura dei file), con l'indirizzo o il file in coda */
	public static String deskCommand = "";

	// ---- piattaforma e modalita' di avvio ----
	public static boolean wizardAltShortcuts = false;
	public static boolean cancelled = false;
	public static boolean isLinux = false;
	public static TabModes launchMode = TabModes.MODE_A;
	public static boolean is64BitJvm = false;
	public static boolean extendedDebug = false;
	public static boolean fileTrace = false;
	public static boolean integrationMode = false;
	public static boolean interactiveMode = true;
	public static boolean invoiceMode = false;
	public static boolean isMac = false;
	public static boolean isWindows = false;
	public static boolean jre6Mode = false;
	public static boolean liteMode = false;
	public static boolean relataMode = false;
	public static boolean viewOnly = false;

	// ---- interfaccia ----
	public static int wizardHeightReduction = 0;
	public static int baseHeight = 768;
	public static int baseWidth = 1024;
	public static int contentWidth = 0;
	public static int wizardStepHeight = 0;
	public static String defaultFontName = "Dialog";
	public static String inputFontName = "Dialog";
	public static int endIndex = 0;
	public static int fontSize = 12;
	public static int gapSize = 10;
	public static int headerHeight = 0;
	public static int labelFontSize = 11;
	public static int titleBarExtraHeight = 0;
	public static int contentHeight = 0;
	public static int rowHeight = 23;
	public static boolean syncAddresses = false;

	// ---- spazi dei nomi ----
	public static String altNamespace = "";
	public static String attachmentsNamespace = "";
	public static boolean newIndexFormat = false;
	public static String actNamespace = "";
	public static String tipiAllegatiSystemId = "";
	public static String tipiAttiNamespace = "http://schemi.processotelematico.giustizia.it/tipi/atti";
	public static String tipiAttiSystemId = "";
	public static String tipiAnagraficheNamespace = "http://schemi.processotelematico.giustizia.it/tipi/anagrafiche";

	// ---- versioni degli schemi, registri e tabelle ----
	public static final String[] schemaVersions = { "Schema20090710", "Schema20130906", "Schema20131120",
			"Schema20150316", "Schema20151016", "Schema20170515", "Schema20210426" };
	public static String configuredSchemaVersion = schemaVersions[schemaVersions.length - 1];
	public static String schemaVersion = configuredSchemaVersion;
	public static String[][] registryTable = null;
	public static String[][] allElementsRegistryTable = null;
	public static String[][] registryComboTable = null;
	public static List<String[]> codeLabelList = new ArrayList<String[]>();
	public static Config cassazioneSchemaGeneration = Config.NONE;
	public static ArrayList formTypeTable = new ArrayList();
	public static ArrayList movableGoodsTable = new ArrayList();
	public static String[] instanceLabels = { "PRIMO GRADO", "APPELLO" };
	public static String[] legalNatureCodes = { "PF", "PG", "DI", "ENTE", "PA" };
	public static String[] legalNatureLabels = { "Persona fisica", "Persona giuridica", "Ditta individuale",
			"Ente non commerciale", "Pubblica amministrazione" };
	public static TdAnnotations envelopeFolderNaming = TdAnnotations.tdNone;
	public static SchemaInfo sicidComplementarySchema = null;
	public static SchemaInfo siecicComplementarySchema = null;
	public static SchemaInfo sigpComplementarySchema = null;

	// ---- identita' del fascicolo e dell'atto ----
	public static String currentRegistryCode = "";
	public static String procedureYear = "";
	public static String oggettoCode = "";
	public static String ruoloSectionLabel = "";
	public static String selectedGradoText = "";
	public static String destinationOfficeCode = "";
	public static String tipoParteCode = "";
	public static String domandaAreaNamespace = "";
	public static String defaultSender = "";
	public static String defaultSenderName = null;
	public static String caseValue = "";
	public static String envelopeSizeText = "";
	public static String actRootElement = "";
	public static String presetProcedureSubNumber = "";
	public static String procedureSubNumber = "";
	public static String presetOggettoCode = "";
	public static String procedureCciNumber = "";
	public static String procedureNumber = "";
	public static String presetProcedureYear = "";
	public static String presetProcedureNumber = "";
	public static String internalReference = "";
	public static String nirExtraData = "";
	public static String subjectArea = "";
	public static String caseRuoloCode = "";
	public static String tipoAttoCode = "";
	public static String ritoValue = "";
	public static String oggettoDescription = "";
	public static String destinationOfficeName = "";
	public static String procedureParteId = "";

	// ---- caratteristiche dell'atto scelto ----
	public static boolean appealMode = false;
	public static boolean attachmentsModified = false;
	public static boolean ccipuInsolvencyAct = false;
	public static boolean bundledCertificates = false;
	public static boolean siecicAct = false;
	public static boolean cassazioneMode = false;
	public static boolean checkSenderLawyer = false;
	public static boolean newEnvelope = false;
	public static boolean complementaryDepositsEnabled = false;
	public static boolean cassazioneVersionedSchema = false;
	public static boolean conformityEnabled = false;
	public static boolean executionMode = false;
	public static boolean ruoloNotInDestination = false;
	public static boolean cassazioneAct = false;
	public static boolean fullFormMode = false;
	public static boolean hasComplementaryDeposits = false;
	public static boolean hasProvvedimenti = false;
	public static boolean hasTipoParteIstante = false;
	public static boolean sigpAct = false;
	public static boolean lawyerSectionEnabled = false;
	public static boolean unepAct = false;
	public static boolean isPmMode = false;
	public static boolean isRetry = false;
	public static boolean notaryAct = false;
	public static boolean sicidAct = false;
	public static boolean envelopeLocked = false;
	public static boolean newStyleExecutionAct = false;
	public static boolean unepDebitoreRequired = false;
	public static boolean mandateMode = false;
	public static boolean optionalCounterparty = false;
	public static boolean partiesPresent = false;
	public static boolean cassazioneSchemaV16OrLater = false;
	public static boolean cassazioneSchemaV11OrLater = false;
	public static boolean registryMode = false;
	public static boolean sigpEnabled = false;
	public static boolean singleAddressField = false;
	public static boolean introductoryAct = false;
	public static boolean validateParti = false;
	public static boolean remoteSignatureUsed = false;

	// ---- parti, professionisti e dati del fascicolo ----
	public static Vector seizedAssets = new Vector();
	public static String pignoramentoChronoNumber = "";
	public static Vector professionalsList = new Vector();
	public static NotificationTask notificationTask = null;
	public static Vector caseLawyers = new Vector();
	public static Vector relataOpposingLawyers = new Vector();
	public static Vector otherParties = new Vector();
	public static Vector attoreParties = new Vector();
	public static boolean contributoPresent = false;
	public static Vector convenutoParties = new Vector();
	public static EnforcementTitle enforcementTitle = new EnforcementTitle();
	public static Vector relataControparti = new Vector();
	public static Vector relataParti = new Vector();
	public static Vector<ActParty> garnishedThirdParties = null;
	public static ActParty custodianParty = null;
	public static String precettoAmount = "";
	public static Vector praticaConvenuti = new Vector();
	public static Vector praticaAttori = new Vector();
	public static Vector praticaLawyers = new Vector();
	public static Vector praticaAltri = new Vector();
	public static ActParty proceedingParty = null;
	public static String contributoAmount = "";
	public static CassazioneData cassazioneData = new CassazioneData();
	public static Date citationDate = null;
	public static Date pignoramentoDeliveryDate = null;

	// ---- uffici ----
	public static Vector cassazioneOffices = new Vector();
	public static Vector officesWithServices = new Vector();
	public static Vector validOffices = new Vector();
	public static Vector allOffices = new Vector();

	// ---- busta, allegati, depositi complementari ----
	public static Vector complementaryDeposits = new Vector();
	public static Vector attachments = new Vector();
	public static ActType[] relataAttachmentTypes = { ActType.taAttoDaNotificareAvv, ActType.taAttoDaNotificarePW,
			ActType.taAttoDocScanned, ActType.taProcuraLiti, ActType.taSemplice };
	public static ActType[] authActs = { ActType.taIstanza492bis, ActType.taAutorizzazionePresidenteTribunale,
			ActType.taComunicazioneVerbaleUfficioGiudiziario, ActType.taComunicazioneUfficioGiudiziarioRigettoIstanza };
	public static ActType[] sigpAttachmentTypes = { ActType.taSemplice, ActType.taProcuraLiti, ActType.taProcuraCalce,
			ActType.taProcuraSpeciale, ActType.taRicPagContribUni, ActType.taRicTelematica,
			ActType.taNotificaAccettazione, ActType.taNotificaConsegna, ActType.taAttestConfByUser };
	public static ActType[] newExecutionAttachmentTypes = { ActType.taSemplice, ActType.taProcuraLiti, ActType.taNIR,
			ActType.taRicPagContribUni, ActType.taRicTelematica, ActType.taNotificaAccettazione,
			ActType.taNotificaConsegna, ActType.taAttestConfByUser, ActType.taProcessoVerbale, ActType.taAttoCitazione,
			ActType.taPignoramento, ActType.taTrascrizionePignoramento, ActType.taTitoloEsecutivo, ActType.taPrecetto };
	public static ActType[] cassazioneVersionedAttachmentTypes = { ActType.taSemplice, ActType.taProcuraSpeciale, ActType.taProcuraCalce,
			ActType.taProcuraAttoPubblico, ActType.taCopiaProvvedimento, ActType.taIstanzaExArt369,
			ActType.taIstanzaGratuitoPatrocinio, ActType.taIstanzaSollecitaFissazione, ActType.taIstanzaRiunioneRicorsi,
			ActType.taPatrocinioSpeseStato, ActType.taRicPagContribUni, ActType.taRicTelematica,
			ActType.taNotificaAccettazione, ActType.taNotificaConsegna, ActType.taAttestConfByUser };
	public static ActType[] cassazioneV16AttachmentTypes = { ActType.taSemplice, ActType.taProcuraSpeciale,
			ActType.taProcuraCalce, ActType.taProcuraAttoPubblico, ActType.taCopiaProvvedimento,
			ActType.taPatrocinioSpeseStato, ActType.taRicPagContribUni, ActType.taRicTelematica,
			ActType.taNotificaAccettazione, ActType.taNotificaConsegna, ActType.taAttestConfByUser };
	public static ActType[] partyExArt21Acts = { ActType.taRichiestaParteExArt21 };
	public static ActType[] unepAttachmentTypes = { ActType.taSemplice, ActType.taTitoloEsecutivo, ActType.taPrecetto,
			ActType.taAttestConfByUser };
	public static ActType[] cassazioneOldIndexAttachmentTypes = { ActType.taSemplice, ActType.taProcuraSpeciale, ActType.taProcuraCalce,
			ActType.taCopiaProvvedimento, ActType.taRicPagContribUni, ActType.taRicTelematica };
	public static ActType[] cassazioneOldSchemaAttachmentTypes = { ActType.taSemplice, ActType.taProcuraSpeciale,
			ActType.taProcuraCalce, ActType.taCopiaProvvedimento, ActType.taRicPagContribUni, ActType.taRicTelematica,
			ActType.taNotificaAccettazione, ActType.taNotificaConsegna, ActType.taAttestConfByUser };
	public static ActType[] oldIndexAttachmentTypes = { ActType.taSemplice, ActType.taProcuraLiti, ActType.taNIR,
			ActType.taRicPagContribUni, ActType.taRicTelematica };
	public static ActType[] newIndexAttachmentTypes = { ActType.taSemplice, ActType.taProcuraLiti, ActType.taNIR,
			ActType.taRicPagContribUni, ActType.taRicTelematica, ActType.taNotificaAccettazione,
			ActType.taNotificaConsegna, ActType.taAttestConfByUser, ActType.taAttoVeicolato,
			ActType.taDelegaSportelloProssimita };
	public static ActType[] tsoActs = { ActType.taOrdinanzaInizioTSO, ActType.taCertificatoMedicoRichiedente,
			ActType.taCertificatoMedicoConvalidante, ActType.taAccettazionePaziente, ActType.taRichiestaProrogaAUSL,
			ActType.taRichiestaRevocaAUSL, ActType.taComunicazioneAUSL };

	// ---- membri chiamati da FormPanel ----
	public static String formLabel = null;

	// =====================================================================================
	// slpct.ini e file di proprieta'
	// =====================================================================================

	/** percorso di slpct.ini: sta nella cartella dei dati dell'utente (userDataDir), non dipende da home-path */
	public static String getSlpctIniPath() {
		return withTrailingSeparator(userDataDir) + "slpct.ini";
	}

	/** legge un file di proprieta'; se il file non c'e' restituisce un elenco vuoto */
	public static Properties loadProperties(String path) {
		Properties p = new Properties();
		if (path == null || !new File(path).isFile()) return p;
		try (InputStream in = new FileInputStream(path)) {
			p.load(in);
		} catch (IOException e) {
			logger.log(Level.WARNING, "loadProperties(): {0}", e.toString());
		}
		return p;
	}

	public static void storeProperties(String path, Properties p) throws IOException {
		File f = new File(path);
		if (f.getParentFile() != null && !f.getParentFile().exists()) f.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(f)) {
			p.store(out, null);
		}
	}

	/** legge il file, imposta una chiave e lo riscrive */
	public static void setPropertyInFile(String path, String key, String value) {
		Properties p = loadProperties(path);
		if (value == null) p.remove(key);
		else p.setProperty(key, value);
		try {
			storeProperties(path, p);
		} catch (IOException e) {
			logger.log(Level.WARNING, "setPropertyInFile(): {0}", e.toString());
		}
	}

	private static final String PWD_KEY = "SLpct-proxy";

	/** codifica la password del proxy prima di scriverla in slpct.ini */
	public static String encodePassword(String s) {
		if (s == null || s.length() == 0) return "";
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		byte[] k = PWD_KEY.getBytes(StandardCharsets.UTF_8);
		for (int i = 0; i < b.length; i++) b[i] ^= k[i % k.length];
		return Base64.getEncoder().encodeToString(b);
	}

	/** decodifica la password del proxy letta da slpct.ini (inversa di encodePassword) */
	public static String decodePassword(String s) {
		if (s == null || s.length() == 0) return "";
		try {
			byte[] b = Base64.getDecoder().decode(s);
			byte[] k = PWD_KEY.getBytes(StandardCharsets.UTF_8);
			for (int i = 0; i < b.length; i++) b[i] ^= k[i % k.length];
			return new String(b, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	// =====================================================================================
	// file e cartelle
	// =====================================================================================

	public static String withTrailingSeparator(String path) {
		if (path == null) return null;
		if (path.length() == 0 || path.endsWith("/") || path.endsWith(File.separator)) return path;
		return path + File.separatorChar;
	}

	public static String withoutTrailingSeparator(String path) {
		if (path == null) return null;
		while (path.length() > 1 && (path.endsWith("/") || path.endsWith(File.separator))) {
			path = path.substring(0, path.length() - 1);
		}
		return path;
	}

	public static boolean fileExists(String path) {
		return path != null && path.length() > 0 && new File(path).exists();
	}

	/** vero se la cartella esiste, con o senza separatore finale */
	public static boolean directoryExists(String dirPath) {
		if (dirPath == null || dirPath.length() == 0) return false;
		return new File(withoutTrailingSeparator(dirPath)).isDirectory();
	}

	public static long getFileSize(String path) {
		if (path == null) return 0;
		File f = new File(path);
		return f.isFile() ? f.length() : 0;
	}

	public static String getFileName(String path) {
		if (path == null) return null;
		int i = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
		return path.substring(i + 1);
	}

	/** estensione compreso il punto, "" se assente */
	public static String getExtension(String path) {
		if (path == null) return "";
		String name = getFileName(path);
		int i = name.lastIndexOf('.');
		return i >= 0 ? name.substring(i) : "";
	}

	public static String stripExtension(String path) {
		if (path == null) return null;
		int sep = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
		int i = path.lastIndexOf('.');
		return i > sep ? path.substring(0, i) : path;
	}

	/** cartella del percorso (la parte prima dell'ultimo separatore), senza separatore finale */
	public static String getParentPath(String path) {
		if (path == null) return null;
		int i = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
		return i > 0 ? path.substring(0, i) : "";
	}

	public static String normalizePath(String path) {
		if (path == null || path.length() == 0) return path;
		try {
			return withTrailingSeparator(new File(path).getCanonicalPath());
		} catch (IOException e) {
			return withTrailingSeparator(new File(path).getAbsolutePath());
		}
	}

	public static void copyFile(String src, String dst) throws Exception {
		Files.copy(new File(src).toPath(), new File(dst).toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	public static boolean copyFileSafely(String src, String dst) {
		try {
			copyFile(src, dst);
			return true;
		} catch (Exception e) {
			logger.log(Level.WARNING, "copyFileSafely(): {0}", e.toString());
			return false;
		}
	}

	/** copia e chiude entrambi i flussi */
	public static void copyStream(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
		} finally {
			try {
				in.close();
			} finally {
				out.close();
			}
		}
	}

	public static boolean deleteFile(String path) {
		if (path == null || path.length() == 0) return false;
		File f = new File(path);
		return !f.exists() || f.delete();
	}

	/** cancella il contenuto della cartella (le sottocartelle solo se recursive) */
	public static boolean deleteDirectory(String dir, boolean recursive) {
		if (dir == null || dir.length() == 0) return false;
		File[] files = new File(withoutTrailingSeparator(dir)).listFiles();
		if (files == null) return false;
		boolean ok = true;
		for (File f : files) {
			if (f.isDirectory()) {
				if (!recursive) continue;
				ok &= deleteDirectory(f.getPath(), true);
			}
			ok &= f.delete();
		}
		return ok;
	}

	public static void deleteIfEmpty(String dir) {
		if (dir == null) return;
		File f = new File(withoutTrailingSeparator(dir));
		String[] content = f.list();
		if (content != null && content.length == 0) f.delete();
	}

	public static boolean renameFile(String from, String to) {
		File dst = new File(to);
		if (dst.exists()) dst.delete();
		return new File(from).renameTo(dst);
	}

	public static void writeTextFile(String path, String text) throws IOException {
		Files.write(new File(path).toPath(), (text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
	}

	/** legge tutto il flusso come testo UTF-8 e lo chiude */
	public static String readStreamToString(InputStream in) throws IOException {
		if (in == null) return null;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
	}

	public static String formatSize(long bytes) {
		DecimalFormat df = new DecimalFormat("0.0");
		if (bytes >= 1048576L) return df.format(bytes / 1048576.0) + " MB";
		return df.format(bytes / 1024.0) + " KB";
	}

	public static String getFormattedFileSize(String path) {
		return formatSize(getFileSize(path));
	}

	/** riepilogo (dimensione) del file di un nodo dell'albero */
	public static String formatFileSize(String path) {
		File f = new File(path);
		if (!f.isFile()) return "";
		return formatSize(f.length());
	}

	// =====================================================================================
	// risorse del class path
	// =====================================================================================

	private static String resourceName(String resource) {
		if (resource == null) return null;
		if (resource.startsWith(resourcePrefix)) resource = resource.substring(resourcePrefix.length());
		while (resource.startsWith("/")) resource = resource.substring(1);
		return resource;
	}

	public static URL getResourceUrl(String resourcePath) {
		return AppSettings.class.getClassLoader().getResource(resourceName(resourcePath));
	}

	public static InputStream openResourceStream(String resource) {
		return AppSettings.class.getClassLoader().getResourceAsStream(resourceName(resource));
	}

	public static InputStream openClasspathStream(String resource) {
		return openResourceStream(resource);
	}

	/** testo di una risorsa (UTF-8); vuoto se manca (i chiamanti ne leggono la lunghezza) */
	public static String readResourceText(String resource) {
		InputStream in = openResourceStream(resource);
		if (in == null) return "";
		try {
			return readStreamToString(in);
		} catch (IOException e) {
			logger.log(Level.WARNING, "readResourceText(): {0}", e.toString());
			return "";
		}
	}

	public static ImageIcon loadIcon(String resourcePath) {
		URL url = getResourceUrl(resourcePath);
		if (url == null) {
			logger.log(Level.WARNING, "immagine {0} non trovata", resourcePath);
			return new ImageIcon();
		}
		return new ImageIcon(url);
	}

	/** certificato <codice>.cer incluso fra le risorse */
	public static boolean hasBundledCertificate(String officeCode) {
		return officeCode != null && getResourceUrl("certs/" + officeCode + ".cer") != null;
	}

	/** copia su disco una risorsa inclusa (certificato dell'ufficio) */
	public static void extractBundledResource(String resource, String dest) {
		InputStream in = openResourceStream("certs/" + resource);
		if (in == null) in = openResourceStream(resource);
		if (in == null) return;
		try {
			copyStream(in, new FileOutputStream(dest));
		} catch (IOException e) {
			logger.log(Level.WARNING, "extractBundledResource(): {0}", e.toString());
		}
	}

	// =====================================================================================
	// messaggi, domande, scelta file, cursore di attesa
	// =====================================================================================

	/** finestra principale del programma (se visibile), padre dei messaggi senza padre esplicito */
	private static Component mainWindow() {
		for (Frame f : Frame.getFrames()) {
			if (f.isVisible() && f instanceof MainFrame) return f;
		}
		return null;
	}

	private static String titleFor(int messageType) {
		switch (messageType) {
		case JOptionPane.ERROR_MESSAGE:
			return "Errore";
		case JOptionPane.WARNING_MESSAGE:
			return "Attenzione";
		case JOptionPane.QUESTION_MESSAGE:
			return "Domanda";
		default:
			return "SL pct";
		}
	}

	/** messaggio con la finestra principale (o nessuna) come padre; messageType 0..3 come JOptionPane */
	public static void showMessageDefault(Object message, int messageType) {
		showMessage(mainWindow(), message, messageType);
	}

	public static void showMessage(Object message, int type) {
		showMessage(mainWindow(), message, type);
	}

	public static void showMessage(Component parent, Object message, int type) {
		logger.log(type == JOptionPane.ERROR_MESSAGE ? Level.WARNING : Level.INFO, String.valueOf(message));
		// senza schermo (nessun utente) i messaggi restano nel registro
		if (java.awt.GraphicsEnvironment.isHeadless()) return;
		JOptionPane.showMessageDialog(parent, message, titleFor(type), type);
	}

	/** domanda si'/no(/annulla); restituisce YES/NO/CANCEL (0 = si') */
	public static int askOption(Component parent, Object message, int optionType) {
		if (parent == null) parent = mainWindow();
		return JOptionPane.showConfirmDialog(parent, message, "SL pct", optionType, JOptionPane.QUESTION_MESSAGE);
	}

	public static int showConfirm(Component parent, Object message, int optionType) {
		return askOption(parent, message, optionType);
	}

	private static int askWithDefault(Component parent, Object message, int optionType, int messageType,
			int defaultOption) {
		Object[] options = optionType == JOptionPane.YES_NO_CANCEL_OPTION ? new Object[] { "Sì", "No", "Annulla" }
				: new Object[] { "Sì", "No" };
		if (defaultOption < 0 || defaultOption >= options.length) defaultOption = 0;
		if (parent == null) parent = mainWindow();
		int res = JOptionPane.showOptionDialog(parent, message, "SL pct", optionType, messageType, null, options,
				options[defaultOption]);
		return res == JOptionPane.CLOSED_OPTION && optionType == JOptionPane.YES_NO_CANCEL_OPTION
				? JOptionPane.CANCEL_OPTION : res;
	}

	/** domanda si'/no con il pulsante predefinito scelto; 0 = si' */
	public static int askChoiceSimple(Component parent, Object message, int optionType, int defaultOption) {
		return askWithDefault(parent, message, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, defaultOption);
	}

	public static int askConfirm(Component parent, Object message, int optionType, int defaultOption) {
		return askWithDefault(parent, message, optionType, JOptionPane.QUESTION_MESSAGE, defaultOption);
	}

	public static int askOptionNoCancel(Component parent, Object message, int messageType, int defaultOption) {
		return askWithDefault(parent, message, JOptionPane.YES_NO_OPTION, messageType, defaultOption);
	}

	/** domanda con pulsanti propri; restituisce l'indice del pulsante (-1 se chiusa) */
	public static int askChoice(Component parent, Object message, int optionType, int messageType, String[] options,
			int initial) {
		if (parent == null) parent = mainWindow();
		return JOptionPane.showOptionDialog(parent, message, "SL pct", optionType, messageType, null, options,
				options != null && initial >= 0 && initial < options.length ? options[initial] : null);
	}

	/** "Il file esiste gia', sovrascriverlo?"; NO_OPTION ferma il salvataggio */
	public static int confirmReplaceFile(Component parent, File f) {
		return askOption(parent, "Il file\r\n" + f.getPath() + "\r\nesiste già: sostituirlo?", JOptionPane.YES_NO_OPTION);
	}

	/** scelta del file da salvare, con conferma di sovrascrittura; null se annullata */
	public static String chooseSaveFile(Component parent, String defaultPath) {
		JFileChooser chooser = new ConfirmFileChooser(parent);
		chooser.setDialogTitle("Salva con nome");
		if (defaultPath != null && defaultPath.length() > 0) {
			File f = new File(defaultPath);
			if (!f.isAbsolute()) f = new File(withTrailingSeparator(baseDir) + defaultPath);
			chooser.setSelectedFile(f);
		}
		if (chooser.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION || chooser.getSelectedFile() == null) return null;
		return chooser.getSelectedFile().getAbsolutePath();
	}

	/** file di destinazione di uno scaricamento (es. modelli_pdf_slpct.zip); null se annullato */
	public static String getDefaultFileToSave(Component parent, String defaultName) {
		return chooseSaveFile(parent, defaultName);
	}

	public static void setWaitCursor(boolean on, Component c) {
		if (c == null) return;
		Window w = c instanceof Window ? (Window) c : SwingUtilities.getWindowAncestor(c);
		Component target = w != null ? w : c;
		target.setCursor(on ? Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) : Cursor.getDefaultCursor());
	}

	/** finestra non modale "attendere" mostrata subito */
	public static ProgressDialog createSimpleDialog(String text) {
		ProgressDialog d = new ProgressDialog(text);
		if (!java.awt.GraphicsEnvironment.isHeadless()) d.showNow();
		return d;
	}

	public static void disposeDialog(ProgressDialog d) {
		if (d != null) {
			d.setVisible(false);
			d.dispose();
		}
	}

	public static ProgressDialog showProgressDialog(Component owner, int width, int height, String text) {
		Window w = owner instanceof Window ? (Window) owner : owner == null ? null : SwingUtilities.getWindowAncestor(owner);
		ProgressDialog d = new ProgressDialog(w, width, height, text);
		if (!java.awt.GraphicsEnvironment.isHeadless()) d.showNow();
		return d;
	}

	public static void closeProgressDialog(ProgressDialog d) {
		disposeDialog(d);
	}

	/** apre un indirizzo nel browser di sistema */
	public static void browseUrl(String url) {
		try {
			if (runDeskCommand(url)) return;
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				Desktop.getDesktop().browse(new URI(url));
				return;
			}
			String[] cmd;
			if (isWindows) cmd = new String[] { "rundll32", "url.dll,FileProtocolHandler", url };
			else if (isMac) cmd = new String[] { "open", url };
			else cmd = new String[] { "xdg-open", url };
			Runtime.getRuntime().exec(cmd);
		} catch (Exception e) {
			logAndShowException(e);
		}
	}

	/** esegue il comando desk-command (se impostato) con l'argomento in coda; falso se non impostato */
	private static boolean runDeskCommand(String arg) throws IOException {
		if (deskCommand == null || deskCommand.trim().length() == 0) return false;
		List<String> cmd = new ArrayList<String>(Arrays.asList(deskCommand.trim().split("\\s+")));
		cmd.add(arg);
		new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		return true;
	}

	/** menu contestuale che si chiude con ESC */
	public static JPopupMenu createEscapeMenu() {
		final JPopupMenu menu = new JPopupMenu();
		menu.getInputMap(javax.swing.JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ESCAPE"), "chiudi");
		menu.getActionMap().put("chiudi", new javax.swing.AbstractAction() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				menu.setVisible(false);
			}
		});
		return menu;
	}

	public static JMenuItem addMenuItem(JPopupMenu menu, String text, javax.swing.Icon icon) {
		JMenuItem item = new JMenuItem(text, icon);
		item.setFont(new Font(defaultFontName, Font.PLAIN, fontSize));
		menu.add(item);
		return item;
	}

	// =====================================================================================
	// registro e segnalazione degli errori
	// =====================================================================================

	public static void logAndShowException(Throwable t) {
		logger.log(Level.SEVERE, t.toString(), t);
		String msg = t.getLocalizedMessage();
		if (msg == null || msg.length() == 0) msg = t.toString();
		showMessageDefault(msg, JOptionPane.ERROR_MESSAGE);
	}

	public static void showException(Component parent, Throwable t) {
		logger.log(Level.SEVERE, t.toString(), t);
		String msg = t.getLocalizedMessage();
		if (msg == null || msg.length() == 0) msg = t.toString();
		showMessage(parent, msg, JOptionPane.ERROR_MESSAGE);
	}

	/** registra un errore non grave senza mostrarlo */
	public static void acTracciaErrori(Throwable t) {
		logger.log(Level.WARNING, t.toString(), t);
	}

	public static void logDebugInfo() {
		Runtime rt = Runtime.getRuntime();
		logger.log(Level.INFO, "debug: schema {0}, atto {1}, registro {2}, cartella {3}, allegati {4}, memoria libera {5}/{6}",
				new Object[] { schemaVersion, actRootElement, currentRegistryCode, currentEnvelopeDir, attachments.size(),
						rt.freeMemory(), rt.totalMemory() });
	}

	/** commento con il nome e la versione del programma in testa al DatiAtto generato */
	public static void addGeneratorComment(Document doc) {
		if (doc == null) return;
		org.w3c.dom.Comment c = doc.createComment(" generato da SL pct " + APP_VERSION + " ");
		if (doc.getDocumentElement() != null) doc.insertBefore(c, doc.getDocumentElement());
		else doc.appendChild(c);
	}

	/** aggiunge al testo di un errore di scaricamento il consiglio di verificare connessione e proxy */
	public static String appendConnectionHint(String error) {
		return (error == null ? "" : error) + "\r\n\r\nVerificare la connessione a internet"
				+ (proxyEnabled ? " e le impostazioni del proxy (File - Impostazioni)." : ".");
	}

	// =====================================================================================
	// caratteri, dimensioni, zoom e componenti
	// =====================================================================================

	/** valore ingrandito secondo lo zoom (scalePercent %) */
	public static int scaleValue(int v) {
		return v * scalePercent / 100;
	}

	/** dimensione di carattere ingrandita secondo lo zoom dei caratteri (fontPercent %) */
	public static int scaleFontValue(int size) {
		return size * fontPercent / 100;
	}

	/** ricava lo zoom dei caratteri dallo zoom generale appena impostato */
	public static void computeFontScale() {
		fontPercent = scalePercent > 100 ? scalePercent : 100;
	}

	/** applica una sola volta, prima di costruire la finestra, lo zoom ai caratteri predefiniti dell'interfaccia */
	public static void initScale() {
		if (fontPercent == 100) return;
		for (Object key : Collections.list(UIManager.getDefaults().keys())) {
			Object value = UIManager.get(key);
			if (value instanceof javax.swing.plaf.FontUIResource) {
				Font f = (Font) value;
				UIManager.put(key, new javax.swing.plaf.FontUIResource(f.deriveFont((float) scaleFontValue(f.getSize()))));
			}
		}
	}

	private static final String ORIGINAL_BOUNDS = "slpct.originalBounds";
	private static final String ORIGINAL_FONT = "slpct.originalFont";

	/** ingrandisce posizione, dimensione e carattere di un componente e dei suoi figli (sempre dai valori originali) */
	public static void scaleComponent(Component c, int percent) {
		if (c == null) return;
		java.awt.Rectangle r = c.getBounds();
		Font f = c.getFont();
		if (c instanceof javax.swing.JComponent) {
			javax.swing.JComponent jc = (javax.swing.JComponent) c;
			Object ob = jc.getClientProperty(ORIGINAL_BOUNDS);
			if (ob instanceof java.awt.Rectangle) r = (java.awt.Rectangle) ob;
			else jc.putClientProperty(ORIGINAL_BOUNDS, new java.awt.Rectangle(r));
			Object of = jc.getClientProperty(ORIGINAL_FONT);
			if (of instanceof Font) f = (Font) of;
			else if (f != null) jc.putClientProperty(ORIGINAL_FONT, f);
		}
		c.setBounds(r.x * percent / 100, r.y * percent / 100, r.width * percent / 100, r.height * percent / 100);
		if (f != null) c.setFont(f.deriveFont((float) (f.getSize() * percent / 100)));
		if (c instanceof Container && !(c instanceof javax.swing.JComboBox) && !(c instanceof javax.swing.JSpinner)) {
			scaleContainer((Container) c, percent);
		}
	}

	/** ingrandisce tutti i figli di un contenitore */
	public static void scaleContainer(Container c, int percent) {
		if (c == null || percent == 100) return;
		for (Component child : c.getComponents()) {
			if (child instanceof javax.swing.CellRendererPane) continue;
			scaleComponent(child, percent);
		}
	}

	public static TaggedLabel createLabel(String name, String text, int x, int y, int width) {
		TaggedLabel l = new TaggedLabel(text);
		l.setName(name);
		l.setFont(new Font(defaultFontName, Font.PLAIN, labelFontSize));
		l.setBounds(x, y, width, rowHeight);
		return l;
	}

	/** etichetta con carattere esplicito; larghezza 0 = quanto il testo */
	public static TaggedLabel createTextLabel(String name, String text, String font, int style, int size, int x, int y,
			int width, int height, boolean disabled) {
		TaggedLabel l = new TaggedLabel(text);
		l.setName(name);
		l.setFont(new Font(font, style, size));
		if (width <= 0) width = l.getPreferredSize().width + 2;
		l.setBounds(x, y, width, height);
		l.setEnabled(!disabled);
		return l;
	}

	public static CodedComboBox createListFieldWithFont(String name, String font, int style, int size, int x, int y,
			int width, int height, Vector codes, Vector labels, int selected, boolean required) {
		CodedComboBox c = new CodedComboBox(labels == null ? new Vector() : labels);
		c.codes = codes;
		c.labels = labels;
		c.setName(name);
		c.setFont(new Font(font, style, size));
		c.setBounds(x, y, width, height);
		c.changed = required;
		if (labels != null && selected < labels.size()) c.setSelectedIndex(selected);
		return c;
	}

	public static CodedComboBox createListField(String name, int x, int y, int width, Vector codes, Vector labels,
			int selected, boolean required) {
		return createListFieldWithFont(name, defaultFontName, Font.PLAIN, fontSize, x, y, width, rowHeight, codes,
				labels, selected, required);
	}

	/** piccolo pulsante con icona posto dopo un campo e collegato ad esso */
	public static SizedButton createIconButton(Component anchor, String name, int x, int y, int height, String tooltip,
			String icon, ActionListener l) {
		SizedButton b = new SizedButton();
		b.setName(name);
		b.setIcon(loadIcon(icon.indexOf('/') >= 0 ? icon : "images/" + icon));
		b.setToolTipText(tooltip);
		b.setBounds(x, y, height, height);
		b.setFocusable(false);
		b.linked = anchor;
		if (l != null) b.addActionListener(l);
		return b;
	}

	public static void addComboItemIfAbsent(JComboBox combo, String item) {
		for (int i = 0; i < combo.getItemCount(); i++) {
			if (String.valueOf(combo.getItemAt(i)).equals(item)) return;
		}
		combo.addItem(item);
	}

	/** testo a capo ogni width caratteri, come html per i suggerimenti */
	public static String wrapHtmlLines(String text, int width) {
		if (text == null) return null;
		return "<html>" + wrap(text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"), width, "<br>")
				+ "</html>";
	}

	public static String wrapPlainLines(String text, int width) {
		if (text == null) return null;
		return wrap(text, width, "\r\n");
	}

	private static String wrap(String text, int width, String br) {
		StringBuilder sb = new StringBuilder();
		for (String para : text.split("\r\n|\n|\r", -1)) {
			if (sb.length() > 0) sb.append(br);
			int col = 0;
			for (String word : para.split(" ")) {
				if (col > 0 && col + 1 + word.length() > width) {
					sb.append(br);
					col = 0;
				} else if (col > 0) {
					sb.append(' ');
					col++;
				}
				sb.append(word);
				col += word.length();
			}
		}
		return sb.toString();
	}

	// =====================================================================================
	// albero dei file della busta
	// =====================================================================================

	/** ricostruisce l'albero dei file della busta (atto principale, DatiAtto.xml, allegati, depositi complementari) */
	public static void refreshTree(JTree tree, boolean expandAll) {
		if (tree == null) return;
		DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
		javax.swing.tree.DefaultMutableTreeNode root = (javax.swing.tree.DefaultMutableTreeNode) model.getRoot();
		root.removeAllChildren();
		addDepositNodes(root, mainActPath, currentEnvelopeDir, attachments, 0);
		if (complementaryDepositsEnabled) {
			for (int i = 0; i < complementaryDeposits.size(); i++) {
				ComplementaryDeposit d = (ComplementaryDeposit) complementaryDeposits.get(i);
				GroupNode group = new GroupNode("Deposito complementare n. " + (i + 1));
				root.add(group);
				addDepositNodes(group, d.mainActName, withTrailingSeparator(d.directory), d.attachments, i + 1);
			}
		}
		model.reload();
		if (expandAll) {
			for (int i = 0; i < tree.getRowCount(); i++) tree.expandRow(i);
		}
	}

	private static void addDepositNodes(javax.swing.tree.DefaultMutableTreeNode parent, String mainAct, String dir,
			Vector acts, int deposit) {
		if (mainAct != null && mainAct.length() > 0) {
			parent.add(new DocumentNode(mainAct, "atto principale", DocumentNodeKind.MAIN_ACT, -1, null,
					isSignedFile(mainAct), fileExists(mainAct), deposit));
		}
		if (dir != null && dir.length() > 0) {
			String data = dir + "DatiAtto.xml";
			parent.add(new DocumentNode(data, "dati dell'atto", DocumentNodeKind.DATA_XML, -1, null, false, fileExists(data),
					deposit));
		}
		if (acts == null) return;
		for (int i = 0; i < acts.size(); i++) {
			ActData act = (ActData) acts.elementAt(i);
			if (deposit == 0 && act.excluded) continue;
			String typeName = act.type == null ? "" : DocumentCatalog.typeNames[act.type.ordinal()];
			parent.add(new DocumentNode(act.fileName, typeName, DocumentNodeKind.ATTACHMENT, deposit == 0 ? i : -1, act.filePath,
					act.signed || act.alreadySigned, act.complementary, deposit));
		}
	}

	private static boolean isSignedFile(String path) {
		try {
			return fileExists(path) && CadesPadesSigner.hasSignature(path);
		} catch (Exception e) {
			return false;
		}
	}

	/** riseleziona dopo un aggiornamento il nodo dello stesso file */
	public static void selectTreeNode(JTree tree, DocumentNode node) {
		if (tree == null || node == null) return;
		javax.swing.tree.DefaultMutableTreeNode root = (javax.swing.tree.DefaultMutableTreeNode) tree.getModel()
				.getRoot();
		java.util.Enumeration e = root.depthFirstEnumeration();
		while (e.hasMoreElements()) {
			Object o = e.nextElement();
			if (o instanceof DocumentNode) {
				DocumentNode n = (DocumentNode) o;
				if (n.getKind() == node.getKind() && n.getDepositIndex() == node.getDepositIndex()
						&& String.valueOf(n.getFilePath()).equals(String.valueOf(node.getFilePath()))) {
					TreePath path = new TreePath(n.getPath());
					tree.setSelectionPath(path);
					tree.scrollPathToVisible(path);
					return;
				}
			}
		}
	}

	/** cartella del deposito (principale o complementare) a cui appartiene il nodo */
	public static String getNodeDirectory(DocumentNode node) {
		if (node != null && node.isComplementary() && node.getDepositIndex() <= complementaryDeposits.size()) {
			return withTrailingSeparator(((ComplementaryDeposit) complementaryDeposits.get(node.getDepositIndex() - 1)).directory);
		}
		return currentEnvelopeDir;
	}

	// =====================================================================================
	// apertura di file
	// =====================================================================================

	/** apre un file con l'applicazione di sistema, oppure con il visualizzatore interno se desktop-api e' spento */
	public static void openFile(String path) {
		try {
			if (!fileExists(path)) {
				showMessageDefault("Impossibile trovare il file\r\n" + path, JOptionPane.ERROR_MESSAGE);
				return;
			}
			if (runDeskCommand(path)) return;
			if (!useDesktopApi && path.toLowerCase().endsWith(".pdf")) {
				new PdfViewerDialog(null, path).display();
				return;
			}
			if (useDesktopApi && Desktop.isDesktopSupported()
					&& Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
				Desktop.getDesktop().open(new File(path));
				return;
			}
			String[] cmd;
			if (isWindows) cmd = new String[] { "rundll32", "url.dll,FileProtocolHandler", path };
			else if (isMac) cmd = new String[] { "open", path };
			else cmd = new String[] { "xdg-open", path };
			Runtime.getRuntime().exec(cmd);
		} catch (Throwable t) {
			logAndShowException(t);
		}
	}

	/** apre un file non firmato */
	public static void openPlainFile(String path) {
		openFile(path);
	}

	/** apre un allegato; di un .p7m si apre il contenuto estratto */
	public static void openDecryptedFile(String path) {
		if (path != null && path.toLowerCase().endsWith(".p7m")) {
			String extracted = extractP7mToTemp(path);
			if (extracted != null) path = extracted;
		}
		openFile(path);
	}

	/** apre DatiAtto.xml (o la sua copia firmata) di una cartella di deposito */
	public static void openDataXml(String dir, boolean signed) {
		String path = withTrailingSeparator(dir) + "DatiAtto.xml";
		if (signed && fileExists(path + ".p7m")) path = path + ".p7m";
		openFile(path);
	}

	/** estrae in un file temporaneo il contenuto di un .p7m; null se non e' un file firmato */
	public static String extractP7mToTemp(String p7mPath) {
		try {
			byte[] content = CadesPadesSigner.extractSignedContent(p7mPath);
			if (content == null) return null;
			String name = getFileName(CadesPadesSigner.stripP7mExtension(p7mPath));
			File tmp = File.createTempFile("slpct", "_" + name, new File(withoutTrailingSeparator(systemTempDir.length() > 0 ? systemTempDir : System.getProperty("java.io.tmpdir"))));
			tmp.deleteOnExit();
			Files.write(tmp.toPath(), content);
			return tmp.getAbsolutePath();
		} catch (Throwable t) {
			logger.log(Level.WARNING, "extractP7mToTemp(): {0}", t.toString());
			return null;
		}
	}

	/** il contenuto del .p7m e' uguale al file in chiaro */
	public static boolean sameSignedContent(String plain, String p7m) {
		try {
			byte[] content = CadesPadesSigner.extractSignedContent(p7m);
			return content != null && fileExists(plain) && Arrays.equals(content, Files.readAllBytes(new File(plain).toPath()));
		} catch (Throwable t) {
			return false;
		}
	}

	/** il nome del file e' accettabile per una busta: caratteri ammessi e estensione consentita */
	public static boolean validateFileName(String path, boolean showMessage, boolean strict) {
		String name = getFileName(path);
		String error = null;
		if (name == null || name.length() == 0) error = "nome del file mancante";
		else if (strict && !name.matches("[A-Za-z0-9 _.()\\-]+")) {
			error = "il nome del file contiene caratteri non ammessi (ammessi lettere, cifre, spazio, _ . ( ) -)";
		} else if (name.length() > 200) error = "il nome del file è troppo lungo";
		else {
			String n = name.toLowerCase();
			while (n.endsWith(".p7m")) n = n.substring(0, n.length() - 4);
			if (!n.matches(".*\\.(pdf|xml|rtf|txt|jpg|jpeg|gif|tif|tiff|eml|msg|zip|rar|arj)$")) {
				error = "formato del file non ammesso";
			}
		}
		if (error != null && showMessage) showMessageDefault("File " + path + ":\r\n" + error, JOptionPane.ERROR_MESSAGE);
		return error == null;
	}

	// =====================================================================================
	// testo, numeri ed elenchi
	// =====================================================================================

	public static String capitalizeFirst(String s) {
		if (s == null || s.length() == 0) return s;
		return Character.toUpperCase(s.charAt(0)) + s.substring(1);
	}

	public static String capitalizeWords(String s) {
		if (s == null) return null;
		StringBuilder sb = new StringBuilder(s.length());
		boolean start = true;
		for (char c : s.toCharArray()) {
			sb.append(start ? Character.toUpperCase(c) : c);
			start = Character.isWhitespace(c) || c == '\'' || c == '-';
		}
		return sb.toString();
	}

	/** trasforma un nome xml (camel case) in testo leggibile: "DatiAppello" -> "dati appello" */
	public static String normalizeLabel(String s) {
		if (s == null) return "";
		s = s.replaceFirst("^\\w+:(?=\\S)", "");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '_') {
				sb.append(' ');
				continue;
			}
			if (i > 0 && Character.isUpperCase(c) && (Character.isLowerCase(s.charAt(i - 1))
					|| (i + 1 < s.length() && Character.isLowerCase(s.charAt(i + 1)) && Character.isUpperCase(s.charAt(i - 1))))) {
				sb.append(' ');
			}
			sb.append(c);
		}
		String t = sb.toString().trim();
		StringBuilder out = new StringBuilder();
		for (String w : t.split(" +")) {
			if (out.length() > 0) out.append(' ');
			out.append(w.length() > 1 && w.equals(w.toUpperCase()) ? w : w.toLowerCase());
		}
		return out.toString();
	}

	/** testo normalizzato (spazi ridotti) del mittente predefinito */
	public static String normalize(String s) {
		if (s == null) return "";
		return s.trim().replaceAll("\\s+", " ");
	}

	public static boolean isVowel(char c) {
		return "aeiouAEIOUàèéìòùÀÈÉÌÒÙ".indexOf(c) >= 0;
	}

	public static String javaRuntimeVersion() {
		return System.getProperty("java.version");
	}

	/** numero di ruolo "numero[-sub]/anno"; "" se manca il numero */
	public static String formatCaseNumber(String number, String sub, String year) {
		if (number == null || number.trim().length() == 0) return "";
		String s = number.trim();
		if (sub != null && sub.trim().length() > 0) s += "-" + sub.trim();
		if (year != null && year.trim().length() > 0) s += "/" + year.trim();
		return s;
	}

	/** importo con la virgola decimale */
	public static String formatDecimalComma(String amount) {
		if (amount == null || amount.length() == 0) return amount;
		try {
			double d = parseDecimal(amount);
			java.text.NumberFormat nf = java.text.NumberFormat.getNumberInstance(java.util.Locale.ITALY);
			nf.setMinimumFractionDigits(2);
			nf.setMaximumFractionDigits(2);
			return nf.format(d);
		} catch (NumberFormatException e) {
			return amount.replace('.', ',');
		}
	}

	/** numero decimale con punto o virgola */
	public static double parseDecimal(String s) {
		if (s == null) throw new NumberFormatException("null");
		s = s.trim();
		if (s.indexOf(',') >= 0) s = s.replace(".", "").replace(',', '.');
		return Double.parseDouble(s);
	}

	public static int parseIntOrZero(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** attesa; se interrotta il thread resta segnato come interrotto (chi cicla su isInterrupted() si ferma) */
	public static void pause(long ms) throws InterruptedException {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw e;
		}
	}

	public static void moveElement(Vector v, int from, int to) {
		if (from < 0 || from >= v.size()) return;
		Object o = v.remove(from);
		if (to > v.size()) to = v.size();
		if (to < 0) to = 0;
		v.insertElementAt(o, to);
	}

	/** scambia il contenuto di due elenchi */
	public static void swapContents(Vector a, Vector b) {
		Vector tmp = new Vector(a);
		a.clear();
		a.addAll(b);
		b.clear();
		b.addAll(tmp);
	}

	/** ordina l'elenco di indici keys secondo le descrizioni parallele (senza distinzione di maiuscole) */
	public static void sortByKey(List descriptions, List keys) {
		final List d = descriptions;
		List sorted = new ArrayList(keys);
		Collections.sort(sorted, (x, y) -> {
			String a = String.valueOf(d.get((Integer) x));
			String b = String.valueOf(d.get((Integer) y));
			return a.compareToIgnoreCase(b);
		});
		keys.clear();
		keys.addAll(sorted);
	}

	/** numeratore e denominatore di una quota */
	public static void toFraction(double value, int[] nd) {
		if (value <= 0) {
			nd[0] = 0;
			nd[1] = 1;
			return;
		}
		int bestN = 1, bestD = 1;
		double bestErr = Double.MAX_VALUE;
		for (int d = 1; d <= 10000; d++) {
			int n = (int) Math.round(value * d);
			double err = Math.abs(value - (double) n / d);
			if (err < bestErr - 1e-12) {
				bestErr = err;
				bestN = n;
				bestD = d;
				if (err < 1e-9) break;
			}
		}
		nd[0] = bestN;
		nd[1] = bestD;
	}

	// =====================================================================================
	// versioni degli schemi, registri, tabelle e logica per tipo di procedimento
	// =====================================================================================

	/** cartelle degli schemi: la radice dei set di schemi e' la cartella del programma */
	public static void initSchemaPaths() {
		if (schemaSetsDir == null || schemaSetsDir.length() == 0) {
			if (SlpctLauncher.fromJws) {
				// con Java Web Start i set di schemi sono estratti in una cartella temporanea, cancellata all'uscita
				schemaSetsDir = withTrailingSeparator(systemTempDir.length() > 0 ? systemTempDir
						: System.getProperty("java.io.tmpdir")) + "SLpctSchemi" + File.separatorChar;
			} else {
				schemaSetsDir = withTrailingSeparator(appDir != null && appDir.length() > 0 ? appDir
						: new File("").getAbsolutePath());
			}
		}
	}

	/** cartella di un set di schemi (con separatore finale); la sottocartella "Atti" contiene gli schemi degli atti */
	public static String resolveSchemaDir(String version) {
		initSchemaPaths();
		return schemaSetsDir + version + File.separatorChar;
	}

	/** versione degli schemi supportata uguale a quella salvata; null se non supportata */
	public static String findSupportedSchemaVersion(String version) {
		if (version == null) return null;
		for (String v : schemaVersions) {
			if (v.equalsIgnoreCase(version.trim())) return v;
		}
		return null;
	}

	/** registri del menu "Registro" e registri "tutti gli elementi" */
	public static void initTables() {
		registryTable = new String[][] { { "CC", "Contenzioso civile" }, { "LAV", "Lavoro" },
				{ "VG", "Volontaria giurisdizione" }, { "MIN", "Affari civili minorenni" },
				{ "EC", "Esecuzioni mobiliari" }, { "EI", "Esecuzioni immobiliari" },
				{ "PRCONC", "Procedure concorsuali" }, { "CSSZ", "Cassazione" }, { "SIGP", "Giudice di pace" },
				{ "UNEP", "Atti UNEP" }, { "SGNZMIN", "Segnalazioni alla procura per i minorenni" } };
		allElementsRegistryTable = new String[][] { { "ALL_SICID", "Contenzioso civile (tutti gli elementi)" },
				{ "ALL_SICID_CARTABIA", "Contenzioso civile Cartabia (tutti gli elementi)" },
				{ "ALL_ESEC", "Esecuzioni (tutti gli elementi)" },
				{ "ALL_ESEC_CARTABIA", "Esecuzioni Cartabia (tutti gli elementi)" },
				{ "ALL_CONC", "Procedure concorsuali (tutti gli elementi)" },
				{ "ALL_CSSZ", "Cassazione (tutti gli elementi)" }, { "ALL_SIGP", "Giudice di pace (tutti gli elementi)" },
				{ "ALL_UNEP", "UNEP (tutti gli elementi)" },
				{ "ALL_SGNZMIN", "Segnalazioni alla procura per i minorenni (tutti gli elementi)" } };
		registryComboTable = registryTable;
	}

	/**
	 * Legge una tabella .tbl dal class path: testo UTF-8, righe con i campi separati da tabulazione, la prima riga
	 * non vuota e non di commento (#) porta i nomi delle colonne. Per ogni colonna richiesta aggiunge a target un
	 * ArrayList con i suoi valori (colonna assente: valori "").
	 */
	public static void loadResourceTable(String file, String[] columns, ArrayList target) {
		target.clear();
		for (int i = 0; i < columns.length; i++) target.add(new ArrayList());
		InputStream in = openResourceStream(file);
		if (in == null) {
			logger.log(Level.WARNING, "tabella {0} non trovata", file);
			return;
		}
		readTable(in, columns, target);
	}

	private static void readTable(InputStream in, String[] columns, ArrayList target) {
		try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			int[] index = null;
			String line;
			while ((line = r.readLine()) != null) {
				if (line.startsWith("\uFEFF")) line = line.substring(1);
				if (line.trim().length() == 0 || line.startsWith("#")) continue;
				String[] fields = line.split("\t", -1);
				if (index == null) {
					index = new int[columns.length];
					for (int i = 0; i < columns.length; i++) {
						index[i] = -1;
						for (int j = 0; j < fields.length; j++) {
							if (fields[j].trim().equalsIgnoreCase(columns[i])) index[i] = j;
						}
					}
					continue;
				}
				for (int i = 0; i < columns.length; i++) {
					String v = index[i] >= 0 && index[i] < fields.length ? fields[index[i]].trim() : "";
					((ArrayList) target.get(i)).add(v);
				}
			}
		} catch (IOException e) {
			logger.log(Level.WARNING, "lettura tabella: {0}", e.toString());
		}
	}

	/** colonne della tabella degli atti (vedi ActPanel.schemaTables) */
	static final String[] ATTI_COLUMNS = { "REGISTRO", "RUOLI", "GRADO", "PREFISSO", "CODICE", "DESCRIZIONE",
			"ELEMENTO", "FILE" };

	/** file della tabella degli atti di un set di schemi */
	static String attiTablePath(String version) {
		return resolveSchemaDir(version) + "ElencoAtti.tbl";
	}

	/** legge la tabella degli atti del set di schemi in uso (nella cartella del set, altrimenti dal class path) */
	public static void loadAttiList(ArrayList tables) {
		String path = attiTablePath(schemaVersion);
		if (fileExists(path)) {
			tables.clear();
			for (int i = 0; i < ATTI_COLUMNS.length; i++) tables.add(new ArrayList());
			try {
				readTable(new FileInputStream(path), ATTI_COLUMNS, tables);
			} catch (IOException e) {
				logger.log(Level.WARNING, "loadAttiList(): {0}", e.toString());
			}
		} else {
			loadResourceTable(schemaVersion + "/ElencoAtti.tbl", ATTI_COLUMNS, tables);
		}
	}

	/**
	 * Tabella dei campi personalizzati del wizard (wizard.tbl dal class path, 11 colonne): nome del campo, tipo,
	 * "codice@@descrizione", due valori di testo, occorrenze massime, un valore numerico, x di ancoraggio,
	 * scostamento y, nome come attributo, oggetto annidato ("-" = nessun valore).
	 */
	public static void loadCustomWizardTable() {
		loadResourceTable("wizard.tbl", new String[] { "CAMPO", "TIPO", "DESCRIZIONE", "VALORE1", "VALORE2",
				"MAXOCCURS", "VALORE3", "ANCORAX", "SCOSTAMENTOY", "NOMEATTRIBUTO", "OGGETTOANNIDATO" }, formTypeTable);
	}

	/** riga di fieldName nella colonna 0 di formTypeTable, -1 se assente */
	public static int indexOfFormType(String fieldName) {
		if (formTypeTable == null || formTypeTable.isEmpty() || fieldName == null) return -1;
		return ((ArrayList) formTypeTable.get(0)).indexOf(fieldName);
	}

	// ---- registri ----

	public static boolean isConcordatoProcedure(String registry) {
		return "PRCONC".equals(registry) || "ALL_CONC".equals(registry);
	}

	public static boolean isSicidRegistry(String registry) {
		return "CC".equals(registry) || "LAV".equals(registry) || "VG".equals(registry) || "MIN".equals(registry)
				|| "ALL_SICID".equals(registry) || "ALL_SICID_CARTABIA".equals(registry);
	}

	public static boolean isExecutionCode(String registry) {
		return "EC".equals(registry) || "EI".equals(registry) || "ALL_ESEC".equals(registry)
				|| "ALL_ESEC_CARTABIA".equals(registry);
	}

	public static boolean isSigpCode(String registry) {
		return "SIGP".equals(registry) || "ALL_SIGP".equals(registry);
	}

	public static boolean isMinorCode(String registry) {
		return "MIN".equals(registry);
	}

	public static boolean isVolontariaCode(String registry) {
		return "VG".equals(registry);
	}

	/** registri senza grado: i gruppi generici della tabella atti e i registri "tutti gli elementi" */
	public static boolean isRegistryWithoutGrado(String registryOrSection) {
		if (registryOrSection == null) return false;
		return registryOrSection.startsWith("ALL_") || registryOrSection.equals("SICID")
				|| registryOrSection.equals("SICID_CARTABIA") || registryOrSection.equals("ESEC")
				|| registryOrSection.equals("ESEC_CARTABIA");
	}

	/** codice di registro della tabella atti o di un DatiAtto.ini di versioni precedenti -> codice attuale */
	public static String mapLegacyCode(String registryCode) {
		if (registryCode == null) return null;
		switch (registryCode) {
		case "CONC":
		case "FALL":
			return "PRCONC";
		case "CASS":
		case "CASSCI":
			return "CSSZ";
		case "GDP":
			return "SIGP";
		case "ESM":
			return "EC";
		case "ESIM":
			return "EI";
		case "DL":
			return "LAV";
		default:
			return registryCode;
		}
	}

	/** descrizione di un codice di registro */
	public static String getRegistryDescription(String registryCode) {
		if (registryTable == null) initTables();
		for (String[][] table : new String[][][] { registryTable, allElementsRegistryTable }) {
			for (String[] row : table) {
				if (row[0].equals(registryCode)) return row[1];
			}
		}
		return registryCode;
	}

	// ---- ruoli: codice, etichetta, materia, prefisso dei codici oggetto ----

	private static final String[][] RUOLI = {
			// ruolo, etichetta, materia (ruolo nello schema), prefisso degli oggetti
			{ "0", "Contenzioso civile", "ContenziosoCivile", "1" },
			{ "1", "Controversie agrarie", "ContenziosoCivile", "1" },
			{ "2", "Lavoro e previdenza", "Lavoro", "2" },
			{ "3", "Procedimenti speciali sommari", "ContenziosoCivile", "3" },
			{ "4", "Volontaria giurisdizione", "VolontariaGiurisdizione", "4" },
			{ "MIN", "Affari civili minorenni", "AffariCiviliMinorenni", "8" },
			{ "5", "Esecuzioni mobiliari", "EsecuzioniCivili", "5" },
			{ "6", "Esecuzioni immobiliari", "EspropriazioniImmobiliari", "6" },
			{ "PU", "Procedimento unitario", "ProcedimentoUnitario", "4" },
			{ "VG", "Volontaria giurisdizione", "VolontariaGiurisdizione", "4" } };

	private static String[] ruolo(String key) {
		if (key == null) return null;
		for (String[] r : RUOLI) {
			if (r[0].equals(key)) return r;
		}
		for (String[] r : RUOLI) {
			if (r[2].equals(key)) return r;
		}
		return null;
	}

	/** riti delle procedure concorsuali */
	public static void addConcorsualiRitoCodes(Vector ruoliCodes) {
		ruoliCodes.add("PU");
		ruoliCodes.add("VG");
	}

	/** ruoli trattati come procedure (elenco oggetti "4...") */
	public static boolean isProcedureRuolo(String ruolo) {
		return "PU".equals(ruolo) || "VG".equals(ruolo);
	}

	/** ruolo del procedimento civile o unitario: abilita il campo ruolo */
	public static boolean isCivilOrUnitary(String ruolo) {
		return "PU".equals(ruolo) || "ProcedimentoUnitario".equals(ruolo);
	}

	/** codice del ruolo con cui filtrare gli atti delle procedure */
	public static String ritoFilterCode(String ruolo) {
		return ruolo == null || ruolo.length() == 0 ? "PU" : ruolo;
	}

	/** ruolo salvato -> rito delle procedure concorsuali */
	public static String toRitoCode(String ruolo) {
		if (ruolo == null || ruolo.length() == 0) return ruolo;
		if (isProcedureRuolo(ruolo)) return ruolo;
		if (ruolo.equals("4") || ruolo.equals("VolontariaGiurisdizione")) return "VG";
		return "PU";
	}

	/** valore del rito (ritoValue) di una procedura */
	public static String getProcedureRitoValue(String ruolo) {
		String[] r = ruolo(ruolo);
		return r != null && isProcedureRuolo(r[0]) ? r[2] : "";
	}

	/** codice oggetto predefinito di un atto di procedura: il primo oggetto della tabella per il prefisso del ruolo */
	public static String getDefaultProcedureOggetto(String ruolo, String attoElement) {
		ArrayList table = new ArrayList();
		loadResourceTable("oggetti.tbl", new String[] { "CODOGGETTO", "DESCOGGETTO" }, table);
		String prefix = getOggettoPrefix(ruolo);
		for (Object code : (ArrayList) table.get(0)) {
			if (prefix.length() > 0 && ((String) code).startsWith(prefix)) return (String) code;
		}
		return "";
	}

	/** prefisso dei codici oggetto di un ruolo */
	public static String getOggettoPrefix(String ruolo) {
		String[] r = ruolo(ruolo);
		return r == null ? "" : r[3];
	}

	/** testo di un ruolo nel menu */
	public static String getRuoloLabel(String ruolo) {
		String[] r = ruolo(ruolo);
		return r == null ? ruolo : r[1];
	}

	/** etichetta della sezione di un ruolo (o di una materia) */
	public static String getRuoloSectionLabel(String ruolo) {
		String[] r = ruolo(ruolo);
		return r == null ? (ruolo == null ? "" : normalizeLabel(ruolo)) : r[1];
	}

	/** descrizione del ruolo per il titolo della nota di iscrizione */
	public static String describeRuolo(String ruolo) {
		return getRuoloSectionLabel(ruolo);
	}

	/** materia (ruolo nello schema) di un ruolo: "EsecuzioniCivili", "Lavoro" ... */
	public static String getSubjectAreaForRuolo(String ruolo) {
		String[] r = ruolo(ruolo);
		return r == null ? "" : r[2];
	}

	/** ruolo di una materia (inversa di getSubjectAreaForRuolo) */
	public static String getRuoloForSubjectArea(String area) {
		if (area == null) return "";
		for (String[] r : RUOLI) {
			if (r[2].equals(area)) return r[0];
		}
		return "";
	}

	public static boolean isExpropriationOrExecution(String area) {
		return "EsecuzioniCivili".equals(area) || "EspropriazioniImmobiliari".equals(area)
				|| "EspropriazioniMobiliari".equals(area);
	}

	/** atto di Cassazione che e' un controricorso */
	public static boolean isControRicorsoType(String actElement) {
		return actElement != null && actElement.toLowerCase().contains("controricorso");
	}

	/** atto di Cassazione che e' un ricorso */
	public static boolean isRicorsoType(String actElement) {
		return actElement != null && actElement.toLowerCase().startsWith("ricorso") && !isControRicorsoType(actElement);
	}

	/**
	 * L'atto ammette la nota di iscrizione a ruolo (atto introduttivo, iscrizione a ruolo, ricorso o controricorso
	 * per Cassazione): si chiedono tipo parte e tipo atto. Il mittente lo controlla Avanti (ActPanel.validateForm).
	 * Se quiet e' falso il motivo del rifiuto viene mostrato (solo se manca l'atto).
	 */
	public static boolean isFilingAllowed(boolean quiet, String namespace, String element) {
		if (element == null || element.length() == 0) {
			if (!quiet) showMessageDefault("Selezionare l'atto da depositare", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return (namespace != null && namespace.toLowerCase().contains("introduttiv"))
				|| element.toLowerCase().contains("introduttiv") || element.startsWith("IscrizioneRuolo")
				|| isRicorsoType(element) || isControRicorsoType(element);
	}

	/**
	 * Cartella della nuova busta, baseDir/mittente/cartella/nome (senza separatore finale): id[0] e' il nome della
	 * busta (se vuoto e' la data e l'ora, restituito in id[0]); secondo la regola di
	 * denominazione la cartella e' quella libera scelta, l'anno o l'anno e la data.
	 */
	public static String buildOutputPath(String sender, String[] id, TdAnnotations naming, String folder) {
		Date now = new Date();
		String name = id != null && id.length > 0 && id[0] != null ? id[0].trim() : "";
		if (name.length() == 0) {
			name = new java.text.SimpleDateFormat("yyyyMMdd_HHmmss").format(now);
			if (id != null && id.length > 0) id[0] = name;
		}
		name = name.replaceAll("[\\\\/:*?\"<>|]", "_");
		String path = withTrailingSeparator(baseDir);
		if (sender != null && sender.trim().length() > 0) path += sender.trim() + File.separatorChar;
		if (naming == TdAnnotations.tdAnno || naming == TdAnnotations.tdAnnoData) {
			path += new java.text.SimpleDateFormat("yyyy").format(now) + File.separatorChar;
			if (naming == TdAnnotations.tdAnnoData) {
				path += new java.text.SimpleDateFormat("yyyyMMdd").format(now) + File.separatorChar;
			}
		} else if (naming == TdAnnotations.tdLibera && folder != null && folder.trim().length() > 0) {
			path += folder.trim().replaceAll("[:*?\"<>|]", "_") + File.separatorChar;
		}
		return path + name;
	}

	// =====================================================================================
	// prefissi degli spazi dei nomi
	// =====================================================================================

	private static final String NS_BASE = "http://schemi.processotelematico.giustizia.it/";
	private static final List<String[]> prefixes = new ArrayList<String[]>(Arrays.asList(
			new String[] { NS_BASE + "tipi/atti", "pt" }, new String[] { NS_BASE + "tipi/atti/v1", "pt" },
			new String[] { NS_BASE + "tipi/anagrafiche", "at" },
			new String[] { NS_BASE + "tipi/beni", "st" }, new String[] { NS_BASE + "tipi/allegati", "al" },
			new String[] { NS_BASE + "siecic/tipibase", "bt" }));

	/** prefisso configurato per uno spazio dei nomi; se sconosciuto null, oppure ne assegna uno nuovo con create */
	public static String getPrefix(String namespaceUri, boolean create) {
		if (namespaceUri == null || namespaceUri.length() == 0) return null;
		String ns = namespaceUri.endsWith("/") ? namespaceUri.substring(0, namespaceUri.length() - 1) : namespaceUri;
		for (String[] p : prefixes) {
			if (p[0].equals(ns)) return p[1];
		}
		if (!create) return null;
		String prefix = "ns" + prefixes.size();
		prefixes.add(new String[] { ns, prefix });
		return prefix;
	}

	/** prefisso seguito da ":" con cui lo spazio dei nomi compare in DatiAtto.xml; "" se lo spazio manca */
	public static String prefixWithColon(String namespaceUri) {
		String p = getPrefix(namespaceUri, true);
		return p == null ? "" : p + ":";
	}

	// =====================================================================================
	// uffici giudiziari (record CourtOffice: courtCode codice, courtName descrizione, officePecAddress PEC, localManagerCode gestore locale)
	// =====================================================================================

	private static CourtOffice findOffice(Vector list, String code) {
		if (code == null || list == null) return null;
		for (int i = 0; i < list.size(); i++) {
			CourtOffice k = (CourtOffice) list.elementAt(i);
			if (code.equals(k.courtCode)) return k;
		}
		return null;
	}

	/** ufficio fra quelli validi (con PEC), null se assente */
	public static CourtOffice findValidOffice(String code) {
		return findOffice(validOffices, code);
	}

	/** ufficio fra tutti gli uffici, null se assente */
	public static CourtOffice findInAllOffices(String code) {
		return findOffice(allOffices, code);
	}

	/** ufficio fra quelli con servizi, null se assente */
	public static CourtOffice findOfficeWithServices(String code) {
		return findOffice(officesWithServices, code);
	}

	/** ufficio per il client dei servizi (campo localManagerCode = gestore locale) */
	public static CourtOffice lookupOffice(String code) {
		loadOfficesIfEmpty();
		CourtOffice k = findOffice(allOffices, code);
		return k != null ? k : findOffice(cassazioneOffices, code);
	}

	/** autorita' (elenco uffici / autorita' della Cassazione) dal codice, o il codice se sconosciuta */
	public static String getAuthorityName(String code) {
		CourtOffice k = findOffice(cassazioneOffices, code);
		return k != null && k.courtName != null ? k.courtName : getOfficeDescriptionOrCode(code);
	}

	/** descrizione di un ufficio dal codice ("" se sconosciuto) */
	public static String getOfficeDescription(String officeCode) {
		CourtOffice k = lookupOffice(officeCode);
		return k == null || k.courtName == null ? "" : k.courtName;
	}

	/** descrizione dell'ufficio, o il codice stesso se sconosciuto */
	public static String getOfficeDescriptionOrCode(String officeCode) {
		String s = getOfficeDescription(officeCode);
		return s.length() > 0 ? s : officeCode;
	}

	/** testo dell'ufficio per un messaggio di errore */
	public static String getOfficeTextWithCode(String officeCode) {
		String s = getOfficeDescription(officeCode);
		return s.length() > 0 ? s + " (" + officeCode + ")" : officeCode;
	}

	/** codici degli uffici del Model Office (di prova) */
	public static boolean isModelOfficeCode(String officeCode) {
		return "987654321V".equals(officeCode) || "987654321Z".equals(officeCode) || "ES_MO_SIGP".equals(officeCode)
				|| "99999CSCMO".equals(officeCode) || "98765432SH".equals(officeCode);
	}

	/** uffici proposti per l'atto in corso: l'elenco della Cassazione, oppure gli uffici validi (tutti con noOfficeFilter) */
	public static ArrayList getOfficesForCurrentAct() {
		loadOfficesIfEmpty();
		ArrayList res = new ArrayList();
		if (cassazioneAct && !cassazioneOffices.isEmpty()) {
			res.addAll(cassazioneOffices);
		} else if (noOfficeFilter) {
			res.addAll(allOffices);
		} else {
			res.addAll(validOffices);
		}
		return res;
	}

	/** carica gli uffici da uffici.xml se gli elenchi sono vuoti */
	public static void loadOfficesIfEmpty() {
		if (allOffices.isEmpty() && fileExists(allUsersDir + "uffici.xml")) {
			try {
				OfficeCertUpdater.loadOffices(null, false);
			} catch (Throwable t) {
				logger.log(Level.WARNING, "loadOfficesIfEmpty(): {0}", t.toString());
			}
		}
	}

	/** scarica uffici.xml e qc_uffici.xml, ricarica gli uffici e registra la data dell'aggiornamento */
	public static void installOffices(boolean fromMenu) {
		try {
			ProgressDialog d = fromMenu ? createSimpleDialog("Aggiornamento elenco uffici giudiziari in corso ...") : null;
			int n;
			try {
				n = OfficeCertUpdater.downloadOffices(certsDir, true, fromMenu);
				cassazioneOffices.clear();
			} finally {
				disposeDialog(d);
			}
			storeCheckDate("last-checkupdateatti");
			lastActsUpdateDate = DateUtils.today();
			logger.log(Level.INFO, "installati {0} uffici giudiziari", n);
			if (fromMenu) {
				showMessageDefault("Elenco uffici giudiziari aggiornato con successo (" + n + " uffici).",
						JOptionPane.INFORMATION_MESSAGE);
			}
		} catch (Throwable t) {
			String s = t.getLocalizedMessage() != null ? t.getLocalizedMessage() : t.toString();
			logger.warning(s);
			// l'aggiornamento periodico fallito resta nel registro; l'elenco mancante o la richiesta dal menu si segnalano
			if (fromMenu || !fileExists(allUsersDir + "uffici.xml")) showMessageDefault(s, JOptionPane.ERROR_MESSAGE);
		}
	}

	private static void storeCheckDate(String key) {
		if (userDataDir == null || userDataDir.length() == 0) return;
		setPropertyInFile(getSlpctIniPath(), key, DateUtils.today());
	}

	// =====================================================================================
	// codici -> descrizioni
	// =====================================================================================

	private static String lookup(String[][] table, String code) {
		if (code == null) return "";
		for (String[] row : table) {
			if (row[0].equalsIgnoreCase(code)) return row[1];
		}
		return code;
	}

	private static final String[][] PUBLIC_REGISTERS = { { "IPA", "Indice delle Pubbliche Amministrazioni (IPA)" },
			{ "INIPEC", "Indice nazionale degli indirizzi di posta elettronica certificata (INI-PEC)" },
			{ "RegInde", "Registro generale degli indirizzi elettronici (ReGIndE)" },
			{ "PPAA", "Registro delle Pubbliche Amministrazioni" },
			{ "INAD", "Indice nazionale dei domicili digitali (INAD)" } };

	/** codice del pubblico elenco letto da un file esterno (es. "INI-PEC", "ReGIndE") -> codice usato in DatiAtto.xml */
	public static String toPublicRegisterCode(String code) {
		if (code == null) return "";
		String key = code.trim().toUpperCase().replaceAll("[^A-Z]", "");
		for (String[] row : PUBLIC_REGISTERS) {
			if (row[0].equalsIgnoreCase(key)) return row[0];
		}
		return code.trim();
	}

	public static String getPublicRegisterName(String registry) {
		return lookup(PUBLIC_REGISTERS, registry);
	}

	public static String describePublicRegister(String code) {
		return lookup(PUBLIC_REGISTERS, code);
	}

	public static boolean isPublicAdministration(String registry) {
		return "IPA".equalsIgnoreCase(registry) || "PPAA".equalsIgnoreCase(registry);
	}

	/** natura giuridica -> descrizione */
	public static String describeLegalNature(String code) {
		if (code == null) return "";
		for (int i = 0; i < legalNatureCodes.length; i++) {
			if (legalNatureCodes[i].equalsIgnoreCase(code)) return legalNatureLabels[i];
		}
		return code;
	}

	private static final String[][] RIGHTS = { { "PROPRIETA", "Proprietà" }, { "NUDA_PROPRIETA", "Nuda proprietà" },
			{ "USUFRUTTO", "Usufrutto" }, { "USO", "Uso" }, { "ABITAZIONE", "Abitazione" },
			{ "SUPERFICIE", "Superficie" }, { "ENFITEUSI", "Enfiteusi" }, { "SERVITU", "Servitù" } };

	/** diritto reale -> descrizione */
	public static String describeRealRight(String code) {
		return lookup(RIGHTS, code);
	}

	private static final String[][] TITLES = { { "SENTENZA", "Sentenza" },
			{ "DECRETO_INGIUNTIVO", "Decreto ingiuntivo" }, { "ORDINANZA", "Ordinanza" },
			{ "ATTO_NOTARILE", "Atto notarile" }, { "CAMBIALE", "Cambiale" }, { "ASSEGNO", "Assegno" },
			{ "SCRITTURA_PRIVATA_AUTENTICATA", "Scrittura privata autenticata" }, { "ALTRO", "Altro" } };

	/** tipologia del titolo esecutivo -> descrizione */
	public static String describeEnforcementTitleType(String code) {
		return normalizeLabel(capitalizeFirst(lookup(TITLES, code)));
	}

	/** tipologia del titolo non esecutivo -> descrizione */
	public static String describeNonEnforcementTitleType(String code) {
		return normalizeLabel(capitalizeFirst(lookup(TITLES, code)));
	}

	/** classe catastale -> descrizione */
	public static String describeCadastralClass(String code) {
		if (code == null || code.length() == 0) return "";
		return "categoria " + code;
	}

	/** natura del provvedimento -> descrizione */
	public static String translateNature(String code) {
		return code == null ? "" : normalizeLabel(code);
	}

	/** tipo del provvedimento -> descrizione */
	public static String translateType(String code) {
		return code == null ? "" : normalizeLabel(code);
	}

	private static String field(Object o, String name) {
		try {
			Object v = o.getClass().getField(name).get(o);
			return v == null ? "" : v.toString().trim();
		} catch (Exception e) {
			return "";
		}
	}

	/** indirizzo su una riga: via numero, CAP citta' (provincia), stato */
	public static StringBuilder buildAddressText(Object address) {
		StringBuilder sb = new StringBuilder();
		if (address == null) return sb;
		String street = field(address, "street"), number = field(address, "number");
		String cap = field(address, "postalCode"), city = field(address, "city");
		String prov = field(address, "province"), country = field(address, "country");
		if (street.length() > 0) sb.append(street);
		if (number.length() > 0) sb.append(sb.length() > 0 ? " " : "").append(number);
		String place = (cap + " " + city).trim();
		if (prov.length() > 0) place = (place + " (" + prov + ")").trim();
		if (place.length() > 0) sb.append(sb.length() > 0 ? ", " : "").append(place);
		if (country.length() > 0 && !country.equalsIgnoreCase("IT") && !country.equalsIgnoreCase("ITALIA")) {
			sb.append(sb.length() > 0 ? ", " : "").append(country);
		}
		return sb;
	}

	/** ubicazione di un bene come testo */
	public static StringBuilder describeAssetLocation(Object location) {
		return buildAddressText(location);
	}

	// =====================================================================================
	// parti e professionisti
	// =====================================================================================

	/** professionista con il codice fiscale dato, null se assente */
	public static Lawyer findLawyerByTaxCode(Vector lawyers, String taxCode) {
		if (lawyers == null || taxCode == null) return null;
		for (int i = 0; i < lawyers.size(); i++) {
			Lawyer l = (Lawyer) lawyers.elementAt(i);
			if (taxCode.equalsIgnoreCase(l.taxCode)) return l;
		}
		return null;
	}

	/** professionista mittente (codice fiscale envelopeSizeText), null se assente */
	public static Lawyer findSenderLawyer() {
		return findLawyerByTaxCode(professionalsList, envelopeSizeText);
	}

	/** controllo del fornitore sul codice fiscale del mittente per "Importa da busta" e l'invio diretto al server smtp: qui sempre rifiutato */
	public static boolean isAuthorized(String senderTaxCode) {
		logger.log(Level.INFO, "funzionalit\u00e0 non autorizzata per {0}", senderTaxCode);
		return false;
	}

	/** controllo del fornitore per gli avvii da programmi esterni: qui sempre rifiutato */
	public static boolean checkRemoteInfo(String senderTaxCode) {
		showMessageDefault("Funzione non abilitata per il mittente " + senderTaxCode, JOptionPane.ERROR_MESSAGE);
		return false;
	}

	// =====================================================================================
	// busta, allegati, depositi complementari, pdf generati
	// =====================================================================================

	/** indice del primo allegato di quel tipo, esclusa la posizione skip; -1 se assente */
	public static int findAttachmentIndexByType(ActType type, int skip) {
		for (int i = 0; i < attachments.size(); i++) {
			if (i != skip && ((ActData) attachments.elementAt(i)).type == type) return i;
		}
		return -1;
	}

	/** indice dell'allegato con quell'identificativo, esclusa la posizione skip; -1 se assente */
	public static int findInAttachmentsByKey(String id, int skip) {
		return findIndexByKey(attachments, id, skip);
	}

	/** indice dell'elemento con quell'identificativo, esclusa la posizione skip; -1 se assente */
	public static int findIndexByKey(Vector items, String id, int skip) {
		if (items == null || id == null) return -1;
		for (int i = 0; i < items.size(); i++) {
			if (i != skip && id.equals(((ActData) items.elementAt(i)).id)) return i;
		}
		return -1;
	}

	/** indice dell'elemento con quel file, esclusa la posizione skip; -1 se assente */
	public static int findIndexByFileName(Vector items, String path, int skip) {
		if (items == null || path == null) return -1;
		for (int i = 0; i < items.size(); i++) {
			if (i != skip && path.equals(((ActData) items.elementAt(i)).fileName)) return i;
		}
		return -1;
	}

	/** il mittente deve firmare il documento: atti suoi, attestazioni, documenti con attestazione di conformita' */
	public static boolean requiresSignature(ActType type, ConfirmationType conf, boolean strict) {
		if (type == null) return false;
		switch (type) {
		case taNIR:
		case taAttestConfByUser:
		case taAttestConfAuto:
		case taAttestazioneConformita:
		case taRelataNotificaAuto:
		case taRichiestaParteExArt21:
		case taIstanza492bis:
		case taIstanzaExArt369:
		case taIstanzaSollecitaFissazione:
		case taIstanzaRiunioneRicorsi:
		case taIstanzaGratuitoPatrocinio:
		case taAttoDaNotificareAvv:
			return true;
		case taProcuraLiti:
		case taProcuraCalce:
		case taProcuraSpeciale:
			return !strict;
		default:
			break;
		}
		if (conf == null || conf == ConfirmationType.aConfNone || conf == ConfirmationType.aConfByUser) return false;
		return !strict;
	}

	/** controlla un file scelto come allegato (esistenza, dimensione, nome) */
	public static boolean checkAttachmentFile(String path, ActType type, ConfirmationType conf) {
		File f = new File(path);
		if (!f.isFile()) {
			showMessageDefault("Impossibile trovare il file\r\n" + path, JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if (f.length() <= 0) {
			showMessageDefault("Il file\r\n" + path + "\r\nè vuoto", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if (f.length() > MAX_ENVELOPE_SIZE) {
			showMessageDefault("Il file\r\n" + path + "\r\nsupera la dimensione massima di una busta (30 MB)",
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		if (!validateFileName(path, true, false)) return false;
		if (conf != null && conf != ConfirmationType.aConfNone && conf != ConfirmationType.aConfByUser
				&& !path.toLowerCase().endsWith(".pdf") && !path.toLowerCase().endsWith(".pdf.p7m")) {
			showMessageDefault("L'attestazione di conformità automatica richiede un file pdf:\r\n" + path,
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}

	/** chiede le informazioni aggiuntive dell'allegato (ricevute, attestazioni); falso se annullato o vuoto */
	public static boolean buildAttachmentXml(Component owner, ActType type, Vector attachments, int index) {
		ActData act = (ActData) attachments.elementAt(index);
		javax.swing.JTextArea area = new javax.swing.JTextArea(act.textM == null ? "" : act.textM, 8, 50);
		area.setLineWrap(true);
		area.setWrapStyleWord(true);
		Object[] message = { "Informazioni aggiuntive per " + DocumentCatalog.typeNames[type.ordinal()] + ":",
				new javax.swing.JScrollPane(area) };
		if (JOptionPane.showConfirmDialog(owner, message, "Dettagli allegato", JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) {
			return false;
		}
		String text = area.getText().trim();
		if (text.length() == 0) return false;
		act.type = type;
		act.textM = text;
		act.xmlDetails = XmlUtils.escapeText(text);
		return true;
	}

	private static long sizeOfSignedOrPlain(String dir, String path) {
		if (path == null || path.length() == 0) return 0;
		String signed = CadesPadesSigner.findExistingSignedFile(dir, path);
		long size = getFileSize(signed);
		if (size <= 0) size = getFileSize(path) + 8192;
		return size;
	}

	/** dimensione stimata di Atto.enc: file (firmati se presenti) codificati base64 e cifrati */
	public static long estimateEnvelopeSize(String dir, String mainFile, String xmlFile, Vector attachments,
			boolean encrypted) {
		long size = sizeOfSignedOrPlain(dir, mainFile) + sizeOfSignedOrPlain(dir, xmlFile);
		if (attachments != null) {
			for (int i = 0; i < attachments.size(); i++) {
				ActData act = (ActData) attachments.elementAt(i);
				if (act.excluded || (complementaryDepositsEnabled && act.complementary)) continue;
				size += sizeOfSignedOrPlain(dir, act.fileName);
			}
		}
		size = size * 4 / 3 + 4096;
		if (encrypted) size = size * 4 / 3 + 4096;
		return size;
	}

	/** dimensione degli allegati indicati (tutti se indexes e' null) */
	public static long estimateAttachmentsSize(Vector attachments, int[] indexes) {
		long size = 0;
		if (attachments == null) return 0;
		if (indexes == null) {
			for (int i = 0; i < attachments.size(); i++) {
				ActData act = (ActData) attachments.elementAt(i);
				size += sizeOfSignedOrPlain(getParentPath(act.fileName) + File.separator, act.fileName);
			}
		} else {
			for (int i : indexes) {
				ActData act = (ActData) attachments.elementAt(i);
				size += sizeOfSignedOrPlain(getParentPath(act.fileName) + File.separator, act.fileName);
			}
		}
		return size * 16 / 9 + 8192;
	}

	public static String buildSizeEstimateMessage(long size, boolean complementary) {
		String s = "Dimensione stimata della busta: " + formatSize(size);
		if (size > MAX_ENVELOPE_SIZE) {
			s = "<html>" + s + "<br><font color=\"red\">supera il limite di 30 MB"
					+ (complementary ? ": includere alcuni allegati in depositi complementari" : "") + "</font></html>";
		}
		return s;
	}

	public static String describeEnvelopeSize(String envelopePath) {
		String s = "Dimensione della busta: " + getFormattedFileSize(envelopePath);
		if (getFileSize(envelopePath) > MAX_ENVELOPE_SIZE) s += " (supera il limite di 30 MB)";
		return s;
	}

	/** aggiunge al DatiAtto l'indice della busta (atto principale e allegati) nello spazio dei tipi allegati; nella busta principale (mainDeposit) senza gli allegati dei depositi complementari */
	public static void buildIndiceBusta(Document doc, String internalRef, boolean withExcluded, Vector attachments,
			boolean mainDeposit) {
		Element root = doc.getDocumentElement();
		if (root == null) return;
		String ns = attachmentsNamespace == null || attachmentsNamespace.length() == 0 ? null : attachmentsNamespace;
		NodeList old = root.getChildNodes();
		for (int i = old.getLength() - 1; i >= 0; i--) if (old.item(i).getNodeName().replaceFirst(".*:", "").equals("IndiceBusta")) root.removeChild(old.item(i));
		Element index = doc.createElementNS(ns, "IndiceBusta");
		Element main = doc.createElementNS(ns, "AttoPrincipale");
		main.setAttribute("id", internalRef == null ? "" : internalRef);
		if (mainActPath != null && mainActPath.length() > 0) main.setAttribute("nomeFile", getFileName(mainActPath));
		index.appendChild(main);
		if (attachments != null) {
			for (int i = 0; i < attachments.size(); i++) {
				ActData act = (ActData) attachments.elementAt(i);
				if (act.excluded && act.complementary && !withExcluded) continue; // escluso da una divisione che vale ancora
				if (act.complementary && complementaryDepositsEnabled && mainDeposit) continue;
				Element a = doc.createElementNS(ns, "Allegato");
				a.setAttribute("id", act.id == null ? "" : act.id);
				a.setAttribute("tipo", act.type == null ? "" : act.type.name());
				a.setAttribute("nomeFile", getFileName(act.fileName));
				if (act.filePath != null && act.filePath.length() > 0) a.setAttribute("descrizione", act.filePath);
				if (act.xmlDetails != null && act.xmlDetails.length() > 0) a.setTextContent(act.textM);
				index.appendChild(a);
			}
		}
		root.appendChild(index);
	}

	/** riscrive il DatiAtto.xml della busta con l'indice nel formato nuovo */
	public static void processDatiAtto(String dir, String originalName, String mainActName, Vector attachments,
			boolean mainDeposit) {
		String path = withTrailingSeparator(dir) + "DatiAtto.xml";
		try {
			Document doc = XmlUtils.parseFile(path);
			doc.setXmlStandalone(true); // l'intestazione come la scrivono il modulo e writeComplementaryAct, che "Apri" legge
			buildIndiceBusta(doc, mainActName, false, attachments, mainDeposit);
			XmlUtils.writeDocument(path, doc);
			attachmentsModified = false;
			saveEnvelopeConfig();
		} catch (Exception e) {
			logAndShowException(e);
		}
	}

	/** cancella dalla cartella della busta le copie firmate di file non piu' presenti */
	public static void removeStrayFiles() {
		if (currentEnvelopeDir == null || currentEnvelopeDir.length() == 0) return;
		File[] files = new File(currentEnvelopeDir).listFiles();
		if (files == null) return;
		java.util.Set<String> keep = new java.util.HashSet<String>();
		keep.add("datiatto.xml");
		if (mainActPath != null) keep.add(getFileName(mainActPath).toLowerCase());
		for (int i = 0; i < attachments.size(); i++) {
			ActData act = (ActData) attachments.elementAt(i);
			if (act.fileName != null) keep.add(getFileName(act.fileName).toLowerCase());
		}
		for (File f : files) {
			if (!f.isFile()) continue;
			String name = f.getName().toLowerCase();
			String base;
			if (name.endsWith(".p7m")) base = name.replaceAll("(\\.p7m)+$", "");
			else if (name.endsWith("_signed.pdf")) base = name.substring(0, name.length() - 11) + ".pdf";
			else continue;
			if (!keep.contains(base)) f.delete();
		}
	}

	private static final String ENVELOPE_INI = "DatiAtto.ini";

	/** salva nella cartella della busta lo stato della busta (atto principale, identificativi, allegati) */
	public static void saveEnvelopeConfig() {
		if (currentEnvelopeDir == null || currentEnvelopeDir.length() == 0 || !directoryExists(currentEnvelopeDir)) return;
		String path = currentEnvelopeDir + ENVELOPE_INI;
		Properties p = loadProperties(path);
		writeAttachments(p, attachments);
		p.setProperty("busta-atto-principale", mainActPath == null ? "" : mainActPath);
		p.setProperty("busta-riferimento-interno", internalReference == null ? "" : internalReference);
		p.setProperty("busta-id", envelopeId == null ? "" : envelopeId);
		try {
			storeProperties(path, p);
		} catch (IOException e) {
			logger.log(Level.WARNING, "saveEnvelopeConfig(): {0}", e.toString());
		}
	}

	private static void writeAttachments(Properties p, Vector acts) {
		for (Object k : new ArrayList(p.keySet())) {
			if (k.toString().startsWith("allegato.")) p.remove(k);
		}
		p.setProperty("allegati", Integer.toString(acts.size()));
		for (int i = 0; i < acts.size(); i++) {
			ActData a = (ActData) acts.elementAt(i);
			String k = "allegato." + i + ".";
			p.setProperty(k + "file", a.fileName == null ? "" : a.fileName);
			p.setProperty(k + "descrizione", a.filePath == null ? "" : a.filePath);
			p.setProperty(k + "tipo", a.type == null ? ActType.taSemplice.name() : a.type.name());
			p.setProperty(k + "conformita", a.confirmation == null ? ConfirmationType.aConfNone.name() : a.confirmation.name());
			if (a.description != null) p.setProperty(k + "conformita-descrizione", a.description);
			p.setProperty(k + "id", a.id == null ? "" : a.id);
			p.setProperty(k + "id-vincolato", a.idRequired ? "S" : "N");
			p.setProperty(k + "complementare", a.complementary ? "S" : "N");
			p.setProperty(k + "escluso", a.excluded ? "S" : "N");
			if (a.textM != null) p.setProperty(k + "dati", a.textM);
			if (a.xmlDetails != null) p.setProperty(k + "xml", a.xmlDetails);
			if (a.xmlAttributes != null) p.setProperty(k + "xml-attributi", a.xmlAttributes);
		}
	}

	private static Vector readAttachments(Properties p) {
		Vector acts = new Vector();
		int n = parseIntOrZero(p.getProperty("allegati", "0"));
		for (int i = 0; i < n; i++) {
			String k = "allegato." + i + ".";
			ActData a = new ActData();
			a.fileName = p.getProperty(k + "file", "");
			a.filePath = p.getProperty(k + "descrizione", "");
			try {
				a.type = ActType.valueOf(p.getProperty(k + "tipo", "taSemplice"));
			} catch (IllegalArgumentException e) {
				a.type = ActType.taSemplice;
			}
			try {
				a.confirmation = ConfirmationType.valueOf(p.getProperty(k + "conformita", "aConfNone"));
			} catch (IllegalArgumentException e) {
				a.confirmation = ConfirmationType.aConfNone;
			}
			a.description = p.getProperty(k + "conformita-descrizione");
			a.id = p.getProperty(k + "id", "");
			a.idRequired = "S".equals(p.getProperty(k + "id-vincolato"));
			a.complementary = "S".equals(p.getProperty(k + "complementare"));
			a.excluded = "S".equals(p.getProperty(k + "escluso"));
			a.textM = p.getProperty(k + "dati");
			a.xmlDetails = p.getProperty(k + "xml");
			a.xmlAttributes = p.getProperty(k + "xml-attributi");
			acts.add(a);
		}
		return acts;
	}

	/** ricarica lo stato salvato della busta aperta (cartella currentEnvelopeDir) per quella versione degli schemi */
	public static void loadBusta(String version) {
		String v = findSupportedSchemaVersion(version);
		if (v != null) schemaVersion = v;
		attachments.clear();
		complementaryDeposits.clear();
		hasComplementaryDeposits = false;
		mainActPath = "";
		if (currentEnvelopeDir == null || currentEnvelopeDir.length() == 0) return;
		Properties p = loadProperties(currentEnvelopeDir + ENVELOPE_INI);
		attachments.addAll(readAttachments(p));
		for (int i = 0; i < attachments.size(); i++)
			hasComplementaryDeposits |= ((ActData) attachments.elementAt(i)).complementary;
		mainActPath = p.getProperty("busta-atto-principale", "");
		String ref = p.getProperty("busta-riferimento-interno", "");
		if (ref.length() > 0) internalReference = ref;
		String id = p.getProperty("busta-id", "");
		if (id.length() > 0) envelopeId = id;
		envelopeLocked = fileExists(currentEnvelopeDir + "BustaBloccata.txt");
		attachmentsModified = false;
	}

	/** divide gli allegati segnati "deposito complementare" in depositi di al piu' 30 MB (complementaryDeposits) */
	public static boolean createComplementaryDeposits() {
		complementaryDeposits.clear();
		for (int i = 0; i < attachments.size(); i++) ((ActData) attachments.elementAt(i)).excluded = false; // lo segna la divisione qui sotto
		if (!complementaryDepositsEnabled) return true;
		try {
			File[] old = new File(currentEnvelopeDir).listFiles(new DepComplDirFilter());
			for (int i = 0; old != null && i < old.length; i++) {
				deleteDirectory(old[i].getPath(), true);
				old[i].delete();
			}
			ComplementaryDeposit current = null;
			long currentSize = 0;
			for (int i = 0; i < attachments.size(); i++) {
				ActData act = (ActData) attachments.elementAt(i);
				if (!act.complementary) continue;
				long size = estimateAttachmentsSize(new Vector(Collections.singletonList(act)), null);
				if (current == null || currentSize + size > MAX_ENVELOPE_SIZE - 1048576L) {
					current = new ComplementaryDeposit();
					current.directory = currentEnvelopeDir + "DepCompl" + (complementaryDeposits.size() + 1);
					File dir = new File(current.directory);
					if (!dir.mkdirs()) throw new IOException("Impossibile creare la cartella " + dir);
					current.mainActId = envelope.IdGenerator.nextId();
					current.mainActName = withTrailingSeparator(current.directory) + "DepositoComplementare.pdf";
					new PdfFilingGenerator().generateComplementaryDeposit(current.mainActName);
					complementaryDeposits.add(current);
					currentSize = 0;
				}
				ActData copy = act.copy();
				copy.complementary = false; // nella cartella del deposito complementare e' un allegato come gli altri
				copy.fileName = withTrailingSeparator(current.directory) + getFileName(act.fileName);
				copyFile(act.fileName, copy.fileName);
				current.attachments.add(copy);
				currentSize += size;
				act.excluded = true;
			}
			for (int i = 0; i < complementaryDeposits.size(); i++) {
				ComplementaryDeposit d = (ComplementaryDeposit) complementaryDeposits.get(i);
				writeComplementaryAct(d);
			}
			return true;
		} catch (Exception e) {
			logger.log(Level.SEVERE, "createComplementaryDeposits()", e);
			complementaryDeposits.clear();
			return false;
		}
	}

	/** DatiAtto.xml di un deposito complementare: l'atto DepositoComplementare trovato da ActPanel.setupComplementaryDeposits, con l'ufficio, gli allegati e l'indice */
	private static void writeComplementaryAct(ComplementaryDeposit d) throws Exception {
		String path = withTrailingSeparator(d.directory) + "DatiAtto.xml";
		SchemaInfo act = sigpAct ? sigpComplementarySchema : siecicAct ? siecicComplementarySchema : sicidComplementarySchema;
		if (act == null) {
			copyFile(currentEnvelopeDir + "DatiAtto.xml", path);
			return;
		}
		Document doc = XmlUtils.newDocument(null);
		doc.setXmlStandalone(true); // senza standalone="no": "Apri" riconosce cosi' il deposito complementare
		Element root = (Element) doc.appendChild(doc.createElementNS(act.namespace, act.element));
		root.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:p", act.namespace); // la radice senza prefisso, p:destinazione per SLPCT_DEP_COMPL
		((Element) root.appendChild(doc.createElementNS(act.namespace, "p:destinazione"))).setAttribute("ufficio", destinationOfficeCode);
		Element list = (Element) root.appendChild(doc.createElementNS(act.namespace, "p:allegati"));
		for (int i = 0; i < d.attachments.size(); i++)
			((Element) list.appendChild(doc.createElementNS(tipiAttiNamespace, "pt:allegato"))).setAttribute("id", ((ActData) d.attachments.elementAt(i)).id);
		String main = mainActPath;
		mainActPath = d.mainActName; // l'indice nomina l'atto principale del deposito complementare
		if (newIndexFormat) buildIndiceBusta(doc, d.mainActId, false, d.attachments, false);
		mainActPath = main;
		XmlUtils.writeDocument(path, doc);
	}

	/** allegati di un deposito complementare: la loro copia firmata nella cartella del deposito, se non c'e' presa da quella firmata nella busta principale */
	public static void takeSignedAttachments(ComplementaryDeposit d) throws Exception {
		String dir = withTrailingSeparator(d.directory);
		for (int i = 0; i < d.attachments.size(); i++) {
			ActData copy = (ActData) d.attachments.elementAt(i);
			int k = findInAttachmentsByKey(copy.id, -1);
			ActData act = k >= 0 ? (ActData) attachments.elementAt(k) : copy;
			copy.signedFileName = CadesPadesSigner.findExistingSignedFile(dir, copy.fileName);
			if (!fileExists(copy.signedFileName) && (act.signed || act.alreadySigned) && fileExists(act.signedFileName))
				copyFile(act.signedFileName, copy.signedFileName = dir + getFileName(act.signedFileName));
			copy.signed = false;
			copy.alreadySigned = fileExists(copy.signedFileName);
		}
	}

	/** completa un deposito complementare dopo la creazione della sua busta: ne salva lo stato nella sua cartella */
	public static void finalizeDeposit(ComplementaryDeposit deposit) {
		if (deposit == null || deposit.directory == null) return;
		String path = withTrailingSeparator(deposit.directory) + ENVELOPE_INI;
		Properties p = loadProperties(path);
		writeAttachments(p, deposit.attachments);
		p.setProperty("busta-atto-principale", deposit.mainActName == null ? "" : deposit.mainActName);
		p.setProperty("busta-riferimento-interno", deposit.mainActId == null ? "" : deposit.mainActId);
		p.setProperty("busta-padre", currentEnvelopeDir);
		p.setProperty("last-uff-des", destinationOfficeName == null ? "" : destinationOfficeName); // l'ufficio destinatario mostrato riaprendo il deposito
		try {
			storeProperties(path, p);
		} catch (IOException e) {
			logger.log(Level.WARNING, "finalizeDeposit(): {0}", e.toString());
		}
	}

	private static ActData autoAttachment(ActType type, String fileName, String description) {
		int i = findAttachmentIndexByType(type, -1);
		if (i >= 0) return (ActData) attachments.elementAt(i);
		ActData act = new ActData();
		act.type = type;
		act.fileName = fileName;
		act.filePath = description;
		act.id = envelope.IdGenerator.nextId();
		attachments.add(act);
		attachmentsModified = true;
		return act;
	}

	/** crea o aggiorna la nota di deposito, che e' l'atto principale della busta */
	public static void generateDepositNote(boolean hashing) {
		String path = currentEnvelopeDir + "NotaDeposito.pdf";
		CadesPadesSigner.deleteSignedCopies(currentEnvelopeDir, path);
		new PdfFilingGenerator().generateDepositNote(path, hashing);
		mainActPath = path;
		saveEnvelopeConfig();
	}

	/** crea o aggiorna l'attestazione di conformita' automatica e il suo allegato */
	public static void generateAttestation(boolean hashing) {
		ActData act = autoAttachment(ActType.taAttestConfAuto, currentEnvelopeDir + "AttestazioneConformita.pdf",
				"Attestazione di conformità");
		CadesPadesSigner.deleteSignedCopies(currentEnvelopeDir, act.fileName); // rigenerata: la firma precedente decade
		new PdfFilingGenerator().generateConformityAttestation(act.fileName, hashing);
		saveEnvelopeConfig();
	}

	/** crea o aggiorna la nota di iscrizione a ruolo e il suo allegato */
	public static void generateRegistrationNote() {
		ActData act = autoAttachment(ActType.taNIR, currentEnvelopeDir + "NotaIscrizioneRuolo.pdf", "Nota di iscrizione a ruolo");
		new PdfFilingGenerator().fillRegistrationForm(act.fileName);
		saveEnvelopeConfig();
	}

	/** crea o aggiorna la relata di notifica e il suo allegato; in sola lettura la crea solo se manca */
	public static void generateRelata(boolean readOnly) {
		ActData act = autoAttachment(ActType.taRelataNotificaAuto, currentEnvelopeDir + "RelataNotifica.pdf",
				"Relata di notifica");
		if (readOnly && fileExists(act.fileName)) return;
		CadesPadesSigner.deleteSignedCopies(currentEnvelopeDir, act.fileName); // rigenerata: la firma precedente decade
		new PdfFilingGenerator().generateNotificationRelata(act.fileName, false);
		saveEnvelopeConfig();
	}

	// =====================================================================================
	// rete: scaricamenti, aggiornamenti, TLS, client di posta
	// =====================================================================================

	/** proxy HTTP delle impostazioni (proxy-enabled/-host/-port, con utente e password), altrimenti nessuno */
	public static Proxy proxy() {
		if (!proxyEnabled || proxyHost == null || proxyHost.trim().length() == 0) return Proxy.NO_PROXY;
		if (proxyUsername != null && proxyUsername.length() > 0) {
			final String user = proxyUsername, pwd = proxyPassword == null ? "" : proxyPassword;
			java.net.Authenticator.setDefault(new java.net.Authenticator() {
				@Override
				protected java.net.PasswordAuthentication getPasswordAuthentication() {
					if (getRequestorType() == RequestorType.PROXY) {
						return new java.net.PasswordAuthentication(user, pwd.toCharArray());
					}
					return null;
				}
			});
		}
		return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost.trim(), proxyPort));
	}

	/** GET http(s) verso un file, attraverso il proxy impostato; eccezione se non riesce */
	public static void downloadFile(String url, String destPath) throws IOException {
		HttpURLConnection c = null;
		for (int redirects = 0; redirects < 5; redirects++) {
			c = (HttpURLConnection) new URL(url).openConnection(proxy());
			c.setConnectTimeout(30000);
			c.setReadTimeout(60000);
			c.setInstanceFollowRedirects(false);
			int code = c.getResponseCode();
			if (code >= 300 && code < 400 && c.getHeaderField("Location") != null) {
				url = new URL(new URL(url), c.getHeaderField("Location")).toString();
				c.disconnect();
				continue;
			}
			if (code == HttpURLConnection.HTTP_NOT_FOUND) throw new java.io.FileNotFoundException(url);
			if (code != HttpURLConnection.HTTP_OK) throw new IOException("HTTP " + code + " " + url);
			break;
		}
		File dest = new File(destPath);
		File tmp = new File(dest.getPath() + ".part");
		try {
			copyStream(c.getInputStream(), new FileOutputStream(tmp));
			Files.move(tmp.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} finally {
			tmp.delete();
			c.disconnect();
		}
	}

	private static String downloadText(String url) throws Exception {
		File tmp = File.createTempFile("slpct", ".txt");
		try {
			downloadFile(url, tmp.getPath());
			return new String(Files.readAllBytes(tmp.toPath()), StandardCharsets.UTF_8).trim();
		} finally {
			tmp.delete();
		}
	}

	/** confronto di versioni "1.29.5" */
	static int compareVersions(String a, String b) {
		String[] x = a.trim().split("[.]"), y = b.trim().split("[.]");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? parseIntOrZero(x[i]) : 0, q = i < y.length ? parseIntOrZero(y[i]) : 0;
			if (p != q) return p < q ? -1 : 1;
		}
		return 0;
	}

	/**
	 * Chiede all'area di aggiornamento (updateBaseUrl + "versione.txt", prima riga = ultima versione) se c'e' una
	 * versione piu' recente; se l'utente accetta apre la pagina di scaricamento e restituisce true (il programma si
	 * chiude). Registra la data del controllo (last-checkupdate).
	 */
	public static boolean checkForUpdates(boolean manual) {
		String latest;
		try {
			latest = downloadText(updateBaseUrl + "versione.txt");
			int nl = latest.indexOf('\n');
			if (nl >= 0) latest = latest.substring(0, nl).trim();
		} catch (Exception e) {
			String s = appendConnectionHint(e.toString()) + "\r\n\r\nImpossibile controllare la presenza di aggiornamenti.";
			logger.warning(s);
			if (manual) showMessageDefault(s, JOptionPane.ERROR_MESSAGE);
			return false;
		}
		storeCheckDate("last-checkupdate");
		lastUpdateCheckDate = DateUtils.today();
		if (latest.length() == 0 || compareVersions(latest, APP_VERSION) <= 0) {
			if (manual) {
				showMessageDefault("Nessun aggiornamento disponibile: la versione " + APP_VERSION + " è la più recente.",
						JOptionPane.INFORMATION_MESSAGE);
			}
			return false;
		}
		if (!interactiveMode) return false;
		if (askOption(null, "È disponibile la versione " + latest + " di SL pct (installata " + APP_VERSION
				+ ").\r\nScaricarla adesso? Il programma sarà chiuso.", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
			return false;
		}
		browseUrl(updateBaseUrl);
		return true;
	}

	/**
	 * Scarica la tabella degli atti del set di schemi in uso (downloadBaseUrl + "Catalogo_servizi/" + versione +
	 * "/ElencoAtti.tbl") nella cartella del set e registra la data dell'aggiornamento (last-checkupdateatti).
	 */
	public static void updateAttiTable() throws Exception {
		String version = configuredSchemaVersion;
		String dest = attiTablePath(version);
		if (!directoryExists(resolveSchemaDir(version))) {
			throw new java.io.FileNotFoundException(resolveSchemaDir(version));
		}
		String tmp = dest + ".new";
		try {
			downloadFile(downloadBaseUrl + "Catalogo_servizi/" + version + "/ElencoAtti.tbl", tmp);
			if (getFileSize(tmp) <= 0) throw new IOException("tabella degli atti vuota");
			Files.move(new File(tmp).toPath(), new File(dest).toPath(), StandardCopyOption.REPLACE_EXISTING);
		} finally {
			deleteFile(tmp);
		}
		storeCheckDate("last-checkupdateatti");
		lastActsUpdateDate = DateUtils.today();
	}

	/** controlli eseguiti per ultimi all'avvio: pulizia dei file temporanei di visualizzazione lasciati da sessioni precedenti */
	public static void runStartupTasks() throws Exception {
		File dir = new File(withoutTrailingSeparator(systemTempDir.length() > 0 ? systemTempDir : System.getProperty("java.io.tmpdir")));
		File[] files = dir.listFiles((d, name) -> name.startsWith("slpct") && !name.endsWith(".log"));
		if (files == null) return;
		long limit = System.currentTimeMillis() - 24L * 3600 * 1000;
		for (File f : files) {
			if (f.isFile() && f.lastModified() < limit) f.delete();
		}
	}

	public static SSLContext getSSLContextInstance() throws NoSuchAlgorithmException {
		return SSLContext.getInstance("TLS");
	}

	public static void checkCertificatesValidity(X509Certificate[] chain)
			throws CertificateExpiredException, CertificateNotYetValidException {
		if (chain == null) return;
		for (X509Certificate c : chain) c.checkValidity();
	}

	private static String firstExisting(String... paths) {
		for (String p : paths) {
			if (p != null && new File(p).isFile()) return p;
		}
		return "";
	}

	/** percorso predefinito di Thunderbird ("" se non trovato) */
	public static String findThunderbirdPath() {
		if (isWindows) {
			return firstExisting(System.getenv("ProgramFiles") + "\\Mozilla Thunderbird\\thunderbird.exe",
					System.getenv("ProgramFiles(x86)") + "\\Mozilla Thunderbird\\thunderbird.exe");
		}
		if (isMac) return firstExisting("/Applications/Thunderbird.app/Contents/MacOS/thunderbird");
		return firstExisting("/usr/bin/thunderbird", "/usr/local/bin/thunderbird", "/snap/bin/thunderbird");
	}

	/** percorso predefinito di Outlook ("" se non trovato) */
	public static String findOutlookPath() {
		if (!isWindows) return "";
		String[] roots = { System.getenv("ProgramFiles"), System.getenv("ProgramFiles(x86)") };
		for (String root : roots) {
			if (root == null) continue;
			for (String v : new String[] { "root\\Office16", "Office16", "root\\Office15", "Office15", "Office14" }) {
				String p = root + "\\Microsoft Office\\" + v + "\\OUTLOOK.EXE";
				if (new File(p).isFile()) return p;
			}
		}
		return "";
	}

	// =====================================================================================
	// firma e keystore
	// =====================================================================================

	/** slpct.ini keystore-pkcs11=S: firma con la libreria PKCS#11 */
	public static boolean usesPkcs11Keystore() {
		return "S".equals(loadProperties(getSlpctIniPath()).getProperty("keystore-pkcs11"));
	}

	/** firma con un file PKCS#12 (slpct.ini keystore-p12=S, oppure fuori da Windows senza PKCS#11) */
	public static boolean usesP12Keystore() {
		String s = loadProperties(getSlpctIniPath()).getProperty("keystore-p12");
		if (s != null && s.length() > 0) return s.equals("S");
		return !isWindows && !pkcs11Signing;
	}

	/** firma PAdES imposta dalle impostazioni (FirmaPades=S): la scelta per la singola busta non si mostra */
	public static boolean usesPadesSignature() {
		return "S".equals(loadProperties(getSlpctIniPath()).getProperty("FirmaPades"));
	}

	/** libreria PKCS#11: slpct.ini keystore-pkcs11-library, altrimenti quella del lettore diffuso sul sistema */
	public static String getKeystoreLibrary() {
		String s = loadProperties(getSlpctIniPath()).getProperty("keystore-pkcs11-library");
		if (s != null && s.trim().length() > 0) return s.trim();
		if (isWindows) return "bit4xpki.dll";
		if (isMac) return firstExisting("/Library/bit4id/pkcs11/libbit4xpki.dylib", "/usr/local/lib/libbit4xpki.dylib");
		return firstExisting("/usr/lib/libbit4xpki.so", "/usr/lib/x86_64-linux-gnu/opensc-pkcs11.so",
				"/usr/lib/softhsm/libsofthsm2.so", "/usr/lib/x86_64-linux-gnu/softhsm/libsofthsm2.so");
	}

	/** controllo del codice fiscale della smart card rispetto al mittente: con la firma da smart card (non remota, non file PKCS#12) */
	public static boolean isSmartCardCheckEnabled() {
		return !useRemoteSignature && !usesP12Keystore();
	}

	/** indirizzo dell'indice delle pubbliche amministrazioni (chiave url-indicepa dell'ini) */
	public static String indicePaUrl = "http://www.indicepa.gov.it";

    // ---- end of members ----
}
