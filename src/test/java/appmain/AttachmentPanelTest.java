package appmain;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.widgets.SizedButton;

/**
 * Attaching a document from a form field (the attachment added from the program's start: DatiAttoFromStartTest):
 * "Sfoglia" is refused once the envelope (Atto.enc) exists.
 */
class AttachmentPanelTest {

	@TempDir
	Path tmp;

	FormPanel form;
	AttachmentPanel field;
	File document;
	private String savedDir;
	private javax.swing.JFrame frame;

	/** the file field of a Memoria's attachment row, as the act form shows it */
	@BeforeEach
	void setUp() throws Exception {
		savedDir = AppSettings.currentEnvelopeDir;
		AppSettings.interactiveMode = true;
		AppSettings.schemaVersion = AppSettings.configuredSchemaVersion;
		AppSettings.attachments = new Vector();
		AppSettings.destinationOfficeCode = "0000000001";
		AppSettings.allUsersDir = new File("src/main/dist").getAbsolutePath() + File.separator; // uffici.xml
		AppSettings.currentEnvelopeDir = tmp.resolve("busta").toString() + File.separator;
		new File(AppSettings.currentEnvelopeDir).mkdirs();
		document = tmp.resolve("procura.pdf").toFile();
		Files.write(document.toPath(), new byte[] { '%', 'P', 'D', 'F' });
		WizardPanel[] wizard = new WizardPanel[1];
		SwingUtilities.invokeAndWait(() -> {
			frame = new javax.swing.JFrame();
			wizard[0] = new WizardPanel(0);
			frame.getContentPane().add(wizard[0]);
			frame.setSize(900, 700);
			frame.setVisible(true);
			wizard[0].loadSchema(SchemaReaderTest.MEMORIA, SchemaReaderTest.NS_MEMORIA, "Memoria");
		});
		SwingDriver.click(wizard[0], "btAvanti");
		SwingUtilities.invokeAndWait(() -> {
			for (Component c : ActFormTest.all(wizard[0], new java.util.ArrayList<Component>()))
				if (c instanceof app.widgets.LockableCheckBox && ((javax.swing.AbstractButton) c).getText().startsWith("Allegati"))
					((javax.swing.AbstractButton) c).doClick();
		});
		WizardDialog row = ActFormTest.newRow(wizard[0], 0);
		field = MainWindowTest.findType(row.getContentPane(), AttachmentPanel.class);
		form = MainWindowTest.findType(row.getContentPane(), FormPanel.class);
	}

	@AfterEach
	void tearDown() {
		AppSettings.currentEnvelopeDir = savedDir;
		SwingDriver.onEdt(() -> {
			for (java.awt.Window w : java.awt.Window.getWindows())
				w.dispose();
		});
	}

	@Test
	void sfogliaIsRefusedOnceAttoEncExists() throws Exception {
		Files.write(new File(AppSettings.currentEnvelopeDir + "Atto.enc").toPath(), new byte[0]);
		try (DialogAnswerer answerer = new DialogAnswerer(document)) {
			SwingUtilities.invokeAndWait(() -> button(field.getName() + "_btSfoglia").doClick());
			assertTrue(answerer.allMessages().contains("Busta già completata"), answerer.allMessages());
		}
		assertTrue(form.items.isEmpty());
	}

	private SizedButton button(String name) {
		for (Component c : field.getComponents()) {
			if (name.equals(c.getName())) return (SizedButton) c;
		}
		throw new AssertionError(name);
	}
}
