package appmain;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.concurrent.CompletableFuture;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.StubServer;

/**
 * The smart card through the configured PKCS#11 library (SoftHSM2 token): the card owner's tax code checked before the
 * ReGIndE search of the relata form, a wrong PIN refused, and "Firma" in the signing window of the deposit panel with the token's
 * key.
 */
class SmartCardTest {
	static final String LIB = "/usr/lib/softhsm/libsofthsm2.so";
	static final String LABEL = "slpct-signing-test";
	static final String TAX_CODE = "RSSMRA80A01H501U";

	@TempDir
	Path tmp;

	static String run(String... cmd) throws Exception {
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		p.waitFor();
		return out;
	}

	@AfterEach
	void tearDown() throws Exception {
		new CadesPadesSigner().closeKeystore(true);
		if (new File("/usr/bin/softhsm2-util").exists())
			run("softhsm2-util", "--delete-token", "--token", LABEL);
	}

	/** a token holding the signing key and its certificate chain */
	SigningKeys token() throws Exception {
		run("softhsm2-util", "--delete-token", "--token", LABEL);
		String init = run("softhsm2-util", "--init-token", "--free", "--label", LABEL, "--so-pin", "000000", "--pin", "123456");
		Matcher m = Pattern.compile("reassigned to slot (\\d+)").matcher(init);
		assumeTrue(m.find(), "no SoftHSM2 token: " + init);
		SigningKeys k = SigningKeys.valid("ROSSI MARIO", TAX_CODE);
		Provider p = Security.getProvider("SunPKCS11").configure("--name=slpctimport\nlibrary=" + LIB + "\nslot=" + m.group(1) + "\n");
		KeyStore ks = KeyStore.getInstance("PKCS11", p);
		ks.load(null, "123456".toCharArray());
		ks.setKeyEntry("firma", k.keys.getPrivate(), null, k.chain());
		((java.security.AuthProvider) p).logout();
		return k;
	}

	static void typePin(String pin) {
		PinDialog d = SwingDriver.waitWindow(PinDialog.class);
		SwingDriver.onEdt(() -> {
			d.pinField.setText(pin);
			new PinConfirmActionForwarder(d).actionPerformed(null);
		});
	}

	SigningCredentials enterPin(String pin) throws Exception {
		CompletableFuture<Void> user = CompletableFuture.runAsync(() -> typePin(pin));
		try {
			return new CadesPadesSigner().selectCredentials(null, false, true, true);
		}
		finally {
			user.get();
		}
	}

	@Test
	void cardOwnerWrongPinAndSigningWithTheToken() throws Exception {
		assumeTrue(new File(LIB).exists() && new File("/usr/bin/softhsm2-util").exists(), "SoftHSM2 not installed");
		SigningKeys k = token();
		// "Firma" in the signing window of the deposit panel: the card's PIN typed, the file signed with the token's key
		ProgramStart start = new ProgramStart(ProgramStart.iniText("keystore-pkcs11=S\nkeystore-pkcs11-library=" + LIB
				+ "\nFirmaRemotaNoWarning=S\n"), DepositPanelTest.LAWYER);
		try {
			Path busta = start.envelope(TAX_CODE, "Memoria Bianchi", "0000000001", "atto.pdf", "atto.txt");
			ParentDialog dlg = ProgramStart.creaBusta(start.toDepositPanel(busta));
			ExternalSignTest.select(dlg, DocumentNodeKind.ATTACHMENT);
			SwingDriver.click(dlg.getContentPane(), "btFirmaSingola");
			typePin("123456");
			assertTrue(SwingDriver.answer(javax.swing.JOptionPane.OK_OPTION).contains("firmato con successo"));
			assertEquals(k.cert, CadesPadesSignerTest.verifyP7m(busta.resolve("atto.txt.p7m").toString()).get(0));
		} finally {
			for (java.awt.Window w : java.awt.Window.getWindows())
				w.dispose();
			AppSettings.schemaSetsDir = null;
		}
		new CadesPadesSigner().closeKeystore(true);

		// the owner of the card must be the sender before a ReGIndE search of the relata form
		StubServer stub = new StubServer(0, Paths.get("stubs", "data").toAbsolutePath()).start();
		try {
			MainMenuPanel menu = ModesRelataTest.startRelata(tmp, "keystore-pkcs11=S\nkeystore-pkcs11-library=" + LIB + "\nurl-pct-base=" + stub.base() + "\n");
			WizardDialog row = ModesRelataTest.newRow(menu, 1);
			SwingDriver.type(row.getContentPane(), "cognome", "ROSSI");
			SwingDriver.click(row.getContentPane(), "btSearchReGIndE");
			typePin("123456");
			SearchResultsDialog found = SwingDriver.waitWindow(SearchResultsDialog.class);
			assertTrue(stub.log.get(stub.log.size() - 1).contains("user=" + TAX_CODE + " cognome=ROSSI*"));
			SwingDriver.click(found.getContentPane(), "btAnnulla");
		} finally {
			stub.stop();
			for (java.awt.Window w : java.awt.Window.getWindows())
				w.dispose();
		}
		new CadesPadesSigner().closeKeystore(true);

		SigningException wrong = assertThrows(SigningException.class, () -> enterPin("999999"));
		assertTrue(wrong.getMessage().contains("PIN errato"), wrong.getMessage());
	}
}
