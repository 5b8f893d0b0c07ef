package appmain;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * From the program's start, an envelope opened with "Apri" and "Avanti": "Mantieni" of its Atto.enc shows the
 * deposit panel; "Salva busta in" copies the envelope to the chosen folder, "Apri" opens one of the deposit's files.
 */
class DepositPanelTest {
	static final String SENDER = "RSSMRA80A01H501U";
	static final String LAWYER = "<Avvocato mittente=\"true\"><Cognome>Rossi</Cognome><Nome>Mario</Nome><CodiceFiscale>" + SENDER
			+ "</CodiceFiscale></Avvocato>";

	@TempDir
	Path work;

	@BeforeEach
	void setUp() throws Exception {
		AppSettings.interactiveMode = false;
		AppSettings.relataMode = false;
		AppSettings.invoiceMode = false;
		AppSettings.launchMode = TabModes.MODE_A;
		AppSettings.currentEnvelopeDir = work.toString() + File.separator;
		AppSettings.attachments = new Vector();
		AppSettings.mainActPath = "";
		Files.write(work.resolve("Atto.enc"), "busta cifrata".getBytes(StandardCharsets.ISO_8859_1));
		Files.write(work.resolve("DatiAtto.xml"), "<DatiAtto/>".getBytes(StandardCharsets.ISO_8859_1));
	}

	@AfterEach
	void tearDown() {
		for (Window w : Window.getWindows())
			w.dispose();
		AppSettings.schemaSetsDir = null;
	}

