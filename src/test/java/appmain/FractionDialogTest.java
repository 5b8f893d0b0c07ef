package appmain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.junit.jupiter.api.Test;

/**
 * J30: the "Calcola" button beside a quota opens FractionDialog; the share is n/d rounded to 7 decimals,
 * an empty or improper fraction is refused with a message.
 */
class FractionDialogTest {

	@Test
	void shareComputedAndBadFractionsRefused() {
		List<String> messages = new ArrayList<String>();
		Handler h = new Handler() {
			public void publish(LogRecord r) {
				messages.add(r.getMessage());
			}
			public void flush() {
			}
			public void close() {
			}
		};
		AppSettings.logger.addHandler(h);
		try {
			FractionDialog[] holder = new FractionDialog[1];
			SwingDriver.later(() -> (holder[0] = new FractionDialog(0.25)).showCentered());
			FractionDialog d = SwingDriver.waitWindow(FractionDialog.class);
			assertEquals("1", d.numeratorField.getText());
			assertEquals("4", d.denominatorField.getText());

			SwingDriver.type(d.getContentPane(), "edNumeratore", "");
			SwingDriver.click(d.getContentPane(), "btConferma");
			SwingDriver.dismissMessage();
			SwingDriver.type(d.getContentPane(), "edNumeratore", "5");
			SwingDriver.type(d.getContentPane(), "edDenominatore", "3");
			SwingDriver.click(d.getContentPane(), "btConferma");
			SwingDriver.dismissMessage();
			assertTrue(d.isShowing());
			assertTrue(SwingDriver.edtErrors.isEmpty(), SwingDriver.edtErrors.toString());
			assertEquals(2, messages.stream().filter(m -> m.contains("Valori frazione non validi")).count());

			SwingDriver.type(d.getContentPane(), "edNumeratore", "2");
			SwingDriver.click(d.getContentPane(), "btConferma");
			SwingDriver.waitClosed(d);
			SwingDriver.onEdt(d::dispose);
			assertEquals(0.6666667, holder[0].fraction, 0d);
		} finally {
			AppSettings.logger.removeHandler(h);
		}
	}
}
