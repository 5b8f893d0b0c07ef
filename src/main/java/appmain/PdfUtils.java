package appmain;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.List;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.apache.pdfbox.text.PDFTextStripper;

import javax.swing.JOptionPane;

/**
 * Classe di utilit&agrave; per la gestione dei file PDF.
 */
public class PdfUtils {

    /**
     * Conteggia il numero di immagini contenute nel file PDF specificato.
     *
     * @param document il file PDF da esaminare
     * @return il numero di immagini trovate
     */
    private static int countImages(final PDDocument document) {
        int count = 0; // a priori non c'è immagine

        // scorre le pagine del documento
        for (Object element : document.getPages()) {
            final PDPage page = (PDPage) element;
            PDResources resources = page.getResources();

            // conta le immagini della pagina
            for (Iterator p = resources.getXObjectNames().iterator(); p.hasNext();) {
                final COSName item = (COSName) p.next();
                if (page.getResources().isImageXObject(item)) {
                    count++;
                }
            }
        }

        return count;
    }

    /**
     * Verifica se il PDF contiene solo testo e non è un'immagine (scansione dallo scanner)
     * <p>
     * Il documento PFD con l'atto principale deve contenere il testo digitale per poterlo esaminare.
     *
     * @param fileName percorso assoluto del file PDF
     * @return true se è possibile proseguire nell'operazione
     */
    public static boolean isTextPdf(String fileName) {
        // esegue il controllo per verificare che l'utente non stia tentando di acquisire il documento dallo scanner
        try {
            // carica la versione di testo
            final PDDocument document = PDDocument.load(new File(fileName));
            String pdfText;
            int imageQuantity;

            try {
                // crea l'oggetto per l'estrazione del testo
                final PDFTextStripper stripper = new PDFTextStripper();

                // estrae il testo dal PDF
                pdfText = stripper.getText(document);

                // verifica che non vi siano immagini nel file PDF
                imageQuantity = countImages(document);
            }
            finally {
                document.close(); // chiude l'oggetto contenitore dei dati
            }

            // se ci sono immagini o il testo è insufficiente il PDF potrebbe essere prodotto dallo scanner
            if ((imageQuantity > 0) || (pdfText.length() < 100)) {
                // avvisa l'utente
                AppSettings.showMessageDefault(
                    "ATTENZIONE\r\n\r\n"
                        + "Il PDF dell'atto principale può contenere elementi non testuali "
                        + "ma NON deve essere acquisito con lo scanner.\r\n"
                        + "L'atto principale deve essere ottenuto dalla trasformazione di un documento di testo.\r\n"
                        + "Premere OK e proseguire se non si tratta di una scansione.",
                    JOptionPane.WARNING_MESSAGE);
                return false;
            }

            // consente la prosecuzione
            return true;
        }
        catch (Throwable e) {
            String error = "pdfCheckContent: file " + fileName + "\r\n" + e.getMessage() + "\r\n";

            // produce il messaggio di errore sul log file
            AppSettings.logger.warning(error);

            return true;
        }
    }

    /**
     * Inserisce il testo nel container con font e dimensione di default.
     *
     * @param text
     * @param container
     * @param fontSize non usato (si usa 12)
     * @param font
     */
    protected final void addText(String text, rst.pdfbox.layout.elements.ParagraphDocument container, float fontSize, PDFont font) {

        this.addText(text, container, 12.0f, font, rst.pdfbox.layout.text.Alignment.Left, 0.0f);
    }

    /**
     * Inserisce il testo nel container con la dimensione di default e l'allineamento specificato.
     *
     * @param text
     * @param container
     * @param fontSize non usato (si usa 12)
     * @param font
     * @param alignment
     */
    protected final void addText(String text, rst.pdfbox.layout.elements.ParagraphDocument container, float fontSize, PDFont font, rst.pdfbox.layout.text.Alignment alignment) {
        this.addText(text, container, 12.0f, font, alignment, 0.0f);
    }

    /**
     * Inserisce il testo nel container con il font, la dimensione e l'allineamento specificati.
     *
     * @param text
     * @param container
     * @param fontSize
     * @param font
     * @param alignment
     * @param indent interlinea (se non positiva si usa 1.5)
     */
    protected final void addText(String text, rst.pdfbox.layout.elements.ParagraphDocument container, float fontSize, PDFont font, rst.pdfbox.layout.text.Alignment alignment, float indent) {
        container.addParagraph(createParagraph(text, fontSize, font, alignment, indent));
    }

