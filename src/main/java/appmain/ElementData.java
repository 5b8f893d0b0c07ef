/*
 * ElementBase subclass holding an element's name, namespace, text value and nillable flag,
 * starting as empty strings and false.
 */
package appmain;

public final class ElementData extends ElementBase {
    public String name;
    public String namespace;
    public String value;
    public boolean nillable;

    public ElementData() {
        this.name = "";
        this.namespace = "";
        this.value = "";
        this.nillable = false;
    }
}
