package appmain;

/**
 * File scelti per la busta: la loro copia nella cartella della busta, dove il programma li legge
 */
final class EnvelopeStore {

	private EnvelopeStore() {
	}

	/**
	 * copia nella cartella della busta (con lo stesso nome) un file scelto fuori da essa
	 */
	static void addFile(String envelopeDir, String path) {
		if (!path.startsWith(envelopeDir))
			AppSettings.copyFileSafely(path, envelopeDir + AppSettings.getFileName(path));
	}
}
