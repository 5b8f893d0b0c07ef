package rst.pdfbox.layout.text.annotations;

/**
 * Collegamento ipertestuale (URI) associato a un testo.
 */
public class Hyperlink {
    private final String hyperlink;
    private final LinkStyle linkStyle;

    public Hyperlink(String hyperlink, LinkStyle linkStyle) {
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
