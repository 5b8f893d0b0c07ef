package appmain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/**
 * The wizard from the first screen: "Avanti" loads the act's schema and shows its page with the step list,
 * a row table opens the nested row wizard ("Annulla" asks and adds nothing, "Conferma" adds the row with its
 * caption), "Indietro" goes back to the first screen.
 */
class WizardNavigationTest {

	@AfterAll
	static void reset() {
		for (Window w : Window.getWindows())
			w.dispose();
		AppSettings.exportDir = null;
	}

	private static void waitFor(java.util.function.BooleanSupplier cond) {
		for (int i = 0; i < 100 && !cond.getAsBoolean(); i++)
			SwingDriver.sleep(100);
		assertTrue(cond.getAsBoolean());
	}

	@Test
	void forwardBackStepListAndNestedRowWizard() throws Exception {
		Path docs = Files.createTempDirectory("slpct-docs");
		Path all = Files.createTempDirectory("slpct-all");
		Files.copy(Paths.get("src/main/dist/uffici.xml"), all.resolve("uffici.xml"));
		String today = DateUtils.today();
		Files.write(docs.resolve("slpct.ini"), ("license-accepted=S\napp-curr-version=1.29.5\nlast-codfisc-sender=RSSMRA80A01H501U\n"
				+ "last-tipo-des-cartella=tdAnno\nlast-checkupdate=" + today + "\nlast-checkupdateatti=" + today + "\n").getBytes(StandardCharsets.ISO_8859_1));
		Files.write(docs.resolve("Avvocati.xml"), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Avvocati><Avvocato mittente=\"true\"><Cognome>Rossi</Cognome>"
				+ "<Nome>Mario</Nome><CodiceFiscale>RSSMRA80A01H501U</CodiceFiscale></Avvocato></Avvocati>").getBytes(StandardCharsets.UTF_8));
		AppSettings.interactiveMode = true;
		AppSettings.exportDir = new File("src/main/dist").getAbsolutePath() + File.separator;
		Thread main = new Thread(() -> ESFormAvvio.main(new String[] { "SLPCT_DOCS_PATH", docs.toString(), "SLPCT_ALLUSERS_PATH", all.toString() }));
		main.start();
		main.join(60000);
		MainFrame frame = SwingDriver.waitWindow(MainFrame.class);
		MainMenuPanel panel = frame.getMainContentPane();

		// first screen: envelope name, party and act type of the first act (Atto di citazione)
		SwingDriver.type(panel, "edIdBusta", "prova1");
		JComboBox parte = (JComboBox) SwingDriver.find(panel, "cbTipoParte");
		JComboBox atto = (JComboBox) SwingDriver.find(panel, "cbTipoAtto");
		SwingDriver.onEdt(() -> {
			parte.setSelectedIndex(0);
			atto.setSelectedIndex(1);
		});
		SwingDriver.click(panel, "btAvanti");
		waitFor(() -> !panel.searchVisible && panel.currentPage(panel.navState) != null && panel.currentPage(panel.navState).isShowing());
		assertEquals(1, panel.stepList.getModel().getSize());
		assertEquals("Destinazione", ((ListItem) panel.stepList.getModel().getElementAt(0)).text);
		assertTrue(SwingDriver.find(panel, "btIndietro").isEnabled());
		// the destination office, then the act's own page
		SwingDriver.onEdt(() -> ((app.widgets.CodedComboBox) SwingDriver.find(panel, "ufficio")).setCode("0000000001"));
		SwingDriver.click(panel, "btAvanti");
		waitFor(() -> panel.stepList.getModel().getSize() == 2);
		assertEquals("Atto introduttivo", ((ListItem) panel.stepList.getModel().getElementAt(1)).text);

		// nested row wizard of the first table (Attore)
		Container table = (Container) SwingDriver.find(panel.currentPage(panel.navState), "esWizTable");
		assertNotNull(table);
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
		SwingDriver.type(row2.getContentPane(), "codiceFiscale", "RSSMRA80A01H501U");
		JComboBox nature = (JComboBox) SwingDriver.find(row2.getContentPane(), "naturaGiuridica");
		SwingDriver.onEdt(() -> nature.setSelectedIndex(0)); // a required combo
		SwingDriver.click(row2.getContentPane(), "btAvanti");
		SwingDriver.waitClosed(row2);
		waitFor(() -> rows.getRowCount() == 1);
		assertEquals("Persona fisica - ROSSI - MARIO - RSSMRA80A01H501U", String.valueOf(rows.getValueAt(0, 0)));

		// back to the first screen
		SwingDriver.click(panel, "btIndietro");
		waitFor(() -> SwingDriver.find(panel, "ufficio") != null);
		SwingDriver.click(panel, "btIndietro");
		waitFor(() -> panel.searchVisible && panel.searchPanel.isShowing());
		assertFalse(panel.detailVisible);
	}
}
