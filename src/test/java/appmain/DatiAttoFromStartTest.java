package appmain;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import app.widgets.NumericField;

/**
 * From the program's start: the act chosen on the first screen, its schema tree when debug-schema=S,
 * the wizard's step list, nested row wizard and "Indietro", then a form filled with an attachment and
 * DatiAtto.xml written with its envelope index and valid against the act's schema.
 */
class DatiAttoFromStartTest {

	static final String SENDER = "RSSMRA80A01H501U";

	final List<String> questions = new ArrayList<String>();

	@AfterAll
	static void reset() {
		for (Window w : Window.getWindows())
			w.dispose();
		AppSettings.schemaSetsDir = null;
	}

	/** answers every question box with its first option ("Si'", "OK") and records its text */
	void answerQuestions() {
		Thread t = new Thread(() -> {
			while (true) {
				SwingDriver.sleep(200);
				SwingDriver.onEdt(() -> {
					for (Window w : Window.getWindows())
						if (w instanceof JDialog && w.isVisible()) {
							JOptionPane pane = MainWindowTest.findType((Container) w, JOptionPane.class);
							if (pane != null) {
								questions.add(String.valueOf(pane.getMessage()));
								pane.setValue(Integer.valueOf(0));
								w.setVisible(false);
							}
						}
				});
			}
		});
		t.setDaemon(true);
		t.start();
	}

	private static void waitFor(java.util.function.BooleanSupplier cond) {
		for (int i = 0; i < 100 && !cond.getAsBoolean(); i++)
			SwingDriver.sleep(100);
		assertTrue(cond.getAsBoolean());
	}

	/** "Avanti" on the first screen: with debug-schema=S the act's schema tree is shown first */
	static SchemaTreeDialog avantiShowsTheSchemaTree(MainMenuPanel panel) {
		AbstractButton avanti = (AbstractButton) SwingDriver.find(panel, "btAvanti");
		SwingDriver.later(avanti::doClick);
		return SwingDriver.waitWindow(SchemaTreeDialog.class);
	}

	static void close(SchemaTreeDialog d) {
		SwingDriver.onEdt(() -> d.setVisible(false));
		SwingDriver.waitClosed(d);
	}

	@Test
	void fromTheFirstScreenThroughTheActPagesToAValidDatiAtto() throws Exception {
		Path docs = Files.createTempDirectory("slpct-docs");
		Path all = Files.createTempDirectory("slpct-all");
		Files.copy(Paths.get("src/main/dist/uffici.xml"), all.resolve("uffici.xml"));
		String today = DateUtils.today();
		Files.write(docs.resolve("slpct.ini"), ("app-curr-version=1.29.5\nlicense-accepted=S\nlast-codfisc-sender=" + SENDER
				+ "\nlast-tipo-des-cartella=tdAnno\ndebug-schema=S\nlast-checkupdate=" + today + "\nlast-checkupdateatti=" + today + "\n")
				.getBytes(StandardCharsets.ISO_8859_1));
		Files.write(docs.resolve("Avvocati.xml"), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Avvocati><Avvocato mittente=\"true\"><Cognome>Rossi</Cognome>"
				+ "<Nome>Mario</Nome><CodiceFiscale>" + SENDER + "</CodiceFiscale></Avvocato></Avvocati>").getBytes(StandardCharsets.UTF_8));
		Path document = Files.write(docs.resolve("documento.pdf"), "%PDF".getBytes(StandardCharsets.ISO_8859_1));
		AppSettings.interactiveMode = true;
		AppSettings.schemaSetsDir = new File("src/main/dist").getAbsolutePath() + File.separator;
		Thread main = new Thread(() -> ESFormAvvio.main(new String[] { "SLPCT_DOCS_PATH", docs.toString(), "SLPCT_ALLUSERS_PATH", all.toString() }));
		main.start();
		main.join(60000);
		MainMenuPanel panel = SwingDriver.waitWindow(MainFrame.class).getMainContentPane();
		ActPanel first = (ActPanel) panel.searchPanel;

		// first screen: envelope name, party and act type of the first act (Atto di citazione)
		SwingDriver.type(panel, "edIdBusta", "prova1");
		JComboBox<?> parte = (JComboBox<?>) SwingDriver.find(panel, "cbTipoParte");
		JComboBox<?> atto = (JComboBox<?>) SwingDriver.find(panel, "cbTipoAtto");
		SwingDriver.onEdt(() -> {
			parte.setSelectedIndex(0);
			atto.setSelectedIndex(1);
		});
		SchemaTreeDialog tree = avantiShowsTheSchemaTree(panel);
		SwingDriver.onEdt(() -> {
			JTree t = tree.tree;
			Object root = t.getModel().getRoot();
			Object idc = t.getModel().getChild(root, t.getModel().getChildCount(root) - 1);
			assertEquals("IDC", String.valueOf(((SchemaTreeNode) idc).getName()));
			assertEquals(2, t.getModel().getChildCount(idc)); // the parties' key and the lawyers' reference to it
		});
		close(tree);
		waitFor(() -> !panel.searchVisible && panel.currentPage(panel.navState) != null && panel.currentPage(panel.navState).isShowing());
		assertEquals(1, panel.stepList.getModel().getSize());
		assertEquals("Destinazione", ((ListItem) panel.stepList.getModel().getElementAt(0)).text);
		assertTrue(SwingDriver.find(panel, "btIndietro").isEnabled());
		// the destination office, then the page of the parties
		SwingDriver.onEdt(() -> ((app.widgets.CodedComboBox) SwingDriver.find(panel, "ufficio")).setCode("0000000001"));
		SwingDriver.click(panel, "btAvanti");
		waitFor(() -> panel.stepList.getModel().getSize() == 2);
		assertEquals("Partecipanti", ((ListItem) panel.stepList.getModel().getElementAt(1)).text);

