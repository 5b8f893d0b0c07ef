package rst.pdfbox.layout.elements.render;

/**
 * Ascoltatore della composizione delle pagine.
 */
public interface RenderListener {
    /** prima di comporre la pagina */
    void beforePage(RenderContext context);

    /** dopo aver composto la pagina */
    void afterPage(RenderContext context);
}
