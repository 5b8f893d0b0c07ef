package appmain;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.widgets.SizedButton;

/**
 * Attaching a document from a form field (J32): "Sfoglia" adds an ActData with a new id, and is refused once
 * the envelope (Atto.enc) exists.
 */
class AttachmentPanelTest {

	@TempDir
	Path tmp;

	FormPanel form;
	AttachmentPanel field;
	File document;
	private String savedDir;

	@BeforeEach
	void setUp() throws Exception {
		savedDir = AppSettings.baseDir2;
		AppSettings.interactiveMode = true;
		AppSettings.baseDir2 = tmp.resolve("busta").toString() + File.separator;
		new File(AppSettings.baseDir2).mkdirs();
		document = tmp.resolve("procura.pdf").toFile();
		Files.write(document.toPath(), new byte[] { '%', 'P', 'D', 'F' });
		SwingUtilities.invokeAndWait(() -> {
			form = new FormPanel(null, 0, new Vector());
			field = new AttachmentPanel(form, new JPanel(), "Procura", "Procura alle liti", 0, 0, 400, false,
					ActType.taProcuraLiti, true);
		});
	}

	@AfterEach
	void tearDown() {
		AppSettings.baseDir2 = savedDir;
	}

	@Test
	void sfogliaAddsTheFileWithANewId() throws Exception {
		try (DialogAnswerer answerer = new DialogAnswerer(document)) {
			SwingUtilities.invokeAndWait(() -> button("Procura_btSfoglia").doClick());
		}
		assertEquals(1, form.items.size());
		ActData act = (ActData) form.items.elementAt(0);
		assertEquals(document.getAbsolutePath(), act.fileName);
		assertEquals(ActType.taProcuraLiti, act.type);
		assertTrue(act.id.length() > 16);
		assertEquals(act.id, field.getFileId());
		assertTrue(act.idRequired);
	}

	@Test
	void sfogliaIsRefusedOnceAttoEncExists() throws Exception {
		Files.write(new File(AppSettings.baseDir2 + "Atto.enc").toPath(), new byte[0]);
		try (DialogAnswerer answerer = new DialogAnswerer(document)) {
			SwingUtilities.invokeAndWait(() -> button("Procura_btSfoglia").doClick());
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