	/** answers the next option box with the option of that text */
	private static void choose(String option) {
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows()) {
				JOptionPane pane = w.isShowing() ? MainWindowTest.findType((Container) w, JOptionPane.class) : null;
				if (pane != null) {
					SwingDriver.onEdt(() -> pane.setValue(option));
					return;
				}
			}
			SwingDriver.sleep(50);
		}
		throw new AssertionError("no question shown");
	}

	/**
	 * "Rigenera" invalidates the envelope: its Atto.enc is no longer there to be sent; an envelope with
	 * attachments marked for a complementary deposit, when these are not enabled, asks first and unmarks them
	 */
	@Test
	void regeneratingRemovesTheEnvelope() throws Exception {
		Files.write(work.resolve("DatiAtto.ini"), "allegati=1\nallegato.0.complementare=S\n".getBytes(StandardCharsets.ISO_8859_1));
		AppSettings.loadBusta("");
		AppSettings.complementaryDepositsEnabled = false;
		MainFrame[] holder = new MainFrame[1];
		SwingDriver.onEdt(() -> holder[0] = new MainFrame());
		MainMenuPanel panel = holder[0].getMainContentPane();
		panel.dataList = new Vector(AppSettings.attachments);

		SwingDriver.later(panel::onEnd);
		choose("Rigenera");
		assertTrue(SwingDriver.answer(JOptionPane.YES_OPTION).contains("INVALIDATA"));
		assertTrue(SwingDriver.answer(JOptionPane.YES_OPTION).contains("depositi complementari non \u00e8 attivata"));
		assertFalse(((ActData) panel.dataList.get(0)).complementary);
		for (int i = 0; i < 50 && Files.exists(work.resolve("Atto.enc")); i++)
			SwingDriver.sleep(100);
		assertFalse(Files.exists(work.resolve("Atto.enc")));
	}

	@Test
	void saveTheEnvelopeInAFolderAndOpenAFile() throws Exception {
		ProgramStart start = new ProgramStart(ProgramStart.iniText("desk-command=" + ProgramStart.desk() + "\n"), LAWYER);
		Path busta = start.envelope(SENDER, "Memoria Bianchi", "0000000001", "memoria.pdf");
		Files.write(busta.resolve("Atto.enc"), "busta cifrata".getBytes(StandardCharsets.ISO_8859_1));
		DepositPanel p = start.toDepositPanel(busta, 0); // "Mantieni"
		assertTrue(p.saveButton.isEnabled() && p.sendButton.isEnabled());

		Path dest = Files.createDirectory(work.resolve("chiavetta"));
		try (DialogAnswerer answerer = new DialogAnswerer(dest.toFile(), 0)) {
			SwingDriver.click(p, "btSalvaBusta");
			for (int i = 0; i < 50 && answerer.questions.isEmpty(); i++)
				SwingDriver.sleep(100);
			assertTrue(answerer.questions.toString().contains("Busta salvata in"), answerer.questions.toString());
		}
		assertArrayEquals(Files.readAllBytes(busta.resolve("Atto.enc")), Files.readAllBytes(dest.resolve("Atto.enc")));

		long before = ProgramStart.deskLines();
		SwingDriver.click(p, "btApri");
		for (int i = 0; i < 50 && (p.openPopupMenu == null || !p.openPopupMenu.isShowing()); i++)
			SwingDriver.sleep(100);
		JPopupMenu menu = p.openPopupMenu;
		assertEquals(2, menu.getComponentCount());
		assertEquals("memoria.pdf", ((JMenuItem) menu.getComponent(0)).getText());
		JMenuItem item = (JMenuItem) menu.getComponent(1);
		assertEquals("DatiAtto.xml", item.getText());
		SwingDriver.onEdt(item::doClick);
		String added = ProgramStart.deskCallsAfter(before, "DatiAtto.xml");
		assertTrue(added.contains(busta.resolve("DatiAtto.xml").toString()), added);
	}

	/**
	 * "Atto principale" sets the main act "Crea busta" requires; "Allegati" opens an attachment for
	 * changes: "Sfoglia" refuses a file of the envelope folder; type, conformity and "deposito complementare" go
	 * into the attachment
	 */
	@Test
	void mainActAndAttachmentAreChosenOnTheDepositPanel() throws Exception {
		ProgramStart start = new ProgramStart(ProgramStart.iniText(""), LAWYER);
		Path busta = start.envelope(SENDER, "Memoria Bianchi", "0000000001", "", "allegato.pdf");
		DepositPanel p = start.toDepositPanel(busta);
		// regenerated after "Apri", DatiAtto.xml stays valid: its earlier envelope index replaced, not repeated
		SchemaReaderTest.validate(SchemaReaderTest.MEMORIA, Files.readString(busta.resolve("DatiAtto.xml")));
		ActData attachment = (ActData) AppSettings.attachments.elementAt(0);
		SwingDriver.click(p, "btAllegati");
		for (int i = 0; i < 50 && MenuSelectionManager.defaultManager().getSelectedPath().length == 0; i++)
			SwingDriver.sleep(100);
		SwingDriver.later(((JMenuItem) ((JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0]).getComponent(0))::doClick);
		AttachmentDialog dialog = SwingDriver.waitWindow(AttachmentDialog.class);
		File inside = new File(CadesPadesSignerTest.pdf(busta, "copia.pdf"));
		try (DialogAnswerer answerer = new DialogAnswerer(inside, 0)) {
			SwingDriver.click(dialog.getContentPane(), "btSfoglia");
			for (int i = 0; i < 50 && answerer.questions.isEmpty(); i++)
				SwingDriver.sleep(100);
			assertTrue(answerer.questions.toString().contains("coincidente con la cartella della busta"), answerer.questions.toString());
		}
		SwingDriver.onEdt(() -> {
			assertEquals(attachment.fileName, dialog.getAttachNameField().getText());
			dialog.getAttachDescField().setText("documento");
			dialog.getTypeCombo().setSelectedIndex(dialog.types.indexOf(ActType.taSemplice));
			dialog.getConformityCombo().setSelectedIndex(dialog.conformityTypes.indexOf(ConfirmationType.aConfAutoCopiaInf));
			dialog.getConformityDescField().setText("copia | della sentenza");
			dialog.getComplementCombo().setSelectedIndex(1);
		});
		SwingDriver.click(dialog.getContentPane(), "btConferma");
		SwingDriver.waitClosed(dialog);
		assertEquals("documento", attachment.filePath);
		assertEquals(busta.resolve("allegato.pdf").toString(), attachment.fileName);
		assertEquals(ActType.taSemplice, attachment.type);
		assertEquals(ConfirmationType.aConfAutoCopiaInf, attachment.confirmation);
		assertEquals("copia   della sentenza", attachment.description);
		assertTrue(attachment.complementary);
		assertTrue(AppSettings.attachmentsModified);

		Path act = Files.write(Files.createDirectory(work.resolve("documenti")).resolve("atto.pdf"), "%PDF".getBytes(StandardCharsets.ISO_8859_1));
		try (DialogAnswerer answerer = new DialogAnswerer(act.toFile())) {
			SwingDriver.onEdt(p.mainActButton::doClick);
		}
		assertEquals(act.toString(), AppSettings.mainActPath);
		assertEquals(act.toString(), AppSettings.loadProperties(busta.resolve("DatiAtto.ini").toString()).getProperty("busta-atto-principale"));
		// saved with the envelope's state, the conformity description is there after the next "Apri"
		MainMenuPanel menu = start.frame.getMainContentPane();
		for (int i = 0; i < 20 && !menu.searchPanel.isShowing(); i++) {
			SwingDriver.click(menu, "btIndietro");
			SwingDriver.sleep(300);
		}
		try (DialogAnswerer answerer = new DialogAnswerer(busta.resolve("DatiAtto.xml").toFile(), JOptionPane.YES_OPTION)) {
			SwingDriver.click(menu.searchPanel, "btApri");
			for (int i = 0; i < 50 && AppSettings.attachments.contains(attachment); i++)
				SwingDriver.sleep(100);
		}
		SwingDriver.onEdt(() -> assertEquals("copia   della sentenza", ((ActData) AppSettings.attachments.elementAt(0)).description));
	}

	/**
	 * From the program's start: an Atto di citazione filled with its parties, lawyer and value; on the deposit
	 * panel "Altro ..." offers the NIR, filled from the parties and the value of DatiAtto.xml and attached (taNIR)
	 */
	@Test
	void nirOfAnIntroductoryActIsFilledFromItsParties() throws Exception {
		String sender = SENDER;
		MainMenuPanel panel = new ProgramStart(ProgramStart.iniText("last-tipo-des-cartella=tdAnno\n"), LAWYER).frame.getMainContentPane();

		// first screen: the Atto di citazione of an Attore
		SwingDriver.type(panel, "edIdBusta", "citazione1");
		SwingDriver.onEdt(() -> {
			((javax.swing.JComboBox<?>) SwingDriver.find(panel, "cbTipoParte")).setSelectedIndex(0);
			((javax.swing.JComboBox<?>) SwingDriver.find(panel, "cbTipoAtto")).setSelectedIndex(1);
		});
		SwingDriver.click(panel, "btAvanti");
		waitFor(() -> SwingDriver.find(panel, "ufficio") != null);
		SwingDriver.onEdt(() -> ((app.widgets.CodedComboBox) SwingDriver.find(panel, "ufficio")).setCode("0000000001"));
		SwingDriver.click(panel, "btAvanti");
		waitFor(() -> SwingDriver.find(panel, "esWizTable") != null);
		party(panel, 0, "Rossi", "RSSMRA85T10A562S", 0);
		party(panel, 1, "Alfa srl", "01234567897", 1);
		SwingDriver.click(panel, "btAvanti");
		waitFor(() -> SwingDriver.find(panel, "ufficio") == null && SwingDriver.find(panel, "denominazione") == null
				&& ActFormTest.tables(panel, new java.util.ArrayList<RowTablePanel>()).size() == 1);
		// the lawyer from the professionals list, representing the Attore picked in the key-reference combo
		WizardDialog lawyer = ActFormTest.newRow(panel, 0);
		SwingDriver.click(lawyer, "btAvvocati");
		ProfessionalsDialog list = SwingDriver.waitWindow(ProfessionalsDialog.class);
		SwingDriver.click(list.getContentPane(), "btConferma");
		SwingDriver.waitClosed(list);
		WizardDialog represented = ActFormTest.newRow(lawyer.getContentPane(), 0);
		javax.swing.JComboBox<?> ref = (javax.swing.JComboBox<?>) SwingDriver.find(represented, "parteRappresentata");
		assertEquals(2, ref.getItemCount());
		SwingDriver.onEdt(() -> ref.setSelectedIndex(0));
		ActFormTest.confirm(represented);
		ActFormTest.confirm(lawyer);
		SwingDriver.click(panel, "btAvanti");
		waitFor(() -> SwingDriver.find(panel, "valoreCausa") != null);
		SwingDriver.onEdt(() -> ((app.widgets.NumericField) SwingDriver.find(panel, "valoreCausa")).setDoubleValue(15000));
		SwingDriver.click(panel, "btAvanti");
		waitFor(() -> SwingDriver.find(panel, "indirizzoPec") != null);
		SwingDriver.type(panel, "indirizzoPec", "mario.rossi@pec.example");
		for (int i = 0; i < 6 && !panel.detailVisible; i++) {
			SwingDriver.click(panel, "btAvanti");
			SwingDriver.sleep(300);
		}
		waitFor(() -> panel.detailVisible);
		SchemaReaderTest.validate(SchemaReaderTest.INTRO, new String(Files.readAllBytes(new File(AppSettings.currentEnvelopeDir, "DatiAtto.xml").toPath()), StandardCharsets.UTF_8));

		DepositPanel deposit = MainWindowTest.findType(panel, DepositPanel.class);
		JMenuItem nir = null;
		for (Component c : deposit.otherPopupMenu.getComponents())
			if (c instanceof JMenuItem && ((JMenuItem) c).getText().equals("Nota di iscrizione a ruolo"))
				nir = (JMenuItem) c;
		JMenuItem item = nir;
		assertTrue(item != null);
		SwingDriver.onEdt(item::doClick);
		int i = AppSettings.findAttachmentIndexByType(ActType.taNIR, -1);
		assertTrue(i >= 0);
		String pdf = ((ActData) AppSettings.attachments.elementAt(i)).fileName;
		try (org.apache.pdfbox.pdmodel.PDDocument doc = org.apache.pdfbox.pdmodel.PDDocument.load(new File(pdf))) {
			assertTrue(doc.getDocumentCatalog().getAcroForm() == null || doc.getDocumentCatalog().getAcroForm().getFields().isEmpty(),
					"flattened");
			assertTrue(doc.getNumberOfPages() >= 2, "parties pages appended");
		}
		String text = SectionDialogsTest.text(pdf);
		// PROMOSSA DA, CONTRO, the value of the case and the parties page
		assertTrue(text.contains("ROSSI (Persona fisica)\nC.F. RSSMRA85T10A562S\nCON L'Avv. MARIO ROSSI (C.F. " + sender + ")\nALFA SRL"), text);
		assertTrue(text.contains("RUOLO CONTENZIOSO CIVILE"), text);
		assertTrue(text.contains("Euro 15.000,00"), text);
		assertTrue(text.contains("[ ATTORI / RICORRENTI / APPELLANTI ]\nROSSI (Persona fisica)"), text);
		assertTrue(text.contains("[ CONVENUTI / RESISTENTI / APPELLATI ]\nALFA SRL (Persona giuridica)"), text);
	}

	private static void party(Container page, int table, String name, String taxCode, int nature) {
		WizardDialog d = ActFormTest.newRow(page, table);
		SwingDriver.type(d, "denominazione", name);
		SwingDriver.type(d, "codiceFiscale", taxCode);
		javax.swing.JComboBox<?> combo = (javax.swing.JComboBox<?>) SwingDriver.find(d, "naturaGiuridica");
		SwingDriver.onEdt(() -> combo.setSelectedIndex(nature));
		ActFormTest.confirm(d);
	}

	private static void waitFor(java.util.function.BooleanSupplier cond) {
		for (int i = 0; i < 100 && !cond.getAsBoolean(); i++)
			SwingDriver.sleep(100);
		assertTrue(cond.getAsBoolean());
	}
}
