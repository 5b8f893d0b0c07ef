package appmain;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * J33: the last wizard step on an act whose envelope exists ("Mantieni") shows the deposit panel;
 * J34: "Salva busta in" copies the envelope to the chosen folder, "Apri" opens one of the deposit's files.
 */
class DepositPanelTest {

	@TempDir
	Path work;

	@BeforeEach
	void setUp() throws Exception {
		AppSettings.interactiveMode = false;
		AppSettings.relataMode = false;
		AppSettings.invoiceMode = false;
		AppSettings.defaultTab = TabModes.MODE_A;
		AppSettings.baseDir2 = work.toString() + File.separator;
		AppSettings.attachments = new Vector();
		AppSettings.bustaFileName = "";
		Files.write(work.resolve("Atto.enc"), "busta cifrata".getBytes(StandardCharsets.ISO_8859_1));
		Files.write(work.resolve("DatiAtto.xml"), "<DatiAtto/>".getBytes(StandardCharsets.ISO_8859_1));
	}

	@AfterEach
	void tearDown() {
		for (Window w : Window.getWindows())
			w.dispose();
	}

	/** answers the next option box with the option of that text */
	private static void choose(String option) {
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows()) {
				JOptionPane pane = w.isShowing() ? MainWindowTest.findType((Container) w, JOptionPane.class) : null;
				if (pane != null) {
					SwingDriver.onEdt(() -> pane.setValue(option));
					return;
				}
			}
			SwingDriver.sleep(50);
		}
		throw new AssertionError("no question shown");
	}

	@Test
	void j33KeepingTheEnvelopeShowsTheDepositPanelAndKeepsComplementaryFlags() throws Exception {
		AppSettings.hasComplementaryDeposits = true;
		AppSettings.complementaryDepositsEnabled = false;
		MainFrame[] holder = new MainFrame[1];
		SwingDriver.onEdt(() -> holder[0] = new MainFrame());
		MainMenuPanel panel = holder[0].getMainContentPane();
		ActData complementary = new ActData();
		complementary.complementary = true;
		panel.dataList = new Vector();
		panel.dataList.add(complementary);

		SwingDriver.later(panel::onEnd);
		choose("Mantieni");
		for (int i = 0; i < 50 && !panel.detailVisible; i++)
			SwingDriver.sleep(100);

		assertTrue(panel.detailVisible);
		assertTrue(panel.envelopeExists);
		assertTrue(complementary.complementary);
		assertTrue(MainWindowTest.findType(panel, DepositPanel.class) != null);
	}

	/**
	 * J33: "Rigenera" invalidates the envelope: its Atto.enc is no longer there to be sent; an envelope with
	 * attachments marked for a complementary deposit, when these are not enabled, asks first and unmarks them
	 */
	@Test
	void j33RegeneratingRemovesTheEnvelope() throws Exception {
		Files.write(work.resolve("DatiAtto.ini"), "allegati=1\nallegato.0.complementare=S\n".getBytes(StandardCharsets.ISO_8859_1));
		AppSettings.loadBusta("");
		AppSettings.complementaryDepositsEnabled = false;
		MainFrame[] holder = new MainFrame[1];
		SwingDriver.onEdt(() -> holder[0] = new MainFrame());
		MainMenuPanel panel = holder[0].getMainContentPane();
		panel.dataList = new Vector(AppSettings.attachments);

		SwingDriver.later(panel::onEnd);
		choose("Rigenera");
		assertTrue(SwingDriver.answer(JOptionPane.YES_OPTION).contains("INVALIDATA"));
		assertTrue(SwingDriver.answer(JOptionPane.YES_OPTION).contains("depositi complementari non \u00e8 attivata"));
		assertFalse(((ActData) panel.dataList.get(0)).complementary);
		for (int i = 0; i < 50 && Files.exists(work.resolve("Atto.enc")); i++)
			SwingDriver.sleep(100);
		assertFalse(Files.exists(work.resolve("Atto.enc")));
	}

	@Test
	void j34SaveTheEnvelopeInAFolderAndOpenAFile() throws Exception {
		Path dest = Files.createDirectory(work.resolve("chiavetta"));
		AppSettings.deskCommand = new File("stubs/desk.sh").getAbsolutePath();
		DepositPanel[] holder = new DepositPanel[1];
		javax.swing.JFrame f = new javax.swing.JFrame();
		SwingDriver.onEdt(() -> {
			holder[0] = new DepositPanel(null, "", "", "AttoGenerico", true, 0, 400);
			f.setContentPane(holder[0]);
			f.setSize(700, 400);
			f.setVisible(true);
		});
		DepositPanel p = holder[0];
		assertTrue(p.saveButton.isEnabled() && p.sendButton.isEnabled());

		SwingDriver.click(p, "btSalvaBusta");
		JFileChooser chooser = null;
		for (int i = 0; i < 100 && chooser == null; i++) {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof Container && MainWindowTest.findType((Container) w, JFileChooser.class) != null)
					chooser = MainWindowTest.findType((Container) w, JFileChooser.class);
			SwingDriver.sleep(50);
		}
		JFileChooser fc = chooser;
		SwingDriver.onEdt(() -> {
			fc.setSelectedFile(dest.toFile());
			fc.approveSelection();
		});
		File copy = dest.resolve("Atto.enc").toFile();
		for (int i = 0; i < 50 && !copy.exists(); i++)
			SwingDriver.sleep(100);
		assertArrayEquals(Files.readAllBytes(work.resolve("Atto.enc")), Files.readAllBytes(copy.toPath()));

		Path log = new File(System.getenv().getOrDefault("DESK_LOG", "/tmp/slpct-desk.log")).toPath();
		long before = Files.exists(log) ? Files.size(log) : 0;
		SwingDriver.click(p, "btApri");
		for (int i = 0; i < 50 && (p.openPopupMenu == null || !p.openPopupMenu.isShowing()); i++)
			SwingDriver.sleep(100);
		JPopupMenu menu = p.openPopupMenu;
		assertEquals(1, menu.getComponentCount());
		JMenuItem item = (JMenuItem) menu.getComponent(0);
		assertEquals("DatiAtto.xml", item.getText());
		SwingDriver.onEdt(item::doClick);
		String added = "";
		for (int i = 0; i < 50 && !added.contains("DatiAtto.xml"); i++) {
			SwingDriver.sleep(100);
			if (Files.exists(log))
				added = new String(Files.readAllBytes(log), StandardCharsets.UTF_8).substring((int) before);
		}
		assertTrue(added.contains(work.resolve("DatiAtto.xml").toString()), added);
	}

	/**
	 * J35/J41: "Atto principale" sets the main act "Crea busta" requires; J32: "Allegati" opens an attachment for
	 * changes: "Sfoglia" refuses a file of the envelope folder; type, conformity and "deposito complementare" go
	 * into the attachment
	 */
	@Test
	void mainActAndAttachmentAreChosenOnTheDepositPanel() throws Exception {
		AppSettings.autoDownload = true;
		AppSettings.complementaryDepositsEnabled = true;
		Path act = Files.write(Files.createDirectory(work.resolve("documenti")).resolve("atto.pdf"), "%PDF".getBytes(StandardCharsets.ISO_8859_1));
		ActData attachment = new ActData();
		attachment.fileName = act.toString();
		attachment.type = ActType.taSemplice;
		AppSettings.attachments.add(attachment);
		AppSettings.attachmentsModified = false;
		DepositPanel[] holder = new DepositPanel[1];
		SwingDriver.onEdt(() -> holder[0] = new DepositPanel(null, "", "", "Memoria", false, 0, 400));
		DepositPanel p = holder[0];
		try (DialogAnswerer answerer = new DialogAnswerer(act.toFile())) {
			SwingDriver.onEdt(p.mainActButton::doClick);
		}
		assertEquals(act.toString(), AppSettings.bustaFileName);
		assertEquals(act.toString(), AppSettings.loadProperties(work.resolve("DatiAtto.ini").toString()).getProperty("busta-atto-principale"));

		SwingDriver.later(() -> DepositPanel.handleEdit(p, new java.awt.event.ActionEvent(p, 0, "0")));
		AttachmentDialog dialog = SwingDriver.waitWindow(AttachmentDialog.class);
		File inside = Files.write(work.resolve("copia.pdf"), "%PDF".getBytes(StandardCharsets.ISO_8859_1)).toFile();
		try (DialogAnswerer answerer = new DialogAnswerer(inside)) {
			SwingDriver.onEdt(() -> AttachmentDialog.browseFiles(dialog, null));
			assertTrue(answerer.allMessages().contains("coincidente con la cartella della busta"), answerer.allMessages());
		}
		SwingDriver.onEdt(() -> {
			assertEquals(act.toString(), dialog.getAttachNameField().getText());
			dialog.getAttachDescField().setText("documento");
			dialog.getTypeCombo().setSelectedIndex(dialog.types.indexOf(ActType.taSemplice));
			dialog.getConformityCombo().setSelectedIndex(dialog.conformityTypes.indexOf(ConfirmationType.aConfAutoCopiaInf));
			dialog.getConformityDescField().setText("copia | della sentenza");
			dialog.getComplementCombo().setSelectedIndex(1);
			AttachmentDialog.confirm(dialog, null);
		});
		SwingDriver.waitClosed(dialog);
		assertEquals("documento", attachment.filePath);
		assertEquals(act.toString(), attachment.fileName);
		assertEquals(ActType.taSemplice, attachment.type);
		assertEquals(ConfirmationType.aConfAutoCopiaInf, attachment.confirmation);
		assertEquals("copia   della sentenza", attachment.description);
		assertTrue(attachment.complementary);
		assertTrue(AppSettings.attachmentsModified);
	}

	/** J42: on an introductory act "Altro ..." offers the NIR, written as the taNIR attachment of the envelope */
	@Test
	void nirOfAnIntroductoryActBecomesAnAttachment() throws Exception {
		AppSettings.logDir = "http://schemi.processotelematico.giustizia.it/sicid/atti/introduttivo";
		AppSettings.exportDir2 = "AttoIntroduttivo";
		AppSettings.fontsScaled = false;
		AppSettings.licenseChecked = false;
		AppSettings.secondaryFilter = null;
		AppSettings.inboxItems = new Vector();
		AppSettings.lawyersList = new Vector();
		AppSettings.courtCode = "A";
		AppSettings.officeName = "C";
		DepositPanel[] holder = new DepositPanel[1];
		SwingDriver.onEdt(() -> holder[0] = new DepositPanel(null, "", "", "AttoIntroduttivo", false, 0, 400));
		JMenuItem nir = null;
		for (Component c : holder[0].otherPopupMenu.getComponents())
			if (c instanceof JMenuItem && ((JMenuItem) c).getText().equals("Nota di iscrizione a ruolo"))
				nir = (JMenuItem) c;
		JMenuItem item = nir;
		assertTrue(item != null);
		SwingDriver.onEdt(item::doClick);
		int i = AppSettings.findAttachmentIndexByType(ActType.taNIR, -1);
		assertTrue(i >= 0);
		ActData act = (ActData) AppSettings.attachments.elementAt(i);
		assertTrue(new String(Files.readAllBytes(new File(act.fileName).toPath()), StandardCharsets.ISO_8859_1).startsWith("%PDF"));
	}
}
