package rst.pdfbox.layout.text;

import org.apache.pdfbox.pdmodel.font.PDFont;

import rst.pdfbox.layout.text.annotations.AnnotatedStyledText;

/**
 * Funzioni sul testo: creazione e scostamento per l'allineamento.
 */
public final class TextFlowUtil {
    private TextFlowUtil() {
    }

    public static TextFlow createTextFlow(String text, float fontSize, PDFont font) {
        TextFlow flow = new TextFlow();
        flow.add(new AnnotatedStyledText(text, fontSize, font, null, 0, null));
        return flow;
    }

    /** scostamento orizzontale del testo in una larghezza data */
    public static float getAlignmentOffset(TextFlow text, float width, Alignment alignment) {
        float w = text.width();
        if (alignment == Alignment.Right)
            return width - w;
        if (alignment == Alignment.Center)
            return (width - w) / 2;
        return 0;
    }
}
