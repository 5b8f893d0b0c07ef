package appmain;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField;
import org.junit.jupiter.api.Test;

import stubs.StubServer;

/**
 * Sportello / ufficio di prossimità: SLPCT_SPORTELLO needs the RT build (images/logoRegToscana.png on the class
 * path, here the folder stubs/rt); without it the start refuses the mode. With it, the office code of sportello-codice
 * is kept, the fields of a filled PDF model are read into the act of the volontaria giurisdizione and the office of
 * proximity is read from and saved to Sportello.xml; File > Aggiorna modelli PDF saves the models.
 */
class ModesSportelloTest {

	@Test
	void withoutTheRtBuildTheModeIsRefused() throws Exception {
		assertEquals(null, AppSettings.getResourceUrl("images/logoRegToscana.png"));
		AppSettings.interactiveMode = false;
		try (DialogAnswerer answers = new DialogAnswerer()) {
			assertFalse(SlpctLauncher.parseArguments(new String[] { "SLPCT_SPORTELLO" }));
			assertFalse(SlpctLauncher.sportelloMode);
			assertTrue(String.join("\n", answers.messages).contains("Versione non appropriata per la modalità Ufficio di prossimità"),
					answers.messages.toString());
		} finally {
			AppSettings.interactiveMode = true;
		}
	}

	static Path pdfModel(Path dir) throws Exception {
		Path file = dir.resolve("modello compilato.pdf");
		try (PDDocument doc = new PDDocument()) {
			PDPage page = new PDPage();
			doc.addPage(page);
			PDAcroForm form = new PDAcroForm(doc);
			doc.getDocumentCatalog().setAcroForm(form);
			PDResources res = new PDResources();
			res.put(COSName.getPDFName("Helv"), PDType1Font.HELVETICA);
			form.setDefaultResources(res);
			form.setDefaultAppearance("/Helv 0 Tf 0 g");
			String[][] values = { { "Cognome", "Bianchi" }, { "Nome", "Anna" }, { "CodiceFiscale", "BNCNNA40A41D612Z" },
					{ "LuogoNascita", "Firenze" }, { "IndirizzoResidenza", "Via Roma" }, { "CivicoResidenza", "3" }, { "CittaResidenza", "" } };
			int y = 700;
			for (String[] v : values) {
				PDTextField f = new PDTextField(form);
				f.setPartialName(v[0]);
				PDAnnotationWidget w = f.getWidgets().get(0);
				w.setRectangle(new PDRectangle(50, y -= 30, 300, 20));
				w.setPage(page);
				page.getAnnotations().add(w);
				form.getFields().add(f);
				f.setValue(v[1]);
			}
			doc.save(file.toFile());
		}
		return file;
	}

	static Component find(Container root, String name) {
		for (Window w : root == null ? Window.getWindows() : new Window[0])
			if (w.isShowing() && find(w, name) != null)
				return find(w, name);
		if (root == null)
			return null;
		return SwingDriver.find(root, name);
	}

	static <T> List<T> all(Container root, Class<T> type, List<T> out) {
		for (Component c : root.getComponents()) {
			if (type.isInstance(c))
				out.add(type.cast(c));
			if (c instanceof Container)
				all((Container) c, type, out);
		}
		return out;
	}

	static Object stat(ClassLoader cl, String cls, String field) throws Exception {
		Field f = cl.loadClass(cls).getDeclaredField(field);
		f.setAccessible(true);
		return f.get(null);
	}

