package esicepdf;

import org.icepdf.core.pobjects.annotations.SquareAnnotation;
import org.icepdf.ri.common.MyAnnotationCallback;
import org.icepdf.ri.common.views.AnnotationComponent;
import org.icepdf.ri.common.views.DocumentViewController;
import org.icepdf.ri.common.views.PageViewComponent;

/**
 * Ricorda l'ultimo rettangolo (annotazione quadrata) disegnato dall'utente: e' l'area della firma grafica.
 */
public final class ESSquareAnnotationCallback extends MyAnnotationCallback {
    public SquareAnnotation sigAnnotation = null;

    public ESSquareAnnotationCallback(DocumentViewController controller) {
        super(controller);
    }

    @Override
    public void newAnnotation(PageViewComponent page, AnnotationComponent component) {
        super.newAnnotation(page, component);
        if (component.getAnnotation() instanceof SquareAnnotation)
            sigAnnotation = (SquareAnnotation) component.getAnnotation();
    }

    @Override
    public void updateAnnotation(AnnotationComponent component) {
        super.updateAnnotation(component);
        if (component.getAnnotation() instanceof SquareAnnotation)
            sigAnnotation = (SquareAnnotation) component.getAnnotation();
    }

    @Override
    public void removeAnnotation(PageViewComponent page, AnnotationComponent component) {
        super.removeAnnotation(page, component);
        if (component.getAnnotation() == sigAnnotation)
            sigAnnotation = null;
    }
}
