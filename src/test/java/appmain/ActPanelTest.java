package appmain;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The first screen (ActPanel): sender and folder (J22), "Nuovo" (J24), "Apri" (J25), "Importa da busta" (J26).
 */
class ActPanelTest {

	static final String SENDER = "RSSMRA85T10A562S";

	@TempDir
	Path tmp;

	ActPanel panel;
	private String[] saved;

	@BeforeEach
	void setUp() throws Exception {
		saved = new String[] { AppSettings.tempDir, AppSettings.baseDir, AppSettings.baseDir2, AppSettings.exportDir };
		AppSettings.interactiveMode = true;
		AppSettings.defaultTab = TabModes.MODE_A;
		AppSettings.tempDir = tmp.resolve("utente").toString();
		new File(AppSettings.tempDir).mkdirs();
		AppSettings.baseDir = tmp.resolve("buste").toString() + File.separator;
		new File(AppSettings.baseDir).mkdirs();
		AppSettings.baseDir2 = "";
		AppSettings.exportDir = new File("src/main/dist").getAbsolutePath() + File.separator;
		AppSettings.schemaVersion = AppSettings.currentCaseType;
		AppSettings.envelopeSizeText = SENDER;
		AppSettings.annotationData = TdAnnotations.tdLibera;
		AppSettings.attachments = new Vector();
		Lawyer lawyer = new Lawyer();
		lawyer.sender = true;
		lawyer.taxCode = SENDER;
		AppSettings.columnTypes = new Vector();
		AppSettings.columnTypes.add(lawyer);
		SwingUtilities.invokeAndWait(() -> panel = new ActPanel(500, 800));
	}

	@AfterEach
	void tearDown() {
		AppSettings.interactiveMode = true;
		AppSettings.attachments = new Vector();
		AppSettings.tempDir = saved[0];
		AppSettings.baseDir = saved[1];
		AppSettings.baseDir2 = saved[2];
		AppSettings.exportDir = saved[3];
	}

