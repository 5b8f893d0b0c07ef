package rst.pdfbox.layout.elements.render;

import org.apache.pdfbox.pdmodel.PDPageContentStream;

import rst.pdfbox.layout.elements.PageFormat;

/**
 * Contesto della pagina in composizione: getCurrentPageIndex() indice, getCurrentPageFormat() formato, getUsableWidth() larghezza utile, getContentStream() contenuto.
 */
public class RenderContext {
    private final int pageIndex;
    private final PageFormat pageFormat;
    private final PDPageContentStream contentStream;

    public RenderContext(int pageIndex, PageFormat pageFormat, PDPageContentStream contentStream) {
        this.pageIndex = pageIndex;
        this.pageFormat = pageFormat;
        this.contentStream = contentStream;
    }

    public int getCurrentPageIndex() {
        return pageIndex;
    }

    public PageFormat getCurrentPageFormat() {
        return pageFormat;
    }

    public float getUsableWidth() {
        return pageFormat.getPageSize().getWidth() - pageFormat.getMarginLeft() - pageFormat.getMarginRight();
    }

    public PDPageContentStream getContentStream() {
        return contentStream;
    }
}
