package appmain;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J44 send with the mail client: Thunderbird (here the desk stand-in, which records the call) composes the PEC with Atto.enc. */
class MailClientSendTest {
	@TempDir
	Path dir;

	@Test
	void thunderbirdComposesTheMessage() throws Exception {
		Path envelope = Files.writeString(dir.resolve("Atto.enc"), "busta");
		Path log = Paths.get(System.getProperty("java.io.tmpdir"), "slpct-desk.log"); // stubs/desk.sh default
		long before = Files.exists(log) ? Files.readAllLines(log).size() : 0;
		ClientMode mode = AppSettings.defaultMode;
		String path = AppSettings.thunderbirdPath;
		AppSettings.defaultMode = ClientMode.APOCOPE;
		AppSettings.thunderbirdPath = new File("stubs/desk.sh").getAbsolutePath();
		try {
			DepositPanel.openMailClient("tribunale.prova@pec.example", "Deposito telematico", envelope.toString());
		} finally {
			AppSettings.defaultMode = mode;
			AppSettings.thunderbirdPath = path;
		}
		String call = null;
		for (int i = 0; i < 50 && call == null; i++) {
			Thread.sleep(100);
			if (Files.exists(log)) {
				List<String> lines = Files.readAllLines(log);
				if (lines.size() > before)
					call = lines.get(lines.size() - 1);
			}
		}
		assertNotNull(call, "mail client started");
		assertTrue(call.contains("-compose to='tribunale.prova@pec.example',subject='Deposito telematico',attachment='"
				+ envelope.toFile().toURI() + "'"), call);
	}
}
