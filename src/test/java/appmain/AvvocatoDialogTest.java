package appmain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The lawyer dialog of J13/J15: choosing a PEC provider fills its SMTP host and port 465, and a confirmed
 * SMTP-direct sender keeps host, port, user and password in its record.
 */
class AvvocatoDialogTest {

	@Test
	void providerFillsHostAndPortAndSmtpDataIsKept() {
		AppSettings.interactiveMode = true;
		AppSettings.relataMode = false;
		Lawyer lawyer = new Lawyer();
		boolean[] confirmed = new boolean[1];
		SwingDriver.later(() -> confirmed[0] = new AvvocatoDialog(lawyer).showCentered());
		AvvocatoDialog d = SwingDriver.waitWindow(AvvocatoDialog.class);
		SwingDriver.onEdt(() -> d.getHostCombo().setSelectedIndex(1));
		assertEquals("smtps.pec.aruba.it", d.getHostCombo().getCode());
		assertEquals(0, d.getPortCombo().getSelectedIndex());

		SwingDriver.type(d.getContentPane(), "edCognome", "Rossi");
		SwingDriver.type(d.getContentPane(), "edNome", "Mario");
		SwingDriver.type(d.getContentPane(), "edCodFisc", "RSSMRA80A01H501U");
		SwingDriver.type(d.getContentPane(), "edPec", "mario.rossi@pec.example");
		SwingDriver.type(d.getContentPane(), "edUsername", "mrossi");
		SwingDriver.type(d.getContentPane(), "edPsw", "segreta");
		SwingDriver.onEdt(() -> {
			d.getSenderBox().setSelected(true);
			d.getSmtpCheck().setSelected(true);
		});
		SwingDriver.click(d.getContentPane(), "btConferma");
		SwingDriver.waitClosed(d);
		SwingDriver.onEdt(d::dispose);

		assertTrue(confirmed[0]);
		assertTrue(lawyer.sender);
		assertTrue(lawyer.deleted.booleanValue());
		assertEquals("mario.rossi@pec.example", lawyer.city);
		assertEquals("smtps.pec.aruba.it", lawyer.postalCode);
		assertEquals("465", lawyer.phone);
		assertEquals("mrossi", lawyer.email);
		assertEquals("segreta", lawyer.cellPhone);
	}
}
