/*
 * XSOM term visitor that forwards each particle term to its SchemaReader, together with the
 * occurrence bounds given at construction. Local element declarations are added directly. Global
 * elements and named model groups are looked up by namespace and name. Anonymous model groups and
 * wildcards go to their own add methods.
 */
package appmain;

import com.sun.xml.xsom.XSElementDecl;
import com.sun.xml.xsom.XSModelGroup;
import com.sun.xml.xsom.XSModelGroupDecl;
import com.sun.xml.xsom.XSWildcard;
import com.sun.xml.xsom.visitor.XSTermVisitor;

final class TermVisitor implements XSTermVisitor {
  TermVisitor(SchemaReader owner, int minOccurs, int maxOccurs) {
    super();
    owner_ = owner;
    minOccurs_ = minOccurs;
    maxOccurs_ = maxOccurs;
  }
  private SchemaReader owner_;
  private int minOccurs_;
  private int maxOccurs_;

  public final void elementDecl(XSElementDecl decl) {
    if (decl.isLocal())
      owner_.addElementDecl(decl, minOccurs_, maxOccurs_);
    else
      owner_.findInNamespace(decl.getTargetNamespace(), decl.getName(), minOccurs_, maxOccurs_, null, ComponentKind.ELEMENT);
  }

  public final void modelGroupDecl(XSModelGroupDecl decl) {
    owner_.findInNamespace(decl.getTargetNamespace(), decl.getName(), minOccurs_, maxOccurs_, null, ComponentKind.MODEL_GROUP);
  }

  public final void modelGroup(XSModelGroup grp) {
    owner_.addModelGroup(grp, minOccurs_, maxOccurs_);
  }

  public final void wildcard(XSWildcard wc) {
    owner_.addWildcard(wc, minOccurs_, maxOccurs_);
  }

}
