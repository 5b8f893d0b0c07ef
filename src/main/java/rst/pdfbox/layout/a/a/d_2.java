package rst.pdfbox.layout.a.a;

/**
 * Ascoltatore della composizione delle pagine.
 */
public interface d_2 {
    /** prima di comporre la pagina */
    void a(c_2 context);

    /** dopo aver composto la pagina */
    void b(c_2 context);
}
