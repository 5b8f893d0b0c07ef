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

import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * J33: the last wizard step on an act whose envelope exists ("Mantieni") shows the deposit panel;
 * J34: "Salva busta in" copies the envelope to the chosen folder, "Apri" opens one of the deposit's files.
 */
class DepositPanelTest {

	@TempDir
	Path work;

	@BeforeEach
	void setUp() throws Exception {
		AppSettings.interactiveMode = false;
		AppSettings.relataMode = false;
		AppSettings.invoiceMode = false;
		AppSettings.defaultTab = TabModes.MODE_A;
		AppSettings.baseDir2 = work.toString() + File.separator;
		AppSettings.attachments = new Vector();
		AppSettings.bustaFileName = "";
		Files.write(work.resolve("Atto.enc"), "busta cifrata".getBytes(StandardCharsets.ISO_8859_1));
		Files.write(work.resolve("DatiAtto.xml"), "<DatiAtto/>".getBytes(StandardCharsets.ISO_8859_1));
	}

	@AfterEach
	void tearDown() {
		for (Window w : Window.getWindows())
			w.dispose();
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

	@Test
	void j33KeepingTheEnvelopeShowsTheDepositPanelAndKeepsComplementaryFlags() throws Exception {
		AppSettings.hasComplementaryDeposits = true;
		AppSettings.complementaryDepositsEnabled = false;
		MainFrame[] holder = new MainFrame[1];
		SwingDriver.onEdt(() -> holder[0] = new MainFrame());
		MainMenuPanel panel = holder[0].getMainContentPane();
		ActData complementary = new ActData();
		complementary.complementary = true;
		panel.dataList = new Vector();
		panel.dataList.add(complementary);

		SwingDriver.later(panel::onEnd);
		choose("Mantieni");
		for (int i = 0; i < 50 && !panel.detailVisible; i++)
			SwingDriver.sleep(100);

		assertTrue(panel.detailVisible);
		assertTrue(panel.envelopeExists);
		assertTrue(complementary.complementary);
		assertTrue(MainWindowTest.findType(panel, DepositPanel.class) != null);
	}

	/**
	 * J33: "Rigenera" invalidates the envelope: its Atto.enc is no longer there to be sent; an envelope with
	 * attachments marked for a complementary deposit, when these are not enabled, asks first and unmarks them
	 */
	@Test
	void j33RegeneratingRemovesTheEnvelope() throws Exception {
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
	void j34SaveTheEnvelopeInAFolderAndOpenAFile() throws Exception {
		Path dest = Files.createDirectory(work.resolve("chiavetta"));
		AppSettings.deskCommand = new File("stubs/desk.sh").getAbsolutePath();
		DepositPanel[] holder = new DepositPanel[1];
		javax.swing.JFrame f = new javax.swing.JFrame();
		SwingDriver.onEdt(() -> {
			holder[0] = new DepositPanel(null, "", "", "AttoGenerico", true, 0, 400);
			f.setContentPane(holder[0]);
			f.setSize(700, 400);
			f.setVisible(true);
		});
		DepositPanel p = holder[0];
		assertTrue(p.saveButton.isEnabled() && p.sendButton.isEnabled());

		SwingDriver.click(p, "btSalvaBusta");
		JFileChooser chooser = null;
		for (int i = 0; i < 100 && chooser == null; i++) {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof Container && MainWindowTest.findType((Container) w, JFileChooser.class) != null)
					chooser = MainWindowTest.findType((Container) w, JFileChooser.class);
			SwingDriver.sleep(50);
		}
		JFileChooser fc = chooser;
		SwingDriver.onEdt(() -> {
			fc.setSelectedFile(dest.toFile());
			fc.approveSelection();
		});
		File copy = dest.resolve("Atto.enc").toFile();
		for (int i = 0; i < 50 && !copy.exists(); i++)
			SwingDriver.sleep(100);
		assertArrayEquals(Files.readAllBytes(work.resolve("Atto.enc")), Files.readAllBytes(copy.toPath()));

		Path log = new File(System.getenv().getOrDefault("DESK_LOG", "/tmp/slpct-desk.log")).toPath();
		long before = Files.exists(log) ? Files.size(log) : 0;
		SwingDriver.click(p, "btApri");
		for (int i = 0; i < 50 && (p.openPopupMenu == null || !p.openPopupMenu.isShowing()); i++)
			SwingDriver.sleep(100);
		JPopupMenu menu = p.openPopupMenu;
		assertEquals(1, menu.getComponentCount());
		JMenuItem item = (JMenuItem) menu.getComponent(0);
		assertEquals("DatiAtto.xml", item.getText());
		SwingDriver.onEdt(item::doClick);
		String added = "";
		for (int i = 0; i < 50 && !added.contains("DatiAtto.xml"); i++) {
			SwingDriver.sleep(100);
			if (Files.exists(log))
				added = new String(Files.readAllBytes(log), StandardCharsets.UTF_8).substring((int) before);
		}
		assertTrue(added.contains(work.resolve("DatiAtto.xml").toString()), added);
	}

	/**
	 * J35/J41: "Atto principale" sets the main act "Crea busta" requires; J32: "Allegati" opens an attachment for
	 * changes: "Sfoglia" refuses a file of the envelope folder; type, conformity and "deposito complementare" go
	 * into the attachment
	 */
	@Test
	void mainActAndAttachmentAreChosenOnTheDepositPanel() throws Exception {
		AppSettings.autoDownload = true;
		AppSettings.complementaryDepositsEnabled = true;
		Path act = Files.write(Files.createDirectory(work.resolve("documenti")).resolve("atto.pdf"), "%PDF".getBytes(StandardCharsets.ISO_8859_1));
		ActData attachment = new ActData();
		attachment.fileName = act.toString();
		attachment.type = ActType.taSemplice;
		AppSettings.attachments.add(attachment);
		AppSettings.attachmentsModified = false;
		DepositPanel[] holder = new DepositPanel[1];
		SwingDriver.onEdt(() -> holder[0] = new DepositPanel(null, "", "", "Memoria", false, 0, 400));
		DepositPanel p = holder[0];
		try (DialogAnswerer answerer = new DialogAnswerer(act.toFile())) {
			SwingDriver.onEdt(p.mainActButton::doClick);
		}
		assertEquals(act.toString(), AppSettings.bustaFileName);
		assertEquals(act.toString(), AppSettings.loadProperties(work.resolve("DatiAtto.ini").toString()).getProperty("busta-atto-principale"));

		SwingDriver.later(() -> DepositPanel.handleEdit(p, new java.awt.event.ActionEvent(p, 0, "0")));
		AttachmentDialog dialog = SwingDriver.waitWindow(AttachmentDialog.class);
		File inside = Files.write(work.resolve("copia.pdf"), "%PDF".getBytes(StandardCharsets.ISO_8859_1)).toFile();
		try (DialogAnswerer answerer = new DialogAnswerer(inside)) {
			SwingDriver.onEdt(() -> AttachmentDialog.browseFiles(dialog, null));
			assertTrue(answerer.allMessages().contains("coincidente con la cartella della busta"), answerer.allMessages());
		}
		SwingDriver.onEdt(() -> {
			assertEquals(act.toString(), dialog.getAttachNameField().getText());
			dialog.getAttachDescField().setText("documento");
			dialog.getTypeCombo().setSelectedIndex(dialog.types.indexOf(ActType.taSemplice));
			dialog.getConformityCombo().setSelectedIndex(dialog.conformityTypes.indexOf(ConfirmationType.aConfAutoCopiaInf));
			dialog.getConformityDescField().setText("copia | della sentenza");
			dialog.getComplementCombo().setSelectedIndex(1);
			AttachmentDialog.confirm(dialog, null);
		});
		SwingDriver.waitClosed(dialog);
		assertEquals("documento", attachment.filePath);
		assertEquals(act.toString(), attachment.fileName);
		assertEquals(ActType.taSemplice, attachment.type);
		assertEquals(ConfirmationType.aConfAutoCopiaInf, attachment.confirmation);
		assertEquals("copia   della sentenza", attachment.description);
		assertTrue(attachment.complementary);
		assertTrue(AppSettings.attachmentsModified);
	}

	/**
	 * J42 from the program's start: an Atto di citazione filled with its parties, lawyer and value; on the deposit
	 * panel "Altro ..." offers the NIR, filled from the parties and the value of DatiAtto.xml and attached (taNIR)
	 */
	@Test
	void nirOfAnIntroductoryActIsFilledFromItsParties() throws Exception {
		String sender = "RSSMRA80A01H501U";
		Path docs = Files.createDirectory(work.resolve("docs"));
		Path all = Files.createDirectory(work.resolve("all"));
		Files.copy(java.nio.file.Paths.get("src/main/dist/uffici.xml"), all.resolve("uffici.xml"));
		String today = DateUtils.today();
		Files.write(docs.resolve("slpct.ini"), ("app-curr-version=1.29.5\nlicense-accepted=S\nlast-codfisc-sender=" + sender
				+ "\nlast-tipo-des-cartella=tdAnno\nlast-checkupdate=" + today + "\nlast-checkupdateatti=" + today + "\n")
				.getBytes(StandardCharsets.ISO_8859_1));
		Files.write(docs.resolve("Avvocati.xml"), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Avvocati><Avvocato mittente=\"true\"><Cognome>Rossi</Cognome>"
				+ "<Nome>Mario</Nome><CodiceFiscale>" + sender + "</CodiceFiscale></Avvocato></Avvocati>").getBytes(StandardCharsets.UTF_8));
		AppSettings.interactiveMode = true;
		AppSettings.exportDir = new File("src/main/dist").getAbsolutePath() + File.separator;
		Thread main = new Thread(() -> ESFormAvvio.main(new String[] { "SLPCT_DOCS_PATH", docs.toString(), "SLPCT_ALLUSERS_PATH", all.toString() }));
		main.start();
		main.join(60000);
		MainMenuPanel panel = SwingDriver.waitWindow(MainFrame.class).getMainContentPane();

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
		SchemaReaderTest.validate(SchemaReaderTest.INTRO, new String(Files.readAllBytes(new File(AppSettings.baseDir2, "DatiAtto.xml").toPath()), StandardCharsets.UTF_8));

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
		String text = PdfFilingGeneratorTest.text(pdf);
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
