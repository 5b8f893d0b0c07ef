/*
 * Starts the envelope editor from command-line switches or an slpctstart: link, and moves envelope
 * data between a working folder, zip files and a document archive reached through a native bridge
 * object. parseArguments fills the shared static fields first (workFolder, bustaFile, launchMode,
 * preset case data). loadConfig then reads the ini file in workFolder, loads the native library,
 * builds the professionals list and, in MODE_C, unpacks the envelope zip. archiveEnvelope zips the
 * folder back and records it through the bridge, and sendEnvelopeByEmail picks one bridge call for
 * sending. Static fields here and in AppSettings carry state, so later calls read what earlier
 * ones set.
 */
package appmain;

import static appmain.AppSettings.*;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.swing.JOptionPane;

/**
 * Every field and method is static; launch state lives in these fields for the whole run.
 */
public final class SlpctLauncher {
	/**
	 * Set by the SLPCT_BUSTA_ZIP and SLPCT_BUSTA_FOLDER keys in applyParam. When true,
	 * archiveEnvelope and purgeTempAttoFiles return at once, and loadConfig loads no named library
	 * and clears fullNameDll, which sends sendEnvelopeByEmail to the generic bridge call.
	 */
	public static boolean fromEvoluzioni = false;
	/**
	 * Set together with fromEvoluzioni by the zip and folder keys, and on its own by the NEWPF
	 * key.
	 */
	public static boolean fromEvoluzioniNewPf = false;
	/**
	 * True only after SLPCT_ALLUSERS_PATH named an existing directory.
	 */
	public static boolean allUsersPathSet = false;
	/**
	 * Can be set by a switch, but parseArguments clears it when no workFolder was given.
	 * loadConfig sets it for interactive runs outside MODE_A that have a bridge and were not
	 * started by the zip or folder keys.
	 */
	public static boolean deleteTmpFolder = false;
	/**
	 * When set, parseArguments turns sportelloMode off before checking it.
	 */
	public static boolean sistemiSpa = false;
	public static boolean depCompl = false;
	public static String defaultText = "";
	public static java.util.Vector vectorStore = null;
	public static boolean fromSlpw = false;
	/**
	 * When set, loadNativeLibs loads nothing.
	 */
	public static boolean fromJws = false;
	/**
	 * True once an argument starting with slpctstart: has been parsed.
	 */
	public static boolean webStart = false;
	/**
	 * Survives parseArguments only when the logo resource was found and sistemiSpa is not set;
	 * otherwise an error is shown and parseArguments returns false.
	 */
	public static boolean sportelloMode = false;
	public static String pendingText = null;
	/**
	 * Set by source=pdaRT in a link; only registro entries that come after it in the link are
	 * mapped to the prefixed codes.
	 */
	public static boolean pdaRt = false;
	public static boolean logoFound = false;
	public static boolean fromCassazioneNet = false;
	public static boolean fromGestioLex = false;
	public static boolean fromAlexPro = false;
	public static boolean unusedFlag = false;
	public static String senderTaxCode = "";
	public static String ufficioCode = "";
	public static String ruoloSender = "";
	public static String nomeBusta = "";
	/**
	 * Path of the envelope zip. Its parent folder becomes workFolder, and archiveEnvelope writes,
	 * copies and then deletes it.
	 */
	public static String bustaFile = "";
	/**
	 * Gets a trailing separator once applyParam has found the folder, because loadConfig appends
	 * file names such as EvoSL.ini directly to it.
	 */
	public static String workFolder = "";
	/**
	 * Compared as a string in sendEnvelopeByEmail: "26.2.0" or "27.0" select the newest bridge
	 * call, while "26.1.0" itself does not.
	 */
	private static String versioneSl = "";
	/**
	 * When empty, computeIdSl skips the bridge and archiveEnvelope returns true without archiving.
	 */
	public static String dbPath = "";
	/**
	 * When set, archiveEnvelope copies the envelope under this folder instead of the Documenti
	 * folder of dbPath.
	 */
	private static String dbPathDoc = "";
	private static String idDb = "";
	public static String clemlType = "";
	public static String oggettoMail = "";
	/**
	 * Starts at Mode.FIRST. A CARTABIA value of "S" gives Mode.SECOND, and any other given value
	 * gives Mode.THIRD.
	 */
	public static int cartaBia = Mode.FIRST;
	public static String praPwReg = "";
	public static String praPwSez = "";
	/**
	 * The dcm* fields are filled only from the ini file and passed unchanged to the bridge. dcmId
	 * is also used by computeIdSl and is replaced by the id returned when archiveEnvelope records
	 * a document.
	 */
	private static String dcmParent = "";
	private static String dcmId = "";
	private static String dcmStudio = "";
	private static String dcmResp = "";
	private static String dcmDescr = "";
	private static String dcmFolder = "";
	private static String dcmIdPra = "";
	private static String windowHandle = "";
	public static String idBusta = "";
	/**
	 * A non-empty value selects the ...New variants of the bridge calls. loadConfig clears it when
	 * the named library is not loaded, so those calls fall back to the older methods.
	 */
	private static String fullNameDll = "";
	public static String schemaFile = "";
	public static String fteleEditing = "";
	public static boolean noFileOptions = false;
	public static boolean noCheckUpdate = false;
	public static String lastDialogPath = "";
	public static String intestatario = "";
	public static String fallbackText;
	public static String controparte = "";
	public static String tipoParte = "";
	public static boolean fromLegalSuite = false;
	public static boolean senderHidden = false;
	public static boolean hideVendorInfo = false;
	public static boolean smartcardOnly = false;
	public static boolean hideUpdates = false;
	/**
	 * Created by the static initializer on Windows, or by loadConfig on other systems when
	 * FULLNAMESLPCTDLL names an existing library; otherwise it stays null.
	 */
	static EvoSLGateway nativeBridge = null;
	/**
	 * Set only by loadNativeLibs. On Windows, loadConfig refuses to go on when it is empty or the
	 * file is missing and no named library was loaded.
	 */
	private static String dllPath = "";

	static {
		// the native bridge is only available on Windows
		if (isWindows) {

			// The bridge class is loaded by name. Any Throwable, including a missing class or a
			// failed cast, is shown to the user and leaves nativeBridge null.
			try {
				Class<?> cl = Class.forName("AppToSLpct");
				nativeBridge = (EvoSLGateway) cl.newInstance();
			} catch (Throwable ex) {
				logAndShowException(ex);
			}
		}
	}

	/**
	 * On Windows, and only when not started with FROMJWS, loads the two DLLs from the current
	 * working directory, each on its own. A missing file shows an error dialog and a load failure
	 * is logged and shown, but neither stops the other load or the caller. It also records
	 * dllPath, which loadConfig checks later.
	 */
	public static void loadNativeLibs() {

		if (isWindows && !fromJws) {
			String dllFolderFullName = "";

			// An empty relative File resolves against the process working directory, not the
			// location of the jar.
			File f = new File("");
			dllFolderFullName = f.getAbsolutePath();

			dllPath = dllFolderFullName + File.separatorChar + "AppToSLpct.dll";
			if (fileExists(dllPath)) {
				try {
					System.load(dllPath);
				} catch (Throwable ex) {
					logAndShowException(ex);
				}
			} else {
				showMessageDefault("Impossibile trovare la libreria\r\n" + dllPath, JOptionPane.ERROR_MESSAGE);
			}

			String dllPathSLPctUtils = dllFolderFullName + File.separatorChar + "SLpctUtils.dll";
			if (fileExists(dllPathSLPctUtils)) {
				try {
					System.load(dllPathSLPctUtils);
				} catch (Throwable ex) {
					logAndShowException(ex);
				}
			} else {
				showMessageDefault("Impossibile trovare la libreria\r\n" + dllPathSLPctUtils, JOptionPane.ERROR_MESSAGE);
			}

		}
	}

