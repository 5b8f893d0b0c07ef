package appmain;

import javax.swing.JFileChooser;

/**
 * Scelta di file filtrati per finale del nome
 */
final class FilteredFileChooser extends JFileChooser {

	FilteredFileChooser(String[] suffixes, String description) {
		super();
		setFileFilter(new ExtensionFileFilter(suffixes, description));
	}
}