	@Test
	void rtBuildKeepsTheOfficeAndReadsThePdfModelIntoTheAct() throws Exception {
		StubServer stub = new StubServer(0, Paths.get("stubs", "data").toAbsolutePath()).start();
		Path docs = Files.createTempDirectory("slpct-sportello");
		Path all = Files.createTempDirectory("slpct-all");
		Files.copy(Paths.get("src/main/dist/uffici.xml"), all.resolve("uffici.xml"));
		String today = DateUtils.today();
		Files.write(docs.resolve("slpct.ini"), ("license-accepted=S\napp-curr-version=1.29.5\nlast-codfisc-sender=RSSMRA80A01H501U\n"
				+ "sportello-codice=0480170099\nlast-tipo-des-cartella=tdAnno\nlast-checkupdate=" + today + "\nlast-checkupdateatti=" + today
				+ "\nurl-download-base=" + stub.base() + "/dl/\n")
				.getBytes(StandardCharsets.ISO_8859_1));
		Files.write(docs.resolve("Avvocati.xml"), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Avvocati><Avvocato mittente=\"true\">"
				+ "<Cognome>Rossi</Cognome><Nome>Mario</Nome><CodiceFiscale>RSSMRA80A01H501U</CodiceFiscale></Avvocato></Avvocati>")
				.getBytes(StandardCharsets.UTF_8));
		Path model = pdfModel(docs);
		// the office of proximity saved by an earlier act
		Files.write(docs.resolve("Sportello.xml"), ("<pt:SportelloProssimita xmlns:at=\"http://schemi.example/tipi/anagrafiche\" xmlns:pt=\"http://schemi.example/tipi/atti\""
				+ " naturaGiuridica=\"PG\"><at:denominazione>COMUNE DI PROVA</at:denominazione><at:codiceFiscale>01234567897</at:codiceFiscale>"
				+ "<at:indirizzo><at:via>Via Dante</at:via><at:localita>PROVA</at:localita></at:indirizzo></pt:SportelloProssimita>").getBytes(StandardCharsets.UTF_8));

