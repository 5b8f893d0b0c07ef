package appmain;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;

import javax.swing.JFileChooser;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * External signing ("Firma esterna" in the "Crea busta" window of the deposit panel): the selected file is exported for another program,
 * its signed .p7m imported back into the envelope and the export folder remembered in slpct.ini.
 */
class ExternalSignTest {
	@TempDir
	Path tmp;

	/** picks the file in the file chooser the program opens */
	static void choose(File f) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			for (Window w : Window.getWindows()) {
				JFileChooser fc = w.isShowing() && w instanceof javax.swing.JDialog ? MainWindowTest.findType(((javax.swing.JDialog) w).getContentPane(),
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

	/** selects the file of that kind in the window's tree */
	static void select(ParentDialog parent, int kind) {
		SwingDriver.onEdt(() -> {
			JTree tree = MainWindowTest.findType(parent.getContentPane(), JTree.class);
			for (Enumeration<?> e = ((DefaultMutableTreeNode) tree.getModel().getRoot()).depthFirstEnumeration(); e.hasMoreElements();) {
				Object n = e.nextElement();
				if (n instanceof DocumentNode && ((DocumentNode) n).getKind() == kind)
					tree.setSelectionPath(new TreePath(((DefaultMutableTreeNode) n).getPath()));
			}
		});
	}

	@Test
	void exportsAndImportsTheExternallySignedFile() throws Exception {
		exportSignAndImport(false);
	}

	/** the other program saved the signed file straight into the envelope, where the import puts it: replacing it keeps it */
	@Test
	void aSignedFileSavedInTheEnvelopeIsKept() throws Exception {
		exportSignAndImport(true);
	}

	private void exportSignAndImport(boolean savedInEnvelope) throws Exception {
		ProgramStart start = new ProgramStart(ProgramStart.iniText(""), DepositPanelTest.LAWYER);
		Path busta = start.envelope(DepositPanelTest.SENDER, "Memoria Bianchi", "0000000001", "atto.pdf", "memoria.txt");
		String out = busta.toString() + File.separator;
		String external = Files.createDirectory(tmp.resolve("esterna")).toString() + File.separator;
		SigningKeys k = SigningKeys.valid("ROSSI MARIO", "RSSMRA80A01H501U");

		// "Crea busta" on the deposit panel: the attachment selected, then "Firma esterna"
		ParentDialog parent = ProgramStart.creaBusta(start.toDepositPanel(busta));
		select(parent, DocumentNodeKind.ATTACHMENT);
		SwingDriver.click(parent.getContentPane(), "btFirmaEsterna");
		ExternalSignDialog d = SwingDriver.waitWindow(ExternalSignDialog.class);
		SwingDriver.later(d.getExportButton()::doClick);
		choose(new File(external + "memoria.txt"));
		assertTrue(SwingDriver.dismissMessage().contains("esportato con successo"));
		// the other program signs the exported file
		for (int i = 0; i < 50 && !d.getImportButton().isEnabled(); i++)
			SwingDriver.sleep(100);
		byte[] content = Files.readAllBytes(Path.of(external + "memoria.txt"));
		CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
		gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(k.keys.getPrivate()), k.cert));
		gen.addCertificates(new JcaCertStore(java.util.List.of(k.cert)));
		String signed = (savedInEnvelope ? out : external) + "memoria.txt.p7m";
		Files.write(Path.of(signed), gen.generate(new CMSProcessableByteArray(content), true).getEncoded());
		SwingDriver.later(d.getImportButton()::doClick);
		choose(new File(signed));
		if (savedInEnvelope)
			assertTrue(SwingDriver.answer(javax.swing.JOptionPane.YES_OPTION).contains("sostituirlo?"));
		assertTrue(SwingDriver.dismissMessage().contains("importato con successo"));
		SwingDriver.waitClosed(d);
		for (Window w : Window.getWindows())
			w.dispose();
		AppSettings.schemaSetsDir = null;

		assertEquals(external, start.ini("last-exp-path"));
		assertTrue(((ActData) AppSettings.attachments.elementAt(0)).alreadySigned);
		boolean[] valid = new boolean[1];
		assertEquals(java.util.List.of("ROSSI MARIO (RSSMRA80A01H501U)"), CadesPadesSigner.verifyFile(out + "memoria.txt.p7m", valid, null, null, false));
		assertTrue(valid[0]);
		assertFalse(new File(external + "memoria.txt").exists(), "exported copy removed");
		if (!savedInEnvelope)
			assertFalse(new File(signed).exists(), "imported file moved");
	}
}
