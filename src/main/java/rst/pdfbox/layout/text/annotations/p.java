package rst.pdfbox.layout.text.annotations;

/**
 * Collegamento ipertestuale (URI) associato a un testo.
 */
public class p {
    private final String hyperlink;
    private final LinkStyle linkStyle;

    public p(String hyperlink, LinkStyle linkStyle) {
        this.hyperlink = hyperlink;
        this.linkStyle = linkStyle;
    }

    public String getHyperlink() {
        return hyperlink;
    }

    public LinkStyle getLinkStyle() {
        return linkStyle;
    }
}
