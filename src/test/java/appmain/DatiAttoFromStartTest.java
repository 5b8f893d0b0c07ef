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

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

import app.widgets.NumericField;

/**
 * From the program's start: the act chosen on the first screen (J22), its form filled (J27) and DatiAtto.xml
 * written and valid against the act's schema (J33).
 */
class DatiAttoFromStartTest {

	static final String SENDER = "RSSMRA85T10A562S";

	final List<String> questions = new ArrayList<String>();

	/** answers every question box with its first option ("Si'", "OK") and records its text */
	void answerQuestions() {
		Thread t = new Thread(() -> {
			while (true) {
				SwingDriver.sleep(200);
				SwingDriver.onEdt(() -> {
					for (Window w : Window.getWindows())
						if (w instanceof JDialog && w.isVisible()) {
							JOptionPane pane = pane((Container) w);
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

	static JOptionPane pane(Container c) {
		for (Component x : c.getComponents()) {
			if (x instanceof JOptionPane)
				return (JOptionPane) x;
			if (x instanceof Container) {
				JOptionPane p = pane((Container) x);
				if (p != null)
					return p;
			}
		}
		return null;
	}

	@Test
	void theActFormGivesAValidDatiAttoInTheEnvelopeFolder() throws Exception {
		Path docs = Files.createTempDirectory("slpct-docs");
		Path all = Files.createTempDirectory("slpct-all");
		Files.copy(Paths.get("src/main/dist/uffici.xml"), all.resolve("uffici.xml"));
		String today = DateUtils.today();
		Files.write(docs.resolve("slpct.ini"), ("app-curr-version=1.29.5\nlicense-accepted=S\nlast-checkupdate=" + today
				+ "\nlast-checkupdateatti=" + today + "\n").getBytes(StandardCharsets.ISO_8859_1));
		AppSettings.exportDir = new File("src/main/dist").getAbsolutePath() + File.separator;
		answerQuestions();
		Thread main = new Thread(() -> ESFormAvvio.main(new String[] { "SLPCT_DOCS_PATH", docs.toString(), "SLPCT_ALLUSERS_PATH", all.toString() }));
		main.start();
		main.join(60000);
		MainMenuPanel panel = SwingDriver.waitWindow(MainFrame.class).getMainContentPane();
		ActPanel first = (ActPanel) panel.searchPanel;

		SwingDriver.onEdt(() -> {
			Lawyer sender = new Lawyer();
			sender.sender = true;
			sender.taxCode = SENDER;
			sender.surname = "Rossi";
			sender.firstName = "Mario";
			AppSettings.columnTypes.add(sender);
			first.refreshSenderItems();
			first.senderCombo.setCode(SENDER);
			first.cartellaCombo.setSelectedIndex(0);
			first.cartellaCombo.setSelectedItem("Pratica Rossi");
			first.idBustaField.setText("Memoria Rossi");
			first.ruoloCombo.setSelectedIndex(0);
			for (int i = 0; i < first.attiList.getModel().getSize(); i++)
				if (String.valueOf(first.attiList.getModel().getElementAt(i)).contains("Memoria"))
					first.attiList.setSelectedIndex(i);
			((JComboBox<?>) SwingDriver.find(first, "cbTipoParte")).setSelectedIndex(0);
			((JComboBox<?>) SwingDriver.find(first, "cbTipoAtto")).setSelectedIndex(1);
		});
		SwingDriver.click(panel, "btAvanti");
		long end = System.currentTimeMillis() + 20000;
		while (SwingDriver.find(panel, "ufficio") == null && System.currentTimeMillis() < end)
			SwingDriver.sleep(100);
		// first page: the destination office, from the offices list (uffici.xml)
		SwingDriver.onEdt(() -> ((app.widgets.CodedComboBox) SwingDriver.find(panel, "ufficio")).setCode("0000000001"));
		SwingDriver.click(panel, "btAvanti");
		while (SwingDriver.find(panel, "numeroRuolo") == null && System.currentTimeMillis() < end)
			SwingDriver.sleep(100);
		SwingDriver.onEdt(() -> {
			((NumericField) SwingDriver.find(panel, "numeroRuolo")).setDoubleValue(1234);
			((JTextComponent) SwingDriver.find(panel, "anno")).setText("2025");
			((JTextComponent) SwingDriver.find(panel, "oggetto")).setText("Memoria istruttoria");
		});
		Path data = Paths.get(AppSettings.baseDir2, "DatiAtto.xml");
		assertEquals(docs.resolve(SENDER).resolve("Pratica Rossi").resolve("Memoria Rossi").resolve("DatiAtto.xml"), data);
		SwingDriver.click(panel, "btAvanti");
		end = System.currentTimeMillis() + 20000;
		while (!Files.exists(data) && System.currentTimeMillis() < end)
			SwingDriver.sleep(100);
		assertTrue(Files.exists(data), questions.toString());
		String xml = new String(Files.readAllBytes(data), StandardCharsets.UTF_8);
		SchemaReaderTest.validate(SchemaReaderTest.MEMORIA, xml);
		assertTrue(xml.contains("<numeroRuolo>1234</numeroRuolo>"), xml);
		assertTrue(xml.contains("<dataUdienza xsi:nil=\"true\"/>"), xml);
		// the office is the one the envelope is encrypted to (ParentDialog's "Ufficio destinatario")
		assertTrue(xml.contains("ufficio=\"0000000001\""), xml);
		assertEquals("0000000001", AppSettings.caseYear);
	}
}
