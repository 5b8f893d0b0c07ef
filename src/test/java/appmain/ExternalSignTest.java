package appmain;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;

import javax.swing.JFileChooser;

import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * J38 external signing: the file is exported for another program, its signed .p7m imported back into the envelope.
 */
class ExternalSignTest {
	@TempDir
	Path tmp;

	/** picks the file in the file chooser the program opens */
	static void choose(File f) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			for (Window w : Window.getWindows()) {
				JFileChooser fc = w.isShowing() && w instanceof javax.swing.JDialog ? PdfViewersTest.find(((javax.swing.JDialog) w).getContentPane(),
						JFileChooser.class) : null;
				if (fc != null) {
					SwingDriver.onEdt(() -> {
						fc.setSelectedFile(f);
						fc.approveSelection();
					});
					return;
				}
			}
			SwingDriver.sleep(50);
		}
		throw new AssertionError("no file chooser");
	}

	@Test
	void exportsAndImportsTheExternallySignedFile() throws Exception {
		AppSettings.interactiveMode = false;
		AppSettings.tempDir = tmp.toString();
		AppSettings.isFullDoc = false;
		String out = tmp.resolve("busta").toString() + File.separator;
		String external = tmp.resolve("esterna").toString() + File.separator;
		new File(out).mkdirs();
		new File(external).mkdirs();
		String file = out + "memoria.txt";
		Files.writeString(Path.of(file), "memoria difensiva");
		AppSettings.baseDir2 = out;
		SigningKeys k = SigningKeys.valid("ROSSI MARIO", "RSSMRA80A01H501U");

		CompletableFuture<String> user = CompletableFuture.supplyAsync(() -> {
			ExternalSignDialog d = SwingDriver.waitWindow(ExternalSignDialog.class);
			SwingDriver.later(d.getExportButton()::doClick);
			choose(new File(external + "memoria.txt"));
			SwingDriver.dismissMessage();
			try {
				// the other program signs the exported file
				byte[] content = Files.readAllBytes(Path.of(external + "memoria.txt"));
				CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
				gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
						.build(new JcaContentSignerBuilder("SHA256withRSA").build(k.keys.getPrivate()), k.cert));
				gen.addCertificates(new JcaCertStore(java.util.List.of(k.cert)));
				Files.write(Path.of(external + "memoria.txt.p7m"), gen.generate(new CMSProcessableByteArray(content), true).getEncoded());
			}
			catch (Exception e) {
				throw new IllegalStateException(e);
			}
			while (!d.getImportButton().isEnabled())
				SwingDriver.sleep(50);
			SwingDriver.later(d.getImportButton()::doClick);
			choose(new File(external + "memoria.txt.p7m"));
			return SwingDriver.dismissMessage();
		});
		// shown on the event thread, as the signing window does
		ExternalSignDialog[] dlgs = new ExternalSignDialog[1];
		boolean[] confirmed = new boolean[1];
		javax.swing.SwingUtilities.invokeAndWait(() -> {
			dlgs[0] = new ExternalSignDialog(null, out, file, external);
			confirmed[0] = dlgs[0].showCentered();
			dlgs[0].dispose();
		});
		ExternalSignDialog dlg = dlgs[0];
		user.get();
		assertTrue(confirmed[0]);

		assertEquals(out + "memoria.txt.p7m", dlg.importedPath);
		assertEquals(external, dlg.directory);
		boolean[] valid = new boolean[1];
		assertEquals(java.util.List.of("ROSSI MARIO (RSSMRA80A01H501U)"), CadesPadesSigner.verifyFile(dlg.importedPath, valid, null, null, false));
		assertTrue(valid[0]);
		assertFalse(new File(external + "memoria.txt").exists(), "exported copy removed");
		assertFalse(new File(external + "memoria.txt.p7m").exists(), "imported file moved");
	}
}
