package rst.pdfbox.layout.elements;

import org.apache.pdfbox.pdmodel.common.PDRectangle;

/**
 * Formato pagina (A4) e margini: c() sinistro, d() destro, e() superiore, f() inferiore, g() dimensioni.
 */
public class PageFormat {
    private final float marginLeft, marginRight, marginTop, marginBottom;
    private final PDRectangle mediaBox = PDRectangle.A4;

    public PageFormat(float marginLeft, float marginRight, float marginTop, float marginBottom) {
        this.marginLeft = marginLeft;
        this.marginRight = marginRight;
        this.marginTop = marginTop;
        this.marginBottom = marginBottom;
    }

    public float c() {
        return marginLeft;
    }

    public float d() {
        return marginRight;
    }

    public float e() {
        return marginTop;
    }

    public float f() {
        return marginBottom;
    }

    public PDRectangle g() {
        return mediaBox;
    }
}
