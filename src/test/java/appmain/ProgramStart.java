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
		if (AppSettings.exportDir == null) // the schema sets of the working folder (the start copies src/main/dist there)
			AppSettings.exportDir = new File("src/main/dist").getAbsolutePath() + File.separator;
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
}