		// nested row wizard of the first table (Attore): "Annulla" asks and adds nothing, "Conferma" adds the row
		Container table = (Container) SwingDriver.find(panel.currentPage(panel.navState), "esWizTable");
		SwingDriver.click(table, "btNuovo");
		WizardDialog row = SwingDriver.waitWindow(WizardDialog.class);
		assertEquals("Conferma", ((AbstractButton) SwingDriver.find(row.getContentPane(), "btAvanti")).getText());
		SwingDriver.click(row.getContentPane(), "btAnnulla");
		assertEquals("ATTENZIONE\r\nAnnullare le eventuali modifiche?", SwingDriver.answer(JOptionPane.YES_OPTION));
		SwingDriver.waitClosed(row);
		JTable rows = MainWindowTest.findType(table, JTable.class);
		assertEquals(0, rows.getRowCount());
		SwingDriver.click(table, "btNuovo");
		WizardDialog row2 = SwingDriver.waitWindow(WizardDialog.class);
		SwingDriver.type(row2.getContentPane(), "denominazione", "Rossi");
		SwingDriver.type(row2.getContentPane(), "nome", "Mario");
		SwingDriver.type(row2.getContentPane(), "codiceFiscale", SENDER);
		JComboBox<?> nature = (JComboBox<?>) SwingDriver.find(row2.getContentPane(), "naturaGiuridica");
		SwingDriver.onEdt(() -> nature.setSelectedIndex(0)); // a required combo
		SwingDriver.click(row2.getContentPane(), "btAvanti");
		SwingDriver.waitClosed(row2);
		waitFor(() -> rows.getRowCount() == 1);
		assertEquals("Persona fisica - ROSSI - MARIO - " + SENDER, String.valueOf(rows.getValueAt(0, 0)));

		// back to the first screen
		SwingDriver.click(panel, "btIndietro");
		waitFor(() -> SwingDriver.find(panel, "ufficio") != null);
		SwingDriver.click(panel, "btIndietro");
		waitFor(() -> panel.searchVisible && panel.searchPanel.isShowing());
		assertFalse(panel.detailVisible);

		// another act, the Memoria, with an attachment
		answerQuestions();
		SwingDriver.onEdt(() -> {
			first.idBustaField.setText("Memoria Rossi");
			for (int i = 0; i < first.attiList.getModel().getSize(); i++)
				if (String.valueOf(first.attiList.getModel().getElementAt(i)).contains("Memoria"))
					first.attiList.setSelectedIndex(i);
			parte.setSelectedIndex(0);
			atto.setSelectedIndex(1);
		});
		close(avantiShowsTheSchemaTree(panel));
		waitFor(() -> SwingDriver.find(panel, "ufficio") != null);
		SwingDriver.onEdt(() -> ((app.widgets.CodedComboBox) SwingDriver.find(panel, "ufficio")).setCode("0000000001"));
		SwingDriver.click(panel, "btAvanti");
		waitFor(() -> SwingDriver.find(panel, "numero") != null);
		SwingDriver.onEdt(() -> {
			((NumericField) SwingDriver.find(panel, "numero")).setDoubleValue(1234);
			((JTextComponent) SwingDriver.find(panel, "anno")).setText("2025");
			((JTextComponent) SwingDriver.find(panel, "oggetto")).setText("Memoria istruttoria");
			for (Component c : ActFormTest.all(panel, new ArrayList<Component>()))
				if (c instanceof app.widgets.LockableCheckBox && ((AbstractButton) c).getText().startsWith("Allegati"))
					((AbstractButton) c).doClick();
		});
		WizardDialog attachment = ActFormTest.newRow(panel, 0);
		try (DialogAnswerer answers = new DialogAnswerer(document.toFile())) {
			AttachmentPanel field = MainWindowTest.findType(attachment.getContentPane(), AttachmentPanel.class);
			AbstractButton browse = (AbstractButton) SwingDriver.find(field, field.getName() + "_btSfoglia");
			SwingDriver.onEdt(browse::doClick);
		}
		ActFormTest.confirm(attachment);

		Path data = Paths.get(AppSettings.currentEnvelopeDir, "DatiAtto.xml");
		assertTrue(data.endsWith(Paths.get(SENDER, String.valueOf(java.time.Year.now().getValue()), "Memoria Rossi", "DatiAtto.xml")), data.toString());
		SwingDriver.click(panel, "btAvanti");
		waitFor(() -> Files.exists(data) && panel.detailVisible);
		String xml = new String(Files.readAllBytes(data), StandardCharsets.UTF_8);
		assertEquals(1, AppSettings.attachments.size());
		String id = ((ActData) AppSettings.attachments.elementAt(0)).id;
		assertTrue(id.length() > 16, id);
		SchemaReaderTest.validate(SchemaReaderTest.MEMORIA, xml);
		assertTrue(xml.contains("<pt:numero>1234</pt:numero>"), xml);
		assertTrue(xml.contains("<dataUdienza xsi:nil=\"true\"/>"), xml);
		assertTrue(xml.contains("<pt:allegato id=\"" + id + "\"/>"), xml);
		// the envelope index in the new format lists the attachment under the same id
		assertTrue(xml.contains("<Allegato id=\"" + id + "\" nomeFile=\"documento.pdf\" tipo=\"taSemplice\"/>"), xml);
		// the office is the one the envelope is encrypted to (ParentDialog's "Ufficio destinatario")
		assertTrue(xml.contains("ufficio=\"0000000001\""), xml);
		assertEquals("0000000001", AppSettings.destinationOfficeCode);
		assertTrue(AppSettings.newIndexFormat, questions.toString());
	}
}
