/*
 * XmlType that also carries refName and a nillable flag, which start as null and false.
 */
package appmain;

public final class XmlTypeRef extends XmlType {
    public String refName;
    public boolean nillable;

    public XmlTypeRef() {
        this.refName = null;
        this.nillable = false;
    }
}