	/**
	 * Takes the id from the first source that applies. That is the bridge, when on Windows or a
	 * bridge exists and dbPath is set; otherwise envelopeId, then idBusta, then the last name of
	 * workFolder. Example: with no dbPath, empty envelopeId and idBusta, and workFolder
	 * "C:\tmp\B123\", the trailing separator is dropped and the result is "B123".
	 */
	public static String computeIdSl() {
		String buffer = "";

		if ((isWindows || nativeBridge != null) && dbPath != null && dbPath.length() > 0) {

            // A configured fullNameDll selects the newer id call; both calls take idDb and dcmId.
            if ( fullNameDll != null && fullNameDll.length() > 0)
				buffer = nativeBridge.EvoSLCalcolaIDSLNew(idDb, dcmId);
			else
				buffer = nativeBridge.EvoSLCalcolaIDSL(idDb, dcmId);

		} else if (envelopeId != null && envelopeId.length() > 0) {
			buffer = envelopeId;
		} else if (idBusta != null && idBusta.length() > 0) {
			buffer = idBusta;
		} else {
			File workFld = new File(withoutTrailingSeparator(workFolder));
			buffer = workFld.getName();
		}
		return buffer;
	}

	/**
	 * In MODE_A, or when clemlType does not contain PENNY in any letter case, returns false and
	 * leaves arOutput[0] empty. Otherwise it copies Atto.enc from currentEnvelopeDir to a new temp
	 * file named esTmpAtto plus the extension of baseFileName, puts that path in arOutput[0] and
	 * returns true; a failed copy throws. These are the files that purgeTempAttoFiles matches by
	 * name.
	 */
	private static boolean prepareAttoFile(String baseFileName, String[] arOutput) throws Exception {
		boolean bCopiaNecessaria = false;
		// Cleared first, so the caller never reads a path left from an earlier call when no copy
		// is made.
		arOutput[0] = "";
		if (launchMode == TabModes.MODE_A) {
			return bCopiaNecessaria;
		}
		if (clemlType.toUpperCase().indexOf("PENNY") >= 0) {

			bCopiaNecessaria = true;
			String ext = getExtension(baseFileName);
			File tmpFile;
			tmpFile = File.createTempFile("esTmpAtto", ext);
			if (!copyFileSafely(currentEnvelopeDir + "Atto.enc", tmpFile.getAbsolutePath())) {
				throw new Exception("Impossibile creare file temporaneo " + tmpFile.getAbsolutePath());
			}
			arOutput[0] = tmpFile.getAbsolutePath();
		}
		return bCopiaNecessaria;
	}

	/**
	 * Picks one of four bridge calls. When fullNameDll is set, the choice goes by version: newer
	 * than "26.1.0" sends the full attachment arrays, relataMode uses the generic call, and the
	 * rest sends only the first attachment. Without fullNameDll, host-started, non-Windows and
	 * MODE_A runs use the generic call and the others use the older single-attachment call. The
	 * error array goes to the bridge, and false is also returned when the temp copy fails.
	 */
	public static boolean sendEnvelopeByEmail(String idPraticaProvenienza, String fromAddress, String toAddress, String message, String[] arAllegati, String[] arNomeFileAllegati, String[] error) {
		boolean toReturn;
		boolean bCopiaNecessaria;

		if (fullNameDll != null && fullNameDll.length() > 0) {

			if (versioneSl != null && versioneSl.compareTo("26.1.0") > 0) {

				toReturn = nativeBridge.EvoSLInviaBustaByEMailNew(clemlType, idDb, dcmIdPra, idPraticaProvenienza, fromAddress, toAddress, message, arAllegati, arNomeFileAllegati, false, windowHandle, error);
			} else if (relataMode) {
				toReturn = nativeBridge.InviaBustaByEMail(idPraticaProvenienza, fromAddress, toAddress, message, arAllegati, arNomeFileAllegati, error);
			} else {
				// Only the first attachment path and name are sent on this path; any further array
				// elements are ignored.
				String path = "";
				if (arAllegati != null && arAllegati.length > 0) {
					path = arAllegati[0];
				}
				String nome = "";
				if (arNomeFileAllegati != null && arNomeFileAllegati.length > 0) {
					nome = arNomeFileAllegati[0];
				}
				String[] arOutput = new String[1];

				// When the atto must be copied, the temp copy replaces the attachment path, and
				// bCopiaNecessaria tells the bridge that a copy was made.
				try {
					bCopiaNecessaria = false;
					bCopiaNecessaria = prepareAttoFile(path, arOutput);
					if (bCopiaNecessaria) {
						path = arOutput[0];

					}
				} catch (Exception ex) {
					logAndShowException(ex);
					return false;
				}

				toReturn = nativeBridge.EvoSLInviaBustaByEMailNew(clemlType, idDb, dcmIdPra, fromAddress, toAddress, path, nome, bCopiaNecessaria, windowHandle, error);
			}
		} else if (fromEvoluzioni || !isWindows || launchMode == TabModes.MODE_A) {
			logger.log(Level.INFO, "generico InviaBustaByEMail a {0}", fromAddress);
			toReturn = nativeBridge.InviaBustaByEMail(idPraticaProvenienza, fromAddress, toAddress, message, arAllegati, arNomeFileAllegati, error);
		} else {

			// Same single-attachment preparation as the branch above, ending in the older bridge
			// call.
			boolean bCopiaNecessaria2;
			bCopiaNecessaria2 = false;
			String path = "";
			if (arAllegati != null && arAllegati.length > 0) {
				path = arAllegati[0];
			}
			String nome = "";
			if (arNomeFileAllegati != null && arNomeFileAllegati.length > 0) {
				nome = arNomeFileAllegati[0];
			}

			String[] arOutput = new String[1];

			try {
				bCopiaNecessaria2 = false;
				bCopiaNecessaria2 = prepareAttoFile(path, arOutput);
				if (bCopiaNecessaria2) {
					path = arOutput[0];

				}
			} catch (Exception ex) {
				logAndShowException(ex);
				return false;
			}

			toReturn = nativeBridge.EvoSLInviaBustaByEMail(clemlType, idDb, dcmIdPra, fromAddress, toAddress, path, nome, bCopiaNecessaria2, windowHandle, error);
		}

		return toReturn;
	}

	/**
	 * Recursively writes dirToZip into zos. A directory adds its children and a plain file becomes
	 * one entry; nothing is added when the path is null or missing or the directory cannot be
	 * listed. Entry names are prefixed with folder through withTrailingSeparator, so each level of
	 * recursion adds its own name to the prefix. An empty or unreadable subdirectory becomes one
	 * entry whose name ends in "/".
	 */
	private static void zipDirContent(String zipFile, ZipOutputStream zos, File dirToZip, String folder) throws IOException {
		if (dirToZip == null || !dirToZip.exists()) {
			return;
		}

		File[] files = null;
		if (dirToZip.isDirectory()) {
			files = dirToZip.listFiles();
			if (files == null) {
				return;
			}
		} else {
			files = new File[1];
			files[0] = dirToZip;
		}
		// One 64 KiB buffer serves every file at this level; each recursive call allocates its
		// own.
		byte[] buffer = new byte[65536];
		for (int i = 0; i < files.length; i++) {
			// never put the zip being written into itself
			if (files[i].getAbsolutePath().equals(zipFile)) {
				continue;
			}

			String objToZipName = files[i].getName();
			if (folder != null && !folder.isEmpty()) {
				objToZipName = withTrailingSeparator(folder) + objToZipName;
			}

			if (files[i].isDirectory()) {
				File[] subDir = files[i].listFiles();
				// listFiles returns null for a directory it cannot read, and such a directory is
				// stored like an empty one.
				if (subDir == null || subDir.length <= 0) {
					zos.putNextEntry(new ZipEntry(objToZipName + "/"));
					zos.closeEntry();
				} else {
					zipDirContent(zipFile, zos, files[i], objToZipName);
				}
			} else {
				// The input stream is closed in finally whether or not copying into the entry
				// succeeds.
				FileInputStream fis = null;
				try {
					fis = new FileInputStream(files[i]);
					zos.putNextEntry(new ZipEntry(objToZipName));

					logger.log(Level.INFO, "zipDirContentLow: scrittura di {0}: inizio...", files[i]);
					int len;
					while ((len = fis.read(buffer)) > 0) {
						zos.write(buffer, 0, len);
					}
					logger.log(Level.INFO, "zipDirContentLow: scrittura di {0}: fine", files[i]);

					zos.closeEntry();
				} finally {
					if (fis != null) {
						fis.close();
					}
				}
			}
		}
	}

