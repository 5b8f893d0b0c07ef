package appmain;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

/**
 * Test aid: the program started as a user starts it (ESFormAvvio.main) on a fresh documents folder holding the
 * given slpct.ini (and Avvocati.xml) and an all-users folder holding the shipped office list.
 */
final class ProgramStart {

	final Path docs;
	final Path all;
	final MainFrame frame;

	/** ini keys of an installation whose licence is accepted and whose start-up refresh is not due */
	static String iniText(String more) {
		String today = DateUtils.today();
		return "license-accepted=S\napp-curr-version=1.29.5\nlast-codfisc-sender=RSSMRA80A01H501U\nlast-checkupdate=" + today
				+ "\nlast-checkupdateatti=" + today + "\n" + more;
	}

	/** the desk stand-in as browser and mail client (ini value) */
	static String desk() {
		return new File("stubs/desk.sh").getAbsolutePath().replace("\\", "/");
	}

	/** what the desk stand-in records ($DESK_LOG) */
	static Path deskLog() {
		return Paths.get(System.getenv().getOrDefault("DESK_LOG", "/tmp/slpct-desk.log"));
	}

	/** the lines the desk stand-in records after the given count, waiting up to 5 s for one containing text */
	static String deskCallsAfter(long lines, String text) throws Exception {
		String added = "";
		for (int i = 0; i < 50 && !added.contains(text); i++) {
			SwingDriver.sleep(100);
			if (Files.exists(deskLog()))
				added = String.join("\n", Files.readAllLines(deskLog()).stream().skip(lines).toArray(String[]::new));
		}
		return added;
	}

	static long deskLines() throws Exception {
		return Files.exists(deskLog()) ? Files.readAllLines(deskLog()).size() : 0;
	}

	ProgramStart(String ini, String avvocatiXml, String... args) throws Exception {
		docs = Files.createTempDirectory("slpct-docs");
		all = Files.createTempDirectory("slpct-all");
		Files.copy(Paths.get("src/main/dist/uffici.xml"), all.resolve("uffici.xml"));
		Files.write(docs.resolve("slpct.ini"), ini.getBytes(StandardCharsets.ISO_8859_1));
		if (avvocatiXml != null)
			Files.write(docs.resolve("Avvocati.xml"), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Avvocati>" + avvocatiXml + "</Avvocati>")
					.getBytes(StandardCharsets.UTF_8));
		AppSettings.interactiveMode = true;
		if (AppSettings.schemaSetsDir == null) // the schema sets of the working folder (the start copies src/main/dist there)
			AppSettings.schemaSetsDir = new File("src/main/dist").getAbsolutePath() + File.separator;
		String[] a = Arrays.copyOf(args, args.length + 4);
		System.arraycopy(new String[] { "SLPCT_DOCS_PATH", docs.toString(), "SLPCT_ALLUSERS_PATH", all.toString() }, 0, a, args.length, 4);
		Thread main = new Thread(() -> ESFormAvvio.main(a));
		main.start();
		main.join(60000);
		frame = SwingDriver.waitWindow(MainFrame.class);
	}

	/** copies a folder with everything in it */
	static void copyTree(Path from, Path to) throws Exception {
		try (java.util.stream.Stream<Path> files = Files.walk(from)) {
			for (Path f : (Iterable<Path>) files::iterator)
				if (!Files.isDirectory(to.resolve(from.relativize(f).toString())))
					Files.copy(f, to.resolve(from.relativize(f).toString()));
		}
	}

	/** a key of slpct.ini as the program left it */
	String ini(String key) {
		return AppSettings.loadProperties(docs.resolve("slpct.ini").toString()).getProperty(key);
	}

