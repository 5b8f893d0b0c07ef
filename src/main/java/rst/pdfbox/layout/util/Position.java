package rst.pdfbox.layout.util;

/**
 * Posizione (angolo in alto a sinistra) in coordinate PDF.
 */
public class Position {
    private final float x;
    private final float y;

    public Position(float x, float y) {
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
