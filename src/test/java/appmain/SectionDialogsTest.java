package appmain;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;

import javax.swing.JMenuItem;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.bouncycastle.cms.CMSSignedData;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * J48 "Modifica relata" (RelataCustomDialog) with no section chosen, and the "modifica" item of the deposit note of
 * J40 (DepositNoteAutoDialog): a section edited in SectionEditDialog replaces the generated text.
 */
class SectionDialogsTest {

	/** "Modifica" of the relata dialog with no section chosen (the edit itself is in ModesRelataTest) */
	@Test
	void relataEditWithNoSectionOnlyWarns() {
		PdfFilingGenerator.relataNotice = new RelataNote();
		SwingDriver.later(() -> new RelataCustomDialog().showCentered());
		RelataCustomDialog d = SwingDriver.waitWindow(RelataCustomDialog.class);
		// no section chosen: the message only, the dialog stays open
		SwingDriver.onEdt(() -> d.getSectionCombo().setSelectedIndex(-1));
		SwingDriver.click(d.getContentPane(), "btRelataEdit");
		SwingDriver.dismissMessage();
		assertTrue(d.isShowing());
		assertTrue(SwingDriver.edtErrors.isEmpty(), SwingDriver.edtErrors.toString());
		SwingDriver.onEdt(d::dispose);
	}

	/**
	 * J40: with no main act chosen, "Crea busta" makes the deposit note the main act; after "Firma tutto" its
	 * "Nota di deposito" -> "modifica" edits a section: the regenerated note carries it and is signed again
	 */
	@Test
	void depositNoteSectionEditedReachesTheSignedNote(@TempDir Path tmp) throws Exception {
		AppSettings.interactiveMode = false;
		AppSettings.relataMode = false;
		AppSettings.enableCache = true;
		AppSettings.tempDir = tmp.toString();
		AppSettings.baseDir2 = tmp.resolve("busta").toString() + File.separator;
		new File(AppSettings.baseDir2).mkdirs();
		Files.writeString(Path.of(AppSettings.baseDir2, "DatiAtto.xml"), "<DatiAtto/>");
		AppSettings.bustaFileName = "";
		AppSettings.registryName = "Tribunale Ordinario di Prova";
		AppSettings.envelopeSizeText = "RSSMRA80A01H501U";
		Lawyer sender = new Lawyer();
		sender.sender = true;
		sender.taxCode = "RSSMRA80A01H501U";
		sender.surname = "Rossi";
		sender.firstName = "Mario";
		AppSettings.columnTypes = new Vector();
		AppSettings.columnTypes.add(sender);
		ActData act = new ActData();
		act.fileName = CadesPadesSignerTest.pdf(tmp, "contratto.pdf");
		act.filePath = "contratto di locazione";
		act.type = ActType.taSemplice;
		AppSettings.attachments = new Vector();
		AppSettings.attachments.add(act);
		String p12 = tmp.resolve("firma.p12").toString();
		SigningKeys.valid("ROSSI MARIO", "RSSMRA80A01H501U").writePkcs12(p12, "segreta");
		AppSettings.setPropertyInFile(AppSettings.getSlpctIniPath(), "keystore-p12", "S");
		String note = AppSettings.baseDir2 + "NotaDeposito.pdf";
		try {
			SwingDriver.later(() -> new ParentDialog(800, 600, "Memoria").setVisible(true));
			ParentDialog dlg = SwingDriver.waitWindow(ParentDialog.class);
			assertEquals(note, AppSettings.bustaFileName);
			SwingDriver.click(dlg.getContentPane(), "btFirmaTutto");
			SwingDriver.later(((JMenuItem) dlg.signPopupMenu.getComponent(1))::doClick);
			CertificateDialog cd = SwingDriver.waitWindow(CertificateDialog.class);
			SwingDriver.onEdt(() -> {
				cd.fileField.setText(p12);
				cd.passwordField.setText("segreta");
				new ConfirmAction(cd).actionPerformed(null);
			});
			for (int i = 0; i < 100 && !dlg.mainActSigned; i++)
				SwingDriver.sleep(100);
			assertTrue(text(note).contains("contratto di locazione"));

			SwingDriver.click(dlg.getContentPane(), "btNotaDep");
			SwingDriver.later(((JMenuItem) dlg.noteEditPopupMenu.getComponent(0))::doClick);
			DepositNoteAutoDialog d = SwingDriver.waitWindow(DepositNoteAutoDialog.class);
			SwingDriver.onEdt(() -> d.getCbEleNotaDeposito().setSelectedIndex(1));
			SwingDriver.click(d.getContentPane(), "btNotaDepEdit");
			SectionEditDialog s = SwingDriver.waitWindow(SectionEditDialog.class);
			assertEquals("Il sottoscritto Avv. Mario Rossi deposita:\n", s.textArea.getText());
			SwingDriver.type(s.getContentPane(), "edTesto", "Il sottoscritto Avv. Mario Rossi deposita i seguenti documenti:\n");
			SwingDriver.click(s.getContentPane(), "btConferma");
			SwingDriver.waitClosed(s);
			SwingDriver.click(d.getContentPane(), "btConferma");
			SwingDriver.waitClosed(d);
			SwingDriver.sleep(1000);

			assertTrue(text(note).contains("deposita i seguenti documenti"), text(note));
			byte[] signed = (byte[]) new CMSSignedData(Files.readAllBytes(Path.of(note + ".p7m"))).getSignedContent().getContent();
			assertArrayEquals(Files.readAllBytes(Path.of(note)), signed, "the signed note is the edited one");
		} finally {
			for (java.awt.Window w : java.awt.Window.getWindows())
				w.dispose();
		}
	}

	private static String text(String pdf) throws Exception {
		try (PDDocument doc = PDDocument.load(new File(pdf))) {
			return new PDFTextStripper().getText(doc);
		}
	}
}