		// the RT build: the program's classes with stubs/rt (images/logoRegToscana.png) on the class path
		List<URL> urls = new ArrayList<URL>();
		urls.add(new File("stubs/rt").getAbsoluteFile().toURI().toURL());
		for (String e : System.getProperty("java.class.path").split(File.pathSeparator))
			urls.add(new File(e).getAbsoluteFile().toURI().toURL());
		URLClassLoader rt = new URLClassLoader(urls.toArray(new URL[0]), ClassLoader.getPlatformClassLoader());
		Class<?> settings = rt.loadClass("appmain.AppSettings");
		settings.getField("schemaSetsDir").set(null, new File("src/main/dist").getAbsolutePath() + File.separator);
		Thread main = new Thread(() -> {
			try {
				rt.loadClass("appmain.ESFormAvvio").getMethod("main", String[].class).invoke(null, (Object) new String[] { "SLPCT_SPORTELLO",
						"SLPCT_DOCS_PATH", docs.toString(), "SLPCT_ALLUSERS_PATH", all.toString() });
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		main.setContextClassLoader(rt);
		main.start();
		main.join(60000);
		Window frame = null;
		for (int i = 0; i < 100 && frame == null; i++) {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w.getClass().getName().equals("appmain.MainFrame") && w.getClass().getClassLoader() == rt)
					frame = w;
			SwingDriver.sleep(100);
		}
		assertNotNull(frame);
		try {
			assertEquals(Boolean.TRUE, stat(rt, "appmain.SlpctLauncher", "logoFound"));
			assertEquals(Boolean.TRUE, stat(rt, "appmain.SlpctLauncher", "sportelloMode"));
			assertEquals("0480170099", stat(rt, "appmain.SlpctLauncher", "pendingText"));
			// File > Aggiorna modelli PDF: the download area's models saved where the user chooses
			File dest = docs.resolve("modelli.zip").toFile();
			try (DialogAnswerer answers = new DialogAnswerer(Integer.valueOf(0), dest)) {
				SwingUtilities.invokeAndWait(SwingDriver.menuItem((JFrame) frame, "Aggiorna modelli PDF")::doClick);
				assertEquals("File dei modelli scaricato con successo", answers.questions.get(1));
			}
			assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/dl/RT/modelli_pdf_slpct.zip")), Files.readAllBytes(dest.toPath()));

			// Volontaria giurisdizione, its act, the envelope name; Avanti asks for the filled PDF model
			JComboBox registro = (JComboBox) SwingDriver.find(frame, "cbRegistro");
			SwingDriver.onEdt(() -> registro.setSelectedIndex(2));
			JList list = null;
			int act = -1;
			for (int i = 0; i < 50 && act < 0; i++) {
				SwingDriver.sleep(100);
				for (JList l : all(frame, JList.class, new ArrayList<JList>()))
					for (int k = 0; k < l.getModel().getSize(); k++)
						if (l.getModel().getElementAt(k).toString().contains("Ricorso per amministrazione di sostegno")) {
							list = l;
							act = k;
						}
			}
			assertTrue(act >= 0, "the act of the volontaria giurisdizione is listed");
			JList acts = list;
			int row = act;
			SwingDriver.onEdt(() -> acts.setSelectedIndex(row));
			for (String combo : new String[] { "cbTipoParte", "cbTipoAtto" }) {
				JComboBox cb = (JComboBox) SwingDriver.find(frame, combo);
				SwingDriver.onEdt(() -> cb.setSelectedIndex(cb.getItemCount() > 1 && cb.getItemAt(0).toString().trim().isEmpty() ? 1 : 0));
			}
			SwingDriver.type(frame, "edIdBusta", "vg1");
			// the filled PDF model
			try (DialogAnswerer answers = new DialogAnswerer(model.toFile())) {
				SwingDriver.click(frame, "btAvanti");
				boolean form = false;
				for (int i = 0; i < 150 && !form; i++) {
					SwingDriver.sleep(100);
					for (javax.swing.JLabel l : all(frame, javax.swing.JLabel.class, new ArrayList<javax.swing.JLabel>()))
						form |= l.isShowing() && String.valueOf(l.getText()).startsWith("Ricorso volontaria"); // its first page: the office
				}
				assertTrue(form, "the form of the act is shown " + answers.questions);
				// the office, the object, the party
				Window f = frame;
				SwingDriver.onEdt(() -> ((JComboBox) SwingDriver.find(f, "ufficio")).setSelectedIndex(1));
				SwingDriver.click(frame, "btAvanti");
				for (int i = 0; i < 50 && find(null, "oggetto") == null; i++)
					SwingDriver.sleep(100);
				JComboBox oggetto = (JComboBox) find(null, "oggetto");
				SwingDriver.onEdt(() -> {
					for (int i = 0; i < oggetto.getItemCount(); i++)
						if (String.valueOf(oggetto.getItemAt(i)).startsWith("401001"))
							oggetto.setSelectedIndex(i);
				});
				SwingDriver.click(frame, "btAvanti");
				for (int i = 0; i < 50 && find(null, "btNuovo") == null; i++)
					SwingDriver.sleep(100);
				SwingDriver.click(frame, "btNuovo");
				Window partyRow = null;
				for (int i = 0; i < 50 && partyRow == null; i++) {
					SwingDriver.sleep(100);
					for (Window w : Window.getWindows())
						if (w.isShowing() && w.getClass().getName().equals("appmain.WizardDialog"))
							partyRow = w;
				}
				Container r = (Container) partyRow;
				SwingDriver.type(r, "denominazione", "Rossi");
				SwingDriver.type(r, "codiceFiscale", "RSSMRA85T10A562S");
				SwingDriver.onEdt(() -> ((JComboBox) SwingDriver.find(r, "naturaGiuridica")).setSelectedIndex(0));
				for (int i = 0; i < 5 && partyRow.isShowing(); i++) {
					SwingDriver.click(r, "btAvanti");
					SwingDriver.sleep(200);
				}
				// the office of proximity, read back from Sportello.xml; changed, it is saved there again
				SwingDriver.click(frame, "btAvanti");
				for (int i = 0; i < 50 && find(null, "denominazione") == null; i++)
					SwingDriver.sleep(100);
				assertEquals("COMUNE DI PROVA", ((javax.swing.text.JTextComponent) find(null, "denominazione")).getText());
				assertEquals("Persona giuridica", String.valueOf(((JComboBox) find(null, "naturaGiuridica")).getSelectedItem()));
				SwingDriver.type(frame, "denominazione", "Ufficio di prossimita di Prova");
				SwingDriver.click(frame, "btAvanti");
				// the Beneficiario page filled from the model
				for (int i = 0; i < 50 && find(null, "Cognome") == null; i++)
					SwingDriver.sleep(100);
				String saved = new String(Files.readAllBytes(docs.resolve("Sportello.xml")), StandardCharsets.UTF_8);
				assertTrue(saved.contains("UFFICIO DI PROSSIMITA DI PROVA") && saved.contains("Via Dante"), saved);
				assertEquals("BIANCHI", ((javax.swing.text.JTextComponent) find(null, "Cognome")).getText());
				assertEquals("BNCNNA40A41D612Z", ((javax.swing.text.JTextComponent) find(null, "CodiceFiscale")).getText());
				assertEquals("Via Roma, 3", ((javax.swing.text.JTextComponent) find(null, "IndirizzoResidenza")).getText());
				assertEquals("", ((javax.swing.text.JTextComponent) find(null, "CittaResidenza")).getText()); // an empty field of the model
			}
		} finally {
			stub.stop();
			for (Window w : Window.getWindows())
				w.dispose();
		}
	}
}