	/**
	 * Replaces zipFile with a new archive of every path in inFiles and shows a wait dialog that is
	 * disposed on every exit. When folder is given, an input whose parent lies under folder keeps
	 * that relative parent as its entry prefix; other inputs are stored under their bare names.
	 * Example: folder "C:\w" and input "C:\w\sub\a.txt" give parent "C:\w\sub\", minus "C:\w\", so
	 * "sub\" is passed to zipDirContent as the prefix. An input directly in "C:\w" gets an empty
	 * prefix.
	 */
	public static void createZip(String zipFile, ArrayList inFiles, String folder) throws IOException {

		ZipOutputStream zos = null;
		if (fileExists(zipFile)) {
			deleteFile(zipFile);
		}
		display.ProgressDialog dlgWait = createSimpleDialog("Creazione zip in corso ...");
		try {
			File dirToZip = null;
			String rC = "";

			if (folder != null && folder.length() > 0) {
				rC = withTrailingSeparator(folder);
			}
			try {
				zos = new ZipOutputStream(new FileOutputStream(zipFile));
				// inFiles is a raw list whose elements are cast to String; any other element type
				// throws ClassCastException.
				for (int i = 0; i < inFiles.size(); i++) {
					String entryFile = (String) inFiles.get(i);
					String relativePath = null;
					if (rC != null && rC.length() > 0) {
						String fP = withTrailingSeparator(getParentPath(entryFile));
						if (fP != null && fP.length() > 0 && fP.startsWith(rC)) {
							relativePath = fP.substring(rC.length());

						}
					}
					dirToZip = new File(entryFile);
					// The zip's own path goes along, so an input folder that contains the zip
					// leaves it out.
					zipDirContent(zipFile, zos, dirToZip, relativePath);
				}
				zos.flush();
			} finally {
				if (zos != null) {
					zos.close();
				}
			}
		} finally {
			disposeDialog(dlgWait);
		}
	}

