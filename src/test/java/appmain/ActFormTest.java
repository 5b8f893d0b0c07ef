package appmain;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JTree;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.widgets.NumericField;

/**
 * The schema-driven act form as the wizard builds it (J27): row tables filled through the nested row wizard,
 * key-reference combos, choices, page validation; the DatiAtto.xml it gives (J33); the schema tree viewer (J57).
 */
class ActFormTest {

	JFrame frame;
	WizardPanel wizard;
	Vector savedLawyers;
	String savedSender;

	@BeforeEach
	void setUp() {
		savedLawyers = AppSettings.columnTypes;
		savedSender = AppSettings.envelopeSizeText;
		AppSettings.interactiveMode = true;
		AppSettings.schemaVersion = AppSettings.currentCaseType;
		AppSettings.baseDir2 = "";
		AppSettings.attachments = new Vector();
		AppSettings.caseYear = "0000000001";
		AppSettings.outputDir = new java.io.File("src/main/dist").getAbsolutePath() + java.io.File.separator; // uffici.xml
	}

	@AfterEach
	void tearDown() {
		SwingDriver.onEdt(() -> {
			for (Window w : Window.getWindows())
				w.dispose();
		});
		AppSettings.interactiveMode = false;
		AppSettings.columnTypes = savedLawyers;
		AppSettings.envelopeSizeText = savedSender;
	}

	void open(String act, String ns) {
		SwingDriver.onEdt(() -> {
			frame = new JFrame();
			wizard = new WizardPanel(0);
			frame.getContentPane().add(wizard);
			frame.setSize(900, 700);
			frame.setVisible(true);
			wizard.loadSchema("src/main/dist/Schema20210426/Atti/" + act + ".xsd", ns, act);
		});
		// the first page holds the destination office, taken from the one chosen before the form
		SwingDriver.click(wizard, "btAvanti");
		SwingDriver.onEdt(() -> assertNull(SwingDriver.find(wizard, "ufficio")));
	}

	/** the act reopened from its DatiAtto.xml (J25), so that every page can be passed with "Avanti" */
	void openPrefilled() throws Exception {
		java.nio.file.Path dir = java.nio.file.Files.createTempDirectory("slpct-busta");
		java.nio.file.Files.write(dir.resolve("DatiAtto.xml"), SchemaReaderTest.INTRO_XML.getBytes(java.nio.charset.StandardCharsets.UTF_8));
		AppSettings.baseDir2 = dir.toString() + java.io.File.separator;
		open("AttoIntroduttivo", SchemaReaderTest.NS_INTRO);
	}

	/** "Avanti" until the page holding the named field */
	void advanceTo(String field) {
		for (int i = 0; i < 10 && !(SwingDriver.find(wizard, field) != null && SwingDriver.find(wizard, field).isShowing()); i++) {
			SwingDriver.click(wizard, "btAvanti");
			SwingDriver.sleep(200);
		}
		assertTrue(SwingDriver.find(wizard, field).isShowing(), field);
	}

	FormPanel page() {
		for (Component c : wizard.getComponents())
			if (c instanceof FormPanel)
				return (FormPanel) c;
		throw new AssertionError("no page");
	}

	static List<Component> all(Container c, List<Component> out) {
		for (Component x : c.getComponents()) {
			out.add(x);
			if (x instanceof Container)
				all((Container) x, out);
		}
		return out;
	}

	static List<RowTablePanel> tables(Container c, List<RowTablePanel> out) {
		for (Component x : c.getComponents()) {
			if (x instanceof RowTablePanel && x.isShowing())
				out.add((RowTablePanel) x);
			if (x instanceof Container)
				tables((Container) x, out);
		}
		return out;
	}

