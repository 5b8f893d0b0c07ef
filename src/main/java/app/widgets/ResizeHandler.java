package app.widgets;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Gestore di ridimensionamento.
 * 
 * Alla prima dimensione valida rimuove se stesso e chiama la callback del pannello.
 */
final class ResizeHandler extends ComponentAdapter {
    // oggetto su cui operare
    private ResizablePanel panel;

    /**
     * Costruttore
     * 
     * @param panel pannello da controllare
     */
    ResizeHandler(ResizablePanel panel) {
        this.panel = panel;
    }

    /**
     * Evento di resize.
     * 
     * Se il pannello ha dimensioni valide viene chiamata la callback.
     */
    @Override
    public final void componentResized(ComponentEvent ev) {
        Component panel;
        Dimension size;

        if (!this.panel.awaitingSize || (ev.getSource() == null) || !((panel = (Component) ev.getSource()) instanceof ResizablePanel)) {
            return;
        }
        size = panel.getSize();
        if (size.width <= 0 || size.height <= 0) {
            return;
        }

        // il pannello è stato correttamente dimensionato
        this.panel.awaitingSize = false;

        // rimuove il gestore
        panel.removeComponentListener(this.panel.resizeListener);

        // chiama la callback specificata
        if (this.panel.sizeCallback != null) {
            this.panel.sizeCallback.onSizeChanged((ResizablePanel) panel);
        }
    }
}
