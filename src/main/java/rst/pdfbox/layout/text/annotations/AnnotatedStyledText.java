package rst.pdfbox.layout.text.annotations;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.pdfbox.pdmodel.font.PDFont;

/**
 * Frammento di testo con carattere, colore ed eventuali collegamenti.
 */
public class AnnotatedStyledText {
    public final String text;
    public final float fontSize;
    public final PDFont font;
    public final Color color;
    public final float baselineOffset;
    public final Collection annotations;

    public AnnotatedStyledText(String text, float fontSize, PDFont font, Color color, float baselineOffset, Collection annotations) {
        this.text = text;
        this.fontSize = fontSize;
        this.font = font;
        this.color = color != null ? color : Color.BLACK;
        this.baselineOffset = baselineOffset;
        this.annotations = annotations != null ? annotations : new ArrayList();
    }
}
