package appmain;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Filtro dei file per finale del nome (estensione o nome completo, es. "DatiAtto.xml"),
 * senza distinzione tra maiuscole e minuscole; le cartelle sono sempre visibili
 */
final class ExtensionFileFilter extends FileFilter {
	private String[] suffixes = null;
	private String description = null;

	ExtensionFileFilter(String[] suffixes, String description) {
		this.suffixes = suffixes;
		this.description = description;
	}

	@Override
	public final boolean accept(File f) {
		if (f.isDirectory()) {
			return true;
		}
		String name = f.getName().toLowerCase();
		for (int i = 0; i < suffixes.length; i++) {
			if (name.endsWith(suffixes[i].toLowerCase())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public final String getDescription() {
		return description;
	}
}
