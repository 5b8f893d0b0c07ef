package rst.pdfbox.layout.elements;

import org.apache.pdfbox.pdmodel.font.PDFont;

import rst.pdfbox.layout.util.Position;
import rst.pdfbox.layout.text.Alignment;
import rst.pdfbox.layout.text.BaseFont;
import rst.pdfbox.layout.text.TextFlow;
import rst.pdfbox.layout.text.annotations.AnnotatedStyledText;

/**
 * Paragrafo: testo a capo automatico con allineamento, interlinea, larghezza massima e posizione assoluta facoltativa.
 */
public class Paragraph extends TextFlow {
    private Alignment alignment = Alignment.Left;
    private Position absolutePosition = null;
    private float maxWidth = -1;

    public Paragraph() {
    }

    /** aggiunge testo semplice */
    public void appendText(String text, float fontSize, PDFont font) {
        add(new AnnotatedStyledText(text, fontSize, font, null, 0, null));
    }

    /** aggiunge testo nel carattere di base indicato */
    public void appendText(String text, float fontSize, BaseFont font) {
        add(new AnnotatedStyledText(text, fontSize, font.getPlainFont(), null, 0, null));
    }

    /** aggiunge un frammento con stile e collegamenti */
    public void addStyledText(AnnotatedStyledText fragment) {
        add(fragment);
    }

    public void setAlignment(Alignment alignment) {
        this.alignment = alignment;
    }

    public Alignment getAlignment() {
        return alignment;
    }

    /** interlinea */
    public void setLineSpacingFactor(float lineSpacing) {
        setLineSpacing(lineSpacing);
    }

    /** posizione assoluta (angolo in alto a sinistra) */
    public void setAbsolutePosition(Position position) {
        this.absolutePosition = position;
    }

    public Position getAbsolutePosition() {
        return absolutePosition;
    }

    /** larghezza massima */
    public void setMaxWidth(float maxWidth) {
        this.maxWidth = maxWidth;
    }

    public float getMaxWidth() {
        return maxWidth;
    }
}
