package app.widgets;

import java.awt.event.ComponentAdapter;

import javax.swing.JPanel;

import eswebgrafic.Settings;

/**
 * Pannello che genera un evento quando viene modificata la dimensione.
 */
public class ResizablePanel extends JPanel {
    // indica se si è in attesa della prima dimensione valida
    public boolean awaitingSize = false;

    // gestore
    ComponentAdapter resizeListener = null;

    // callback chiamata alla prima modifica di dimensione
    public ScrollController sizeCallback = null;

    /**
     * Costruttore di default: applica lo stile al pannello.
     */
    public ResizablePanel() {
        super();

        Settings.applyStyle(this);
    }

    /**
     * Esegue la callback specificata quando viene modificata la dimensione.
     */
    public final void waitForFirstSize() {
        if (this.resizeListener == null) {
            this.resizeListener = new ResizeHandler(this);
        }
        this.addComponentListener(this.resizeListener);

        this.awaitingSize = true;
    }
}
