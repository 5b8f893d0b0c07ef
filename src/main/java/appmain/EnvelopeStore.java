package appmain;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * File scelti come allegati, per cartella della busta
 */
final class EnvelopeStore {

	private static final Map<String, Set<String>> files = new HashMap<String, Set<String>>();

	private EnvelopeStore() {
	}

	/**
	 * registra un file scelto per la busta della cartella indicata
	 */
	static synchronized void addFile(String envelopeDir, String path) {
		Set<String> set = files.get(envelopeDir);
		if (set == null) {
			set = new LinkedHashSet<String>();
			files.put(envelopeDir, set);
		}
		set.add(path);
	}
}
