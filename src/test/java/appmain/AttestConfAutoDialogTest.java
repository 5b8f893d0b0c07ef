package appmain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * J16: File > Personalizza attestazioni conformita' (MainFrame.openCertificationDialog): the texts edited in
 * "Personalizza" are saved to AttConfAuto.ini and are those the next attestation loads.
 */
class AttestConfAutoDialogTest {

	@TempDir
	Path dir;

	@Test
	void customTextsSavedAndUsedByNextAttestation() throws Exception {
		AppSettings.relataMode = false;
		AppSettings.baseDir = dir.toString() + File.separator;

		SwingDriver.later(MainFrame::openCertificationDialog);
		AttestConfAutoDialog d = SwingDriver.waitWindow(AttestConfAutoDialog.class);
		SwingDriver.onEdt(() -> d.getTypeCombo().setSelectedIndex(0));
		SwingDriver.click(d.getContentPane(), "btAttConfEdit");
		CustomAttestDialog c = SwingDriver.waitWindow(CustomAttestDialog.class);
		SwingDriver.type(c.getContentPane(), "ed_Plur_Prefix", "Attesto che i seguenti file");
		SwingDriver.type(c.getContentPane(), "ed_Sing_Suffix", "e' conforme all'originale.");
		SwingDriver.click(c.getContentPane(), "btConferma");
		SwingDriver.waitClosed(c);
		SwingDriver.click(d.getContentPane(), "btConferma");
		SwingDriver.waitClosed(d);

		assertTrue(Files.exists(dir.resolve("AttConfAuto.ini")));
		FormSections used = new PdfFilingGenerator().loadAttestationConfig("AttConfAuto.ini", true);
		assertEquals("Attesto che i seguenti file", used.header.title);
		assertEquals("e' conforme all'originale.", used.header.note);
	}
}
