package appmain;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import javax.swing.JOptionPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The first screen of the started program (ActPanel): acts and oggetti, "Nuovo", "Apri",
 * "Importa da busta". Its "Oggetto" icon stays hidden: the picker is the form field's icon (ActFormTest).
 */
class ActPanelTest {

	static final String SENDER = "RSSMRA80A01H501U", OTHER = "BNCGVN75L15F205G";
	static final String LAWYER = "<Avvocato mittente=\"true\"><Cognome>Rossi</Cognome><Nome>Mario</Nome><CodiceFiscale>" + SENDER
			+ "</CodiceFiscale></Avvocato>";
	static final String GENERIC = "Atto generico / Istanza generica";
	/** the act a launch presets for a registry (ActPanel.loadLastAtto), by description */
	static final Map<String, String> PRESETS = Map.of("CC", GENERIC, "LAV", GENERIC, "VG", GENERIC, "MIN", GENERIC,
			"PRCONC", "Fase Discussione - Deposito memorie - Atto generico", "EC", "Fase Discussione - Atto generico",
			"EI", "Fase Discussione - Atto generico", "SIGP", "CorsoCausa - Istanza generica depositabile dall'avvocato (V2)");

	ProgramStart program;
	MainMenuPanel menu;
	ActPanel panel;

	/** the program started with a sender (ini keys beside those of ProgramStart) */
	void start(String ini, String lawyers) throws Exception {
		program = new ProgramStart(ini, lawyers);
		menu = program.frame.getMainContentPane();
		panel = (ActPanel) menu.searchPanel;
	}

	void start() throws Exception {
		start(ProgramStart.iniText(""), LAWYER);
	}

	@AfterEach
	void tearDown() {
		SwingDriver.onEdt(() -> {
			for (java.awt.Window w : java.awt.Window.getWindows())
				w.dispose();
		});
	}

	/**
	 * every registry of the first screen lists acts, among them the generic act a launch preset looks
	 * up by description; each ruolo offers its oggetti
	 */
	@Test
	void everyRegistryListsItsActsAndEachRuoloItsOggetti() throws Exception {
		start();
		SwingDriver.onEdt(() -> {
			for (int r = 0; r < panel.registroCombo.getItemCount(); r++) {
				panel.registroCombo.setSelectedIndex(r);
				String registry = AppSettings.registryComboTable[r][0];
				for (int k = 0; k < panel.ruoloCombo.getItemCount(); k++) {
					panel.ruoloCombo.setSelectedIndex(k);
					assertTrue(panel.attiList.getModel().getSize() > 0, registry + " " + panel.ruoloCombo.getItemAt(k));
					assertTrue(panel.oggettoCombo.getItemCount() > 0, registry + " " + panel.ruoloCombo.getItemAt(k));
				}
				assertTrue(panel.attiList.getModel().getSize() > 0, registry);
				if (PRESETS.containsKey(registry))
					assertTrue(String.valueOf(panel.attiList.getModel()).contains(PRESETS.get(registry) + " - ("), registry);
			}
		});
	}

	/** with no sender yet the acts are listed without messages; tipo parte/atto only for the introductory act */
	@Test
	void actsWithoutSenderShowNoMessageAndAskTipoParteOnlyForTheIntroductoryAct() throws Exception {
		try (DialogAnswerer answerer = new DialogAnswerer()) {
			start(ProgramStart.iniText("").replace("last-codfisc-sender=" + SENDER + "\n", ""), null);
			SwingDriver.onEdt(() -> {
				panel.ruoloCombo.setSelectedIndex(0);
				assertTrue(panel.attiList.getModel().getSize() > 1);
				for (int i = panel.attiList.getModel().getSize() - 1; i >= 0; i--) {
					panel.attiList.setSelectedIndex(i);
					String act = String.valueOf(panel.attiList.getModel().getElementAt(i));
					assertEquals(act.contains("(AttoIntroduttivo)"), SwingDriver.find(panel, "cbTipoParte").isEnabled(), act);
				}
			});
			assertFalse(answerer.allMessages().contains("mittente"), answerer.allMessages());
		}
	}

	@Test
	void folderModeFollowsTheCartellaChoice() throws Exception {
		start();
		SwingDriver.onEdt(() -> {
			assertEquals(SENDER, panel.senderCombo.getSelectedItem());
			panel.cartellaCombo.setSelectedIndex(2);
			assertEquals(TdAnnotations.tdAnnoData, AppSettings.envelopeFolderNaming);
			assertFalse(panel.cartellaCombo.isEditable());
			panel.cartellaCombo.setSelectedIndex(0);
			assertEquals(TdAnnotations.tdLibera, AppSettings.envelopeFolderNaming);
			assertTrue(panel.cartellaCombo.isEditable());
			// a typed folder name keeps the free mode
			panel.cartellaCombo.setSelectedItem("Pratica Bianchi");
			assertEquals(TdAnnotations.tdLibera, AppSettings.envelopeFolderNaming);
		});
	}

