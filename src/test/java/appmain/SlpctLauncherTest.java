package appmain;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Launch modes: arguments (web URL, flags, key and value), the external program's work folder, the zip guard,
 * the start-up purges and the host-application archive and send on the stand-in library.
 */
class SlpctLauncherTest {

	@TempDir
	Path tmp;

	@BeforeEach
	void reset() {
		AppSettings.interactiveMode = false;
		AppSettings.isWindows = false;
		AppSettings.defaultTab = TabModes.MODE_A;
		SlpctLauncher.fromEvoluzioni = false;
		SlpctLauncher.fromEvoluzioniNewPf = false;
		SlpctLauncher.fromJws = false;
		SlpctLauncher.pdaRt = false;
		SlpctLauncher.fromCassazioneNet = false;
		SlpctLauncher.webStart = false;
		SlpctLauncher.sportelloMode = false;
		SlpctLauncher.deleteTmpFolder = false;
		SlpctLauncher.workFolder = "";
		SlpctLauncher.bustaFile = "";
		SlpctLauncher.nomeBusta = "";
		SlpctLauncher.senderTaxCode = "";
		SlpctLauncher.ufficioCode = "";
		SlpctLauncher.praPwReg = "";
		SlpctLauncher.cartaBia = Mode.FIRST;
		SlpctLauncher.dbPath = "";
		SlpctLauncher.idBusta = "";
		AppSettings.note = "";
	}

	private static void write(Path p, String text) throws Exception {
		Files.createDirectories(p.getParent());
		Files.write(p, text.getBytes(StandardCharsets.ISO_8859_1));
	}

	@Test
	void webUrlPresetsTheFirstScreen() {
		assertTrue(SlpctLauncher.parseArguments(new String[] {
				"slpctstart://source=pdaRT&codiceFiscale=RSSMRA80A01H501U&ufficio=0480170099&cartabia=S"
						+ "&registro=DL&annoFascicolo=2024&numeroFascicolo=000123&subProcedimento=0/" }));
		assertTrue(SlpctLauncher.webStart);
		assertTrue(SlpctLauncher.pdaRt);
		assertEquals("RSSMRA80A01H501U", SlpctLauncher.senderTaxCode);
		assertEquals("0480170099", SlpctLauncher.ufficioCode);
		assertEquals(Mode.SECOND, SlpctLauncher.cartaBia);
		// pdaRT short registry codes are mapped to the internal ones
		assertEquals("SIL", SlpctLauncher.praPwReg);
		assertEquals("2024", AppSettings.fileStatus);
		assertEquals("123", AppSettings.fileSuffix);
		assertEquals("0", AppSettings.fileFolder);
	}

	@Test
	void webUrlWithAnUnknownSourceStops() throws Exception {
		try (DialogAnswerer d = new DialogAnswerer()) {
			assertFalse(SlpctLauncher.parseArguments(new String[] { "slpctstart:source=ALTRO&codiceFiscale=X" }));
			assertFalse(SlpctLauncher.parseArguments(new String[] { "slpctstart:codiceFiscale=X" }));
			assertTrue(d.allMessages().contains("parametro source \"ALTRO\" non valido"), d.allMessages());
			assertTrue(d.allMessages().contains("parametro source non presente"), d.allMessages());
		}
	}

	@Test
	void plainFlagsAndConsumedValues() throws Exception {
		Path docs = Files.createDirectories(tmp.resolve("docs"));
		assertTrue(SlpctLauncher.parseArguments(new String[] {
				"SLPCT_HIDE_CSSZ", "SLPCT_DOCS_PATH", docs.toString(), "NOMEBUSTA", "FROMJWS", "SLPCT_DELETE_TMP_FOLDER" }));
		assertTrue(AppSettings.lastResultFlag);
		assertEquals(docs.toString(), AppSettings.tempDir);
		// a value is not read again as a key
		assertEquals("FROMJWS", SlpctLauncher.nomeBusta);
		assertFalse(SlpctLauncher.fromJws);
		// no work folder: nothing to delete
		assertFalse(SlpctLauncher.deleteTmpFolder);
	}

