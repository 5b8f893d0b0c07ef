package appmain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.nio.file.Files;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/**
 * The professionals registry: the start converts the Avvocati.xml of an older installation into the scrambled
 * Avvocati.dat; File > Professionisti adds, edits and deletes professionals,
 * rewrites Avvocati.dat and offers a new sender on the first screen.
 */
class ProfessionalsDialogTest {

	static final String ROSSI = "<Avvocato mittente=\"true\"><Ruolo>CTU</Ruolo><Cognome>D'Acquist\u00f2</Cognome><Nome>Nicol\u00e0</Nome>"
			+ "<CodiceFiscale>RSSMRA80A01H501U</CodiceFiscale><IndirizzoPec SmtpActive=\"true\">n.d@pec.example</IndirizzoPec>"
			+ "<Titolo>Dott.</Titolo><HostPec>127.0.0.1</HostPec><PortHostPec>465</PortHostPec><UsernamePec>nd</UsernamePec>"
			+ "<PasswordPec>s3gr\u20ac to</PasswordPec><Indirizzi><Indirizzo><Via>Via Roma</Via><Civico>1/A</Civico><Cap>00100</Cap>"
			+ "<Localita>Roma</Localita><Provincia>RM</Provincia><Nazione>ITALIA</Nazione></Indirizzo></Indirizzi>"
			+ "<PWUffici><PWUfficio><codice>0580910098</codice><descrizione>Tribunale di Roma</descrizione>"
			+ "<PWRegistri><PWRegistro>CONT</PWRegistro><PWRegistro>ESEC</PWRegistro></PWRegistri></PWUfficio></PWUffici></Avvocato>";
	static final String BIANCHI = "<Avvocato mittente=\"false\"><Cognome>Bianchi</Cognome><Nome>Giovanni</Nome><CodiceFiscale>BNCGVN75L15F205G</CodiceFiscale></Avvocato>";

	@AfterAll
	static void reset() {
		for (Window w : Window.getWindows())
			w.dispose();
		AppSettings.schemaSetsDir = null;
	}

	private static void fill(AvvocatoDialog d, String surname, String name, String taxCode) {
		SwingDriver.type(d.getContentPane(), "edCognome", surname);
		SwingDriver.type(d.getContentPane(), "edNome", name);
		SwingDriver.type(d.getContentPane(), "edCodFisc", taxCode);
	}

	@Test
	void olderRegistryConvertedThenAddEditDeleteRewritesIt() throws Exception {
		ProgramStart program = new ProgramStart(ProgramStart.iniText(""), ROSSI + BIANCHI);
		assertTrue(Files.exists(program.docs.resolve("Avvocati.xml.bak")));
		assertFalse(Files.exists(program.docs.resolve("Avvocati.xml")));
		ActPanel first = (ActPanel) program.frame.getMainContentPane().searchPanel;

		SwingDriver.later(SwingDriver.menuItem(program.frame, "Professionisti")::doClick);
		ProfessionalsDialog pd = SwingDriver.waitWindow(ProfessionalsDialog.class);
		assertEquals(2, pd.getProfessionalsTable().getTableRowCount());

		// a new sender: an invalid tax code is refused when the user does not proceed
		SwingDriver.click(pd.getContentPane(), "btNuovo");
		AvvocatoDialog ad = SwingDriver.waitWindow(AvvocatoDialog.class);
		fill(ad, "Verdi", "Anna", "VRDNNA70C41L219X");
		SwingDriver.onEdt(() -> ad.getSenderBox().setSelected(true));
		SwingDriver.click(ad.getContentPane(), "btConferma");
		assertTrue(SwingDriver.answer(JOptionPane.NO_OPTION).contains("Codice fiscale non valido"));
		assertTrue(ad.isShowing());
		assertEquals(2, pd.getProfessionalsTable().getTableRowCount());
		SwingDriver.type(ad.getContentPane(), "edCodFisc", "VRDNNA70C41L219B");
		SwingDriver.click(ad.getContentPane(), "btConferma");
		SwingDriver.waitClosed(ad);
		assertEquals(3, pd.getProfessionalsTable().getTableRowCount());

		// edit the new one
		SwingDriver.onEdt(() -> pd.getProfessionalsTable().selectRow(2));
		SwingDriver.click(pd.getContentPane(), "btVaria");
		AvvocatoDialog ad2 = SwingDriver.waitWindow(AvvocatoDialog.class);
		SwingDriver.type(ad2.getContentPane(), "edNome", "Rosa");
		SwingDriver.click(ad2.getContentPane(), "btConferma");
		SwingDriver.waitClosed(ad2);

		// delete Bianchi
		SwingDriver.onEdt(() -> pd.getProfessionalsTable().selectRow(1));
		SwingDriver.click(pd.getContentPane(), "btElimina");
		SwingDriver.answer(JOptionPane.YES_OPTION);

		SwingDriver.click(pd.getContentPane(), "btAnnulla");
		SwingDriver.waitClosed(pd);
		SwingDriver.sleep(200);
		// the first screen offers the new sender
		assertTrue(((javax.swing.DefaultComboBoxModel<?>) first.senderCombo.getModel()).getIndexOf("VRDNNA70C41L219B") >= 0);

		// what the next start reads: every field of the converted record, the edit, not the deleted one
		Vector read = LawyerXmlCodec.parseEncryptedLawyers(program.docs.resolve("Avvocati.dat").toString());
		assertEquals(2, read.size());
		Lawyer l = (Lawyer) read.get(0);
		assertTrue(l.sender);
		assertEquals("CTU", l.notes);
		assertEquals("D'Acquist\u00f2", l.surname);
		assertEquals("Nicol\u00e0", l.firstName);
		assertEquals("n.d@pec.example", l.city);
		assertTrue(l.deleted.booleanValue());
		assertEquals("Dott.", l.title);
		assertEquals("127.0.0.1", l.postalCode);
		assertEquals("465", l.phone);
		assertEquals("nd", l.email);
		assertEquals("s3gr\u20ac to", l.cellPhone);
		assertEquals("1/A", l.store.number);
		assertEquals("Roma", l.store.city);
		assertEquals("RM", l.store.province);
		Office o = (Office) l.attachments.get(0);
		assertEquals("0580910098", o.name);
		assertEquals(2, o.items.size());
		Lawyer verdi = (Lawyer) read.get(1);
		assertEquals("Verdi", verdi.surname);
		assertEquals("Rosa", verdi.firstName);
		assertEquals("VRDNNA70C41L219B", verdi.taxCode);
		assertTrue(verdi.sender);

		// scrambled: the key length is at byte 15 and the file holds two bytes per plain byte
		byte[] dat = Files.readAllBytes(program.docs.resolve("Avvocati.dat"));
		int n = dat[15] & 0xFF;
		assertTrue(n >= 16 && n < 128);
		assertEquals(0, (dat.length - n) % 2);
		assertFalse(new String(dat, "ISO-8859-1").contains("Verdi"));
	}
}
