package rst.pdfbox.layout.text;

import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

/**
 * Famiglie dei caratteri standard.
 */
public enum BaseFont {
    Times(PDType1Font.TIMES_ROMAN), Courier(PDType1Font.COURIER), Helvetica(PDType1Font.HELVETICA);

    private final PDFont plainFont;

    BaseFont(PDFont plainFont) {
        this.plainFont = plainFont;
    }

    public PDFont getPlainFont() {
        return plainFont;
    }
}