	/**
	 * J05/J06/J22: every registry of the first screen lists acts, among them the generic act a launch preset looks
	 * up by description; each ruolo offers its oggetti
	 */
	@Test
	void everyRegistryListsItsActsAndEachRuoloItsOggetti() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			for (int r = 0; r < panel.registroCombo.getItemCount(); r++) {
				panel.registroCombo.setSelectedIndex(r);
				String registry = AppSettings.codeAliases[r][0];
				for (int k = 0; k < panel.ruoloCombo.getItemCount(); k++) {
					panel.ruoloCombo.setSelectedIndex(k);
					assertTrue(panel.attiList.getModel().getSize() > 0, registry + " " + panel.ruoloCombo.getItemAt(k));
					assertTrue(panel.oggettoCombo.getItemCount() > 0, registry + " " + panel.ruoloCombo.getItemAt(k));
				}
				assertTrue(panel.attiList.getModel().getSize() > 0, registry);
				String preset = AppSettings.isStandardCode(registry) ? "Atto generico / Istanza generica"
						: registry.equals("PRCONC") ? "Fase Discussione - Deposito memorie - Atto generico"
						: AppSettings.isExecutionCode(registry) ? "Fase Discussione - Atto generico"
						: AppSettings.isSigpCode(registry) ? "CorsoCausa - Istanza generica depositabile dall'avvocato (V2)" : null;
				boolean found = preset == null;
				for (int i = 0; i < panel.attiList.getModel().getSize(); i++)
					found |= String.valueOf(panel.attiList.getModel().getElementAt(i)).startsWith(preset + " - (");
				assertTrue(found, registry + ": " + preset);
			}
		});
	}

	/** J01: with no sender yet the acts are listed without messages; tipo parte/atto only for the introductory act */
	@Test
	void actsWithoutSenderShowNoMessageAndAskTipoParteOnlyForTheIntroductoryAct() throws Exception {
		AppSettings.envelopeSizeText = "";
		AppSettings.interactiveMode = false;
		try (DialogAnswerer answerer = new DialogAnswerer()) {
			SwingUtilities.invokeAndWait(() -> {
				panel.ruoloCombo.setSelectedIndex(0);
				assertTrue(panel.attiList.getModel().getSize() > 1);
				for (int i = panel.attiList.getModel().getSize() - 1; i >= 0; i--) {
					panel.attiList.setSelectedIndex(i);
					String act = String.valueOf(panel.attiList.getModel().getElementAt(i));
					assertEquals(act.contains("(AttoIntroduttivo)"), combo("cbTipoParte").isEnabled(), act);
				}
			});
			assertFalse(answerer.allMessages().contains("mittente"), answerer.allMessages());
		}
	}

	@Test
	void folderModeFollowsTheCartellaChoice() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			assertEquals(SENDER, panel.senderCombo.getSelectedItem());
			panel.cartellaCombo.setSelectedIndex(2);
			assertEquals(TdAnnotations.tdAnnoData, AppSettings.annotationData);
			assertFalse(panel.cartellaCombo.isEditable());
			panel.cartellaCombo.setSelectedIndex(0);
			assertEquals(TdAnnotations.tdLibera, AppSettings.annotationData);
			assertTrue(panel.cartellaCombo.isEditable());
			// a typed folder name keeps the free mode
			panel.cartellaCombo.setSelectedItem("Pratica Bianchi");
			assertEquals(TdAnnotations.tdLibera, AppSettings.annotationData);
		});
	}

	@Test
	void nuovoClearsTheEnvelopeInProgress() throws Exception {
		AppSettings.baseDir2 = AppSettings.baseDir + "vecchia" + File.separator;
		AppSettings.attachments.add(new ActData());
		SwingUtilities.invokeAndWait(() -> {
			panel.idBustaField.setText("vecchia");
			panel.idBustaField.setEnabled(false);
			ActPanel.nuovoAtto(panel, new ActionEvent(panel, 0, "Nuovo"));
			assertEquals("", AppSettings.baseDir2);
			assertTrue(AppSettings.attachments.isEmpty());
			assertEquals("", panel.idBustaField.getText());
			assertTrue(panel.idBustaField.isEnabled());
			assertEquals(1, cartellaListeners(panel));
		});
	}

	@Test
	void apriReadsSenderFolderAndNameFromThePath() throws Exception {
		File busta = envelope("Pratica Bianchi", "Ricorso Bianchi", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Atto/>");
		try (DialogAnswerer answerer = new DialogAnswerer(new File(busta, "DatiAtto.xml"))) {
			SwingUtilities.invokeAndWait(() -> ActPanel.apriBusta(panel, new ActionEvent(panel, 0, "Apri")));
			assertEquals(busta.getAbsolutePath() + File.separator, AppSettings.baseDir2);
			assertEquals(SENDER, AppSettings.envelopeSizeText);
			assertEquals("Ricorso Bianchi", panel.idBustaField.getText());
			assertFalse(panel.idBustaField.isEnabled());
			assertFalse(panel.senderCombo.isEnabled());
		}
	}

	@Test
	void apriRefusesTheDatiAttoOfAComplementaryDeposit() throws Exception {
		File busta = envelope("Pratica Bianchi", "Deposito 1",
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?><DepositoComplementare/>");
		try (DialogAnswerer answerer = new DialogAnswerer(new File(busta, "DatiAtto.xml"))) {
			SwingUtilities.invokeAndWait(() -> ActPanel.apriBusta(panel, new ActionEvent(panel, 0, "Apri")));
			assertTrue(answerer.allMessages().contains("deposito complementare"), answerer.allMessages());
			assertTrue(panel.idBustaField.isEnabled());
		}
	}

	@Test
	void importaEndsAtTheLicenceRefusal() throws Exception {
		File source = envelope("Pratica Bianchi", "Ricorso Bianchi", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Atto/>");
		// "Sarà ora necessario verificare ... Proseguire?" -> Si'
		try (DialogAnswerer answerer = new DialogAnswerer(Integer.valueOf(0))) {
			SwingUtilities.invokeAndWait(() -> {
				panel.cartellaCombo.setSelectedIndex(0);
				panel.cartellaCombo.setSelectedItem("Pratica Rossi");
				panel.idBustaField.setText("Ricorso Rossi");
				ActPanel.importaBusta(panel, new ActionEvent(panel, 0, "Importa"));
			});
			assertTrue(answerer.allMessages().contains("non è autorizzato"), answerer.allMessages());
			assertTrue(answerer.questions.get(0).contains("codice fiscale del mittente"), answerer.questions.get(0));
		}
		assertFalse(new File(source.getParentFile(), "Ricorso Rossi").exists());
		assertFalse(new File(AppSettings.baseDir, "Pratica Rossi").exists());
	}

	@Test
	void avantiOnASicidActFindsTheComplementaryDepositSchema() throws Exception {
		// "Avanti" on a SICID act: no "depositi complementari non attivati" question
		try (DialogAnswerer answerer = new DialogAnswerer(Integer.valueOf(0), Integer.valueOf(0))) {
			MainMenuPanel[] main = new MainMenuPanel[1];
			SwingUtilities.invokeAndWait(() -> {
				main[0] = new MainFrame().getMainContentPane();
				main[0].showSearchPanel();
				main[0].finishStartup();
				ActPanel first = (ActPanel) main[0].searchPanel;
				first.cartellaCombo.setSelectedIndex(0);
				first.cartellaCombo.setSelectedItem("Pratica Rossi");
				first.idBustaField.setText("Memoria Rossi");
				first.ruoloCombo.setSelectedIndex(0);
				for (int i = 0; i < first.attiList.getModel().getSize(); i++)
					if (String.valueOf(first.attiList.getModel().getElementAt(i)).contains("Memoria")) first.attiList.setSelectedIndex(i);
			});
			SwingDriver.click(main[0], "btAvanti");
			for (int i = 0; i < 100 && SwingDriver.find(main[0], "ufficio") == null; i++)
				SwingDriver.sleep(100);
			assertNotNull(SwingDriver.find(main[0], "ufficio"), answerer.allMessages());
			assertFalse(String.join("\n", answerer.questions).contains("depositi complementari"), answerer.questions.toString());
			assertTrue(AppSettings.complementaryDepositsEnabled);
			assertEquals("tdLibera", AppSettings.loadProperties(AppSettings.getSlpctIniPath()).getProperty("last-tipo-des-cartella"));
		}
	}

	/** J22: the Rito combo beside Registro; "Cartabia" lists the SICID_CARTABIA acts */
	@Test
	void ritoCartabiaListsTheCartabiaActs() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			app.widgets.CodedComboBox rito = combo("cbTipoRito");
			assertTrue(rito.isVisible());
			assertFalse(rito.getBounds().intersects(panel.registroCombo.getBounds()));
			rito.setSelectedIndex(0);
			panel.ruoloCombo.setSelectedIndex(0);
			String cartabia = String.valueOf(((javax.swing.DefaultListModel<?>) panel.attiList.getModel()));
			assertTrue(cartabia.contains("Atto di citazione - (AttoIntroduttivo)") && !cartabia.contains("(Memoria)"), cartabia);
			rito.setSelectedIndex(1);
			panel.ruoloCombo.setSelectedIndex(0);
			assertTrue(String.valueOf(((javax.swing.DefaultListModel<?>) panel.attiList.getModel())).contains("(Memoria)"));
		});
	}

	@Test
	void cercaMovesToTheNextMatchingAct() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			panel.ruoloCombo.setSelectedIndex(0);
			panel.attiList.setSelectedIndex(0);
			((app.widgets.LimitedTextField) find(panel.getPanel(), "edCercaAtti")).setText("memoria");
			ActPanel.searchAtti(panel, new ActionEvent(panel.btCercaAtti, 0, "Cerca"));
			assertTrue(String.valueOf(panel.attiList.getSelectedValue()).contains("Memoria"),
					String.valueOf(panel.attiList.getSelectedValue()));
		});
	}

	@Test
	void oggettoIconChoosesTheCodeInTheRoleTree() throws Exception {
		Thread chooser = new Thread(() -> {
			try {
				for (int i = 0; i < 100; i++) {
					Thread.sleep(100);
					boolean[] done = new boolean[1];
					SwingUtilities.invokeAndWait(() -> done[0] = chooseInTree("102001"));
					if (done[0]) return;
				}
			} catch (Exception e) {
				// the test fails on the combo below
			}
		});
		chooser.start();
		SwingUtilities.invokeAndWait(() -> {
			panel.registroCombo.setSelectedIndex(0);
			panel.ruoloCombo.setSelectedIndex(0);
			app.widgets.SizedButton icon = (app.widgets.SizedButton) find(panel.getPanel(), "btOggetto");
			ActPanel.searchOggetto(panel, new ActionEvent(icon, 0, "Oggetto"));
		});
		chooser.join();
		assertEquals("102001", panel.oggettiCodes.elementAt(panel.oggettoCombo.getSelectedIndex()));
	}

	/**
	 * J25 then J41: an earlier envelope with Atto.enc opened with "Apri"; "Avanti" goes straight to the deposit and
	 * "Crea busta" opens: DatiAtto.xml stays valid against its schema (no envelope index out of its namespace)
	 */
	@Test
	void apriAvantiAndCreaBustaKeepDatiAttoValid() throws Exception {
		File busta = envelope("Pratica Bianchi", "Memoria Bianchi", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<p:Memoria xmlns:p=\"" + SchemaReaderTest.NS_MEMORIA + "\" xmlns:pt=\"" + SchemaReaderTest.NS_TA + "\""
				+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><pt:procedimento ruolo=\"ContenziosoCivile\" ufficio=\"0000000001\"/>"
				+ "<numeroRuolo>1234</numeroRuolo><anno>2025</anno><dataUdienza xsi:nil=\"true\"/><tipoMemoria>MI</tipoMemoria>"
				+ "<oggetto>Memoria istruttoria</oggetto></p:Memoria>");
		Files.write(new File(busta, "DatiAtto.ini").toPath(), ("last-atto-cod=ME001\nlast-atto-rootns={" + SchemaReaderTest.NS_MEMORIA
				+ "}\\:Memoria\n").getBytes(StandardCharsets.ISO_8859_1), java.nio.file.StandardOpenOption.APPEND);
		Files.write(new File(busta, "Atto.enc").toPath(), "busta cifrata".getBytes(StandardCharsets.ISO_8859_1));
		File data = new File(busta, "DatiAtto.xml");
		try (DialogAnswerer answerer = new DialogAnswerer(data)) {
			SwingUtilities.invokeAndWait(() -> ActPanel.apriBusta(panel, new ActionEvent(panel, 0, "Apri")));
		}
		boolean[] ok = new boolean[1];
		SwingUtilities.invokeAndWait(() -> ok[0] = panel.collectAndValidate(true, new String[1], new String[1], new String[1], new boolean[1]));
		assertTrue(ok[0]);
		SwingUtilities.invokeAndWait(() -> new ParentDialog(800, 600, "Memoria", true).dispose());
		SchemaReaderTest.validate(SchemaReaderTest.MEMORIA, new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8));
	}

	/** in the open OggettoDialog, selects the oggetto with the given code and confirms */
	private static boolean chooseInTree(String code) {
		for (java.awt.Window w : java.awt.Window.getWindows()) {
			if (!(w instanceof OggettoDialog) || !w.isShowing()) continue;
			javax.swing.JTree tree = (javax.swing.JTree) find(((OggettoDialog) w).getContentPane(), null);
			for (StructureNode node : ((RoleTree) tree.getModel().getRoot()).getNodes()) {
				if (node.getName().equals(code)) tree.setSelectionPath(new javax.swing.tree.TreePath(node.getPathFromRoot()));
			}
			((app.widgets.SizedButton) find(((OggettoDialog) w).getContentPane(), "btConferma")).doClick();
			return true;
		}
		return false;
	}

	/** the component with the given name (null: the first JTree) inside c */
	private static java.awt.Component find(java.awt.Container c, String name) {
		for (java.awt.Component child : c.getComponents()) {
			if (name == null ? child instanceof javax.swing.JTree : name.equals(child.getName())) return child;
			if (child instanceof java.awt.Container) {
				java.awt.Component found = find((java.awt.Container) child, name);
				if (found != null) return found;
			}
		}
		return null;
	}

	// ---- aids ----

	/** an earlier envelope as the program leaves it: <base>/<sender>/<folder>/<name>/DatiAtto.xml + .ini */
	private File envelope(String folder, String name, String xml) throws Exception {
		File dir = new File(AppSettings.baseDir, SENDER + File.separator + folder + File.separator + name);
		dir.mkdirs();
		Files.write(new File(dir, "DatiAtto.xml").toPath(), xml.getBytes(StandardCharsets.UTF_8));
		Files.write(new File(dir, "DatiAtto.ini").toPath(), ("last-codfisc-sender=" + SENDER + "\nVersioneSchema="
				+ AppSettings.schemaVersion + "\nlast-registro-cod=CC\nlast-ruolo-cod=0\n").getBytes(StandardCharsets.ISO_8859_1));
		return dir;
	}

	private app.widgets.CodedComboBox combo(String name) {
		for (java.awt.Component c : panel.getPanel().getComponents()) {
			if (name.equals(c.getName())) return (app.widgets.CodedComboBox) c;
		}
		throw new AssertionError(name);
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
