package rst.pdfbox.layout.elements;

import org.apache.pdfbox.pdmodel.common.PDRectangle;

/**
 * Formato pagina (A4) e margini: getMarginLeft() sinistro, getMarginRight() destro, getMarginTop() superiore, getMarginBottom() inferiore, getPageSize() dimensioni.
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

    public float getMarginLeft() {
        return marginLeft;
    }

    public float getMarginRight() {
        return marginRight;
    }

    public float getMarginTop() {
        return marginTop;
    }

    public float getMarginBottom() {
        return marginBottom;
    }

    public PDRectangle getPageSize() {
        return mediaBox;
    }
}
