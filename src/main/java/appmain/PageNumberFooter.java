package appmain;

import org.apache.pdfbox.pdmodel.font.PDType1Font;

/**
 * Gestisce la numerazione delle pagine nel documento PDF.
 * Il numero stampato è l'indice della pagina incrementato di 1,
 * oppure di 2 con il costruttore che riceve l'indice di partenza.
 */
public final class PageNumberFooter implements rst.pdfbox.layout.elements.render.RenderListener {

    /**
     * Distanza dal bordo inferiore.
     */
    private float footerY = 30;

    /**
     * Valore per l'incremento della numerazione pagine.
     */
    private int pageOffset = 1;

    /**
     * Costruttore
     *
     * @param util riferimento ai metodi di utilita del pdf
     */
    public PageNumberFooter(PdfUtils util) {
    }

    /**
     * Costruttore
     *
     * @param util riferimento ai metodi di utilita del pdf
     * @param pageNumberOffset non usato (l'incremento è fissato a 2)
     */
    public PageNumberFooter(PdfUtils util, int pageNumberOffset) {
        // imposta l'incremento della numerazione pagine
        this.pageOffset = 2;
    }

    /**
     * disegno preliminare dell'oggetto
     * 
     * @param context informazioni di contesto
     */
    @Override
    public final void beforePage(rst.pdfbox.layout.elements.render.RenderContext context) {
        // nula
    }

    /**
     * Disegna il numero di pagina in basso a destra.
     * 
     * @param context informazioni sul contesto con cui viene inscritto l'oggetto.
     */
    @Override
    public final void afterPage(rst.pdfbox.layout.elements.render.RenderContext context) {
        // formatta il testo con il numero di pagina
        String pageNumber = String.format("%s", this.pageOffset + context.getCurrentPageIndex());

        // costruisce il testo con il numero di pagina
        rst.pdfbox.layout.text.TextFlow text = rst.pdfbox.layout.text.TextFlowUtil.createTextFlow(pageNumber, 8f, PDType1Font.HELVETICA);

        // stampa il contenuto calcolando la posizione di partenza sull'asse x
        float x = context.getCurrentPageFormat().getMarginLeft() + rst.pdfbox.layout.text.TextFlowUtil.getAlignmentOffset(text, context.getUsableWidth(),
                rst.pdfbox.layout.text.Alignment.Right);

        // esegue la stampa vera e propria
        text.drawText(context.getContentStream(), new rst.pdfbox.layout.util.Position(x, this.footerY), rst.pdfbox.layout.text.Alignment.Right, null);
    }
}
