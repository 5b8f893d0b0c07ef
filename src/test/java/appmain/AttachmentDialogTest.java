package appmain;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The attachment dialog (J32): type, conformity and "deposito complementare" go into the attachment; a file
 * picked from the envelope folder itself is refused.
 */
class AttachmentDialogTest {

	@TempDir
	Path tmp;

	ActData act;
	AttachmentDialog dialog;
	private boolean[] savedFlags;
	private String savedDir;

	@BeforeEach
	void setUp() throws Exception {
		savedFlags = new boolean[] { AppSettings.autoDownload, AppSettings.complementaryDepositsEnabled, AppSettings.interactiveMode };
		savedDir = AppSettings.baseDir2;
		AppSettings.interactiveMode = false;
		AppSettings.autoDownload = true;
		AppSettings.complementaryDepositsEnabled = true;
		AppSettings.baseDir2 = tmp.resolve("busta").toString() + File.separator;
		new File(AppSettings.baseDir2).mkdirs();
		File pdf = tmp.resolve("sentenza.pdf").toFile();
		Files.write(pdf.toPath(), new byte[] { '%', 'P', 'D', 'F' });
		act = new ActData();
		act.fileName = pdf.getAbsolutePath();
		SwingUtilities.invokeAndWait(() -> dialog = new AttachmentDialog(EditMode.modify, false, false, act, 0,
				AppSettings.baseDir2));
	}

	@AfterEach
	void tearDown() throws Exception {
		SwingUtilities.invokeAndWait(dialog::dispose);
		AppSettings.autoDownload = savedFlags[0];
		AppSettings.complementaryDepositsEnabled = savedFlags[1];
		AppSettings.interactiveMode = savedFlags[2];
		AppSettings.baseDir2 = savedDir;
	}

	@Test
	void confermaCopiesTypeConformityAndComplementaryDeposit() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			dialog.getTypeCombo().setSelectedIndex(dialog.types.indexOf(ActType.taSemplice));
			dialog.getConformityCombo().setSelectedIndex(dialog.conformityTypes.indexOf(ConfirmationType.aConfAutoCopiaInf));
			dialog.getConformityDescField().setText("copia | della sentenza");
			dialog.getComplementCombo().setSelectedIndex(1);
			AttachmentDialog.confirm(dialog, null);
		});
		assertTrue(dialog.result);
		assertEquals(ActType.taSemplice, act.type);
		assertEquals(ConfirmationType.aConfAutoCopiaInf, act.confirmation);
		assertEquals("copia   della sentenza", act.description);
		assertTrue(act.complementary);
	}

	@Test
	void sfogliaRefusesAFileOfTheEnvelopeFolder() throws Exception {
		File inside = new File(AppSettings.baseDir2, "atto.pdf");
		Files.write(inside.toPath(), new byte[] { '%', 'P', 'D', 'F' });
		try (DialogAnswerer answerer = new DialogAnswerer(inside)) {
			SwingUtilities.invokeAndWait(() -> AttachmentDialog.browseFiles(dialog, null));
			assertTrue(answerer.allMessages().contains("coincidente con la cartella della busta"), answerer.allMessages());
		}
		assertEquals(act.fileName, dialog.getAttachNameField().getText());
	}
}
