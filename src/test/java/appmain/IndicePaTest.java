package appmain;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * The "Cerca ufficio destinatario" icon by the invoice's recipient code opens the browser (the desk stand-in)
 * on the IndicePA address of slpct.ini (url-indicepa).
 */
class IndicePaTest {

	@Test
	void iconOpensTheIndicePaAddressOfTheSettings() throws Exception {
		Path work = Files.createTempDirectory("slpct-fattwork");
		String xsd = new File("src/main/dist/fatturapa_v1.2.xsd").getAbsolutePath();
		Files.write(work.resolve("SLpctExt.ini"), ("FATTURAELE=S\nAVVCODFISC=RSSMRA80A01H501U\nROOTSCHEMAFILE=" + xsd.replace("\\", "\\\\") + "\n")
				.getBytes(StandardCharsets.ISO_8859_1));
		ProgramStart program = new ProgramStart(ProgramStart.iniText("url-indicepa=http\\://127.0.0.1\\:9/indicepa/\ndesk-command=" + ProgramStart.desk() + "\n"),
				null, "FROMEVOLUZIONISL", work.resolve("busta.zip").toString());
		try {
			MainMenuPanel menu = program.frame.getMainContentPane();
			for (int i = 0; i < 100 && SwingDriver.find(menu, "spFatturaEleCodDes") == null; i++)
				SwingDriver.sleep(100);
			assertNotNull(SwingDriver.find(menu, "spFatturaEleCodDes"));
			long before = ProgramStart.deskLines();
			SwingDriver.click(menu, "spFatturaEleCodDes");
			String call = ProgramStart.deskCallsAfter(before, "indicepa");
			assertTrue(call.contains("http://127.0.0.1:9/indicepa/"), call);
		} finally {
			for (java.awt.Window w : java.awt.Window.getWindows())
				w.dispose();
			AppSettings.schemaSetsDir = null;
		}
	}
}
