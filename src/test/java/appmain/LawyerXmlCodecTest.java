package appmain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Avvocati.dat: written scrambled by saveLawyers, read back by parseEncryptedLawyers; the plain
 * Avvocati.xml of older installations converted as the start does (ESFormAvvio, standard mode).
 */
class LawyerXmlCodecTest {

	@TempDir
	Path dir;

	@Test
	void avvocatiXmlMigratesToDatAndReadsBackEveryField() throws Exception {
		String base = dir.toString() + File.separator;
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Avvocati>"
				+ "<Avvocato mittente=\"true\"><Ruolo>CTU</Ruolo><Cognome>D'Acquist\u00f2</Cognome><Nome>Nicol\u00e0</Nome>"
				+ "<CodiceFiscale>RSSMRA80A01H501U</CodiceFiscale><IndirizzoPec SmtpActive=\"true\">n.d@pec.example</IndirizzoPec>"
				+ "<Titolo>Dott.</Titolo><HostPec>127.0.0.1</HostPec><PortHostPec>465</PortHostPec><UsernamePec>nd</UsernamePec>"
				+ "<PasswordPec>s3gr\u20ac to</PasswordPec><Indirizzi><Indirizzo><Via>Via Roma</Via><Civico>1/A</Civico><Cap>00100</Cap>"
				+ "<Localita>Roma</Localita><Provincia>RM</Provincia><Nazione>ITALIA</Nazione></Indirizzo></Indirizzi>"
				+ "<PWUffici><PWUfficio><codice>0580910098</codice><descrizione>Tribunale di Roma</descrizione>"
				+ "<PWRegistri><PWRegistro>CONT</PWRegistro><PWRegistro>ESEC</PWRegistro></PWRegistri></PWUfficio></PWUffici></Avvocato>"
				+ "<Avvocato mittente=\"false\"><Cognome>Bianchi</Cognome><Nome>Giovanni</Nome><CodiceFiscale>BNCGVN75L15F205G</CodiceFiscale></Avvocato>"
				+ "</Avvocati>";
		Files.write(dir.resolve("Avvocati.xml"), xml.getBytes("UTF-8"));

		// the start's conversion
		Vector lawyers = LawyerXmlCodec.parseLawyers(base + "Avvocati.xml");
		LawyerXmlCodec.saveLawyers(base + "Avvocati.dat", lawyers);
		AppSettings.renameFile(base + "Avvocati.xml", base + "Avvocati.xml.bak");
		assertTrue(Files.exists(dir.resolve("Avvocati.xml.bak")));

		Vector read = LawyerXmlCodec.parseEncryptedLawyers(base + "Avvocati.dat");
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
		assertEquals("Bianchi", ((Lawyer) read.get(1)).surname);

		// scrambled: the key length is at byte 15 and the file holds two bytes per plain byte
		byte[] dat = Files.readAllBytes(dir.resolve("Avvocati.dat"));
		int n = dat[15] & 0xFF;
		assertTrue(n >= 16 && n < 128);
		assertEquals(0, (dat.length - n) % 2);
		assertTrue(!new String(dat, "ISO-8859-1").contains("Bianchi"));
	}
}
