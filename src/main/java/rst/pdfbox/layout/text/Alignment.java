package rst.pdfbox.layout.text;

/**
 * Allineamento orizzontale del testo.
 */
public enum Alignment {
    Left, Center, Right, Justify
}