	/** "Nuovo" back on the first screen of an envelope in progress asks first; "No" keeps it, "Sì" clears it, its main act and internal reference too */
	@Test
	void nuovoAsksThenClearsTheEnvelopeInProgress() throws Exception {
		start();
		File busta = program.envelope(SENDER, "Memoria Bianchi", "0000000001", "memoria.pdf").toFile();
		Files.write(new File(busta, "DatiAtto.ini").toPath(), "busta-riferimento-interno=ID12345678901234567890\n".getBytes(StandardCharsets.ISO_8859_1), java.nio.file.StandardOpenOption.APPEND);
		try (DialogAnswerer answerer = new DialogAnswerer(new File(busta, "DatiAtto.xml"))) {
			SwingDriver.click(panel, "btApri");
			for (int i = 0; i < 50 && panel.idBustaField.isEnabled(); i++)
				SwingDriver.sleep(100);
		}
		SwingDriver.click(menu, "btAvanti");
		for (int i = 0; i < 100 && SwingDriver.find(menu, "ufficio") == null; i++)
			SwingDriver.sleep(100);
		SwingDriver.click(menu, "btIndietro");
		for (int i = 0; i < 100 && !panel.isShowing(); i++)
			SwingDriver.sleep(100);
		SwingDriver.click(panel, "btNuovo");
		assertTrue(SwingDriver.answer(JOptionPane.NO_OPTION).contains("si perderanno le eventuali modifiche"));
		assertEquals(busta.getAbsolutePath() + File.separator, AppSettings.currentEnvelopeDir);
		assertEquals(new File(busta, "memoria.pdf").getPath(), AppSettings.mainActPath);
		assertEquals("ID12345678901234567890", AppSettings.internalReference);
		assertFalse(panel.idBustaField.isEnabled());
		SwingDriver.click(panel, "btNuovo");
		SwingDriver.answer(JOptionPane.YES_OPTION);
		SwingDriver.onEdt(() -> {
			assertEquals("", AppSettings.currentEnvelopeDir);
			assertTrue(AppSettings.attachments.isEmpty());
			assertEquals("", AppSettings.mainActPath + AppSettings.internalReference);
			assertEquals("", panel.idBustaField.getText());
			assertTrue(panel.idBustaField.isEnabled());
			assertEquals(1, cartellaListeners(panel));
		});
	}

