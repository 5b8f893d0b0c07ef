package appmain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/**
 * File > Personalizza attestazioni conformita' of the started program: the texts edited in "Personalizza" are
 * saved to AttConfAuto.ini in the data folder and are those the next attestation loads.
 */
class AttestConfAutoDialogTest {

	@Test
	void customTextsSavedAndUsedByNextAttestation() throws Exception {
		ProgramStart program = new ProgramStart(ProgramStart.iniText(""), null);
		SwingDriver.later(SwingDriver.menuItem(program.frame, "Personalizza attestazioni conformità")::doClick);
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

		assertTrue(Files.exists(program.docs.resolve("AttConfAuto.ini")));
		FormSections used = new PdfFilingGenerator().loadAttestationConfig("AttConfAuto.ini", true);
		assertEquals("Attesto che i seguenti file", used.header.title);
		assertEquals("e' conforme all'originale.", used.header.note);
	}
}
