package rst.pdfbox.layout.c;

/**
 * Posizione (angolo in alto a sinistra) in coordinate PDF.
 */
public class d_2 {
    private final float x;
    private final float y;

    public d_2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
