package appmain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * J48 "Modifica relata" (RelataCustomDialog) with no section chosen, and the "modifica" item of the deposit note of
 * J40 (DepositNoteAutoDialog): a section edited in SectionEditDialog replaces the generated text, which is then no
 * longer recomputed.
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