	/** presses "Nuovo" of a row table and returns the row wizard it opens */
	static WizardDialog newRow(Container host, int table) {
		RowTablePanel t = tables(host, new ArrayList<RowTablePanel>()).get(table);
		List<Window> before = new ArrayList<Window>();
		for (Window w : Window.getWindows())
			if (w.isShowing())
				before.add(w);
		SwingDriver.click(t, "btNuovo");
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			for (Window w : Window.getWindows())
				if (w instanceof WizardDialog && w.isShowing() && !before.contains(w))
					return (WizardDialog) w;
			SwingDriver.sleep(50);
		}
		throw new AssertionError("no row wizard");
	}

	/** "Conferma" of a row wizard */
	static void confirm(WizardDialog d) {
		for (int i = 0; i < 5 && d.isShowing(); i++) {
			SwingDriver.click(d, "btAvanti");
			SwingDriver.sleep(200);
		}
		assertFalse(d.isShowing());
		assertTrue(d.confirmed);
	}

	@Test
	void anOptionalElementIsEditableOnlyOnceItsBoxIsTicked() {
		open("AttoIntroduttivo", SchemaReaderTest.NS_INTRO);
		WizardDialog row = newRow(wizard, 0);
		Component street = SwingDriver.find(row, "via");
		app.widgets.LockableCheckBox[] box = new app.widgets.LockableCheckBox[1];
		SwingDriver.onEdt(() -> {
			for (Component c : all(row, new ArrayList<Component>()))
				if (c instanceof app.widgets.LockableCheckBox && ((AbstractButton) c).getText().startsWith("Indirizzo"))
					box[0] = (app.widgets.LockableCheckBox) c;
			assertFalse(street.isEnabled());
			box[0].doClick();
			assertTrue(street.isEnabled());
			box[0].doClick();
			assertFalse(street.isEnabled());
		});
	}

	@Test
	void eachRowTableHasItsCaption() {
		open("AttoIntroduttivo", SchemaReaderTest.NS_INTRO);
		List<String> captions = new ArrayList<String>();
		SwingDriver.onEdt(() -> {
			for (Component c : all(page(), new ArrayList<Component>()))
				if (c instanceof javax.swing.JLabel)
					captions.add(((javax.swing.JLabel) c).getText());
		});
		assertTrue(captions.contains("Attore (parte che promuove il procedimento):"), captions.toString());
		assertTrue(captions.contains("Chiamato (terzo chiamato in causa):"), captions.toString());
	}

	@Test
	void aListIsSearchedFromTheCercaButtonTheFieldSpecGivesIt() {
		AppSettings.loadCustomWizardTable();
		open("Memoria", SchemaReaderTest.NS_MEMORIA);
		SwingDriver.click(wizard, "spCercatipoMemoria");
		SearchListDialog search = SwingDriver.waitWindow(SearchListDialog.class);
		SwingDriver.type(search.getContentPane(), "edCerca", "replica");
		SwingDriver.click(search.getContentPane(), "btCerca");
		SwingDriver.click(search.getContentPane(), "btConferma");
		SwingDriver.waitClosed(search);
		app.widgets.CodedComboBox combo = (app.widgets.CodedComboBox) SwingDriver.find(wizard, "tipoMemoria");
		SwingDriver.onEdt(() -> assertEquals("MR", combo.getCode()));
	}

	@Test
	void aRequiredComboOrFieldLeftEmptyIsRefusedAndGetsTheFocus() {
		open("AttoIntroduttivo", SchemaReaderTest.NS_INTRO);
		WizardDialog d = newRow(wizard, 0);
		SwingDriver.type(d, "denominazione", "Rossi Mario");
		SwingDriver.type(d, "codiceFiscale", "RSSMRA85T10A562S");
		String[] msg = new String[1];
		SwingDriver.onEdt(() -> {
			assertFalse(((JComboBox<?>) SwingDriver.find(d, "naturaGiuridica")).isEditable());
			for (Component c : all(d.getContentPane(), new ArrayList<Component>()))
				if (c instanceof FormPanel) {
					FormPanel.refresh((FormPanel) c);
					assertFalse(((FormPanel) c).validate(msg, false));
				}
			d.dispose();
		});
		assertEquals("Natura giuridica è un campo obbligatorio", msg[0]);
		SwingDriver.onEdt(() -> frame.dispose());

		AppSettings.loadCustomWizardTable();
		open("Memoria", SchemaReaderTest.NS_MEMORIA);
		// the field-spec table (wizard.tbl) gives this field its caption
		assertEquals("Oggetto della memoria", ((javax.swing.JLabel) SwingDriver.find(wizard, "lboggetto")).getText());
		SwingDriver.type(wizard, "anno", "2025");
		SwingDriver.type(wizard, "oggetto", "Memoria istruttoria");
		boolean[] ok = new boolean[1];
		SwingDriver.onEdt(() -> {
			FormPanel.refresh(page());
			ok[0] = page().validate(msg, false);
		});
		assertFalse(ok[0]);
		assertEquals("Numero ruolo è un campo obbligatorio", msg[0]);
		Component field = SwingDriver.find(wizard, "numeroRuolo");
		long end = System.currentTimeMillis() + 3000;
		while (KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() != field && System.currentTimeMillis() < end)
			SwingDriver.sleep(50);
		assertSame(field, KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner());
	}

	@Test
	void theCalcolaButtonByAShareFillsItFromAFraction() throws Exception {
		// J30
		openPrefilled();
		advanceTo("quota");
		SwingDriver.onEdt(() -> {
			for (Component c : all(wizard, new ArrayList<Component>()))
				if (c instanceof app.widgets.LockableCheckBox && "Diritti reali".equals(((AbstractButton) c).getText()))
					((AbstractButton) c).doClick();
		});
		SwingDriver.click(wizard, "spFrazioneQuotaquota");
		FractionDialog f = SwingDriver.waitWindow(FractionDialog.class);
		// an empty or improper fraction is refused and the dialog stays open
		try (DialogAnswerer answers = new DialogAnswerer()) {
			SwingDriver.click(f.getContentPane(), "btConferma");
			SwingDriver.type(f.getContentPane(), "edNumeratore", "5");
			SwingDriver.type(f.getContentPane(), "edDenominatore", "3");
			SwingDriver.click(f.getContentPane(), "btConferma");
			assertTrue(f.isShowing());
			assertEquals(2, answers.messages.stream().filter(m -> m.contains("Valori frazione non validi")).count(), answers.allMessages());
		}
		SwingDriver.type(f.getContentPane(), "edNumeratore", "1");
		SwingDriver.click(f.getContentPane(), "btConferma");
		SwingDriver.waitClosed(f);
		SwingDriver.onEdt(() -> assertEquals(0.3333333, ((NumericField) SwingDriver.find(wizard, "quota")).getDecimalValue().doubleValue(), 0d));
	}

	@Test
	void aLawyerIsTakenFromTheProfessionalsList() throws Exception {
		Lawyer lawyer = new Lawyer();
		lawyer.surname = "Neri";
		lawyer.firstName = "Anna";
		lawyer.taxCode = "NRENNA75C41H501A";
		lawyer.sender = true;
		AppSettings.columnTypes = new Vector();
		AppSettings.columnTypes.add(lawyer);
		AppSettings.envelopeSizeText = lawyer.taxCode;
		openPrefilled();
		SwingDriver.click(wizard, "btAvanti");
		WizardDialog row = newRow(wizard, 0);
		SwingDriver.click(row, "btAvvocati");
		ProfessionalsDialog list = SwingDriver.waitWindow(ProfessionalsDialog.class);
		SwingDriver.click(list.getContentPane(), "btConferma");
		SwingDriver.waitClosed(list);
		SwingDriver.onEdt(() -> {
			assertEquals("NERI", ((javax.swing.text.JTextComponent) SwingDriver.find(row, "cognome")).getText());
			assertEquals("NRENNA75C41H501A", ((javax.swing.text.JTextComponent) SwingDriver.find(row, "codiceFiscale")).getText());
		});
	}

	@Test
	void aChoiceShowsOnlyTheFieldsOfTheChosenOption() throws Exception {
		openPrefilled();
		advanceTo("indirizzoPec");
		Component pec = SwingDriver.find(wizard, "indirizzoPec");
		SwingDriver.click(wizard, "elezioneDomicilio2");
		SwingDriver.onEdt(() -> {
			// the option's action has run on the event thread
		});
		assertFalse(pec.isShowing());
		assertTrue(SwingDriver.find(wizard, "via").isShowing());
	}

	@Test
	void theOggettoTreeFillsTheCodedField() {
		// J23: an oggetto typed with the codes of oggetti.tbl gets the "Oggetto" picker
		open("RicorsoVolontaria", "http://schemi.processotelematico.giustizia.it/sicid/atti/volontaria");
		SwingDriver.click(wizard, "spoggetto");
		OggettoDialog d = SwingDriver.waitWindow(OggettoDialog.class);
		JTree tree = MainWindowTest.findType(d.getContentPane(), JTree.class);
		SwingDriver.onEdt(() -> {
			for (int i = 0; i < tree.getRowCount(); i++)
				tree.expandRow(i);
			for (int i = 0; i < tree.getRowCount(); i++)
				if (String.valueOf(tree.getPathForRow(i).getLastPathComponent()).startsWith("401001"))
					tree.setSelectionRow(i);
		});
		SwingDriver.click(d.getContentPane(), "btConferma");
		SwingDriver.waitClosed(d);
		SwingDriver.onEdt(() -> assertEquals("401001", ((app.widgets.CodedComboBox) SwingDriver.find(wizard, "oggetto")).getCode()));
	}

	@Test
	void aCalledPartyIsTakenFromThePartiesOfThePractice() throws Exception {
		// J28: a host program's pratica.xml (launch with a work folder) gives the "Anagrafiche della pratica"
		java.nio.file.Path dir = java.nio.file.Files.createTempDirectory("slpct-pratica");
		java.nio.file.Files.write(dir.resolve("pratica.xml"), ("<pratica xmlns:pt='http://schemi.processotelematico.giustizia.it/tipi/atti'"
				+ " xmlns:at='" + SchemaReaderTest.NS_AT + "'><pt:Attore ID='1' naturaGiuridica='PF'><at:denominazione>Rossi</at:denominazione>"
				+ "<at:codiceFiscale>RSSMRA85T10A562S</at:codiceFiscale></pt:Attore><pt:Convenuto ID='2' naturaGiuridica='PG'>"
				+ "<at:denominazione>Alfa srl</at:denominazione><at:codiceFiscale>01234567897</at:codiceFiscale></pt:Convenuto></pratica>")
				.getBytes(java.nio.charset.StandardCharsets.UTF_8));
		AppSettings.baseDir2 = dir.toString() + java.io.File.separator;
		AppSettings.defaultTab = TabModes.MODE_B;
		SlpctLauncher.fromEvoluzioniNewPf = true;
		try {
			open("AttoIntroduttivo", SchemaReaderTest.NS_INTRO);
			// the practice's parties fill the tables of the Attore and the Convenuto
			assertEquals(1, tables(wizard, new ArrayList<RowTablePanel>()).get(0).getRowCount2());
			WizardDialog row = newRow(wizard, 2);
			SwingDriver.click(row, "btAnagrafiche");
			AnagraficheDialog list = SwingDriver.waitWindow(AnagraficheDialog.class);
			javax.swing.JTable rows = MainWindowTest.findType(list.getContentPane(), javax.swing.JTable.class);
			SwingDriver.onEdt(() -> rows.setRowSelectionInterval(1, 1));
			SwingDriver.click(list.getContentPane(), "btConferma");
			SwingDriver.waitClosed(list);
			SwingDriver.onEdt(() -> assertEquals("ALFA SRL", ((javax.swing.text.JTextComponent) SwingDriver.find(row, "denominazione")).getText()));
		} finally {
			AppSettings.defaultTab = TabModes.MODE_A;
			SlpctLauncher.fromEvoluzioniNewPf = false;
		}
	}
}
