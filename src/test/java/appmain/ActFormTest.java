package appmain;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTree;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import app.widgets.NumericField;

/**
 * The schema-driven act form of the started program: row tables filled through the nested row wizard,
 * key-reference combos, choices, page validation; the fields filled from the registries, from a long list,
 * from a fraction, from the oggetto tree.
 */
class ActFormTest {

	static final String SENDER = "NRENNA75C41H501A";
	static final String LAWYER = "<Avvocato mittente=\"true\"><Cognome>Neri</Cognome><Nome>Anna</Nome><CodiceFiscale>" + SENDER
			+ "</CodiceFiscale></Avvocato>";

	MainMenuPanel wizard;

	@AfterEach
	void tearDown() {
		SwingDriver.onEdt(() -> {
			for (Window w : Window.getWindows())
				w.dispose();
		});
		SlpctLauncher.fromEvoluzioni = SlpctLauncher.fromEvoluzioniNewPf = false;
		SlpctLauncher.workFolder = "";
	}

	/** the program started (with the given arguments), its first screen as the user leaves it */
	ActPanel start(String... args) throws Exception {
		wizard = new ProgramStart(ProgramStart.iniText("last-tipo-des-cartella=tdAnno\n").replace("RSSMRA80A01H501U", SENDER), LAWYER, args).frame
				.getMainContentPane();
		return (ActPanel) wizard.searchPanel;
	}

	/** the act of that registry whose entry contains the text chosen on the first screen; "Avanti" past the office */
	void open(int registry, String act, String... args) throws Exception {
		ActPanel first = start(args);
		SwingDriver.onEdt(() -> {
			first.idBustaField.setText("atto1");
			first.registroCombo.setSelectedIndex(registry);
			first.ruoloCombo.setSelectedIndex(0);
			for (int i = first.attiList.getModel().getSize() - 1; i >= 0; i--)
				if (String.valueOf(first.attiList.getModel().getElementAt(i)).contains(act))
					first.attiList.setSelectedIndex(i);
			for (String c : new String[] { "cbTipoParte", "cbTipoAtto" })
				if (SwingDriver.find(first, c).isEnabled())
					((JComboBox<?>) SwingDriver.find(first, c)).setSelectedIndex(c.equals("cbTipoParte") ? 0 : 1);
		});
		passTheOffice();
	}

	/** "Avanti" to the office page, the office chosen, "Avanti" */
	void passTheOffice() {
		SwingDriver.click(wizard, "btAvanti");
		for (int i = 0; i < 100 && SwingDriver.find(wizard, "ufficio") == null; i++)
			SwingDriver.sleep(100);
		SwingDriver.onEdt(() -> ((app.widgets.CodedComboBox) SwingDriver.find(wizard, "ufficio")).setCode("0000000001"));
		SwingDriver.click(wizard, "btAvanti");
		for (int i = 0; i < 100 && SwingDriver.find(wizard, "ufficio") != null; i++)
			SwingDriver.sleep(100);
	}

