package appmain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * J13: the professionals registry opened as File > Professionisti opens it (MainFrame.openProfessionalsDialog).
 */
class ProfessionalsDialogTest {

	@TempDir
	Path dir;

	private static void fill(AvvocatoDialog d, String surname, String name, String taxCode) {
		SwingDriver.type(d.getContentPane(), "edCognome", surname);
		SwingDriver.type(d.getContentPane(), "edNome", name);
		SwingDriver.type(d.getContentPane(), "edCodFisc", taxCode);
	}

	@Test
	void addTwoEditOneDeleteOneAndReadBackAfterRestart() throws Exception {
		AppSettings.relataMode = false;
		AppSettings.defaultTab = TabModes.MODE_A;
		AppSettings.baseDir = dir.toString() + File.separator;
		AppSettings.columnTypes = new Vector();

		ProfessionalsDialog[] holder = new ProfessionalsDialog[1];
		SwingDriver.later(() -> {
			ProfessionalsDialog dlg = new ProfessionalsDialog(null);
			holder[0] = dlg;
			dlg.getConfirmButton().setVisible(false);
			dlg.showCentered();
		});
		ProfessionalsDialog pd = SwingDriver.waitWindow(ProfessionalsDialog.class);

		// first professional
		SwingDriver.click(pd.getContentPane(), "btNuovo");
		AvvocatoDialog ad = SwingDriver.waitWindow(AvvocatoDialog.class);
		fill(ad, "Rossi", "Mario", "RSSMRA80A01H501U");
		SwingDriver.type(ad.getContentPane(), "edPec", "mario.rossi@pec.example");
		SwingDriver.click(ad.getContentPane(), "btConferma");
		SwingDriver.waitClosed(ad);

		// second one: an invalid tax code is refused when the user does not proceed
		SwingDriver.click(pd.getContentPane(), "btNuovo");
		ad = SwingDriver.waitWindow(AvvocatoDialog.class);
		fill(ad, "Bianchi", "Giovanni", "BNCGVN75L15F205X");
		SwingDriver.click(ad.getContentPane(), "btConferma");
		assertTrue(SwingDriver.answer(JOptionPane.NO_OPTION).contains("Codice fiscale non valido"));
		assertTrue(ad.isShowing());
		assertEquals(1, AppSettings.columnTypes.size());
		SwingDriver.type(ad.getContentPane(), "edCodFisc", "BNCGVN75L15F205G");
		SwingDriver.click(ad.getContentPane(), "btConferma");
		SwingDriver.waitClosed(ad);
		assertEquals(2, pd.getProfessionalsTable().getRowCount2());

		// edit the first one
		SwingDriver.onEdt(() -> pd.getProfessionalsTable().selectRow(0));
		SwingDriver.click(pd.getContentPane(), "btVaria");
		ad = SwingDriver.waitWindow(AvvocatoDialog.class);
		SwingDriver.type(ad.getContentPane(), "edCognome", "Rossi Verdi");
		SwingDriver.click(ad.getContentPane(), "btConferma");
		SwingDriver.waitClosed(ad);

		// delete the second one
		SwingDriver.onEdt(() -> pd.getProfessionalsTable().selectRow(1));
		SwingDriver.click(pd.getContentPane(), "btElimina");
		SwingDriver.answer(JOptionPane.YES_OPTION);

		SwingDriver.click(pd.getContentPane(), "btAnnulla");
		SwingDriver.waitClosed(pd);
		assertTrue(holder[0].confirmed);
		SwingDriver.onEdt(pd::dispose);

		// restart: the registry is read back from Avvocati.dat
		Vector read = LawyerXmlCodec.parseEncryptedLawyers(AppSettings.baseDir + "Avvocati.dat");
		assertEquals(1, read.size());
		Lawyer l = (Lawyer) read.get(0);
		assertEquals("Rossi Verdi", l.surname);
		assertEquals("Mario", l.firstName);
		assertEquals("RSSMRA80A01H501U", l.taxCode);
		assertEquals("mario.rossi@pec.example", l.city);
		assertFalse(new String(Files.readAllBytes(dir.resolve("Avvocati.dat")), "ISO-8859-1").contains("Rossi"));
	}
}
