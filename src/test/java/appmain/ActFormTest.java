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

	void party(int table, String name, String taxCode) {
		WizardDialog d = newRow(wizard, table);
		SwingDriver.type(d, "denominazione", name);
		SwingDriver.type(d, "codiceFiscale", taxCode);
		JComboBox<?> nature = (JComboBox<?>) SwingDriver.find(d, "naturaGiuridica");
		SwingDriver.onEdt(() -> nature.setSelectedIndex(0));
		confirm(d);
	}

	@Test
	void theActFormIsFilledRowByRowAndGivesAValidDatiAtto() throws Exception {
		open("AttoIntroduttivo", SchemaReaderTest.NS_INTRO);
		party(0, "Rossi Mario", "RSSMRA85T10A562S");
		party(0, "Verdi Luca", "VRDLCU80A01H501G");
		party(1, "Bianchi Gino", "BNCGNI70B02F205T");
		assertEquals(2, tables(wizard, new ArrayList<RowTablePanel>()).get(0).getRowCount2());

		WizardDialog lawyer = newRow(wizard, 2);
		SwingDriver.type(lawyer, "cognome", "Neri");
		SwingDriver.type(lawyer, "nome", "Anna");
		SwingDriver.type(lawyer, "codiceFiscale", "NRENNA75C41H501A");
		WizardDialog represented = newRow(lawyer.getContentPane(), 0);
		JComboBox<?> ref = (JComboBox<?>) SwingDriver.find(represented, "parteRappresentata");
		// the key-reference combo lists the parties entered on the page below
		assertEquals(3, ref.getItemCount());
		assertTrue(String.valueOf(ref.getItemAt(2)).contains("BIANCHI GINO"), String.valueOf(ref.getItemAt(2)));
		SwingDriver.onEdt(() -> ref.setSelectedIndex(2));
		confirm(represented);
		confirm(lawyer);

		SwingDriver.onEdt(() -> ((NumericField) SwingDriver.find(wizard, "valoreCausa")).setDoubleValue(1500.5));
		SwingDriver.type(wizard, "indirizzoPec", "anna.neri@pec.example");
		String[] msg = new String[1];
		SwingDriver.onEdt(() -> {
			FormPanel.refresh(page());
			assertTrue(page().validate(msg, false), msg[0]);
		});
		String[] xml = new String[1];
		SwingDriver.onEdt(() -> {
			try {
				xml[0] = XmlUtils.toXmlString(SchemaReader.toDocument(wizard.getSchemaModel(), new Vector()));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		SchemaReaderTest.validate(SchemaReaderTest.INTRO, xml[0]);
		assertTrue(xml[0].contains("<at:parteRappresentata ref=\"3\"/>"), xml[0]);
		assertTrue(xml[0].contains("<valoreCausa>1500.50</valoreCausa>"), xml[0]);
		assertEquals(2, xml[0].split("<Attore ").length - 1);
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
		assertTrue(captions.contains("Attore (parte che promuove il giudizio):"), captions.toString());
		assertTrue(captions.contains("Avvocato:"), captions.toString());
	}

	@Test
	void aRequiredComboLeftEmptyIsRefused() {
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
		});
		assertEquals("Natura giuridica è un campo obbligatorio", msg[0]);
	}

	@Test
	void theCalcolaButtonByAShareFillsItFromAFraction() {
		// J30
		open("AttoIntroduttivo", SchemaReaderTest.NS_INTRO);
		SwingDriver.onEdt(() -> {
			for (Component c : all(wizard, new ArrayList<Component>()))
				if (c instanceof app.widgets.LockableCheckBox && "Diritti reali".equals(((AbstractButton) c).getText()))
					((AbstractButton) c).doClick();
		});
		SwingDriver.click(wizard, "spFrazioneQuotaquota");
		FractionDialog f = SwingDriver.waitWindow(FractionDialog.class);
		SwingDriver.type(f.getContentPane(), "edNumeratore", "1");
		SwingDriver.type(f.getContentPane(), "edDenominatore", "3");
		SwingDriver.click(f.getContentPane(), "btConferma");
		SwingDriver.waitClosed(f);
		SwingDriver.onEdt(() -> assertEquals(0.3333333, ((NumericField) SwingDriver.find(wizard, "quota")).getDecimalValue().doubleValue(), 0d));
	}

	@Test
	void aLawyerIsTakenFromTheProfessionalsList() {
		Lawyer lawyer = new Lawyer();
		lawyer.surname = "Neri";
		lawyer.firstName = "Anna";
		lawyer.taxCode = "NRENNA75C41H501A";
		lawyer.sender = true;
		AppSettings.columnTypes = new Vector();
		AppSettings.columnTypes.add(lawyer);
		AppSettings.envelopeSizeText = lawyer.taxCode;
		open("AttoIntroduttivo", SchemaReaderTest.NS_INTRO);
		WizardDialog row = newRow(wizard, 2);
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
	void aRequiredFieldLeftEmptyIsRefusedAndGetsTheFocus() {
		AppSettings.loadCustomWizardTable();
		open("Memoria", SchemaReaderTest.NS_MEMORIA);
		// the field-spec table (wizard.tbl) gives this field its caption
		assertEquals("Oggetto della memoria", ((javax.swing.JLabel) SwingDriver.find(wizard, "lboggetto")).getText());
		SwingDriver.type(wizard, "anno", "2025");
		SwingDriver.type(wizard, "oggetto", "Memoria istruttoria");
		String[] msg = new String[1];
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
	void aChoiceShowsOnlyTheFieldsOfTheChosenOption() {
		open("AttoIntroduttivo", SchemaReaderTest.NS_INTRO);
		Component pec = SwingDriver.find(wizard, "indirizzoPec");
		assertTrue(pec.isShowing());
		SwingDriver.click(wizard, "elezioneDomicilio2");
		SwingDriver.onEdt(() -> {
			// the option's action has run on the event thread
		});
		assertFalse(pec.isShowing());
		assertTrue(SwingDriver.find(wizard, "via").isShowing());
	}

	@Test
	void theSchemaTreeViewerShowsTheModelWithItsConstraints() {
		SwingDriver.later(() -> new SchemaTreeDumper().showSchemaTree(SchemaReaderTest.INTRO, SchemaReaderTest.NS_INTRO, "AttoIntroduttivo"));
		SchemaTreeDialog d = SwingDriver.waitWindow(SchemaTreeDialog.class);
		JTree tree = d.tree;
		SwingDriver.onEdt(() -> {
			Object root = tree.getModel().getRoot();
			Object idc = tree.getModel().getChild(root, tree.getModel().getChildCount(root) - 1);
			assertEquals("IDC", String.valueOf(((SchemaTreeNode) idc).getName()));
			assertEquals(2, tree.getModel().getChildCount(idc));
			d.setVisible(false);
		});
		SwingDriver.waitClosed(d);
	}
}