	/** "Apri" on the DatiAtto.xml of an earlier envelope: sender, folder and name come from its path */
	@Test
	void apriReadsSenderFolderAndNameFromThePath() throws Exception {
		start();
		File busta = envelope("Pratica Bianchi", "Ricorso Bianchi", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Atto/>");
		try (DialogAnswerer answerer = new DialogAnswerer(new File(busta, "DatiAtto.xml"))) {
			SwingDriver.click(panel, "btApri");
			for (int i = 0; i < 50 && panel.idBustaField.isEnabled(); i++)
				SwingDriver.sleep(100);
		}
		assertEquals(busta.getAbsolutePath() + File.separator, AppSettings.currentEnvelopeDir);
		assertEquals(OTHER, AppSettings.envelopeSizeText);
		assertEquals("Ricorso Bianchi", panel.idBustaField.getText());
		assertFalse(panel.idBustaField.isEnabled());
		assertFalse(panel.senderCombo.isEnabled());
	}

	@Test
	void apriRefusesTheDatiAttoOfAComplementaryDeposit() throws Exception {
		start();
		File busta = envelope("Pratica Bianchi", "Deposito 1",
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?><DepositoComplementare/>");
		try (DialogAnswerer answerer = new DialogAnswerer(new File(busta, "DatiAtto.xml"))) {
			SwingDriver.click(panel, "btApri");
			for (int i = 0; i < 50 && !answerer.allMessages().contains("deposito complementare"); i++)
				SwingDriver.sleep(100);
			assertTrue(answerer.allMessages().contains("deposito complementare"), answerer.allMessages());
			for (int i = 0; i < 50 && !panel.idBustaField.isEnabled(); i++)
				SwingDriver.sleep(100);
			assertTrue(panel.idBustaField.isEnabled());
		}
	}

	/** "Importa da busta" asks to check the sender, whom the vendor's stand-in refuses: nothing is made */
	@Test
	void importaAsksAndEndsAtTheLicenceRefusal() throws Exception {
		start();
		File source = envelope("Pratica Bianchi", "Ricorso Bianchi", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Atto/>");
		// "Sarà ora necessario verificare ... Proseguire?" -> Si'
		try (DialogAnswerer answerer = new DialogAnswerer(Integer.valueOf(0))) {
			SwingDriver.onEdt(() -> {
				panel.cartellaCombo.setSelectedIndex(0);
				panel.cartellaCombo.setSelectedItem("Pratica Rossi");
				panel.idBustaField.setText("Ricorso Rossi");
			});
			SwingDriver.click(panel, "btImporta");
			for (int i = 0; i < 50 && !answerer.allMessages().contains("non è autorizzato"); i++)
				SwingDriver.sleep(100);
			assertTrue(answerer.allMessages().contains("non è autorizzato"), answerer.allMessages());
			assertTrue(answerer.questions.get(0).contains("codice fiscale del mittente"), answerer.questions.get(0));
		}
		assertFalse(new File(source.getParentFile(), "Ricorso Rossi").exists());
		assertFalse(new File(AppSettings.baseDir, SENDER + File.separator + "Pratica Rossi").exists());
	}

	/** the Rito combo beside Registro; "Cartabia" lists the SICID_CARTABIA acts */
	@Test
	void ritoCartabiaListsTheCartabiaActs() throws Exception {
		start();
		SwingDriver.onEdt(() -> {
			java.awt.Component rito = SwingDriver.find(panel, "cbTipoRito");
			assertTrue(rito.isVisible());
			assertFalse(rito.getBounds().intersects(panel.registroCombo.getBounds()));
			((app.widgets.CodedComboBox) rito).setSelectedIndex(0);
			panel.ruoloCombo.setSelectedIndex(0);
			String cartabia = String.valueOf(panel.attiList.getModel());
			assertTrue(cartabia.contains("Atto di citazione - (AttoIntroduttivo)") && !cartabia.contains("(Memoria)"), cartabia);
			((app.widgets.CodedComboBox) rito).setSelectedIndex(1);
			panel.ruoloCombo.setSelectedIndex(0);
			assertTrue(String.valueOf(panel.attiList.getModel()).contains("(Memoria)"));
		});
	}

	@Test
	void cercaMovesToTheNextMatchingAct() throws Exception {
		start();
		SwingDriver.onEdt(() -> {
			panel.ruoloCombo.setSelectedIndex(0);
			panel.attiList.setSelectedIndex(0);
		});
		SwingDriver.type(panel, "edCercaAtti", "memoria");
		SwingDriver.click(panel, "btCercaAtti");
		SwingDriver.onEdt(() -> assertTrue(String.valueOf(panel.attiList.getSelectedValue()).contains("Memoria"),
				String.valueOf(panel.attiList.getSelectedValue())));
	}

	/**
	 * an earlier envelope with Atto.enc opened with "Apri"; "Avanti" goes straight to the deposit and
	 * "Crea busta" opens: DatiAtto.xml stays valid against its schema (no envelope index out of its namespace), so does
	 * that of its complementary deposit; the deposit note rebuilt there carries the case number of DatiAtto.xml
	 */
	@Test
	void apriAvantiAndCreaBustaKeepDatiAttoValid() throws Exception {
		start();
		File busta = program.envelope(SENDER, "Memoria Bianchi", "0000000001", "", "perizia.pdf").toFile();
		Files.write(new File(busta, "DatiAtto.ini").toPath(), "allegato.0.complementare=S\n".getBytes(StandardCharsets.ISO_8859_1), java.nio.file.StandardOpenOption.APPEND);
		Files.write(new File(busta, "Atto.enc").toPath(), "busta cifrata".getBytes(StandardCharsets.ISO_8859_1));
		File data = new File(busta, "DatiAtto.xml");
		Files.writeString(data.toPath(), Files.readString(data.toPath()).replace("<pt:numero>", "<pt:numero sub=\"1\">"));
		ProgramStart.creaBusta(program.toDepositPanel(busta.toPath()));
		String note = SectionDialogsTest.text(new File(busta, "NotaDeposito.pdf").toString()).replace("\n", " ");
		assertTrue(note.contains("CONTENZIOSO CIVILE R.G. n. 1234-1/2025 NOTA DI DEPOSITO "), note);
		SchemaReaderTest.validate(SchemaReaderTest.MEMORIA, new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8));
		SchemaReaderTest.validate(SchemaReaderTest.SET + "Atti/DepositoComplementare.xsd", Files.readString(busta.toPath().resolve("DepCompl1/DatiAtto.xml")));
	}

	// ---- aids ----

	/** an earlier envelope of the other sender, of an older version: <base>/<sender>/<folder>/<name>/DatiAtto.xml + .ini naming no sender */
	private File envelope(String folder, String name, String xml) throws Exception {
		File dir = new File(AppSettings.baseDir, OTHER + File.separator + folder + File.separator + name);
		dir.mkdirs();
		Files.write(new File(dir, "DatiAtto.xml").toPath(), xml.getBytes(StandardCharsets.UTF_8));
		Files.write(new File(dir, "DatiAtto.ini").toPath(), ("VersioneSchema="
				+ AppSettings.schemaVersion + "\nlast-registro-cod=CC\nlast-ruolo-cod=0\n").getBytes(StandardCharsets.ISO_8859_1));
		return dir;
	}

	/** registrations of the cartella listener on its combo */
	private static int cartellaListeners(ActPanel panel) {
		int n = 0;
		for (java.awt.event.ActionListener l : panel.cartellaCombo.getActionListeners()) {
			if (l instanceof CartellaListener) n++;
		}
		return n;
	}
}