    /**
     * Genera un paragrafo contenente il testo specificato.
     *
     * @param text
     * @param fontSize
     * @param font
     * @return il paragrafo creato
     */
    protected static rst.pdfbox.layout.elements.Paragraph createParagraph(String text, float fontSize, PDFont font, rst.pdfbox.layout.text.Alignment alignment, float leading) {
        // crea un'istanza di paragrafo
        rst.pdfbox.layout.elements.Paragraph paragraph = new rst.pdfbox.layout.elements.Paragraph();

        // cnfigura il testo
        paragraph.appendText(text, fontSize, font);
        paragraph.setAlignment(alignment);
        if (leading > 0.0f) {
            paragraph.setLineSpacingFactor(leading);
        } else {
            paragraph.setLineSpacingFactor(1.5f); // <-- qui c'è l'interlinea
        }

        // restituisce l'oggetto creato
        return paragraph;
    }

    /**
     * Imposta il valore del campo specificato.
     *
     * @param form form PDF in cui eseguire la modifica (se null non si fa nulla)
     * @param fieldName nome logico del campo
     * @param newValue nuovo valore da attibuire al campo
     * @throws IOException se il campo non è presente
     */
    public static void setFieldValue(final PDAcroForm form, final String fieldName, String newValue) throws IOException {
        PDField field;

        // se il form è valorizzato
        if (form != null) {
            if ((field = form.getField(fieldName)) != null) {
                // aggiorna il campo corrente
                field.setValue(newValue);
            } else {
                // assenza del campo dal file PDF di origine
                throw new IOException("Field '" + fieldName + "' non presente nel file pdf");
            }
        }
    }

    /**
     * Preleva i dati dai campi del modulo PDF.
     *
     * @param fileName il nome del file da aprire
     * @param fieldNames l'elenco delle variabili da prelevare (almeno 27)
     * @throws IOException
     * @return l'elenco dei 27 valori dove l'indice dell'elemento coincide con l'indice della varibile richiesta
     */
    public final String[] readFieldValues(final String fileName, final String[] fieldNames) throws IOException {
        // preleva tutti i campi previsti nel form
        PDAcroForm form;

        // indica ancora nessun valore estratto dal modulo
        String values[] = null;

        // apre il file specificato
        final PDDocument document = PDDocument.load(new File(fileName));

        try {
            // acquisisce il document può contenere campi da compilare
            if ((form = document.getDocumentCatalog().getAcroForm()) != null) {
                // estrae l'elenco dei campi
                List formFields = form.getFields();

                // se ha trovato campi da compilare
                if (formFields != null && formFields.size() > 0) {
                    // array destinato alla memorizzazione dei valori (numero fisso di campi)
                    values = new String[27];
                    PDField field;

                    // considera dati che ancora non esistono
                    for (int i = 0; i < 27; i++) {
                        // a priori il valore non esiste
                        values[i] = "";

                        // se il campo è presente nel modulo
                        if ((form != null) && ((field = form.getField(fieldNames[i])) != null)) {
                            // recupera il valore contenuto nel modulo
                            values[i] = field.getValueAsString();

                            //trimmando eventuali spazi
                            if (values[i] != null) {
                                values[i] = values[i].trim();
                            }

                        }
                    }
                }
            }
        } finally {
            // rilascia il file che contiene il modulo
            document.close();
        }

        // restituisce i risultati
        return values;
    }

    /**
     * Appiattisce il modulo specificato.
     *
     * Il documento viene modificato.
     *
     *
     * @param fileName Percorso assoluto del file PDF con il modulo.
     *
     * @return true se il file è stato modificato
     * @throws IOException Eccezione PDF BOX.
     */
    public static boolean flattenForm(final String fileName) throws IOException {
        // indica che non ha aggiornato il file PDF
        boolean updated = false;

        // carica il file che contiene il modulo
        final PDDocument document = PDDocument.load(Files.readAllBytes(new File(fileName).toPath()));

        try {
            // preleva tutti i campi previsti nel form
            PDAcroForm form;

            // acquisisce il document che può contenere campi da compilare
            if ((form = document.getDocumentCatalog().getAcroForm()) != null) {

                // applica il "flatten"
                form.flatten();

                // salva il file PDF con le modifiche
                document.save(fileName);

                // indica che ha aggiornato il file PDF
                updated = true;
            }
        } finally {
            // chiude il file PDF
            document.close();
        }
        return updated;
    }
}
