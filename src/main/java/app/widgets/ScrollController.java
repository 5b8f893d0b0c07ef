package app.widgets;

/**
 * Callback chiamata alla prima dimensione valida di un ResizablePanel.
 */
public interface ScrollController {
    void onSizeChanged(ResizablePanel panel);
}
