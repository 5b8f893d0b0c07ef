package rst.pdfbox.layout.elements.render;

import org.apache.pdfbox.pdmodel.PDPageContentStream;

import rst.pdfbox.layout.a.PageFormat;

/**
 * Contesto della pagina in composizione: m() indice, b() formato, f() larghezza utile, l() contenuto.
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

    public int m() {
        return pageIndex;
    }

    public PageFormat b() {
        return pageFormat;
    }

    public float f() {
        return pageFormat.g().getWidth() - pageFormat.c() - pageFormat.d();
    }

    public PDPageContentStream l() {
        return contentStream;
    }
}