	/**
	 * an envelope saved earlier, for "Apri": a Memoria of the sender for the office in docs/SENDER/Pratica/NAME, with
	 * its main act (none if "") and attachments made there (PDF files, other names text files); the shipped test office's
	 * certificate installed
	 */
	Path envelope(String sender, String name, String office, String mainAct, String... attachments) throws Exception {
		Path busta = Files.createDirectories(docs.resolve(sender).resolve("Pratica").resolve(name));
		Path certs = Files.createDirectories(all.resolve("certs"));
		if (!Files.exists(certs.resolve("0000000001.cer")))
			Files.copy(Paths.get("src/main/dist/certs/0000000001.cer"), certs.resolve("0000000001.cer"));
		StringBuilder ids = new StringBuilder(), index = new StringBuilder(), ini = new StringBuilder("last-codfisc-sender=" + sender + "\nVersioneSchema="
				+ AppSettings.schemaVersion + "\nlast-registro-cod=CC\nlast-ruolo-cod=0\nlast-atto-cod=ME001\nlast-uff-cod=" + office
				+ "\nallegati=" + attachments.length + "\nbusta-atto-principale=" + (mainAct.isEmpty() ? "" : CadesPadesSignerTest.pdf(busta, mainAct)) + "\n");
		for (int i = 0; i < attachments.length; i++) {
			ids.append("<pt:allegato id=\"IDA" + i + "\"/>");
			String file = attachments[i].endsWith(".pdf") ? CadesPadesSignerTest.pdf(busta, attachments[i])
					: Files.write(busta.resolve(attachments[i]), attachments[i].getBytes(StandardCharsets.UTF_8)).toString();
			ini.append("allegato." + i + ".file=" + file + "\nallegato." + i + ".id=IDA" + i + "\nallegato." + i + ".id-vincolato=S\n");
			index.append("<Allegato id=\"IDA" + i + "\" tipo=\"taNotificaConsegna\" nomeFile=\"" + attachments[i] + "\">consegnata il 10/03/2025</Allegato>");
		}
		Files.write(busta.resolve("DatiAtto.xml"), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><p:Memoria xmlns:p=\"" + SchemaReaderTest.NS_MEMORIA
				+ "\" xmlns:pt=\"" + SchemaReaderTest.NS_TA + "\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><pt:procedimento"
				+ " ruolo=\"ContenziosoCivile\" ufficio=\"" + office + "\"/><riferimentoProcedimento><pt:numero>1234</pt:numero><pt:anno>2025</pt:anno></riferimentoProcedimento><dataUdienza xsi:nil=\"true\"/>"
				+ "<tipoMemoria>MI</tipoMemoria><oggetto>Memoria istruttoria</oggetto>" + (ids.length() > 0 ? "<allegati>" + ids + "</allegati>" : "")
				+ "<IndiceBusta xmlns=\"http://schemi.processotelematico.giustizia.it/tipi/allegati/v1\"><AttoPrincipale id=\"ID1\"/>" + index + "</IndiceBusta></p:Memoria>").getBytes(StandardCharsets.UTF_8));
		Files.write(busta.resolve("DatiAtto.ini"), ini.toString().getBytes(StandardCharsets.ISO_8859_1));
		return busta;
	}

	/**
	 * "Indietro" back to the first screen, "Apri" there with the envelope's DatiAtto.xml, then "Avanti" up to its deposit
	 * panel; answers for the questions on the way
	 */
	DepositPanel toDepositPanel(Path busta, Object... answers) throws Exception {
		MainMenuPanel menu = frame.getMainContentPane();
		for (int i = 0; i < 20 && !menu.searchVisible; i++) {
			SwingDriver.click(menu, "btIndietro");
			SwingDriver.sleep(300);
		}
		Object[] a = new Object[answers.length + 1];
		a[0] = busta.resolve("DatiAtto.xml").toFile();
		System.arraycopy(answers, 0, a, 1, answers.length);
		try (DialogAnswerer answerer = new DialogAnswerer(a)) {
			SwingDriver.click(menu.searchPanel, "btApri");
			for (int i = 0; i < 50 && !(busta + File.separator).equals(AppSettings.currentEnvelopeDir); i++)
				SwingDriver.sleep(100);
			SwingDriver.onEdt(() -> {}); // the envelope loaded
			for (int i = 0; i < 10 && !menu.detailVisible; i++) {
				Object page = menu.currentPage(menu.navState);
				SwingDriver.click(menu, "btAvanti");
				for (int j = 0; j < 30 && !menu.detailVisible && page == menu.currentPage(menu.navState); j++)
					SwingDriver.sleep(100);
			}
		}
		return java.util.Objects.requireNonNull(MainWindowTest.findType(menu, DepositPanel.class), "deposit panel");
	}

	/** the deposit panel's "Crea busta": the signing window */
	static ParentDialog creaBusta(DepositPanel deposit) {
		SwingDriver.click(deposit, "btCreaBusta");
		return SwingDriver.waitWindow(ParentDialog.class);
	}

	/** ticks the conformity check the program shows before signing and confirms it */
	static void confirmConformity() {
		ConformityDialog c = SwingDriver.waitWindow(ConformityDialog.class);
		SwingDriver.onEdt(() -> {
			c.confirmBox.setSelected(true);
			c.getRootPane().getDefaultButton().doClick();
		});
	}

	/** "Firma tutto" -> "tutto" in the signing window, the conformity confirmed, the key file entered; the message shown after */
	static String signAll(ParentDialog dlg, String p12, String password) {
		SwingDriver.click(dlg.getContentPane(), "btFirmaTutto");
		SwingDriver.later(((javax.swing.JMenuItem) dlg.signPopupMenu.getComponent(1))::doClick);
		confirmConformity();
		CadesPadesSignerTest.enterP12(p12, password);
		return SwingDriver.answer(javax.swing.JOptionPane.OK_OPTION);
	}
}
