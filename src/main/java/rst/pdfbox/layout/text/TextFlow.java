package rst.pdfbox.layout.text;

import java.awt.Color;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDBorderStyleDictionary;

import rst.pdfbox.layout.util.Position;
import rst.pdfbox.layout.text.annotations.AnnotatedStyledText;
import rst.pdfbox.layout.text.annotations.Hyperlink;
import rst.pdfbox.layout.text.annotations.LinkStyle;

/**
 * Testo a capo automatico: frammenti, righe, interlinea; disegno delle righe con allineamento e collegamenti.
 */
public class TextFlow {
    private final List<AnnotatedStyledText> fragments = new ArrayList<AnnotatedStyledText>();
    private float lineSpacing = 1.0f;

    /** parte di parola in un solo stile */
    public static final class Token {
        final String text;
        final AnnotatedStyledText style;
        final boolean spaceBefore;
        final float width;

        Token(String text, AnnotatedStyledText style, boolean spaceBefore) {
            this.text = text;
            this.style = style;
            this.spaceBefore = spaceBefore;
            this.width = textWidth(text, style.font, style.fontSize);
        }
    }

    /** riga composta */
    public static final class Line {
        final List<Token> tokens = new ArrayList<Token>();
        boolean lastOfParagraph = false;
        float fontSize;

        public float height() {
            float h = 0;
            for (Token t : tokens)
                h = Math.max(h, fontHeight(t.style.font, t.style.fontSize));
            return h > 0 ? h : fontHeight(null, fontSize);
        }

        float ascent() {
            float a = 0;
            for (Token t : tokens)
                a = Math.max(a, TextFlow.ascent(t.style.font, t.style.fontSize));
            return a > 0 ? a : fontSize * 0.718f;
        }

        public float width() {
            float w = 0;
            for (int i = 0; i < tokens.size(); i++)
                w += tokens.get(i).width + (i > 0 && tokens.get(i).spaceBefore ? spaceWidth(tokens.get(i).style) : 0);
            return w;
        }
    }

    public void add(AnnotatedStyledText fragment) {
        fragments.add(fragment);
    }

    public void setLineSpacing(float spacing) {
        this.lineSpacing = spacing;
    }

    public float getLineSpacing() {
        return lineSpacing;
    }

    static float fontHeight(PDFont font, float size) {
        if (font != null && font.getFontDescriptor() != null && font.getFontDescriptor().getFontBoundingBox() != null)
            return font.getFontDescriptor().getFontBoundingBox().getHeight() / 1000 * size;
        return size * 1.156f;
    }

    static float ascent(PDFont font, float size) {
        if (font != null && font.getFontDescriptor() != null && font.getFontDescriptor().getAscent() > 0)
            return font.getFontDescriptor().getAscent() / 1000 * size;
        return size * 0.718f;
    }

    static float spaceWidth(AnnotatedStyledText style) {
        return textWidth(" ", style.font, style.fontSize);
    }