	/**
	 * Unpacks every entry of zipPath under contentPath, creating folders as needed and overwriting
	 * existing files. Each entry name goes through resolveZipEntry, so one that leads outside
	 * contentPath throws and stops the extraction. The ZipFile is closed in finally.
	 */
	private static void extractZip(String zipPath, String contentPath) throws IOException {
		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(zipPath);
			File outputFolder = new File(withoutTrailingSeparator(contentPath));

			for (Enumeration e = zipFile.entries(); e.hasMoreElements();) {
				ZipEntry entry = (ZipEntry) e.nextElement();
				if (entry.isDirectory()) {

					File directory = resolveZipEntry(outputFolder, withoutTrailingSeparator(entry.getName()));

					if (!directory.exists()) {
						directory.mkdirs();
					}
				} else {
					// In MODE_C, entries ending in .pct, in any letter case, are not extracted.
					if (launchMode == TabModes.MODE_C && entry.getName().toLowerCase().endsWith(".pct")) {
						continue;
					}

					File outputFile = resolveZipEntry(outputFolder, entry.getName());
					if (!outputFile.getParentFile().exists()) {
						outputFile.getParentFile().mkdirs();
					}

					copyStream(zipFile.getInputStream(entry), new BufferedOutputStream(new FileOutputStream(outputFile)));
				}
			}
		} finally {
			if (zipFile != null) {
				zipFile.close();
			}
		}
	}

	/**
	 * Resolves entryName against outputFolder and compares canonical paths: the target must equal
	 * the folder or start with the folder plus a separator, or IOException is thrown. Example:
	 * base "C:\out" and entry "..\x.txt" canonicalize to "C:\x.txt", which fails and throws; entry
	 * "a/b.txt" gives "C:\out\a\b.txt" and is returned.
	 */
	private static File resolveZipEntry(File outputFolder, String entryName) throws IOException {
		String basePath = new File(outputFolder, "").getCanonicalPath();
		File target = new File(outputFolder, entryName);
		String targetPath = target.getCanonicalPath();
		// Adding the separator stops a sibling such as "C:\out2" from passing the prefix test; a
		// root like "C:\" already ends in one, so it is not doubled.
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
			throw new IOException("Voce zip fuori dalla cartella di destinazione: " + entryName);
		}
		return target;
	}

	/**
	 * Opens fileZip and hands the stream to unzipInputStream, which closes it together with the
	 * zip stream. A missing file throws FileNotFoundException before anything is extracted.
	 */
	public static boolean unzipFile(String fileZip, String extractTo, String[] arFileToExtract, boolean[] arFileFoundInZip) throws FileNotFoundException {
		boolean toReturn = false;
		FileInputStream inStream = new FileInputStream(fileZip);
		toReturn = unzipInputStream(inStream, extractTo, arFileToExtract, arFileFoundInZip);
		return toReturn;
	}

	/**
	 * Extracts every entry, or only those named in arFileToExtract, under extractTo, and marks in
	 * arFileFoundInZip which requested names were present. Matching is exact and case-sensitive,
	 * and it is done after '/' in entry names becomes the platform separator, so requested names
	 * must use that separator. Returns false when a requested name was never seen. Any failure,
	 * including a bad argument, is rethrown unchanged through sneakyThrow.
	 */
	public static boolean unzipInputStream(InputStream inStream, String extractTo, String[] arFileToExtract, boolean[] arFileFoundInZip) {
		boolean toReturn = false;
		ZipInputStream zin = null;
		boolean filterFiles = true;
		try {
			try {

				// With no list, nothing is filtered. Otherwise the arrays must have equal length,
				// each name must be non-empty and no name may repeat; any breach throws before a
				// byte is read.
				if (arFileToExtract == null || arFileToExtract.length <= 0) {
					filterFiles = false;
				} else {
					if (arFileFoundInZip == null || arFileFoundInZip.length != arFileToExtract.length) {
						throw new Exception("unzipStream(): arFileFoundInZip deve avere la stessa lunghezza di arFileToExtract");

					}

					for (int i = 0; i < arFileToExtract.length; i++) {
						if (arFileToExtract[i] == null || arFileToExtract[i].length() <= 0) {
							throw new Exception("unzipStream(): elemento " + Integer.valueOf(i) + " di arFileToExtract non specficato");

						}
					}

					// Every ordered pair is compared, so the first duplicate found stops the call.
					for (int i = 0; i < arFileToExtract.length; i++) {
						for (int j = 0; j < arFileToExtract.length; j++) {
							if (i != j) {
								if (arFileToExtract[j].equals(arFileToExtract[i])) {
									throw new Exception("unzipStream(): elemento \"" + arFileToExtract[j] + "\" di arFileToExtract duplicato");

								}
							}
						}
					}

					// The found flags are reset only when filtering, so a name counts as found
					// only if it occurs in this stream.
					for (int i = 0; i < arFileFoundInZip.length; i++) {
						arFileFoundInZip[i] = false;
					}
				}
				byte[] buffer = new byte[65536];
				BufferedInputStream bufIn = new BufferedInputStream(inStream, 65536);

				zin = new ZipInputStream(bufIn);
				File outputFolder = new File(withoutTrailingSeparator(extractTo));

				for (ZipEntry entry; (entry = zin.getNextEntry()) != null;) {
					boolean filterOk = true;
					if (filterFiles) {
						filterOk = false;
						String zItem = entry.getName();
						// Example: on Windows the entry "docs/a.pdf" is compared as "docs\a.pdf".
						zItem = zItem.replace('/', File.separatorChar);
						for (int i = 0; i < arFileToExtract.length; i++) {
							if (arFileToExtract[i].equals(zItem)) {
								arFileFoundInZip[i] = true;
								filterOk = true;
								break;
							}
						}
					}
					// Entries rejected by the filter are not written; closeEntry below moves past
					// them.
					if (filterOk) {
						if (entry.isDirectory()) {

							File directory = resolveZipEntry(outputFolder, withoutTrailingSeparator(entry.getName()));

							if (!directory.exists()) {
								directory.mkdirs();
							}
						} else {
							// An entry whose name leads outside extractTo makes resolveZipEntry
							// throw, which stops the whole extraction.
							File outputFile = resolveZipEntry(outputFolder, entry.getName());
							if (!outputFile.getParentFile().exists()) {
								outputFile.getParentFile().mkdirs();
							}
							FileOutputStream fos = new FileOutputStream(outputFile);
							BufferedOutputStream bos = new BufferedOutputStream(fos, 65536);

							try {
								int length;
								// zin.read returns only the bytes of the current entry, and the
								// loop ends at the end of that entry.
								while ((length = zin.read(buffer)) > 0) {
									bos.write(buffer, 0, length);
								}
							} finally {
								bos.close();
							}
						}
					}
					zin.closeEntry();
				}
			} finally {
				if (zin != null) {
					zin.close();
				}
			}
		} catch (Throwable ex) {
			// sneakyThrow throws before it returns, so this throw only satisfies the compiler;
			// callers receive the original exception, checked or not.
			throw sneakyThrow(ex);
		}

		// Reached only when extraction finished, so the result depends only on the found flags.
		toReturn = true;
		if (arFileFoundInZip != null && arFileFoundInZip.length > 0) {
			for (int j = 0; j < arFileFoundInZip.length; j++) {
				if (!arFileFoundInZip[j]) {
					toReturn = false;
					break;
				}
			}
		}
		return toReturn;
	}

	/**
	 * Returns true without doing anything when not interactive, when started by the zip or folder
	 * keys, in MODE_A, without dbPath, or outside Windows without a bridge. An empty
	 * currentEnvelopeDir shows an error and still returns true. In MODE_B, or when
	 * naturaProcSupplied is true, the folder is zipped to bustaFile, copied into the archive
	 * folder and recorded through the bridge, which switches to MODE_C. A missing DatiAtto.xml or
	 * any failure leaves false. The folder is deleted only when nothing before that step threw.
	 */
	public static boolean archiveEnvelope(boolean naturaProcSupplied, boolean bDeleteFolder) {
		if (!interactiveMode) {
			return true;
		}
		boolean bReturn = true;
		if (fromEvoluzioni || (!isWindows && nativeBridge == null) || launchMode == TabModes.MODE_A || dbPath == null || dbPath.length() <= 0) {
			return bReturn;
		}
		if (currentEnvelopeDir == null || currentEnvelopeDir.length() <= 0) {
			showMessageDefault("Percorso destinazione GDestPath vuoto", JOptionPane.ERROR_MESSAGE);
			return bReturn;
		}

		try {
			// bReturn stays false from here until the bridge has recorded the document.
			if (launchMode == TabModes.MODE_B || naturaProcSupplied) {
				bReturn = false;
				saveEnvelopeConfig();
				if (fileExists(currentEnvelopeDir + "DatiAtto.xml")) {
					// pack the working folder into the envelope file
					ZipOutputStream zos = null;
					if (fileExists(bustaFile)) {
						deleteFile(bustaFile);
					}
					String dirToZip = withoutTrailingSeparator(currentEnvelopeDir);
					display.ProgressDialog dlgWait = createSimpleDialog("Creazione zip in corso ...");
					try {
						zos = new ZipOutputStream(new FileOutputStream(bustaFile));
						// bustaFile goes along so the zip being written is left out when it lies
						// inside the folder, as it does when workFolder came from its parent.
						zipDirContent(bustaFile, zos, new File(dirToZip), null);
					} finally {
						if (zos != null) {
							// Flushed and closed before the copy below, so the copy sees the
							// complete archive.
							zos.flush();
							zos.close();
						}
						disposeDialog(dlgWait);
					}
					try {
						String strCpEnc = "";
						// strCpEnc is "C" when Atto.enc exists and empty otherwise, and is passed
						// to the record call.
						if (fileExists(currentEnvelopeDir + "Atto.enc")) {
							strCpEnc = "C";
						}
						String bak1 = "";
						// The destination is dbPathDoc without its trailing separator plus
						// dcmFolder, or dbPath plus Documenti plus dcmFolder. dcmFolder is
						// appended as it is; for example "D:\db" and "\P1" give
						// "D:\db\Documenti\P1".
						if (dbPathDoc != null && dbPathDoc.length() > 0) {
							bak1 = withoutTrailingSeparator(dbPathDoc) + dcmFolder;
						} else {
							bak1 = withTrailingSeparator(dbPath) + "Documenti" + dcmFolder;
						}
						File bF = new File(bustaFile);

						if (!copyFileSafely(bustaFile, withTrailingSeparator(bak1) + bF.getName())) {
							throw new Exception("Errore durante la copia della busta negli archivi di Evoluzioni SL");
						}
						// arTmp[0] receives the value stored into dcmId, and arTmp1[0] the text
						// used as the exception message when the call returns false.
						String[] arTmp = new String[1];
						String[] arTmp1 = new String[1];
						if (fullNameDll != null && fullNameDll.length() > 0) {
							if (!nativeBridge.EvoSLWriteDocRecordNew(dbPath, dcmParent, dcmId, dcmStudio, dcmResp, dcmDescr, dcmFolder, bF.getName(), dcmIdPra, strCpEnc, windowHandle, arTmp, arTmp1)) {
								throw new Exception(arTmp1[0]);
							}
						} else if (!nativeBridge.EvoSLWriteDocRecord(dbPath, dcmParent, dcmId, dcmStudio, dcmResp, dcmDescr, dcmFolder, bF.getName(), dcmIdPra, strCpEnc, windowHandle, arTmp, arTmp1)) {
							throw new Exception(arTmp1[0]);
						}
						dcmId = arTmp[0];
						// After a successful record the envelope is in MODE_C, so a later call
						// without naturaProcSupplied does not archive it again.
						launchMode = TabModes.MODE_C;
						bReturn = true;
					} finally {
						// The zip is removed whether or not the copy and the record succeeded.
						if (fileExists(bustaFile)) {
							deleteFile(bustaFile);
						}
					}
				}
			}
			// The folder's contents are removed first; the folder itself is deleted only when that
			// succeeded, and a failure is reported instead.
			if (bDeleteFolder) {
				if (deleteDirectory(currentEnvelopeDir, true)) {
					deleteFile(withoutTrailingSeparator(currentEnvelopeDir));
				} else {
					showMessageDefault("Impossibile cancellare la cartella:\r\n" + currentEnvelopeDir, JOptionPane.ERROR_MESSAGE);
				}
			}

		} catch (Throwable ex) {
			// The message adds the path of bustaFile for a manual import. Throwing and catching at
			// once only builds a chained exception for logAndShowException, and the method then
			// returns the current bReturn.
			String toReturn = ex.toString();
			toReturn = toReturn + "\r\n\r\n";
			toReturn = toReturn + "Importare manualmente in Evoluzioni SL il file \r\n";
			toReturn = toReturn + bustaFile;
			try {
				throw new Exception(toReturn.trim(), ex);
			} catch (Throwable ex1) {
				logAndShowException(ex1);
			}

		}
		return bReturn;

	}

	/**
	 * Removes leading '0' characters but always keeps the last character: "00042" gives "42",
	 * "000" gives "0" and "0" stays "0". null and "" are returned unchanged.
	 */
	private static String stripLeadingZeros(String input) {
		String toReturn = input;
		if (input != null && input.length() > 0) {
			int i;
			// the last character is always kept
			for (i = 0; i < input.length() - 1 && input.charAt(i) == '0'; i++) ;

			if (i > 0) {
				toReturn = input.substring(i);
			}
		}
		return toReturn;
	}

	/**
	 * Undoes only six percent escapes, for space, &, ', ", * and `, and only with the case used
	 * here, so "%2a" stays as it is. Example: "A%20%26%20B" gives "A & B". Callers pass only
	 * non-empty values.
	 */
	private static String decodeUrlEscapes(String input) {
		String toReturn = input;
		toReturn = toReturn.replace("%20", " ");
		toReturn = toReturn.replace("%26", "&");
		toReturn = toReturn.replace("%27", "'");
		toReturn = toReturn.replace("%22", "\"");
		toReturn = toReturn.replace("%2A", "*");
		toReturn = toReturn.replace("%60", "`");
		return toReturn;
	}

	/**
	 * Outside MODE_A it reads EvoSL.ini, or else SLpctExt.ini, from workFolder into the static
	 * settings and deletes it. It then loads the library named by FULLNAMESLPCTDLL, reads the
	 * professionals list and, in MODE_C, unpacks bustaFile. A missing ini is an error except in
	 * MODE_C, and any failure is shown and returns false. In every mode it then turns off
	 * interaction for invoice or relata runs and may set deleteTmpFolder.
	 */
	public static boolean loadConfig() {
		if (launchMode != TabModes.MODE_A) {
			try {
				String configFile = "EvoSL.ini";
				// EvoSL.ini wins when both files exist; only the chosen file is read and deleted.
				if (!fileExists(workFolder + configFile)) {
					configFile = "SLpctExt.ini";
				}
				if (fileExists(workFolder + configFile)) {
					Properties config = loadProperties(workFolder + configFile);

					// Each key overwrites its field only when present, so keys left out keep the
					// values parseArguments set.
					String tmpVal = config.getProperty("VERSIONESL");
					if (tmpVal != null) {
						versioneSl = tmpVal;
					}
					tmpVal = config.getProperty("DBPATH");
					if (tmpVal != null) {
						dbPath = tmpVal;
					}
					tmpVal = config.getProperty("DBPATHDOC");
					if (tmpVal != null) {
						dbPathDoc = tmpVal;
					}
					tmpVal = config.getProperty("IDDB");
					if (tmpVal != null) {
						idDb = tmpVal;
					}
					tmpVal = config.getProperty("CLEMLTIPO");
					if (tmpVal != null) {
						clemlType = tmpVal;
					}
					tmpVal = config.getProperty("OGGETTOMAIL");
					if (tmpVal != null) {
						oggettoMail = tmpVal;
					}
					// The AVVCODFISC value goes into envelopeSizeText, which later selects the
					// sender whose saved contact data is merged below.
					tmpVal = config.getProperty("AVVCODFISC");
					if (tmpVal != null) {
						envelopeSizeText = tmpVal;
					}

					tmpVal = config.getProperty("RUOLOSENDER");
					if (tmpVal != null) {
						ruoloSender = tmpVal;
					}
					tmpVal = config.getProperty("PRAUFGCOD");
					if (tmpVal != null) {
						destinationOfficeCode = tmpVal;
					}
					tmpVal = config.getProperty("CARTABIA");
					if (tmpVal != null) {
						if (tmpVal.equals("S")) {
							cartaBia = Mode.SECOND;
						} else {
							cartaBia = Mode.THIRD;
						}
					}
					tmpVal = config.getProperty("PRAPWREG");
					if (tmpVal != null) {
						praPwReg = tmpVal;
					}
					tmpVal = config.getProperty("PRAPWSEZ");
					if (tmpVal != null) {
						praPwSez = tmpVal;
					}

					tmpVal = config.getProperty("PRAANNORUO");
					if (tmpVal != null) {
						presetProcedureYear = tmpVal;
					}
					tmpVal = config.getProperty("PRANUMRUO");
					if (tmpVal != null) {
						presetProcedureNumber = tmpVal;
					}
					tmpVal = config.getProperty("PRASUBPROC");
					if (tmpVal != null) {
						presetProcedureSubNumber = tmpVal;
					}
					tmpVal = config.getProperty("PRANUMCCI");
					if (tmpVal != null) {
						procedureCciNumber = tmpVal;
					}
					tmpVal = config.getProperty("CODOGGETTO");
					if (tmpVal != null) {
						presetOggettoCode = tmpVal;
					}
					// TIPOPARTE fills both tipoParteCode and tipoParte.
					tmpVal = config.getProperty("TIPOPARTE");
					if (tmpVal != null) {
						tipoParteCode = tmpVal;
						tipoParte = tmpVal;
					}
					tmpVal = config.getProperty("PRAVAL");
					if (tmpVal != null) {
						caseValue = tmpVal;
					}
					tmpVal = config.getProperty("DCMPARENT");
					if (tmpVal != null) {
						dcmParent = tmpVal;
					}
					tmpVal = config.getProperty("DCMID");
					if (tmpVal != null) {
						dcmId = tmpVal;
					}
					tmpVal = config.getProperty("DCMSTUDIO");
					if (tmpVal != null) {
						dcmStudio = tmpVal;
					}
					tmpVal = config.getProperty("DCMRESP");
					if (tmpVal != null) {
						dcmResp = tmpVal;
					}
					tmpVal = config.getProperty("DCMDESCR");
					if (tmpVal != null) {
						dcmDescr = tmpVal;
					}
					tmpVal = config.getProperty("DCMFOLDER");
					if (tmpVal != null) {
						dcmFolder = tmpVal;
					}
					tmpVal = config.getProperty("DCMIDPRA");
					if (tmpVal != null) {
						dcmIdPra = tmpVal;
					}
					tmpVal = config.getProperty("WINDOWHANDLE");
					if (tmpVal != null) {
						windowHandle = tmpVal;
					}
					tmpVal = config.getProperty("IDBUSTA");
					if (tmpVal != null) {
						idBusta = tmpVal;
					}
					// These flags can only be switched on; any value other than "S" leaves them as
					// they were.
					tmpVal = config.getProperty("NOFILEOPTIONS");
					if (tmpVal != null && tmpVal.equals("S")) {
						noFileOptions = true;
					}
					tmpVal = config.getProperty("NOCHECKUPDATE");
					if (tmpVal != null && tmpVal.equals("S")) {
						noCheckUpdate = true;
					}
					tmpVal = config.getProperty("LASTDIALOGPATH");
					if (tmpVal != null) {
						lastDialogPath = tmpVal;
					}
					tmpVal = config.getProperty("FATTURAELE");
					if (tmpVal != null && tmpVal.equals("S")) {
						invoiceMode = true;
					}
					tmpVal = config.getProperty("ROOTSCHEMAFILE");
					if (tmpVal != null) {
						schemaFile = tmpVal;
					}
					tmpVal = config.getProperty("FTELETIPOEDITING");
					if (tmpVal != null) {
						fteleEditing = tmpVal;
					}
					tmpVal = config.getProperty("FULLNAMESLPCTDLL");
					if (tmpVal != null) {
						fullNameDll = tmpVal;
					}
					// The ini is deleted after reading, so a second call outside MODE_C finds no
					// file and fails.
					deleteFile(workFolder + configFile);
				} else if (launchMode != TabModes.MODE_C) {
					throw new IOException("File " + workFolder + configFile + " non presente");
				}

				// On Windows the named library is only loaded, because the bridge comes from the
				// static initializer; elsewhere the bridge is also created here. Otherwise
				// fullNameDll is cleared so later bridge calls use the older methods. A Windows
				// run without the DLL from loadNativeLibs then stops with false.
				if (!fromEvoluzioni && isWindows && fullNameDll != null && fullNameDll.length() > 0 && fileExists(fullNameDll)) {
					System.load(fullNameDll);
				} else if (!fromEvoluzioni && !isWindows && fullNameDll != null && fullNameDll.length() > 0 && fileExists(fullNameDll)) {
					// elsewhere the host application's bridge exists only when EvoSL.ini names its library
					System.load(fullNameDll);
					nativeBridge = (EvoSLGateway) Class.forName("AppToSLpct").getDeclaredConstructor().newInstance();
				} else {
					fullNameDll = "";
					if (!fromEvoluzioni && isWindows && (dllPath == null || dllPath.length() <= 0 || !fileExists(dllPath))) {
						showMessageDefault("Libreria " + dllPath + "\r\nnecessaria al funzionamento non trovata: impossibile proseguire", JOptionPane.ERROR_MESSAGE);
						return false;
					}
				}

				// From here the working folder is also the envelope folder used by prepareAttoFile
				// and archiveEnvelope.
				currentEnvelopeDir = workFolder;
				professionalsList.clear();
				// AvvocatiSL.xml is preferred over AvvocatiExt.xml, and the chosen file is parsed
				// and deleted. Without either, the list comes from baseDir: Avvocati.xml if
				// present, else the encrypted Avvocati.dat. When baseDir is missing, the list
				// stays empty.
				String currentDataSource = "AvvocatiSL.xml";
				if (!fileExists(currentEnvelopeDir + currentDataSource)) {
					currentDataSource = "AvvocatiExt.xml";
				}
				if (fileExists(currentEnvelopeDir + currentDataSource)) {
					professionalsList = LawyerXmlCodec.parseLawyers(currentEnvelopeDir + currentDataSource);
					deleteFile(currentEnvelopeDir + currentDataSource);
					// For the sender record matching the AVVCODFISC value, the postal code, phones
					// and email are copied from the saved Avvocati.dat record. This happens only
					// when that saved record has a city and its deleted flag set, and the incoming
					// record has no city or the same one; the incoming record is then flagged
					// deleted too.
					if (!fromEvoluzioni && launchMode != TabModes.MODE_A && envelopeSizeText != null && envelopeSizeText.length() > 0) {
						java.util.Vector savedItems = LawyerXmlCodec.parseEncryptedLawyers(baseDir + "Avvocati.dat");
                        Lawyer cT = findLawyerByTaxCode(professionalsList, envelopeSizeText);
						if (cT != null && cT.sender) {
                            Lawyer cTSaved = findLawyerByTaxCode(savedItems, envelopeSizeText);
							if (cTSaved != null && cTSaved.city != null && cTSaved.city.length() > 0 && cTSaved.deleted) {
								boolean bcT = false;
								if (cT.city == null || cT.city.length() <= 0 || cTSaved.city.equals(cT.city)) {
									bcT = true;
								}
								if (bcT) {
									cT.postalCode = cTSaved.postalCode;
									cT.phone = cTSaved.phone;
									cT.email = cTSaved.email;
									cT.cellPhone = cTSaved.cellPhone;
									cT.deleted = Boolean.TRUE;
								}
							}
						}
					}
				} else if (directoryExists(baseDir)) {
					if (fileExists(baseDir + "Avvocati.xml")) {
						professionalsList = LawyerXmlCodec.parseLawyers(baseDir + "Avvocati.xml");
					} else {
						professionalsList = LawyerXmlCodec.parseEncryptedLawyers(baseDir + "Avvocati.dat");
					}
				}
				// Runs after the lists are read: the envelope zip is unpacked over the working
				// folder, .pct files excepted, and then removed.
				if (launchMode == TabModes.MODE_C && fileExists(bustaFile)) {
					extractZip(bustaFile, currentEnvelopeDir);
					deleteFile(bustaFile);
				}
			} catch (Throwable ex) {
				logAndShowException(ex);
				return false;
			}
		}

		// Invoice and relata runs are never interactive, whatever was set before.
		if (invoiceMode || relataMode) {
			interactiveMode = false;
		}
		// The temp folder is marked for deletion only for interactive runs outside MODE_A that
		// were not started by the zip or folder keys and that have a bridge or run on Windows.
		if (interactiveMode && launchMode != TabModes.MODE_A && !fromEvoluzioni && (isWindows || nativeBridge != null)) {

			deleteTmpFolder = true;
		}
		return true;
	}

	/**
	 * Maps registry codes to another code set: "LAV" gives "DL", "EC" gives "ESM", "PRCONC" gives
	 * "FALL" and "SIGP" gives "GDP". CC, VG, MIN, UNEP and SGNZMIN map to themselves, and unknown
	 * codes come back unchanged. null or "" gives "".
	 */
	public static String mapRegistroCode(String input) {
		String toReturn = "";
		if (input != null && input.length() > 0) {
			if (input.equals("CC")) {
				toReturn = "CC";
			} else if (input.equals("LAV")) {
				toReturn = "DL";
			} else if (input.equals("VG")) {
				toReturn = "VG";
			} else if (input.equals("MIN")) {
				toReturn = "MIN";
			} else if (input.equals("EC")) {
				toReturn = "ESM";
			} else if (input.equals("EI")) {
				toReturn = "ESIM";
			} else if (input.equals("PRCONC")) {
				toReturn = "FALL";
			} else if (input.equals("CSSZ")) {
				toReturn = "CASSCI";
			} else if (input.equals("SIGP")) {
				toReturn = "GDP";
			} else if (input.equals("UNEP")) {
				toReturn = "UNEP";
			} else if (input.equals("SGNZMIN")) {
				toReturn = "SGNZMIN";
			} else {
				toReturn = input;
			}
		}
		return toReturn;
	}

	/**
	 * Handles keys that take a value and returns how many following arguments were used up. A
	 * known key returns 1, even when its value is empty or invalid, so the next argument is always
	 * skipped. An unknown key returns 0, and -1 means the envelope folder is unusable, which ends
	 * parseArguments with false. Example: "SLPCT_BUSTA_ZIP" then "C:\w\b.zip" gives workFolder
	 * "C:\w\" and launchMode MODE_B, or MODE_C if b.zip or DatiAtto.xml exists.
	 */
	private static int applyParam(String key, String value) {
		String tmpVal;
		// keys that point to the envelope zip file or folder
		if (key.compareTo("FROMEVOLUZIONISL") == 0 || key.compareTo("FROMEVOLUZIONISL_NEWPF") == 0 || key.compareTo("SLPCT_BUSTA_ZIP") == 0 || key.compareTo("SLPCT_BUSTA_FOLDER") == 0) {
			// Only the zip and folder keys set fromEvoluzioni; the NEWPF key sets only
			// fromEvoluzioniNewPf, and the plain key sets neither.
			if (key.compareTo("FROMEVOLUZIONISL") != 0 && key.compareTo("FROMEVOLUZIONISL_NEWPF") != 0) {
				fromEvoluzioniNewPf = true;
				fromEvoluzioni = true;
			} else if (key.compareTo("FROMEVOLUZIONISL_NEWPF") == 0) {
				fromEvoluzioniNewPf = true;
			}
			// The folder key names workFolder directly; the other three take a zip path and use
			// its parent folder.
			if (key.compareTo("SLPCT_BUSTA_FOLDER") == 0) {
				workFolder = withoutTrailingSeparator(value);
			} else {
				bustaFile = value;
				if (value != null && bustaFile.length() > 0) {
					File fBusta = new File(bustaFile);
					workFolder = fBusta.getParent();
				}
			}
			if (workFolder != null && workFolder.length() > 0) {
				if (directoryExists(workFolder)) {
					workFolder = withTrailingSeparator(workFolder);
					launchMode = TabModes.MODE_B;
					// An existing zip or DatiAtto.xml selects MODE_C instead of MODE_B.
					if (fileExists(bustaFile) || fileExists(workFolder + "DatiAtto.xml")) {
						launchMode = TabModes.MODE_C;
					}
				} else {
					showMessageDefault("Avvio da applicazione esterna:\r\ncartella di lavoro " + workFolder + "\r\ninesistente, impossibile continuare", JOptionPane.ERROR_MESSAGE);
					return -1;
				}
			} else {
				showMessageDefault("Avvio da applicazione esterna:\r\nparametro cartella busta o nome file zip mancante, impossibile continuare", JOptionPane.ERROR_MESSAGE);
				return -1;
			}
			return 1;
		}
		// The two path keys are accepted only when they name an existing directory; otherwise a
		// note goes to standard output and the old value stays.
		if (key.compareTo("SLPCT_DOCS_PATH") == 0) {
			tmpVal = value;
			tmpVal = withoutTrailingSeparator(tmpVal);
			if (tmpVal != null && tmpVal.length() > 0 && directoryExists(tmpVal)) {
				userDataDir = tmpVal;
			} else {
				System.out.println("parametro home_path_def non specificato o non valido");
			}
			return 1;
		}
		if (key.compareTo("SLPCT_ALLUSERS_PATH") == 0) {
			tmpVal = value;
			tmpVal = withoutTrailingSeparator(tmpVal);
			if (tmpVal != null && tmpVal.length() > 0 && directoryExists(tmpVal)) {
				defaultAllUsersDir = tmpVal;
				allUsersPathSet = true;
			} else {
				System.out.println("parametro allusers_path_def non specificato o non valido");
			}
			return 1;
		} else if (key.compareTo("AVVCODFISC") == 0) {
			if (value != null && value.length() > 0) {
				senderTaxCode = value;
			}
			return 1;
		} else if (key.compareTo("RUOLOSENDER") == 0) {
			if (value != null && value.length() > 0) {
				ruoloSender = value;
			}
			return 1;
		} else if (key.compareTo("PRAUFGCOD") == 0) {
			if (value != null && value.length() > 0) {
				ufficioCode = value;
			}
			return 1;
		} else if (key.compareTo("CARTABIA") == 0) {
			if (value != null && value.length() > 0) {
				if (value.equals("S")) {
					cartaBia = Mode.SECOND;
				} else {
					cartaBia = Mode.THIRD;
				}
			}
			return 1;
		} else if (key.compareTo("PRAPWREG") == 0) {
			if (value != null && value.length() > 0) {
				praPwReg = value;
			}
			return 1;
		} else if (key.compareTo("PRAPWSEZ") == 0) {
			if (value != null && value.length() > 0) {
				praPwSez = value;
				praPwSez = value.replace("%20", " ");
			}
			return 1;
		} else if (key.compareTo("PRAANNORUO") == 0) {
			if (value != null && value.length() > 0) {
				presetProcedureYear = value;
			}
			return 1;
		} else if (key.compareTo("PRANUMRUO") == 0) {
			if (value != null && value.length() > 0) {
				presetProcedureNumber = value;
			}
			return 1;
		} else if (key.compareTo("PRASUBPROC") == 0) {
			if (value != null && value.length() > 0) {
				presetProcedureSubNumber = value;
			}
			return 1;
		} else if (key.compareTo("PRANUMCCI") == 0) {
			if (value != null && value.length() > 0) {
				procedureCciNumber = value;
			}
			return 1;
		} else if (key.compareTo("CODOGGETTO") == 0) {
			if (value != null && value.length() > 0) {
				presetOggettoCode = value;
			}
			return 1;
		} else if (key.compareTo("NOMEBUSTA") == 0) {
			if (value != null && value.length() > 0) {
				nomeBusta = value;
				nomeBusta = value.replace("%20", " ");
			}
			return 1;
		} else if (key.compareTo("INTESTATARIO") == 0) {
			if (value != null && value.length() > 0) {
				intestatario = decodeUrlEscapes(value);
			}
			return 1;
		} else if (key.compareTo("INTESTATARIO_CODFISC") == 0) {
			if (value != null && value.length() > 0) {
				fallbackText = decodeUrlEscapes(value);
			}
			return 1;
		} else if (key.compareTo("CONTROPARTE") == 0) {
			if (value != null && value.length() > 0) {
				controparte = decodeUrlEscapes(value);
			}
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * Switches on the flag for a key that takes no value and returns 0, so no extra argument is
	 * used up. Any other key goes to applyParam, whose -1, 0 or 1 is returned. Flags are never
	 * switched off here.
	 */
	private static int applyFlag(String key, String value) {
		if (key.compareTo("SLPCT_SISTEMISPA") == 0) {
			sistemiSpa = true;
		} else if (key.compareTo("SLPCT_DEP_COMPL") == 0) {
			depCompl = true;
		} else if (key.compareTo("SLPCT_FATTURAELE") == 0) {
			invoiceMode = true;
		} else if (key.compareTo("SLPCT_RELATANOTIFICA") == 0) {
			relataMode = true;
		} else if (key.compareTo("FROMSLPW") == 0) {
			fromSlpw = true;
		} else if (key.compareTo("SLPCT_SPORTELLO") == 0) {
			sportelloMode = true;
		} else if (key.compareTo("FROMJWS") == 0) {
			fromJws = true;
		} else if (key.compareTo("FROMCASSAZIONENET") == 0) {
			fromCassazioneNet = true;
		} else if (key.compareTo("FROMGESTIOLEX") == 0) {
			fromGestioLex = true;
		} else if (key.compareTo("FROMALEXPRO") == 0) {
			fromAlexPro = true;
		} else if (key.compareTo("SLPCT_DELETE_TMP_FOLDER") == 0) {
			deleteTmpFolder = true;
		} else if (key.compareTo("SLPCT_HIDE_CSSZ") == 0) {
			hideCssz = true;
		} else if (key.compareTo("SLPCT_SHOW_ONLY_CSSZ") == 0) {
			showOnlyCssz = true;
		} else if (key.compareTo("SLPCT_HIDE_UNEP") == 0) {
			hideUnep = true;
		} else if (key.compareTo("SLPCT_SHOW_ONLY_UNEP") == 0) {
			showOnlyUnep = true;
		} else {
			return applyParam(key, value);
		}
		return 0;
	}

	/**
	 * Reads the arguments in order. One starting with slpctstart: is a link whose entries, split
	 * on '&', are key=value pairs or bare keys handled like command-line switches, and it must
	 * carry a non-empty source. Any other argument goes to applyFlag, with the next argument as
	 * its possible value. Afterwards deleteTmpFolder needs a workFolder, and sportelloMode needs
	 * the logo resource and no sistemiSpa. Returns false at the first invalid parameter, or when
	 * the sportelloMode check fails.
	 */
	public static boolean parseArguments(String[] args) {
		boolean tmpAck = true;
		// logoFound depends only on whether getResourceUrl finds the logo image.
		if (2 > 0 && getResourceUrl("images/logoRegToscana.png") != null) {
			logoFound = true;
		}
		int i;
		for (i = 0; i < args.length; i++) {
			if (args[i].startsWith("slpctstart:")) {
				webStart = true;
				String url = args[i].substring(11);
				if (url.startsWith("//")) {
					url = url.substring(2);
				}
				if (url.endsWith("/")) {
					url = url.substring(0, url.length() - 1);
				}
				String hasSource = url;
				boolean hasSource2 = false;
				String[] entries = hasSource.split("\\&");
				if (entries != null && entries.length > 0) {
					for (int j = 0; j < entries.length; j++) {
						String entry = entries[j];
						if (entry != null && entry.length() > 0) {
							// An entry that does not split into exactly two parts, such as
							// "FROMJWS", "a=b=c" or "key=", is handled as a bare key, and the
							// entry after it may serve as its value.
							String[] entryRows = entry.split("\\=");
							if (entryRows == null || entryRows.length != 2) {
								// a bare key takes the following entry as its value
								String entryValore = "";
								if (j + 1 < entries.length) {
									entryValore = entries[j + 1];

									// Only a value borrowed from the next entry is unescaped, for
									// these six escapes; key=value values are used as they arrive.
									entryValore = entryValore.replace("%20", " ");
									entryValore = entryValore.replace("%22", "\"");
									entryValore = entryValore.replace("%27", "'");
									entryValore = entryValore.replace("%5C", "\\");
									entryValore = entryValore.replace("%2F", "/");
									entryValore = entryValore.replace("%3A", ":");
								}
								int f = applyFlag(entry, entryValore);
								if (f < 0) {
									return false;
								}
								// j moves past the entries used up. Example:
								// "SLPCT_BUSTA_FOLDER&C%3A%5Cw" sets workFolder from "C:\w", and
								// that entry is not read again as a key.
								j += f;
							} else {
								if (entryRows[0] != null && entryRows[0].length() > 0) {
									if (entryRows[0].compareTo("source") == 0 && entryRows[1] != null && entryRows[1].length() > 0) {
										hasSource2 = true;
									}
									String key = entryRows[0];
									String tmpVal = entryRows[1];
									// Only the four listed source values are accepted; any other
									// value stops start-up with an error.
									if (key.compareTo("source") == 0) {
                                        if (tmpVal == null || tmpVal.length() <= 0) {
                                        } else if (tmpVal.equals("pdaRT")) {
											pdaRt = true;
										} else if (tmpVal.equals("FROMCASSAZIONENET")) {
											fromCassazioneNet = true;
										} else if (tmpVal.equals("FROMGESTIOLEX")) {
											fromGestioLex = true;
										} else if (tmpVal.equals("FROMALEXPRO")) {
											fromAlexPro = true;
										} else {
											showMessageDefault("Avvio da web:\r\nparametro source \"" + tmpVal + "\" non valido, impossibile continuare", JOptionPane.ERROR_MESSAGE);
											return false;
										}
									}
                                    else if (key.compareTo("codiceFiscale") == 0) {
                                        if (tmpVal != null && tmpVal.length() > 0) {
                                            senderTaxCode = tmpVal;
                                        }
                                    }
                                    else if (key.compareTo("xrole") == 0) {
                                        if (tmpVal != null && tmpVal.length() > 0) {
                                            ruoloSender = tmpVal;
                                        }
                                    }
                                    else if (key.compareTo("ufficio") == 0) {
                                        if (tmpVal != null && tmpVal.length() > 0) {
                                            ufficioCode = tmpVal;
                                        }
                                    }
                                    else if (key.compareTo("cartabia") == 0) {
                                        if (tmpVal != null && tmpVal.length() > 0) {
                                            if (tmpVal.equals("S")) {
                                                cartaBia = Mode.SECOND;
                                            } else {
                                                cartaBia = Mode.THIRD;
                                            }
                                        }
                                    }
                                    else if (key.compareTo("registro") == 0) {
                                        if (tmpVal != null && tmpVal.length() > 0) {
                                            // pdaRT sends short registry codes that are mapped here
                                            if (pdaRt) {
                                                String tmpVal2 = tmpVal;
                                                if (tmpVal.equals("CC")) {
                                                    tmpVal2 = "SICC";
                                                } else if (tmpVal2.equals("DL")) {
                                                    tmpVal2 = "SIL";
                                                } else if (tmpVal2.equals("VG")) {
                                                    tmpVal2 = "SIVG";
                                                } else if (tmpVal2.equals("MIN")) {
                                                    tmpVal2 = "SIMIN";
                                                } else if (tmpVal2.equals("ESM")) {
                                                    tmpVal2 = "SIESM";
                                                } else if (tmpVal2.equals("ESIM")) {
                                                    tmpVal2 = "SIESIM";
                                                } else if (tmpVal2.equals("FALL")) {
                                                    tmpVal2 = "SIFALL";
                                                } else if (tmpVal2.equals("CASSCI")) {
                                                    tmpVal2 = "SICSZC";
                                                } else if (tmpVal2.equals("CASSPE")) {
                                                    tmpVal2 = "SICSZP";
                                                } else if (tmpVal2.equals("GDP")) {
                                                    tmpVal2 = "SIGP";
                                                } else if (tmpVal2.equals("UNEP")) {
                                                    tmpVal2 = "SIUNEP";
                                                } else if (tmpVal2.equals("SGNZMIN")) {
                                                    tmpVal2 = "SISGNZMIN";
                                                }
                                                tmpVal = tmpVal2;
                                            }
                                            praPwReg = tmpVal;
                                        }
                                    }
                                    else if (key.compareTo("annoFascicolo") == 0) {
                                        if (tmpVal != null && tmpVal.length() > 0) {
                                            presetProcedureYear = tmpVal;
                                        }
                                    }
                                    else if (key.compareTo("numeroFascicolo") == 0) {
                                        if (tmpVal != null && tmpVal.length() > 0) {
                                            // Leading zeros are removed from the number fields:
                                            // "000123" gives "123".
                                            presetProcedureNumber = stripLeadingZeros(tmpVal);
                                        }
                                    }
                                    else if (key.compareTo("subProcedimento") == 0) {
                                        if (tmpVal != null && tmpVal.length() > 0) {
                                            presetProcedureSubNumber = stripLeadingZeros(tmpVal);
                                        }
                                    }
                                    else if (key.compareTo("numeroCCI") == 0) {
                                        if (tmpVal != null && tmpVal.length() > 0) {
                                            procedureCciNumber = stripLeadingZeros(tmpVal);
                                        }
                                    }
                                    else if (key.compareTo("codOggetto") == 0) {
                                        if (tmpVal != null && tmpVal.length() > 0) {
                                            presetOggettoCode = tmpVal;
                                        }
                                    }
								}
							}
						}
					}
				}
				// A link without a non-empty source stops start-up, even when all its other
				// entries were valid.
				if (!hasSource2) {
					showMessageDefault("Avvio da web:\r\nparametro source non presente, impossibile continuare", JOptionPane.ERROR_MESSAGE);
					return false;
				}
			} else {
				// The last argument gets an empty value because nothing follows it.
				String nextArg = "";
				if (i + 1 < args.length) {
					nextArg = args[i + 1];
				}
				int f = applyFlag(args[i], nextArg);
				if (f < 0) {
					return false;
				}
				i += f;
			}
		}

		if (deleteTmpFolder && (workFolder == null || workFolder.length() <= 0)) {
			deleteTmpFolder = false;
		}
		// sistemiSpa clears sportelloMode before the logo check, so no error is shown in that
		// case.
		if (sistemiSpa) {
			sportelloMode = false;
		}
		if (sportelloMode) {
			if (!logoFound) {
				sportelloMode = false;
			}
			if (!sportelloMode) {
				showMessageDefault("Versione non appropriata per la modalità Ufficio di prossimità:\r\nscaricare la specifica versione dal sito della Regione Toscana", JOptionPane.ERROR_MESSAGE);
				tmpAck = false;
			}
		}
		return tmpAck;
	}

	/**
	 * Skipped on Windows and in MODE_A. Otherwise it removes each entry of systemTempDir accepted
	 * by TempDirFilter whose modification date plus one day, formatted by DateUtils, sorts before
	 * today's formatted date.
	 */
	public static void purgeOldFiles() {
		if (isWindows || launchMode == TabModes.MODE_A) {
			return;
		}
		File dirToClear = new File(systemTempDir);
		File[] files = null;
		String tmpCurrent;
		if ((files = dirToClear.listFiles(new TempDirFilter())) != null && files.length > 0) {
			for (int i = 0; i < files.length; i++) {
				Date dMod = new Date(files[i].lastModified());
				Date dModD1 = DateUtils.addDays(dMod, 1);
				tmpCurrent = DateUtils.formatDate(dModD1);
				if (tmpCurrent.compareTo(DateUtils.today()) < 0) {
					// The directory's contents are removed first; the entry itself is deleted only
					// when that succeeded.
					if (deleteDirectory(files[i].getAbsolutePath(), true)) {
						deleteFile(withoutTrailingSeparator(files[i].getAbsolutePath()));
					}
				}
			}
		}
		return;
	}

	/**
	 * Runs only on Windows, outside MODE_A and when not started by the zip or folder keys. It
	 * deletes plain files in systemTempDir whose names match esTmpAtto*.* and whose modification
	 * date plus seven days, formatted, sorts before today's date.
	 */
	public static void purgeTempAttoFiles() {
		if (fromEvoluzioni || !isWindows || launchMode == TabModes.MODE_A) {
			return;
		}
		File dirToClear = new File(systemTempDir);
		File[] files = dirToClear.listFiles();
		if (files == null) {
			return;
		}
		String esTmpAttoL = "esTmpAtto";
		String esTmpAttoFileNameMask = esTmpAttoL + "*.*";

		// turn the wildcard mask into a regular expression
		esTmpAttoFileNameMask = esTmpAttoFileNameMask.replace("?", ".?");
		esTmpAttoFileNameMask = esTmpAttoFileNameMask.replace("*", ".*?");
		for (int i = 0; i < files.length; i++) {
			if (!files[i].isDirectory()) {
				if (files[i].getName().matches(esTmpAttoFileNameMask)) {

					Date dMod = new Date(files[i].lastModified());
					Date dModG7 = DateUtils.addDays(dMod, 7);
					String tmpCurrent7 = DateUtils.formatDate(dModG7);
					if (tmpCurrent7.compareTo(DateUtils.today()) < 0) {
						files[i].delete();
					}
				}
			}
		}
		return;
	}

	/**
	 * Runs on every platform and in every mode. It deletes plain files in systemTempDir named like
	 * datasource*.dat whose modification date plus seven days, formatted, sorts before today's
	 * date.
	 */
	public static void purgeDatasourceFiles() {
		File dirToClear = new File(systemTempDir);
		File[] files = dirToClear.listFiles();
		if (files == null) {
			return;
		}
		String dataSrcL = "datasource";
		String dataSrcFileNameMask = dataSrcL + "*.dat";

		// turn the wildcard mask into a regular expression
		dataSrcFileNameMask = dataSrcFileNameMask.replace("?", ".?");
		dataSrcFileNameMask = dataSrcFileNameMask.replace("*", ".*?");
		for (int i = 0; i < files.length; i++) {
			if (!files[i].isDirectory()) {
				if (files[i].getName().matches(dataSrcFileNameMask)) {

					Date dMod = new Date(files[i].lastModified());
					Date dModG7 = DateUtils.addDays(dMod, 7);
					String tmpCurrent7 = DateUtils.formatDate(dModG7);
					if (tmpCurrent7.compareTo(DateUtils.today()) < 0) {
						files[i].delete();
					}
				}
			}
		}
		return;
	}

	// rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased at run time, so the original throwable is thrown as it is, while
		// T, inferred as RuntimeException at the call site, spares callers a throws clause.
		throw (T) thrown;
	}

    // ---- end of members ----
}
