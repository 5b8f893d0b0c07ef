package appmain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.JList;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

/**
 * GSAWE: with GSAWE=S the program edits the XML of any schema; "Avanti" with no schema root says so, the root
 * chosen with "Sfoglia" (here in a folder whose name has spaces) has its elements listed, the act is written and the
 * root is remembered in GSAWE-schema-path; another root chosen while the act is in progress, with its loss refused,
 * leaves the acts and the root as they were.
 */
class ModesGsaweTest {

	@Test
	void anySchemaListedFilledAndWritten() throws Exception {
		Path docs = Files.createTempDirectory("slpct-gsawe");
		Path all = Files.createTempDirectory("slpct-all");
		Files.copy(Paths.get("src/main/dist/uffici.xml"), all.resolve("uffici.xml"));
		Path schemas = Files.createDirectories(docs.resolve("schemi utente"));
		// any schema outside the PCT ones (those are refused in this mode): two global elements
		Files.write(schemas.resolve("Ordini.xsd"), ("<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" targetNamespace=\"urn:example:ordini\""
				+ " elementFormDefault=\"qualified\"><xs:element name=\"Ordine\"><xs:complexType><xs:sequence>"
				+ "<xs:element name=\"numero\" type=\"xs:positiveInteger\"/><xs:element name=\"cliente\" type=\"xs:string\"/>"
				+ "</xs:sequence></xs:complexType></xs:element><xs:element name=\"Nota\" type=\"xs:string\"/></xs:schema>").getBytes(StandardCharsets.UTF_8));
		String root = schemas.resolve("Ordini.xsd").toString();
		String today = DateUtils.today();
		Files.write(docs.resolve("slpct.ini"), ("license-accepted=S\napp-curr-version=1.29.5\nGSAWE=S\n"
				+ "last-tipo-des-cartella=tdAnno\nlast-checkupdate=" + today + "\nlast-checkupdateatti=" + today + "\n").getBytes(StandardCharsets.ISO_8859_1));
		AppSettings.schemaSetsDir = new File("src/main/dist").getAbsolutePath() + File.separator;
		Thread main = new Thread(() -> ESFormAvvio.main(new String[] { "SLPCT_DOCS_PATH", docs.toString(), "SLPCT_ALLUSERS_PATH", all.toString() }));
		main.start();
		main.join(60000);
		MainFrame frame = SwingDriver.waitWindow(MainFrame.class);
		try {
			assertTrue(AppSettings.gsaweMode);
			MainMenuPanel menu = frame.getMainContentPane();
			ActPanel acts = (ActPanel) menu.searchPanel;
			// no schema root yet: "Avanti" says so
			SwingDriver.type(acts, "edIdBusta", "mem1");
			SwingDriver.click(menu, "btAvanti");
			assertEquals("Specificare prima uno schema root", SwingDriver.dismissMessage());
			// "Sfoglia" picks the schema root
			try (DialogAnswerer chooser = new DialogAnswerer(new File(root))) {
				SwingDriver.click(acts, "btSchemaRoot");
				for (int i = 0; i < 50 && acts.schemaRootField.getText().isEmpty(); i++)
					SwingDriver.sleep(100);
			}
			assertEquals(root, acts.schemaRootField.getText());
			JList list = MainWindowTest.findType(acts, JList.class);
			assertEquals(2, list.getModel().getSize());
			assertTrue(list.getModel().getElementAt(0).toString().startsWith("Ordine"), list.getModel().getElementAt(0).toString());
			assertTrue(list.getModel().getElementAt(1).toString().startsWith("Nota"), list.getModel().getElementAt(1).toString());
			SwingDriver.onEdt(() -> list.setSelectedIndex(0));

			SwingDriver.type(acts, "edIdBusta", "mem1");
			SwingDriver.click(menu, "btAvanti");
			for (int i = 0; i < 100 && menu.searchVisible; i++)
				SwingDriver.sleep(100);
			SwingDriver.sleep(500);
			assertFalse(menu.searchVisible, "the form of the picked schema is shown");
			// the form filled, "Avanti" at its end writes the act
			SwingDriver.type(menu, "numero", "12");
			SwingDriver.type(menu, "cliente", "Rossi");
			File xml = new File(AppSettings.currentEnvelopeDir, "DatiAtto.xml");
			for (int i = 0; i < 10 && !xml.exists(); i++) {
				SwingDriver.click(menu, "btAvanti");
				SwingDriver.sleep(300);
			}
			Element doc = XmlUtils.parseFile(AppSettings.currentEnvelopeDir + "DatiAtto.xml").getDocumentElement();
			assertEquals("Ordine", doc.getLocalName());
			assertEquals("urn:example:ordini", doc.getNamespaceURI());
			assertEquals("12", doc.getElementsByTagNameNS("urn:example:ordini", "numero").item(0).getTextContent());
			// the root picked is remembered for the next start
			assertEquals(root, AppSettings.loadProperties(docs.resolve("slpct.ini").toString()).getProperty("GSAWE-schema-path"));

			// back on the first screen with the act in progress, another root chosen and the loss of the act refused:
			// the acts and the root stay
			Files.write(schemas.resolve("Altro.xsd"), ("<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" targetNamespace=\"urn:example:altro\">"
					+ "<xs:element name=\"Altro\" type=\"xs:string\"/></xs:schema>").getBytes(StandardCharsets.UTF_8));
			for (int i = 0; i < 20 && !menu.searchVisible; i++) {
				SwingDriver.click(menu, "btIndietro");
				SwingDriver.sleep(300);
			}
			try (DialogAnswerer answers = new DialogAnswerer(schemas.resolve("Altro.xsd").toFile(), JOptionPane.NO_OPTION)) {
				SwingDriver.click(acts, "btSchemaRoot");
				for (int i = 0; i < 50 && answers.questions.isEmpty(); i++)
					SwingDriver.sleep(100);
				SwingDriver.sleep(500);
				assertTrue(answers.questions.get(0).contains("si perderanno le eventuali modifiche"), answers.questions.toString());
			}
			assertEquals(root, acts.schemaRootField.getText());
			assertEquals(2, list.getModel().getSize());
		} finally {
			for (java.awt.Window w : java.awt.Window.getWindows())
				w.dispose();
		}
	}
}
