package appmain;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;

/**
 * Modalità sportello: modello PDF compilato i cui campi precompilano l'atto
 */
final class PdfFormHelper {

	/**
	 * Beneficiario letto dal modello PDF
	 */
	static final class Party {
		String surname = null;
		String name = null;
		String fiscalCode = null;
		String birthPlace = null;
		String birthDate = null;
		String residenceAddress = null;
		String residenceAddressExtra = null;
		String residenceCity = null;
	}

	static Party counterparty = null;

	/** modello PDF scelto */
	static String pdfFile = null;

	/** campi del modello PDF (nome completo -> valore) */
	static Map<String, String> formFields = new HashMap<String, String>();

	private PdfFormHelper() {
	}

	/**
	 * fa scegliere il modello PDF compilato e ne legge i campi
	 *
	 * @return false se l'utente annulla o il file non è leggibile
	 */
	static boolean selectPdfFile(ActPanel panel) {
		FilteredFileChooser chooser = new FilteredFileChooser(new String[]{".pdf"}, "Modello PDF compilato (.pdf)");
		chooser.setDialogTitle("Selezionare il modello PDF compilato");
		if (pdfFile != null && pdfFile.length() > 0) {
			chooser.setCurrentDirectory(new File(pdfFile).getParentFile());
		} else {
			chooser.setCurrentDirectory(new File(AppSettings.baseDir));
		}
		if (chooser.showOpenDialog(panel) != JFileChooser.APPROVE_OPTION) {
			return false;
		}
		try {
			readFields(chooser.getSelectedFile().getAbsolutePath());
		} catch (Exception ex) {
			AppSettings.showMessageDefault("Impossibile leggere il modello PDF\r\n"
					+ chooser.getSelectedFile().getAbsolutePath() + ":\r\n" + ex.getMessage(), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}

	/**
	 * legge i campi del modulo PDF
	 */
	static void readFields(String path) throws Exception {
		formFields.clear();
		try (PDDocument doc = PDDocument.load(new File(path))) {
			PDAcroForm form = doc.getDocumentCatalog().getAcroForm();
			if (form == null) {
				throw new Exception("il file non contiene un modulo compilabile");
			}
			for (PDField field : form.getFieldTree()) {
				String value = field.getValueAsString();
				if (value != null && value.trim().length() > 0) {
					formFields.put(field.getFullyQualifiedName(), value.trim());
				}
			}
		}
		pdfFile = path;
	}

	/**
	 * riporta i dati del modello PDF nell'atto (beneficiario)
	 */
	static void applyFormData() {
		counterparty = null;
		if (formFields.isEmpty()) {
			return;
		}
		Party party = new Party();
		party.surname = formFields.get("Cognome");
		party.name = formFields.get("Nome");
		party.fiscalCode = formFields.get("CodiceFiscale");
		party.birthPlace = formFields.get("LuogoNascita");
		party.birthDate = formFields.get("DataNascita");
		party.residenceAddress = formFields.get("IndirizzoResidenza");
		party.residenceAddressExtra = formFields.get("CivicoResidenza");
		party.residenceCity = formFields.get("CittaResidenza");
		counterparty = party;
	}
}
