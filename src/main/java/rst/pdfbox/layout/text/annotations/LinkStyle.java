package rst.pdfbox.layout.text.annotations;

/**
 * Stile del collegamento: ul sottolineato, none senza sottolineatura.
 */
public enum LinkStyle {
    ul, none
}
