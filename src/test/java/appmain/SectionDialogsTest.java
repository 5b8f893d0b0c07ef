package appmain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * J48 "Modifica relata" (RelataCustomDialog) and the "modifica" item of the deposit note of J40
 * (DepositNoteAutoDialog): a section edited in SectionEditDialog replaces the generated text, which is then
 * no longer recomputed.
 */
class SectionDialogsTest {

	@Test
	void relataSectionEditedReplacesGeneratedText() {
		RelataNote generated = new RelataNote();
		generated.partiesText = "parti";
		generated.notificationText = "ho notificato";
		PdfFilingGenerator.relataNotice = generated;
		PdfFilingGenerator.relataCached = false;

		SwingDriver.later(() -> new RelataCustomDialog().showCentered());
		RelataCustomDialog d = SwingDriver.waitWindow(RelataCustomDialog.class);
		// no section chosen: the message only, the dialog stays open
		SwingDriver.onEdt(() -> d.getSectionCombo().setSelectedIndex(-1));
		SwingDriver.click(d.getContentPane(), "btRelataEdit");
		SwingDriver.dismissMessage();
		assertTrue(d.isShowing());
		assertTrue(SwingDriver.edtErrors.isEmpty(), SwingDriver.edtErrors.toString());
		SwingDriver.onEdt(() -> d.getSectionCombo().setSelectedIndex(1));
		SwingDriver.click(d.getContentPane(), "btRelataEdit");
		SectionEditDialog s = SwingDriver.waitWindow(SectionEditDialog.class);
		assertEquals("ho notificato", s.textArea.getText());
		SwingDriver.type(s.getContentPane(), "edTesto", "ho notificato a mezzo pec");
		SwingDriver.click(s.getContentPane(), "btConferma");
		SwingDriver.waitClosed(s);
		SwingDriver.click(d.getContentPane(), "btConferma");
		SwingDriver.waitClosed(d);
		SwingDriver.onEdt(d::dispose);

		assertEquals("ho notificato a mezzo pec", PdfFilingGenerator.relataNotice.notificationText);
		assertEquals("parti", PdfFilingGenerator.relataNotice.partiesText);
		assertTrue(PdfFilingGenerator.relataCached);
	}

	@Test
	void depositNoteSectionEditedReplacesGeneratedText() {
		TextTriple generated = new TextTriple();
		generated.first = "inizio";
		generated.third = "Avv. Mario Rossi";
		PdfFilingGenerator.depositNote = generated;
		PdfFilingGenerator.noteCached = false;

		SwingDriver.later(() -> new DepositNoteAutoDialog().showCentered());
		DepositNoteAutoDialog d = SwingDriver.waitWindow(DepositNoteAutoDialog.class);
		SwingDriver.onEdt(() -> d.getCbEleNotaDeposito().setSelectedIndex(2));
		SwingDriver.click(d.getContentPane(), "btNotaDepEdit");
		SectionEditDialog s = SwingDriver.waitWindow(SectionEditDialog.class);
		SwingDriver.type(s.getContentPane(), "edTesto", "Avv. Mario Rossi Verdi");
		SwingDriver.click(s.getContentPane(), "btConferma");
		SwingDriver.waitClosed(s);
		SwingDriver.click(d.getContentPane(), "btConferma");
		SwingDriver.waitClosed(d);
		SwingDriver.onEdt(d::dispose);

		assertEquals("Avv. Mario Rossi Verdi", PdfFilingGenerator.depositNote.third);
		assertEquals("inizio", PdfFilingGenerator.depositNote.first);
		assertTrue(PdfFilingGenerator.noteCached);
	}
}
