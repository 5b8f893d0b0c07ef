package esicepdf;

import javax.swing.JPanel;

import org.icepdf.ri.common.SwingController;
import org.icepdf.ri.common.SwingViewBuilder;
import org.icepdf.ri.common.views.DocumentViewController;
import org.icepdf.ri.common.views.DocumentViewModel;

/**
 * Visualizzatore PDF (ICEpdf) da inserire nei dialoghi.
 */
public final class ESICEpdfViewer {

    /**
     * Pannello del visualizzatore e relativo controller (SwingController).
     */
    public static final class ICEpdfViewer {
        public JPanel panel = null;
        public Object controller = null;
    }

    private ESICEpdfViewer() {
    }

    /**
     * Crea il visualizzatore; con areaSelection l'utente disegna un rettangolo (annotazione quadrata) per l'area di firma.
     */
    public static ICEpdfViewer initViewer(boolean areaSelection) {
        ICEpdfViewer viewer = new ICEpdfViewer();
        try {
            SwingController controller = new SwingController();
            controller.setIsEmbeddedComponent(true);
            SwingViewBuilder factory = new SwingViewBuilder(controller);
            viewer.panel = factory.buildViewerPanel();
            if (areaSelection) {
                ESSquareAnnotationCallback callback = new ESSquareAnnotationCallback(controller.getDocumentViewController());
                controller.getDocumentViewController().setAnnotationCallback(callback);
            }
            else {
                controller.getDocumentViewController().setAnnotationCallback(
                        new org.icepdf.ri.common.MyAnnotationCallback(controller.getDocumentViewController()));
            }
            viewer.controller = controller;
        }
        catch (Throwable t) {
            java.util.logging.Logger.getLogger("slpct").warning("Visualizzatore PDF non disponibile: " + t);
        }
        return viewer;
    }

    /**
     * Apre il file nel visualizzatore.
     *
     * @param zoom ingrandimento (0 = adatta alla larghezza)
     */
    public static void openDocument(ICEpdfViewer viewer, String path, float zoom) {
        if (viewer == null || !(viewer.controller instanceof SwingController))
            return;
        SwingController controller = (SwingController) viewer.controller;
        controller.openDocument(path);
        if (zoom > 0)
            controller.setZoom(zoom);
        else
            controller.setPageFitMode(DocumentViewController.PAGE_FIT_WINDOW_WIDTH, false);
        if (controller.getDocumentViewController().getAnnotationCallback() instanceof ESSquareAnnotationCallback)
            controller.setDocumentToolMode(DocumentViewModel.DISPLAY_TOOL_SQUARE_ANNOTATION);
    }
}
