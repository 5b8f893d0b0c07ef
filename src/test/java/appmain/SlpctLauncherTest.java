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
		AppSettings.launchMode = TabModes.MODE_A;
		AppSettings.showAllActs = false; // a launch on an existing envelope (MODE_C) turns it on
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
		AppSettings.envelopeId = "";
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
		assertEquals("2024", AppSettings.presetProcedureYear);
		assertEquals("123", AppSettings.presetProcedureNumber);
		assertEquals("0", AppSettings.presetProcedureSubNumber);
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
		assertTrue(AppSettings.hideCssz);
		assertEquals(docs.toString(), AppSettings.userDataDir);
		// a value is not read again as a key
		assertEquals("FROMJWS", SlpctLauncher.nomeBusta);
		assertFalse(SlpctLauncher.fromJws);
		// no work folder: nothing to delete
		assertFalse(SlpctLauncher.deleteTmpFolder);
	}

	/** SLPCT_SHOW_ONLY_UNEP leaves the first screen only the UNEP acts; test-mode=S (slpct.ini) sends them to the Model Office */
	@Test
	void onlyUnepActsInTestMode() throws Exception {
		AppSettings.allOffices.clear(); // the offices of an earlier start, read without test-mode
		try {
			ProgramStart program = new ProgramStart(ProgramStart.iniText("test-mode=S\nlast-tipo-des-cartella=tdAnno\n"), "<Avvocato mittente=\"true\">"
					+ "<Cognome>Rossi</Cognome><Nome>Mario</Nome><CodiceFiscale>RSSMRA80A01H501U</CodiceFiscale></Avvocato>", "SLPCT_SHOW_ONLY_UNEP");
			MainMenuPanel panel = program.frame.getMainContentPane();
			ActPanel first = (ActPanel) panel.searchPanel;
			SwingDriver.onEdt(() -> {
				assertEquals(1, first.registroCombo.getItemCount());
				assertEquals("Atti UNEP", first.registroCombo.getItemAt(0));
				assertEquals("[Richiesta di notificazione - (AttoGenerico)]", String.valueOf(first.attiList.getModel()));
				first.attiList.setSelectedIndex(0);
			});
			SwingDriver.type(panel, "edIdBusta", "notifica1");
			SwingDriver.click(panel, "btAvanti");
			for (int i = 0; i < 100 && SwingDriver.find(panel, "ufficio") == null; i++)
				SwingDriver.sleep(100);
			SwingDriver.onEdt(() -> assertEquals("Tribunale di Model Office UNEP",
					String.valueOf(((javax.swing.JComboBox<?>) SwingDriver.find(panel, "ufficio")).getSelectedItem())));
		} finally {
			AppSettings.showOnlyUnep = false;
			AppSettings.testEnvironment = false;
			for (java.awt.Window w : java.awt.Window.getWindows())
				w.dispose();
		}
	}

	/**
	 * SLPCT_BUSTA_FOLDER on a new folder: the first screen is preset from SLpctExt.ini and AvvocatiExt.xml, both read
	 * and deleted; the folder is the envelope's; INTESTATARIO_CODFISC is kept; the case's number, sub-procedure and year fill
	 * the act's form
	 */
	@Test
	void newWorkFolderPresetsTheFirstScreen() throws Exception {
		Path work = Files.createDirectories(tmp.resolve("busta"));
		write(work.resolve("SLpctExt.ini"), "AVVCODFISC=RSSMRA80A01H501U\nPRAUFGCOD=0000000001\nPRAPWREG=SIL\nTIPOPARTE=A\nPRANUMRUO=4567\nPRASUBPROC=3\nPRAANNORUO=2023\n");
		write(work.resolve("AvvocatiExt.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Avvocati><Avvocato mittente=\"true\"><Cognome>Rossi"
				+ "</Cognome><Nome>Mario</Nome><CodiceFiscale>RSSMRA80A01H501U</CodiceFiscale></Avvocato></Avvocati>");
		try (DialogAnswerer d = new DialogAnswerer()) {
			MainMenuPanel panel = new ProgramStart(ProgramStart.iniText(""), null, "SLPCT_BUSTA_FOLDER", work.toString(),
					"INTESTATARIO_CODFISC", "BNCGNN60A01H501Y").frame.getMainContentPane();
			ActPanel first = (ActPanel) panel.searchPanel;
			SwingDriver.onEdt(() -> {
				assertEquals("RSSMRA80A01H501U", first.senderCombo.getSelectedItem());
				assertEquals("Lavoro", first.registroCombo.getSelectedItem());
			});
			assertFalse(d.allMessages().contains("DatiAtto.xml"), d.allMessages());
			assertEquals(work.toString() + File.separator, AppSettings.currentEnvelopeDir);
			assertEquals("BNCGNN60A01H501Y", SlpctLauncher.fallbackText);
			assertFalse(Files.exists(work.resolve("SLpctExt.ini")));
			assertFalse(Files.exists(work.resolve("AvvocatiExt.xml")));
			SwingDriver.onEdt(() -> first.attiList.setSelectedIndex(1)); // Memoria
			for (String field : new String[] { "ufficio", "numero" }) {
				SwingDriver.click(panel, "btAvanti");
				for (int i = 0; i < 100 && SwingDriver.find(panel, field) == null; i++)
					SwingDriver.sleep(100);
			}
			SwingDriver.onEdt(() -> {
				assertEquals("4567", ((javax.swing.text.JTextComponent) SwingDriver.find(panel, "numero")).getText());
				assertEquals("3", ((javax.swing.text.JTextComponent) SwingDriver.find(panel, "sub")).getText());
				assertEquals("2023", ((javax.swing.text.JTextComponent) SwingDriver.find(panel, "anno")).getText());
			});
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

	/**
	 * a start after another version drops the cached office lists (downloaded again) and stores the version; in a
	 * launch with a work folder the old datasource*.dat files and SLpwTmpRel* folders of the temp folder go
	 */
	@Test
	void startPurgesOldTempFilesAndTheCacheOfAnotherVersion() throws Exception {
		Path work = Files.createDirectories(tmp.resolve("busta"));
		write(work.resolve("SLpctExt.ini"), "AVVCODFISC=RSSMRA80A01H501U\nPRAUFGCOD=0000000001\nPRAPWREG=SIL\nTIPOPARTE=A\n");
		Path temp = Path.of("/tmp"); // the program's temp folder off Windows
		String id = Long.toString(System.nanoTime());
		Path oldDat = temp.resolve("datasource" + id + "a.dat"), newDat = temp.resolve("datasource" + id + "b.dat"), other = temp.resolve("altro" + id + ".dat");
		Path oldDir = Files.createDirectories(temp.resolve("SLpwTmpRel" + id + "a")), newDir = Files.createDirectories(temp.resolve("SLpwTmpRel" + id + "b"));
		write(oldDir.resolve("x.txt"), "x");
		for (Path p : new Path[] { oldDat, newDat, other })
			write(p, "x");
		for (Path p : new Path[] { oldDat, other, oldDir })
			p.toFile().setLastModified(System.currentTimeMillis() - 10L * 24 * 3600 * 1000);
		stubs.StubServer stub = new stubs.StubServer(0, Path.of("stubs", "data").toAbsolutePath()).start();
		try (DialogAnswerer d = new DialogAnswerer()) {
			ProgramStart program = new ProgramStart(ProgramStart.iniText("url-download-base=" + stub.base().replace(":", "\\:") + "/dl/\n")
					.replace("app-curr-version=1.29.5", "app-curr-version=1.29.4"), null, "SLPCT_BUSTA_FOLDER", work.toString());
			assertEquals("1.29.5", program.ini("app-curr-version"));
			assertTrue(d.questions.toString().contains("Nessun ufficio presente"), d.questions.toString());
			// the shipped list was dropped, the stand-in's is the one now installed
			assertArrayEquals(Files.readAllBytes(Path.of("stubs/data/dl/Catalogo_servizi/uffici.xml")), Files.readAllBytes(program.all.resolve("uffici.xml")));
			assertFalse(Files.exists(oldDat));
			assertTrue(Files.exists(newDat));
			assertTrue(Files.exists(other));
			assertFalse(Files.exists(oldDir));
			assertTrue(Files.exists(newDir));
		} finally {
			stub.stop();
			AppSettings.versionChanged = false; // the version notice is due once
			for (Path p : new Path[] { newDat, other, newDir.resolve("x.txt"), newDir, oldDir.resolve("x.txt"), oldDir, oldDat })
				Files.deleteIfExists(p);
			for (java.awt.Window w : java.awt.Window.getWindows())
				w.dispose();
		}
	}

	@AfterEach
	void dropBridge() {
		SlpctLauncher.nativeBridge = null;
		SlpctLauncher.oggettoMail = "";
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

	/** FROMEVOLUZIONISL on the stand-in library; "Esci" on a form page, "Sì": the folder is zipped, archived, registered */
	@Test
	void hostApplicationLaunchIsArchivedOnClose() throws Exception {
		Path db = hostFiles("AVVCODFISC=RSSMRA80A01H501U\nPRAUFGCOD=0000000001\nPRAPWREG=SICC\nTIPOPARTE=A\n");
		Path work = tmp.resolve("evo");
		write(work.resolve("AvvocatiSL.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Avvocati><Avvocato mittente=\"true\"><Cognome>Rossi"
				+ "</Cognome><Nome>Mario</Nome><CodiceFiscale>RSSMRA80A01H501U</CodiceFiscale></Avvocato></Avvocati>");
		MainFrame frame = new ProgramStart(ProgramStart.iniText(""), null, "FROMEVOLUZIONISL", work.resolve("busta.zip").toString()).frame;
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
			SwingDriver.later(SwingDriver.menuItem(frame, "Esci")::doClick);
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

	/**
	 * a host-application launch on a work folder holding an envelope made before opens its deposit; "Invia Deposito"
	 * hands the envelope to the bridge, whose stand-in writes the mail to the office
	 */
	@Test
	void hostApplicationLaunchSendsTheEnvelopeThroughTheBridge() throws Exception {
		// a host application after 26.1.0 takes the subject (OGGETTOMAIL) and the attachment list
		Path db = hostFiles("AVVCODFISC=RSSMRA80A01H501U\nPRAUFGCOD=0000000001\nPRAPWREG=SICC\nTIPOPARTE=A\nVERSIONESL=27.0.0\nOGGETTOMAIL=Deposito pratica 55\n");
		Path work = tmp.resolve("evo");
		write(work.resolve("AvvocatiSL.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Avvocati><Avvocato mittente=\"true\"><Cognome>Rossi"
				+ "</Cognome><Nome>Mario</Nome><CodiceFiscale>RSSMRA80A01H501U</CodiceFiscale></Avvocato></Avvocati>");
		Files.write(work.resolve("DatiAtto.xml"), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><p:Memoria xmlns:p=\"" + SchemaReaderTest.NS_MEMORIA
				+ "\" xmlns:pt=\"" + SchemaReaderTest.NS_TA + "\"><pt:procedimento ruolo=\"ContenziosoCivile\" ufficio=\"0000000001\"/>"
				+ "<riferimentoProcedimento><pt:numero>1234</pt:numero><pt:anno>2025</pt:anno></riferimentoProcedimento><tipoMemoria>MI</tipoMemoria><oggetto>Memoria</oggetto></p:Memoria>")
				.getBytes(StandardCharsets.UTF_8));
		write(work.resolve("DatiAtto.ini"), "VersioneSchema=" + AppSettings.configuredSchemaVersion + "\nlast-registro-cod=CC\nlast-ruolo-cod=0\nlast-atto-cod=ME001\nlast-uff-cod=0000000001\n");
		write(work.resolve("Atto.enc"), "busta cifrata");
		try {
			ProgramStart program = new ProgramStart(ProgramStart.iniText(""), null, "FROMEVOLUZIONISL", work.resolve("busta.zip").toString());
			MainMenuPanel panel = program.frame.getMainContentPane();
			SwingDriver.click(panel, "btInviaDeposito");
			for (int i = 0; i < 50 && !Files.exists(db.resolve("outbox")); i++)
				SwingDriver.sleep(100);
		} finally {
			for (java.awt.Window w : java.awt.Window.getWindows())
				w.dispose();
		}
		File[] mails = db.resolve("outbox").toFile().listFiles();
		assertEquals(1, mails.length);
		String eml = Files.readString(mails[0].toPath());
		assertTrue(eml.contains("Subject: Deposito pratica 55"), eml);
		assertTrue(eml.contains("tribunale.prova@pec.example"), eml);
		assertTrue(eml.contains("filename=\"Atto.enc\""), eml);
		assertTrue(eml.contains(Base64.getEncoder().encodeToString("busta cifrata".getBytes(StandardCharsets.ISO_8859_1))), eml);
	}
}
