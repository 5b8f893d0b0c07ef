package rst.pdfbox.layout.text.annotations;

/**
 * Collegamento ipertestuale (URI) associato a un testo.
 */
public class p {
    private final String hyperlink;
    private final q linkStyle;

    public p(String hyperlink, q linkStyle) {
        this.hyperlink = hyperlink;
        this.linkStyle = linkStyle;
    }

    public String getHyperlink() {
        return hyperlink;
    }

    public q getLinkStyle() {
        return linkStyle;
    }
}