	@Test
	void workFolderArgumentsAndIniAreRead() throws Exception {
		Path work = Files.createDirectories(tmp.resolve("busta"));
		write(work.resolve("SLpctExt.ini"), "AVVCODFISC=RSSMRA80A01H501U\nPRAUFGCOD=0480170099\nTIPOPARTE=ATTORE\n"
				+ "NOCHECKUPDATE=S\nROOTSCHEMAFILE=atto.xsd\nPRAANNORUO=2023\n");
		write(work.resolve("AvvocatiExt.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Avvocati><Avvocato>"
				+ "<Cognome>Rossi</Cognome><Nome>Mario</Nome><CodiceFiscale>RSSMRA80A01H501U</CodiceFiscale>"
				+ "</Avvocato></Avvocati>");
		AppSettings.baseDir = tmp.toString() + File.separator;
		assertTrue(SlpctLauncher.parseArguments(new String[] { "SLPCT_BUSTA_FOLDER", work.toString(),
				"AVVCODFISC", "VRDLGU70A01H501X", "INTESTATARIO_CODFISC", "BNCGNN60A01H501Y" }));
		assertTrue(SlpctLauncher.fromEvoluzioni);
		assertEquals(TabModes.MODE_B, AppSettings.defaultTab);
		assertEquals(work.toString() + File.separator, SlpctLauncher.workFolder);
		assertEquals("VRDLGU70A01H501X", SlpctLauncher.senderTaxCode);
		assertEquals("BNCGNN60A01H501Y", SlpctLauncher.fallbackText);

		assertTrue(SlpctLauncher.loadConfig());
		assertEquals("RSSMRA80A01H501U", AppSettings.envelopeSizeText);
		assertEquals("0480170099", AppSettings.caseYear);
		assertEquals("ATTORE", SlpctLauncher.tipoParte);
		assertEquals("atto.xsd", SlpctLauncher.schemaFile);
		assertEquals("2023", AppSettings.fileStatus);
		assertTrue(SlpctLauncher.noCheckUpdate);
		assertEquals(SlpctLauncher.workFolder, AppSettings.baseDir2);
		assertEquals(1, AppSettings.columnTypes.size());
		assertFalse(Files.exists(work.resolve("SLpctExt.ini")));
		assertFalse(Files.exists(work.resolve("AvvocatiExt.xml")));
	}

	/** J07: SLPCT_BUSTA_FOLDER on a new folder: the first screen is preset from SLpctExt.ini and AvvocatiExt.xml */
	@Test
	void j07NewWorkFolderPresetsTheFirstScreen() throws Exception {
		Path work = Files.createDirectories(tmp.resolve("busta"));
		write(work.resolve("SLpctExt.ini"), "AVVCODFISC=RSSMRA80A01H501U\nPRAUFGCOD=0000000001\nPRAPWREG=SIL\nTIPOPARTE=A\n");
		write(work.resolve("AvvocatiExt.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Avvocati><Avvocato mittente=\"true\"><Cognome>Rossi"
				+ "</Cognome><Nome>Mario</Nome><CodiceFiscale>RSSMRA80A01H501U</CodiceFiscale></Avvocato></Avvocati>");
		Path docs = Files.createDirectories(tmp.resolve("docs"));
		Path all = Files.createDirectories(tmp.resolve("all"));
		Files.copy(Path.of("src/main/dist/uffici.xml"), all.resolve("uffici.xml"));
		String today = DateUtils.today();
		write(docs.resolve("slpct.ini"), "license-accepted=S\napp-curr-version=1.29.5\nlast-checkupdate=" + today + "\nlast-checkupdateatti=" + today + "\n");
		AppSettings.exportDir = new File("src/main/dist").getAbsolutePath() + File.separator;
		try (DialogAnswerer d = new DialogAnswerer()) {
			Thread main = new Thread(() -> ESFormAvvio.main(new String[] { "SLPCT_DOCS_PATH", docs.toString(), "SLPCT_ALLUSERS_PATH", all.toString(),
					"SLPCT_BUSTA_FOLDER", work.toString() }));
			main.start();
			main.join(60000);
			ActPanel first = (ActPanel) SwingDriver.waitWindow(MainFrame.class).getMainContentPane().searchPanel;
			SwingDriver.onEdt(() -> {
				assertEquals("RSSMRA80A01H501U", first.senderCombo.getSelectedItem());
				assertEquals("Lavoro", first.registroCombo.getSelectedItem());
			});
			assertFalse(d.allMessages().contains("DatiAtto.xml"), d.allMessages());
		} finally {
			for (java.awt.Window w : java.awt.Window.getWindows())
				w.dispose();
		}
	}

	@Test
	void missingIniStopsAFolderLaunch() throws Exception {
		Path work = Files.createDirectories(tmp.resolve("vuota"));
		try (DialogAnswerer d = new DialogAnswerer()) {
			assertTrue(SlpctLauncher.parseArguments(new String[] { "SLPCT_BUSTA_FOLDER", work.toString() }));
			assertFalse(SlpctLauncher.loadConfig());
			assertFalse(SlpctLauncher.parseArguments(new String[] { "SLPCT_BUSTA_FOLDER", tmp.resolve("assente").toString() }));
			assertTrue(d.allMessages().contains("SLpctExt.ini non presente"), d.allMessages());
			assertTrue(d.allMessages().contains("inesistente"), d.allMessages());
		}
	}

	@Test
	void zipEntriesOutsideTheTargetAreRefused() throws Exception {
		String zip = tmp.resolve("evil.zip").toString();
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip))) {
			zos.putNextEntry(new ZipEntry("../evil.txt"));
			zos.write(1);
			zos.closeEntry();
		}
		assertThrows(Exception.class, () -> SlpctLauncher.unzipFile(zip, tmp.resolve("t").toString(), null, null));
		assertFalse(Files.exists(tmp.resolve("evil.txt")));
	}

	@Test
	void purgesRemoveOnlyOldTempFiles() throws Exception {
		AppSettings.attachmentsDir = tmp.toString() + File.separator;
		AppSettings.defaultTab = TabModes.MODE_B;
		long old = System.currentTimeMillis() - 10L * 24 * 3600 * 1000;
		Path oldDat = tmp.resolve("datasource1.dat");
		Path newDat = tmp.resolve("datasource2.dat");
		Path other = tmp.resolve("altro.dat");
		Path oldDir = Files.createDirectories(tmp.resolve("SLpwTmpRel1"));
		Path newDir = Files.createDirectories(tmp.resolve("SLpwTmpRel2"));
		write(oldDir.resolve("x.txt"), "x");
		for (Path p : new Path[] { oldDat, newDat, other }) {
			write(p, "x");
		}
		for (Path p : new Path[] { oldDat, other, oldDir }) {
			p.toFile().setLastModified(old);
		}
		SlpctLauncher.purgeDatasourceFiles();
		SlpctLauncher.purgeOldFiles();
		assertFalse(Files.exists(oldDat));
		assertTrue(Files.exists(newDat));
		assertTrue(Files.exists(other));
		assertFalse(Files.exists(oldDir));
		assertTrue(Files.exists(newDir));
	}

	@AfterEach
	void dropBridge() {
		SlpctLauncher.nativeBridge = null;
		SlpctLauncher.oggettoMail = "";
	}

	/** J52 start on the stand-in library (built with gcc): FROMEVOLUZIONISL <tmp>/evo/busta.zip; returns DBPATH */
	private Path hostLaunch(String iniKeys) throws Exception {
		Path db = hostFiles(iniKeys);
		assertTrue(SlpctLauncher.parseArguments(new String[] { "FROMEVOLUZIONISL", tmp.resolve("evo").resolve("busta.zip").toString() }));
		assertFalse(SlpctLauncher.fromEvoluzioni);
		assertEquals(TabModes.MODE_B, AppSettings.defaultTab);
		assertTrue(SlpctLauncher.loadConfig());
		return db;
	}

	/** the stand-in library and the host application's work folder <tmp>/evo with its EvoSL.ini; returns DBPATH */
	private Path hostFiles(String iniKeys) throws Exception {
		File script = new File("stubs/native/build.sh");
		Assumptions.assumeTrue(script.exists());
		Process p = new ProcessBuilder("sh", script.getPath()).redirectErrorStream(true).start();
		Assumptions.assumeTrue(p.waitFor() == 0, "gcc not available");
		String lib = new File("stubs/native/libAppToSLpct.so").getAbsolutePath();

		Path db = Files.createDirectories(tmp.resolve("db"));
		Files.createDirectories(db.resolve("Documenti").resolve("pratica1"));
		Path work = Files.createDirectories(tmp.resolve("evo"));
		write(work.resolve("EvoSL.ini"), "DBPATH=" + db + "\nIDDB=7\nDCMID=100\nDCMPARENT=1\nDCMIDPRA=55\n"
				+ iniKeys + "DCMFOLDER=" + File.separator + "pratica1\nFULLNAMESLPCTDLL=" + lib + "\n");
		AppSettings.baseDir = tmp.toString() + File.separator;
		return db;
	}

	/** J52: FROMEVOLUZIONISL on the stand-in library; "Esci" on a form page, "Sì": the folder is zipped, archived, registered */
	@Test
	void hostApplicationLaunchIsArchivedOnClose() throws Exception {
		Path db = hostFiles("AVVCODFISC=RSSMRA80A01H501U\nPRAUFGCOD=0000000001\nPRAPWREG=SICC\nTIPOPARTE=A\n");
		Path work = tmp.resolve("evo");
		write(work.resolve("AvvocatiSL.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Avvocati><Avvocato mittente=\"true\"><Cognome>Rossi"
				+ "</Cognome><Nome>Mario</Nome><CodiceFiscale>RSSMRA80A01H501U</CodiceFiscale></Avvocato></Avvocati>");
		Path docs = Files.createDirectories(tmp.resolve("docs"));
		Path all = Files.createDirectories(tmp.resolve("all"));
		Files.copy(Path.of("src/main/dist/uffici.xml"), all.resolve("uffici.xml"));
		String today = DateUtils.today();
		write(docs.resolve("slpct.ini"), "license-accepted=S\napp-curr-version=1.29.5\nlast-checkupdate=" + today + "\nlast-checkupdateatti=" + today + "\n");
		AppSettings.interactiveMode = true;
		AppSettings.exportDir = new File("src/main/dist").getAbsolutePath() + File.separator;
		Thread main = new Thread(() -> ESFormAvvio.main(new String[] { "SLPCT_DOCS_PATH", docs.toString(), "SLPCT_ALLUSERS_PATH", all.toString(),
				"FROMEVOLUZIONISL", work.resolve("busta.zip").toString() }));
		main.start();
		main.join(60000);
		MainFrame frame = SwingDriver.waitWindow(MainFrame.class);
		MainMenuPanel panel = frame.getMainContentPane();
		ActPanel first = (ActPanel) panel.searchPanel;
		SwingDriver.onEdt(() -> {
			first.ruoloCombo.setSelectedIndex(0);
			for (int i = 0; i < first.attiList.getModel().getSize(); i++)
				if (String.valueOf(first.attiList.getModel().getElementAt(i)).contains("Memoria")) first.attiList.setSelectedIndex(i);
			((javax.swing.JComboBox<?>) SwingDriver.find(first, "cbTipoAtto")).setSelectedIndex(1);
		});
		SwingDriver.click(panel, "btAvanti");
		for (int i = 0; i < 100 && SwingDriver.find(panel, "ufficio") == null; i++)
			SwingDriver.sleep(100);
		assertEquals(0, SwingDriver.exitStatus(() -> {
			SwingDriver.later(frame::closeApplication);
			SwingDriver.answer(javax.swing.JOptionPane.YES_OPTION);
		}));
		for (java.awt.Window w : java.awt.Window.getWindows())
			w.dispose();
		assertTrue(Files.exists(db.resolve("Documenti").resolve("pratica1").resolve("busta.zip")));
		String record = Files.readString(db.resolve("documenti.txt"));
		assertTrue(record.startsWith("1\t1\t100\t"), record);
		assertTrue(record.contains("busta.zip"), record);
		assertFalse(Files.exists(work));
	}

	/** J45: "Invia Deposito" in a host-application launch hands the envelope to the bridge, whose stand-in writes the mail */
	@Test
	void hostApplicationLaunchSendsTheEnvelopeThroughTheBridge() throws Exception {
		// a host application after 26.1.0 takes the subject (OGGETTOMAIL) and the attachment list
		Path db = hostLaunch("VERSIONESL=27.0.0\nOGGETTOMAIL=Deposito pratica 55\n");
		write(tmp.resolve("evo").resolve("Atto.enc"), "busta cifrata");
		DepositPanel[] holder = new DepositPanel[1];
		SwingDriver.onEdt(() -> holder[0] = new DepositPanel(null, "", "", "AttoGenerico", true, 0, 400));
		SwingDriver.onEdt(holder[0].sendButton::doClick);

		File[] mails = db.resolve("outbox").toFile().listFiles();
		assertEquals(1, mails.length);
		String eml = Files.readString(mails[0].toPath());
		assertTrue(eml.contains("Subject: Deposito pratica 55"), eml);
		assertTrue(eml.contains("filename=\"Atto.enc\""), eml);
		assertTrue(eml.contains(Base64.getEncoder().encodeToString("busta cifrata".getBytes(StandardCharsets.ISO_8859_1))), eml);
	}
}