	/** the act reopened with "Apri" from its DatiAtto.xml, so that every page can be passed with "Avanti" */
	void openPrefilled() throws Exception {
		ActPanel first = start();
		java.nio.file.Path dir = java.nio.file.Files.createDirectories(java.nio.file.Paths.get(AppSettings.baseDir, SENDER, "Pratica", "Citazione"));
		java.nio.file.Files.write(dir.resolve("DatiAtto.xml"), SchemaReaderTest.INTRO_XML.getBytes(java.nio.charset.StandardCharsets.UTF_8));
		java.nio.file.Files.write(dir.resolve("DatiAtto.ini"), ("VersioneSchema=" + AppSettings.configuredSchemaVersion + "\nlast-registro-cod=CC\n"
				+ "last-ruolo-cod=0\nlast-atto-cod=AI001\nlast-tipo-parte=A\nlast-tipo-atto=C\n").getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
		try (DialogAnswerer chooser = new DialogAnswerer(dir.resolve("DatiAtto.xml").toFile())) {
			SwingDriver.click(first, "btApri");
			for (int i = 0; i < 50 && first.idBustaField.isEnabled(); i++)
				SwingDriver.sleep(100);
		}
		passTheOffice();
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
	void anOptionalElementIsEditableOnlyOnceItsBoxIsTicked() throws Exception {
		open(0, "(AttoIntroduttivo)");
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
	void eachRowTableHasItsCaption() throws Exception {
		open(0, "(AttoIntroduttivo)");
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
	void aListIsSearchedFromTheCercaButtonTheFieldSpecGivesIt() throws Exception {
		open(0, "(Memoria)");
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
	void aRequiredFieldLeftEmptyOrAWrongTaxCodeIsRefused() throws Exception {
		open(0, "(AttoIntroduttivo)");
		WizardDialog d = newRow(wizard, 0);
		SwingDriver.type(d, "denominazione", "Rossi Mario");
		SwingDriver.type(d, "codiceFiscale", "RSSMRA85T10A562S");
		assertFalse(((JComboBox<?>) SwingDriver.find(d, "naturaGiuridica")).isEditable());
		SwingDriver.click(d, "btAvanti");
		assertEquals("Natura giuridica è un campo obbligatorio", SwingDriver.dismissMessage());
		assertTrue(d.isShowing());
		// the tax code's or VAT number's check character: a wrong one is refused when the user does not proceed
		SwingDriver.onEdt(() -> ((JComboBox<?>) SwingDriver.find(d, "naturaGiuridica")).setSelectedIndex(0));
		for (String wrong : new String[] { "RSSMRA85T10A562T", "01234567890" }) {
			SwingDriver.type(d, "codiceFiscale", wrong);
			SwingDriver.click(d, "btAvanti");
			assertTrue(SwingDriver.answer(javax.swing.JOptionPane.NO_OPTION).contains("codice fiscale o partita IVA non valida"), wrong);
			assertTrue(d.isShowing(), wrong);
		}
		SwingDriver.type(d, "codiceFiscale", "01234567897");
		confirm(d);
		tearDown();

		open(0, "(Memoria)");
		// the field-spec table (wizard.tbl) gives this field its caption
		assertEquals("Oggetto della memoria", ((javax.swing.JLabel) SwingDriver.find(wizard, "lboggetto")).getText());
		SwingDriver.type(wizard, "anno", "2025");
		SwingDriver.type(wizard, "oggetto", "Memoria istruttoria");
		SwingDriver.click(wizard, "btAvanti");
		assertEquals("Numero è un campo obbligatorio", SwingDriver.dismissMessage());
		Component field = SwingDriver.find(wizard, "numero");
		Window frame = javax.swing.SwingUtilities.getWindowAncestor(wizard);
		for (int i = 0; i < 60 && frame.getMostRecentFocusOwner() != field; i++)
			SwingDriver.sleep(50);
		assertSame(field, frame.getMostRecentFocusOwner());
	}

	@Test
	void theCalcolaButtonByAShareFillsItFromAFraction() throws Exception {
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
		// the registry's only lawyer is the sender
		openPrefilled();
		// the reopened act has one row per party, each with its own data
		RowTablePanel attori = tables(wizard, new ArrayList<RowTablePanel>()).get(0);
		assertEquals(2, attori.getTableRowCount());
		assertEquals("Persona fisica - Rossi - Mario - RSSMRA85T10A562S", MainWindowTest.findType(attori, javax.swing.JTable.class).getValueAt(0, 0));
		SwingDriver.onEdt(() -> MainWindowTest.findType(attori, javax.swing.JTable.class).setRowSelectionInterval(1, 1));
		SwingDriver.click(attori, "btVaria");
		WizardDialog second = SwingDriver.waitWindow(WizardDialog.class);
		assertEquals("Via Roma", ((javax.swing.text.JTextComponent) SwingDriver.find(second, "via")).getText());
		SwingDriver.onEdt(second::dispose);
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
	void theOggettoTreeFillsTheCodedField() throws Exception {
		// an oggetto typed with the codes of oggetti.tbl gets the "Oggetto" picker
		open(2, "(RicorsoVolontaria)");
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
		// a host program's pratica.xml (launch with a work folder) gives the "Anagrafiche della pratica"
		java.nio.file.Path dir = java.nio.file.Files.createTempDirectory("slpct-pratica");
		java.nio.file.Files.write(dir.resolve("SLpctExt.ini"), ("AVVCODFISC=" + SENDER + "\nPRAUFGCOD=0000000001\nTIPOPARTE=A\n")
				.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
		java.nio.file.Files.write(dir.resolve("AvvocatiExt.xml"), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Avvocati>" + LAWYER + "</Avvocati>")
				.getBytes(java.nio.charset.StandardCharsets.UTF_8));
		java.nio.file.Files.write(dir.resolve("pratica.xml"), ("<pratica xmlns:pt='http://schemi.processotelematico.giustizia.it/tipi/atti'"
				+ " xmlns:at='" + SchemaReaderTest.NS_AT + "'><pt:Attore ID='1' naturaGiuridica='PF'><at:denominazione>Rossi</at:denominazione>"
				+ "<at:codiceFiscale>RSSMRA85T10A562S</at:codiceFiscale></pt:Attore><pt:Convenuto ID='2' naturaGiuridica='PG'>"
				+ "<at:denominazione>Alfa srl</at:denominazione><at:codiceFiscale>01234567897</at:codiceFiscale></pt:Convenuto></pratica>")
				.getBytes(java.nio.charset.StandardCharsets.UTF_8));
		open(0, "(AttoIntroduttivo)", "SLPCT_BUSTA_FOLDER", dir.toString());
		// the practice's parties fill the tables of the Attore and the Convenuto
		assertEquals(1, tables(wizard, new ArrayList<RowTablePanel>()).get(0).getTableRowCount());
		WizardDialog row = newRow(wizard, 2);
		SwingDriver.click(row, "btAnagrafiche");
		AnagraficheDialog list = SwingDriver.waitWindow(AnagraficheDialog.class);
		javax.swing.JTable rows = MainWindowTest.findType(list.getContentPane(), javax.swing.JTable.class);
		SwingDriver.onEdt(() -> rows.setRowSelectionInterval(1, 1));
		SwingDriver.click(list.getContentPane(), "btConferma");
		SwingDriver.waitClosed(list);
		SwingDriver.onEdt(() -> assertEquals("ALFA SRL", ((javax.swing.text.JTextComponent) SwingDriver.find(row, "denominazione")).getText()));
	}
}
