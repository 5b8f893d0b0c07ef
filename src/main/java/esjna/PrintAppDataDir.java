package esjna;

import java.io.File;

// cartelle documenti dell'utente e comuni a tutti gli utenti
public final class PrintAppDataDir {

	private PrintAppDataDir() { }

	private static boolean isWindows() {
		return System.getProperty("os.name", "").toLowerCase().startsWith("windows");
	}

	private static String documentsOf(String base) {
		if (base == null || base.length() == 0) return null;
		File f = new File(base, "Documents");
		return f.isDirectory() ? f.getAbsolutePath() : base;
	}

	// cartella Documenti dell'utente; altrove la home dell'utente
	public static String getUserDocDir() {
		if (isWindows()) {
			return documentsOf(System.getenv("USERPROFILE"));
		}
		return System.getProperty("user.home");
	}

	// cartella Documenti pubblici (tutti gli utenti); altrove la home dell'utente
	public static String getAllUsersDocDir() {
		if (isWindows()) {
			return documentsOf(System.getenv("PUBLIC"));
		}
		return System.getProperty("user.home");
	}
}