    // caratteri non rappresentabili nel carattere sostituiti da '?'
    static String sanitize(String text, PDFont font) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch == '\r')
                continue;
            if (ch == '\t' || ch == '\u00A0')
                ch = ' ';
            if (ch == '\n') {
                sb.append(ch);
                continue;
            }
            try {
                font.encode(String.valueOf(ch));
                sb.append(ch);
            }
            catch (Exception ex) {
                sb.append('?');
            }
        }
        return sb.toString();
    }

    static float textWidth(String text, PDFont font, float size) {
        try {
            return font.getStringWidth(text) / 1000 * size;
        }
        catch (IOException ex) {
            return text.length() * size * 0.5f;
        }
    }

    /**
     * Divide il testo in righe larghe al massimo width (a capo sui "\n" e tra le parole).
     */
    public List<Line> layout(float width) {
        List<Line> lines = new ArrayList<Line>();
        Line line = new Line();
        List<Token> word = new ArrayList<Token>();
        float lastSize = 12;
        boolean spacePending = false;
        for (AnnotatedStyledText frag : fragments) {
            lastSize = frag.fontSize;
            if (line.fontSize == 0)
                line.fontSize = frag.fontSize;
            String[] segments = sanitize(frag.text, frag.font).split("\n", -1);
            for (int s = 0; s < segments.length; s++) {
                if (s > 0) {
                    line = placeWord(lines, line, word, width);
                    line.lastOfParagraph = true;
                    lines.add(line);
                    line = new Line();
                    line.fontSize = frag.fontSize;
                    spacePending = false;
                }
                String seg = segments[s];
                int i = 0;
                while (i < seg.length()) {
                    if (seg.charAt(i) == ' ') {
                        spacePending = true;
                        line = placeWord(lines, line, word, width);
                        i++;
                        continue;
                    }
                    int j = i;
                    while (j < seg.length() && seg.charAt(j) != ' ')
                        j++;
                    word.add(new Token(seg.substring(i, j), frag, spacePending));
                    spacePending = false;
                    i = j;
                }
            }
        }
        line = placeWord(lines, line, word, width);
        line.lastOfParagraph = true;
        if (line.fontSize == 0)
            line.fontSize = lastSize;
        lines.add(line);
        return lines;
    }

    // mette la parola nella riga o, se non ci sta, in una riga nuova
    private static Line placeWord(List<Line> lines, Line line, List<Token> word, float width) {
        if (word.isEmpty())
            return line;
        float w = 0;
        for (int i = 0; i < word.size(); i++)
            w += word.get(i).width;
        if (!line.tokens.isEmpty() && word.get(0).spaceBefore)
            w += spaceWidth(word.get(0).style);
        if (!line.tokens.isEmpty() && line.width() + w > width) {
            lines.add(line);
            Line next = new Line();
            next.fontSize = line.fontSize;
            line = next;
        }
        line.tokens.addAll(word);
        word.clear();
        return line;
    }

    /**
     * Disegna una riga con il bordo superiore a top; page serve per i collegamenti (puo' essere null).
     */
    public static void drawLine(PDPageContentStream cs, PDPage page, Line line, float x, float top, float width, Alignment alignment) throws IOException {
        float lineWidth = line.width();
        float extra = 0;
        int gaps = 0;
        for (int i = 1; i < line.tokens.size(); i++)
            if (line.tokens.get(i).spaceBefore)
                gaps++;
        if (alignment == Alignment.Right)
            x += width - lineWidth;
        else if (alignment == Alignment.Center)
            x += (width - lineWidth) / 2;
        else if (alignment == Alignment.Justify && !line.lastOfParagraph && gaps > 0)
            extra = (width - lineWidth) / gaps;
        float baseline = top - line.ascent();
        float runStart = x;
        for (int i = 0; i < line.tokens.size(); i++) {
            Token t = line.tokens.get(i);
            if (i > 0 && t.spaceBefore)
                x += spaceWidth(t.style) + extra;
            if (i == 0 || line.tokens.get(i - 1).style != t.style)
                runStart = x;
            cs.beginText();
            cs.setFont(t.style.font, t.style.fontSize);
            cs.setNonStrokingColor(t.style.color);
            cs.newLineAtOffset(x, baseline + t.style.baselineOffset);
            cs.showText(t.text);
            cs.endText();
            x += t.width;
            // collegamenti: un'annotazione per ogni tratto del frammento sulla riga
            if (i + 1 < line.tokens.size() && line.tokens.get(i + 1).style == t.style)
                continue;
            for (Object o : t.style.annotations) {
                if (!(o instanceof Hyperlink))
                    continue;
                Hyperlink link = (Hyperlink) o;
                if (link.getLinkStyle() == LinkStyle.ul) {
                    cs.setStrokingColor(t.style.color);
                    cs.setLineWidth(0.5f);
                    cs.moveTo(runStart, baseline - 1.5f);
                    cs.lineTo(x, baseline - 1.5f);
                    cs.stroke();
                }
                if (page != null) {
                    PDAnnotationLink annotation = new PDAnnotationLink();
                    PDBorderStyleDictionary border = new PDBorderStyleDictionary();
                    border.setWidth(0);
                    annotation.setBorderStyle(border);
                    PDActionURI action = new PDActionURI();
                    action.setURI(link.getHyperlink());
                    annotation.setAction(action);
                    annotation.setRectangle(new PDRectangle(runStart, baseline - t.style.fontSize * 0.25f, x - runStart, t.style.fontSize * 1.1f));
                    page.getAnnotations().add(annotation);
                }
            }
        }
        cs.setNonStrokingColor(Color.BLACK);
    }

    /**
     * Disegna il testo con l'angolo in alto a sinistra in position.
     */
    public void drawText(PDPageContentStream cs, Position position, Alignment alignment, Object drawListener) {
        List<Line> lines = layout(Float.MAX_VALUE);
        float width = 0;
        for (Line l : lines)
            width = Math.max(width, l.width());
        float top = position.getY();
        try {
            for (int i = 0; i < lines.size(); i++) {
                if (i > 0)
                    top -= lines.get(i).height() * (lineSpacing - 1);
                drawLine(cs, null, lines.get(i), position.getX(), top, width, alignment);
                top -= lines.get(i).height();
            }
        }
        catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    public float width() {
        float width = 0;
        for (Line l : layout(Float.MAX_VALUE))
            width = Math.max(width, l.width());
        return width;
    }
}
