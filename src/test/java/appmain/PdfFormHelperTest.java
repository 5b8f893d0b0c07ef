package appmain;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Sportello: the filled PDF model chosen on "Avanti" gives the beneficiary the act is prefilled with.
 */
class PdfFormHelperTest {

	@TempDir
	Path tmp;

	@Test
	void theChosenPdfModelGivesTheBeneficiary() throws Exception {
		File model = tmp.resolve("modello.pdf").toFile();
		try (PDDocument doc = new PDDocument()) {
			PDPage page = new PDPage();
			doc.addPage(page);
			PDAcroForm form = new PDAcroForm(doc);
			doc.getDocumentCatalog().setAcroForm(form);
			PDResources resources = new PDResources();
			resources.put(org.apache.pdfbox.cos.COSName.getPDFName("Helv"), PDType1Font.HELVETICA);
			form.setDefaultResources(resources);
			form.setDefaultAppearance("/Helv 10 Tf 0 g");
			String[][] fields = { { "Cognome", "BIANCHI" }, { "Nome", "ANNA" }, { "CodiceFiscale", "BNCNNA80A41H501X" },
					{ "CittaResidenza", "" } };
			int y = 700;
			for (String[] f : fields) {
				PDTextField field = new PDTextField(form);
				field.setPartialName(f[0]);
				PDAnnotationWidget widget = field.getWidgets().get(0);
				widget.setRectangle(new PDRectangle(50, y -= 30, 200, 20));
				widget.setPage(page);
				page.getAnnotations().add(widget);
				form.getFields().add(field);
				field.setValue(f[1]);
			}
			doc.save(model);
		}
		boolean[] chosen = new boolean[1];
		try (DialogAnswerer answerer = new DialogAnswerer(model)) {
			SwingUtilities.invokeAndWait(() -> chosen[0] = PdfFormHelper.selectPdfFile(null));
		}
		assertTrue(chosen[0]);
		PdfFormHelper.applyFormData();
		assertEquals("BIANCHI", PdfFormHelper.counterparty.surname);
		assertEquals("ANNA", PdfFormHelper.counterparty.name);
		assertEquals("BNCNNA80A41H501X", PdfFormHelper.counterparty.fiscalCode);
		assertNull(PdfFormHelper.counterparty.residenceCity);
	}
}
