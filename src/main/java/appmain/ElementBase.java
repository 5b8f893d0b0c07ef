package appmain;

// base comune degli elementi dei moduli (DefaultElement, ElementData)
public abstract class ElementBase {
}
