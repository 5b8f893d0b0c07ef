package rst.pdfbox.layout.elements;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;

import rst.pdfbox.layout.elements.render.RenderContext;
import rst.pdfbox.layout.elements.render.RenderListener;
import rst.pdfbox.layout.text.TextFlow;

/**
 * Documento composto da paragrafi, impaginato su pagine A4 con i margini indicati.
 */
public class ParagraphDocument {
    private final PageFormat pageFormat;
    private final List<Paragraph> elements = new ArrayList<Paragraph>();
    private final List<RenderListener> renderListeners = new ArrayList<RenderListener>();

    public ParagraphDocument(float marginLeft, float marginRight, float marginTop, float marginBottom) {
        pageFormat = new PageFormat(marginLeft, marginRight, marginTop, marginBottom);
    }

    /** aggiunge un paragrafo */
    public void addParagraph(Paragraph element) {
        elements.add(element);
    }

    /** aggiunge un ascoltatore della composizione delle pagine */
    public void addRenderListener(RenderListener listener) {
        renderListeners.add(listener);
    }

    /** formato pagina */
    public PageFormat getPageFormat() {
        return pageFormat;
    }

    /**
     * Compone il documento.
     */
    public PDDocument render() throws IOException {
        Renderer r = new Renderer();
        r.newPage();
        float width = pageFormat.getPageSize().getWidth() - pageFormat.getMarginLeft() - pageFormat.getMarginRight();
        for (Paragraph par : elements) {
            float w = par.getMaxWidth() > 0 ? Math.min(par.getMaxWidth(), width) : width;
            List<TextFlow.Line> lines = par.layout(w);
            if (par.getAbsolutePosition() != null) {
                float top = par.getAbsolutePosition().getY();
                for (int i = 0; i < lines.size(); i++) {
                    if (i > 0)
                        top -= lines.get(i).height() * (par.getLineSpacing() - 1);
                    TextFlow.drawLine(r.cs, r.page, lines.get(i), par.getAbsolutePosition().getX(), top, w, par.getAlignment());
                    top -= lines.get(i).height();
                }
                continue;
            }
            for (int i = 0; i < lines.size(); i++) {
                float h = lines.get(i).height();
                float step = i == 0 ? h : h * par.getLineSpacing();
                if (r.y - step < pageFormat.getMarginBottom() && r.y < pageFormat.getPageSize().getHeight() - pageFormat.getMarginTop()) {
                    r.newPage();
                    step = h;
                }
                r.y -= step - h;
                TextFlow.drawLine(r.cs, r.page, lines.get(i), pageFormat.getMarginLeft(), r.y, w, par.getAlignment());
                r.y -= h;
            }
        }
        r.endPage();
        return r.doc;
    }

    /**
     * Compone il documento e lo salva nel flusso indicato (che viene chiuso).
     */
    public void saveTo(OutputStream out) {
        try {
            PDDocument doc = render();
            try {
                doc.save(out);
            }
            finally {
                doc.close();
                out.close();
            }
        }
        catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    // stato della composizione
    private final class Renderer {
        final PDDocument doc = new PDDocument();
        PDPage page = null;
        PDPageContentStream cs = null;
        RenderContext context = null;
        float y;

        void newPage() throws IOException {
            endPage();
            page = new PDPage(pageFormat.getPageSize());
            doc.addPage(page);
            cs = new PDPageContentStream(doc, page);
            context = new RenderContext(doc.getNumberOfPages() - 1, pageFormat, cs);
            y = pageFormat.getPageSize().getHeight() - pageFormat.getMarginTop();
            for (RenderListener l : renderListeners)
                l.beforePage(context);
        }

        void endPage() throws IOException {
            if (cs == null)
                return;
            for (RenderListener l : renderListeners)
                l.afterPage(context);
            cs.close();
            cs = null;
        }
    }
}
