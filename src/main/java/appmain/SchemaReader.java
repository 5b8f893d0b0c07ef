/*
 * Turns an XML Schema read through XSOM into an editable tree, and moves data between that tree
 * and XML documents. A SchemaReader instance acts as both XSOM visitors. validateConstraints looks
 * up one global element, and the visit callbacks then hang element and group nodes under the
 * cursor currentNode: addNode pushes it and moveToParent pops it. The callbacks also fold type
 * details into the node being built and add attributes as XmlTypeRef entries in allChildren.
 * Identity constraints are collected in the model's entries and tied to field nodes once the tree
 * is complete. The static half writes a filled tree as an instance document or in schema form,
 * reads values back from XML, keeps the rows of each repeated node as child models in treeModels
 * linked to their parent model, and uses key and keyref tags to list referenceable values and to
 * refuse deleting a row whose key is still referenced.
 */
package appmain;

import com.sun.xml.xsom.XSAnnotation;
import com.sun.xml.xsom.XSAttGroupDecl;
import com.sun.xml.xsom.XSAttributeDecl;
import com.sun.xml.xsom.XSAttributeUse;
import com.sun.xml.xsom.XSComplexType;
import com.sun.xml.xsom.XSContentType;
import com.sun.xml.xsom.XSElementDecl;
import com.sun.xml.xsom.XSFacet;
import com.sun.xml.xsom.XSIdentityConstraint;
import com.sun.xml.xsom.XSListSimpleType;
import com.sun.xml.xsom.XSModelGroup;
import com.sun.xml.xsom.XSModelGroupDecl;
import com.sun.xml.xsom.XSNotation;
import com.sun.xml.xsom.XSParticle;
import com.sun.xml.xsom.XSRestrictionSimpleType;
import com.sun.xml.xsom.XSSchema;
import com.sun.xml.xsom.XSSchemaSet;
import com.sun.xml.xsom.XSSimpleType;
import com.sun.xml.xsom.XSType;
import com.sun.xml.xsom.XSUnionSimpleType;
import com.sun.xml.xsom.XSWildcard;
import com.sun.xml.xsom.XSXPath;
import com.sun.xml.xsom.XmlString;
import com.sun.xml.xsom.parser.SchemaDocument;
import com.sun.xml.xsom.visitor.XSSimpleTypeVisitor;
import com.sun.xml.xsom.visitor.XSVisitor;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.relaxng.datatype.ValidationContext;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.Locator;

/**
 * Both visitor interfaces are implemented so that XSOM components call back into this object while
 * it builds. The cursor and the model are per-instance state, so one reader produces one model and
 * its callbacks must run one at a time.
 */
public final class SchemaReader implements XSSimpleTypeVisitor, XSVisitor {

  /**
   * Returns the locator's system id as a local path: every %20 becomes a space and a leading
   * file:/ (six characters) is cut, so file:/C:/My%20Dir/a.xsd gives C:/My Dir/a.xsd. A null
   * locator or a null system id gives null, and other percent escapes are left as they are.
   */
  static String localPath(final Locator locator) {
    if (locator == null) {
      return null;
    }
    String path = locator.getSystemId();
    if (path != null) {
      path = path.replaceAll("%20", " ");
      if (path.startsWith("file:/")) {
        path = path.substring(6);
      }
    }
    return path;
  }

  /**
   * Namespace in which validateConstraints looks up the requested global element. It is also
   * copied into the model, so that the root of a written instance can declare it as the default
   * namespace.
   */
  String targetNamespace = null;

  /**
   * Schema set that findInNamespace searches whenever a global component is needed by name.
   */
  private XSSchemaSet schemaSet = null;
  /**
   * Model that receives every node built by the visit callbacks; getModel hands it out.
   */
  private SchemaTreeModel model = null;

  /**
   * Cursor of the build. addNode makes each new node current and moveToParent returns to its
   * parent. Callbacks that create no node of their own, such as complexType and the attribute
   * ones, write into whatever node is current, so type details land on the element being declared.
   */
  private SchemaTreeNode currentNode = null;

  /**
   * Starts an empty default model with the cursor on its root. bodyText is handed to
   * XmlUtils.parseFile. When its document element has elementFormDefault="qualified",
   * defaultNsDeclared is set, and the writers later put an xmlns attribute on the root element. A
   * parse failure is logged and shown, not rethrown, so construction still succeeds with the flag
   * left false.
   */
  public SchemaReader(String bodyText, final String namespace, final XSSchemaSet set) {
    targetNamespace = namespace;
    schemaSet = set;
    model = SchemaTreeModel.createDefault();
    currentNode = (SchemaTreeNode) model.getRoot();
    model.targetNamespace = namespace;
    model.defaultNsDeclared = false;
    if (bodyText != null) {
      if (bodyText.length() > 0) {
        try {
          Document doc = XmlUtils.parseFile(bodyText);
          if (doc != null) {
            Element docRoot = doc.getDocumentElement();
            // DOM returns an empty string for a missing attribute, which simply fails the equals
            // test below and leaves the flag false.
            String qualifiedAttr = docRoot.getAttribute("elementFormDefault");
            if (qualifiedAttr != null) {
              if (qualifiedAttr.equals("qualified")) {
                model.defaultNsDeclared = true;
              }
            }
          }
        } catch (Throwable error) {
          AppSettings.logAndShowException(error);
        }
      }
    }
  }

  /**
   * The model holds nodes only after validateConstraints has looked up and built an element.
   */
  public final SchemaTreeModel getModel() {
    return model;
  }

  /**
   * Appends a node under the cursor and moves the cursor down to it. Every call must be balanced
   * by one moveToParent after the declaration's content is visited; otherwise later siblings end
   * up nested inside it.
   */
  private SchemaTreeNode addNode(String title, Locator locator) {
    SchemaTreeNode currNode = new SchemaTreeNode(title, locator);
    currentNode.add(currNode);
    currentNode = currNode;
    return currentNode;
  }

  /**
   * Steps the cursor up one level. At the model root getParent gives null, so an unbalanced call
   * leaves no cursor and the next addNode fails with a NullPointerException.
   */
  private void moveToParent() {
    currentNode = (SchemaTreeNode) currentNode.getParent();
  }

  /**
   * Returns the nearest proper ancestor of kind ELEMENT. The start node itself is never tested.
   * Null comes back when fromNode is null or when no element lies above it. addElementDecl uses it
   * to reach the element that encloses a newly built one.
   */
  public static SchemaTreeNode findElementAncestor(SchemaTreeNode fromNode) {
    SchemaTreeNode parent = fromNode;
    while (true) {
      if (parent == null) {
        break;
      } else {
        parent = (SchemaTreeNode) parent.getParent();
        if (parent == null) {
          break;
        } else {
          if (parent.kind == NodeKind.ELEMENT) {
            break;
          } else {
            continue;
          }
        }
      }
    }
    return parent;
  }

  /**
   * For a node marked isAbstract (complexType stores XSOM's mixed flag there), adds a TEXT child
   * of kind STRING with the same local name and namespace, which gives the node's own character
   * data a field. The annotation picks one of two captions depending on whether the node repeats.
   * A null node or a non-mixed one is left untouched, and each call adds one more child.
   */
  private void addIntermediateField(SchemaTreeNode avoidNode) {
    if (avoidNode != null) {
      if (avoidNode.isAbstract) {
        SchemaTreeNode newNode = new SchemaTreeNode("campo testo intermedio", null);
        avoidNode.add(newNode);
        newNode.localName = avoidNode.localName;
        newNode.namespaceUri = avoidNode.namespaceUri;
        // Any maxOccurs other than exactly 1 selects the first caption.
        if (avoidNode.maxOccurs != 1) {
          newNode.annotation = "eventuale descrizione";
        } else {
          newNode.annotation = "descrizione aggiuntiva";
        }
        newNode.kind = NodeKind.TEXT;
        newNode.info.kind = DataKind.STRING;
        // refreshNode gives the new child its path in targetName and makes it its own owner, as
        // for nodes built from declarations.
        refreshNode(model, newNode);
      }
    }
  }

  /**
   * Registers an identity constraint declared on element from in model.entries, creating the list
   * on first use. Names are unique per model: a second constraint with the same name throws
   * SchemaException. The XSOM data is stored in fields whose names do not match their content. For
   * a keyref, selectorPath gets the referenced key's name and refName gets its namespace. prefix
   * keeps the selector XPath with its validation context, and namespaceUri keeps the single field
   * XPath. validateConstraints and buildSchemaDocument read these fields in exactly that sense.
   */
  private void addIdentityConstraint(final XSIdentityConstraint c, final SchemaTreeNode from) {
    int i;
    if (model.entries != null) {
      for (i = 0; i < model.entries.size(); i++) {
        IdentityConstraint ic = (IdentityConstraint) model.entries.elementAt(i);
        if (ic.name.equals(c.getName())) {
          throw new SchemaException(
              "Errore in leggiIDConstraint: IdentityConstraint " + c.getName() + " duplicata (nodo " + from.localName + ")");
        }
      }
    } else {
      model.entries = new Vector<IdentityConstraint>();
    }
    IdentityConstraint entry = new IdentityConstraint(this);
    model.entries.add(entry);
    switch (c.getCategory()) {
      case XSIdentityConstraint.KEY:
        entry.constraintType = IdentityConstraintType.icKey;
        break;
      case XSIdentityConstraint.KEYREF:
        entry.constraintType = IdentityConstraintType.icKeyRef;
        break;
      case XSIdentityConstraint.UNIQUE:
        entry.constraintType = IdentityConstraintType.icUnique;
        break;
    }
    XSAnnotation annotation = c.getAnnotation();
    String annotationText;
    if (annotation != null) {
      annotationText = annotationText(annotation);
    }

    entry.name = c.getName();

    String tnsString = c.getTargetNamespace();

    // Only keyrefs point at another constraint. The link to the actual key object is made later by
    // validateConstraints, which matches selectorPath against the names of the entries.
    if (entry.constraintType == IdentityConstraintType.icKeyRef) {
      entry.selectorPath = ((c.getReferencedKey())).getName();
      entry.refName = ((c.getReferencedKey())).getTargetNamespace();
    }

    // The selector XPath and its context are kept together because the prefixes in the path are
    // resolved through that context when validateConstraints evaluates it.
    XmlString xPathHolder = c.getSelector().getXPath();
    if (xPathHolder != null) {
      entry.prefix = xPathHolder.value;
      entry.validationContext = xPathHolder.context;
    }

    // Exactly one field per constraint is supported; two or more throw SchemaException.
    if (c.getFields().size() > 0) {
      if (c.getFields().size() > 1) {
        throw new SchemaException("Errore in leggiIDConstraint: field multipli");
      }
      entry.namespaceUri = ((XSXPath) c.getFields().get(0)).getXPath().value;
    }
  }

  /**
   * Builds a DOM mirror of the whole model by walking it with DomBuildingVisitor from the root
   * path at depth 0, passing includeDefault through. Any exception is rethrown as SchemaException.
   * validateConstraints builds the mirror twice, once with the flag off and once with it on, and
   * evaluates constraint XPaths against the results.
   */
  private Document buildDocument(final boolean includeDefault) {
    Document doc = null;
    try {
      doc = XmlUtils.newDocument("");
      TreeVisitor tv = new DomBuildingVisitor(this);
      TreeNode rn = (TreeNode) model.getRoot();
      TreePath rp = new TreePath(rn);
      tv.visitTree(model, rp, doc, includeDefault, null, 0);
    } catch (Exception ex) {
      throw new SchemaException(ex.toString());
    }
    return doc;
  }

  /**
   * Evaluates xpath against doc1. Only when that yields no nodes and doc2 is given does it
   * evaluate against doc2. Each DOM node found is mapped back to its tree node through the user
   * data key esSchemaRef. Returns null when doc1 is null or nothing matches, never an empty list.
   * An entry is null when a matched DOM node carries no such user data. A malformed path throws
   * SchemaException.
   */
  private ArrayList searchNodesByXPath(final Document doc1, final Document doc2, final String xpath,
      final ValidationContext context) {
    ArrayList list = null;
    if (doc1 == null) {
      return null;
    }
    XPathFactory xPathFactory = XPathFactory.newInstance();
    XPath xPath = xPathFactory.newXPath();
    try {
      // Prefixes used in the path are resolved through the schema's validation context, which was
      // captured together with the constraint.
      xPath.setNamespaceContext(new ValidationNamespaceContext(this, context));
      NodeList enodes;
      Object tmpObj;
      tmpObj = xPath.evaluate(xpath, doc1, XPathConstants.NODESET);
      // The fallback result replaces tmpObj, so the list built below always comes from exactly one
      // of the two documents.
      if (doc2 != null) {
        enodes = (NodeList) tmpObj;
        if (enodes.getLength() == 0) {
          tmpObj = xPath.evaluate(xpath, doc2, XPathConstants.NODESET);
        }
      }
      enodes = (NodeList) tmpObj;
      int count = enodes.getLength();
      if (count > 0) {
        list = new ArrayList();
        for (int i = 0; i < enodes.getLength(); i++) {
          Node node = enodes.item(i);
          SchemaTreeNode lsn = (SchemaTreeNode) node.getUserData("esSchemaRef");
          list.add(lsn);
        }
      }
    } catch (XPathExpressionException ex) {
      throw new SchemaException("searchNodesByXPath di " + xpath + ": xpath parser error: " + ex.toString());
    }
    return list;
  }

  /**
   * Tags a field with the constraint's name, creating the name list on first use. A keyref
   * arriving on a field that already has names prints a warning but is still added. One field can
   * therefore hold several names in arrival order, and isKeyConstrained and resolveRefKind depend
   * on that order.
   */
  private static void addConstraintRef(XmlType attr, IdentityConstraint keyref) {
    if (attr.constraintNames == null) {
      attr.constraintNames = new Vector<String>();
    }
    if (keyref.constraintType == IdentityConstraintType.icKeyRef) {
      if (attr.constraintNames.size() > 0) {
        System.out.println("KeyRef " + keyref.name + " non unica");
      }
    }
    attr.constraintNames.add(keyref.name);
  }

  /**
   * Searches forNode's attributes in order by refName and returns the first match, or null. A node
   * without attributes gives null.
   */
  private static XmlTypeRef findAttribute(final SchemaTreeNode forNode, final String refName) {
    XmlTypeRef attr = null;
    if (forNode.allChildren != null) {
      if (forNode.allChildren.size() > 0) {
        for (int i = 0; i < forNode.allChildren.size(); i++) {
          attr = (XmlTypeRef) forNode.allChildren.elementAt(i);
          if (attr.refName.equals(refName)) {
            return attr;
          }
        }
      }
    }
    return null;
  }

  /**
   * Returns the first constraint whose name equals name, or null. constraints must not be null;
   * callers pass model.entries, which exists once addIdentityConstraint has run for that model.
   */
  public static IdentityConstraint findConstraint(final Vector constraints, final String name) {
    int i;
    for (i = 0; i < constraints.size(); i++) {
      IdentityConstraint ic = (IdentityConstraint) constraints.elementAt(i);
      if (ic.name.equals(name)) {
        return ic;
      }
    }
    return null;
  }

  /**
   * Appends one selectable reference for a key value. localName is the field's value, and
   * namespaceUri is its caption, taken from from.baseName or else from the nearest ancestor with a
   * baseName (row roots get theirs from attachElement). When no caption exists anywhere, the value
   * doubles as caption, so a value 12 with no baseName gives the pair 12, 12. The field itself is
   * kept in info so that its owner can be labelled later.
   */
  private static void addListItem(final XmlType attr, final SchemaTreeNode from, final Vector items) {
    NamedReference entry = new NamedReference();
    entry.localName = (String) attr.value;

    String namespace;
    namespace = (from.baseName);
    if (namespace == null) {
      SchemaTreeNode currNode = (SchemaTreeNode) from.getParent();
      while (true) {
        if (currNode == null) {
          break;
        } else {
          if (currNode.baseName != null) {
            namespace = currNode.baseName;
            break;
          } else {
            currNode = (SchemaTreeNode) currNode.getParent();
          }
        }
      }
    }
    entry.namespaceUri = namespace;

    if (entry.namespaceUri == null) {
      entry.namespaceUri = entry.localName;
    }
    entry.info = attr;
    items.add(entry);
  }

  /**
   * True only when the field carries refName and also has a non-null value. The search stops at
   * the first matching name. Used to decide whether a field contributes a referenceable value.
   */
  private static boolean containsValue(final XmlType attr, final String refName) {
    int i;
    String keyName;

    if (attr.constraintNames != null) {
      if (attr.constraintNames.size() > 0) {
        for (i = 0; i < attr.constraintNames.size(); i++) {
          keyName = (String) attr.constraintNames.elementAt(i);
          if (refName.equals(keyName)) {
            if (attr.value != null) {
              return true;
            }
            return false;
          }
        }
      }
    }
    return false;
  }

  /**
   * Decides from the first of the field's constraint names that resolves in model.entries. The
   * result is true when that constraint is a key and false for any other kind, and later names are
   * not examined. A field with no names, or whose names all fail to resolve, gives false.
   */
  private static boolean isKeyConstrained(final SchemaTreeModel model, final XmlType attr) {
    int i;
    String keyName;
    IdentityConstraint constraint;

    if (attr.constraintNames != null) {
      if (attr.constraintNames.size() > 0) {
        for (i = 0; i < attr.constraintNames.size(); i++) {
          keyName = (String) attr.constraintNames.elementAt(i);
          constraint = findConstraint(model.entries, keyName);
          if (constraint != null) {
            if (constraint.constraintType == IdentityConstraintType.icKey) {
              return true;
            }
            return false;
          }
        }
      }
    }
    return false;
  }

  /**
   * True when the node's own value or any of its attributes carries at least one constraint name.
   * Child nodes are not examined.
   */
  public static boolean hasConstraints(final SchemaTreeNode forNode) {
    if (forNode.info.constraintNames != null) {
      if (forNode.info.constraintNames.size() > 0) {
        return true;
      }
    }
    if (forNode.allChildren != null) {
      if (forNode.allChildren.size() > 0) {
        for (int i = 0; i < forNode.allChildren.size(); i++) {
          XmlTypeRef attr = (XmlTypeRef) forNode.allChildren.elementAt(i);
          if (attr.constraintNames != null) {
            if (attr.constraintNames.size() > 0) {
              return true;
            }
          }
        }
      }
    }
    return false;
  }

  /**
   * Builds a caption of the form Parent - Field. Starting at the parent of currNode's owner, it
   * climbs to the first named ELEMENT and prefixes that element's capitalized name, then adds
   * currNode's capitalized name and passes the result through normalizeLabel. With a parent
   * element named order and a field named id, this yields Order - Id before normalization. Without
   * such an ancestor, only the field part remains.
   */
  public static String buildLabel(SchemaTreeNode currNode) {
    String title = "";
    SchemaTreeNode parentNode = (SchemaTreeNode) ((SchemaTreeNode) currNode.owner).getParent();
    while (true) {
      if (parentNode == null) {
        break;
      } else {
        if (parentNode.localName != null) {
          if (parentNode.kind == NodeKind.ELEMENT) {
            title += AppSettings.capitalizeFirst(parentNode.localName) + " - ";
            break;
          }
        }
        parentNode = (SchemaTreeNode) parentNode.getParent();
      }
    }
    title += AppSettings.capitalizeFirst(currNode.localName);
    title = AppSettings.normalizeLabel(title);
    return title;
  }

  /**
   * A node belongs to the model set on its tree's root. buildModel calls setModel on every row
   * root it creates, so this also resolves to the right model inside rows.
   */
  public static SchemaTreeModel modelOf(SchemaTreeNode fromNode) {
    return ((SchemaTreeNode) fromNode.getRoot()).getModel();
  }

  /**
   * Reports how an NMTOKEN field takes part in identity constraints, looked up in the model of
   * from's owner; every other data kind gives icNone. The first name that resolves to a key,
   * keyref or unique decides. isAutoFillable and appendElement treat icNone as meaning the field
   * may receive a generated id.
   */
  private static IdentityConstraintType resolveRefKind(final XmlType attr, final SchemaTreeNode from) {
    IdentityConstraintType ict = IdentityConstraintType.icNone;
    SchemaTreeModel model;
    if (attr.kind != DataKind.NMTOKEN) {
      return ict;
    }
    if (attr.constraintNames != null) {
      if (attr.constraintNames.size() > 0) {
        model = modelOf((SchemaTreeNode) from.owner);
        for (int i = 0; i < attr.constraintNames.size(); i++) {
          String keyName = (String) attr.constraintNames.elementAt(i);
          IdentityConstraint constraint = findConstraint(model.entries, keyName);
          if (constraint != null) {
            ict = constraint.constraintType;
            switch (constraint.constraintType) {
              case icKeyRef:
              case icKey:
              case icUnique:
                return ict;
            }
          }
        }
      }
    }
    return ict;
  }

  /**
   * Membership test using equals. A null or empty array gives false, so the null that collectKinds
   * returns needs no special handling.
   */
  public static boolean containsKind(IdentityConstraintType[] kinds, IdentityConstraintType ict) {
    int i;
    if (kinds != null) {
      if (kinds.length > 0) {
        for (i = 0; i < kinds.length; i++) {
          if (kinds[i].equals(ict)) {
            return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * Returns the distinct constraint types tagged on a field in first-seen order, or null when
   * there are none, and does work along the way. For a keyref it gathers the values of the
   * referenced key into refs, searching from the model that holds from and then each parent model.
   * For a key on an NMTOKEN field with no value, it assigns the next id from the owner's model, so
   * reading a form can fill blank keys. A second keyref on the same field only prints a warning.
   */
  public static IdentityConstraintType[] collectKinds(final XmlType attr, final SchemaTreeNode from, final Vector refs) {
    int i;
    IdentityConstraintType[] kinds = null;
    if (attr.constraintNames != null) {
      if (attr.constraintNames.size() > 0) {
        // Constraints live in the model of from's owner. The search for referenced values starts
        // from the model that actually contains from, which may be a row nested deeper.
        SchemaTreeModel model = modelOf((SchemaTreeNode) from.owner);
        SchemaTreeModel ctxModel = modelOf(from);
        ArrayList al = new ArrayList();
        for (i = 0; i < attr.constraintNames.size(); i++) {
          String cids = (String) attr.constraintNames.elementAt(i);
          IdentityConstraint constraint = findConstraint(model.entries, cids);
          if (constraint != null) {
            if (al.indexOf(constraint.constraintType) < 0) {
              al.add(constraint.constraintType);
            } else {
              if (constraint.constraintType == IdentityConstraintType.icKeyRef) {
                System.out.println("ATTENZIONE: doppia keyref sullo stesso elemento");
              }
            }
            switch (constraint.constraintType) {
              case icKeyRef:
                // The referenced key is passed as the constraint to look for, so the walk picks up
                // fields tagged with the key's name that hold values.
                collectRefs(ctxModel, constraint.referencedConstraint, refs, null, null);
                break;
              case icKey:
                if (attr.kind == DataKind.NMTOKEN) {
                  if (attr.value == null) {
                    attr.value = model.nextId();
                  }
                }
                break;
            }
          }
        }
        if (al.size() > 0) {
          kinds = new IdentityConstraintType[al.size()];
          for (i = 0; i < al.size(); i++) {
            kinds[i] = (IdentityConstraintType) al.get(i);
          }
        }
      }
    }
    return kinds;
  }

  /**
   * Collects references from model and then from each parentModel in turn, up to the top. keyref
   * is the constraint whose name marks the wanted fields. On every step up, the model just
   * searched becomes ctxModel and forCode is dropped, so the search in the parent passes over rows
   * whose root shares the searched row's owner. Only the first level uses the ctxModel and forCode
   * the caller gave.
   */
  public static void collectRefs(SchemaTreeModel model, final IdentityConstraint keyref, final Vector refs,
      SchemaTreeModel ctxModel, Object forCode) {
    while (true) {
      collectRefsIn((SchemaTreeNode) model.getRoot(), keyref, refs, ctxModel, forCode);
      if (model.parentModel != null) {
        ctxModel = model;
        forCode = null;
        model = model.parentModel;
      } else {
        break;
      }
    }
  }

  /**
   * Searches depth-first below fromNode for fields that are tagged with keyref's name and hold a
   * value. A repeated node is only a container: its rows are searched instead, each with no
   * context. A row whose root has the same owner as ctxModel's root is skipped, unless forCode
   * holds an index different from that row's index. A node whose owner shows a disabled
   * RowTablePanel is skipped together with its subtree.
   */
  private static void collectRefsIn(final SchemaTreeNode fromNode, final IdentityConstraint keyref, final Vector refs,
      final SchemaTreeModel ctxModel, final Object forCode) {
    if (fromNode.treeModels != null) {
      for (int i = 0; i < fromNode.treeModels.size(); i++) {
        SchemaTreeModel tm = (SchemaTreeModel) fromNode.treeModels.elementAt(i);
        if (ctxModel == null
            || ((SchemaTreeNode) tm.getRoot()).owner != ((SchemaTreeNode) ctxModel.getRoot()).owner
            || (forCode != null && ((Integer) forCode).intValue() != i)) {
          collectRefsIn((SchemaTreeNode) tm.getRoot(), keyref, refs, null, null);
        }
      }
      return;
    }
    RowTablePanel rg;
    if (fromNode.owner != null) {
      if (((SchemaTreeNode) fromNode.owner).info.component != null) {
        if (((SchemaTreeNode) fromNode.owner).info.component instanceof RowTablePanel) {
          rg = (RowTablePanel) ((SchemaTreeNode) fromNode.owner).info.component;
          if (!rg.isEnabled()) {
            return;
          }
        }
      }
    }
    int i;
    // A node contributes its own value or, when that does not qualify, each qualifying attribute,
    // never both.
    if (containsValue(fromNode.info, keyref.name)) {
      addListItem(fromNode.info, fromNode, refs);
    } else if (fromNode.allChildren != null) {
      if (fromNode.allChildren.size() > 0) {
        for (i = 0; i < fromNode.allChildren.size(); i++) {
          XmlTypeRef attr = (XmlTypeRef) fromNode.allChildren.elementAt(i);
          if (containsValue(attr, keyref.name)) {
            addListItem(attr, fromNode, refs);
          }
        }
      }
    }
    if (fromNode.kind == NodeKind.CHOICE) {
      if (fromNode.info.value != null) {
        i = ((Integer) fromNode.info.value).intValue();
        // A choice follows only the selected alternative, whose index is stored in info.value. The
        // alternative first inherits the choice's baseName, so that addListItem finds a caption. A
        // null or negative index searches nothing below the choice.
        if (i >= 0) {
          ((SchemaTreeNode) fromNode.getChildAt(i)).baseName = fromNode.baseName;
          collectRefsIn((SchemaTreeNode) fromNode.getChildAt(i), keyref, refs, ctxModel, forCode);
        }
      }
    } else {
      for (i = 0; i < fromNode.getChildCount(); i++) {
        collectRefsIn((SchemaTreeNode) fromNode.getChildAt(i), keyref, refs, ctxModel, forCode);
      }
    }
  }

  /**
   * True when both the key field and the keyref field lie below from's owner. For each field, the
   * climb starts at the owner of the field's owning node and follows getParent until it meets
   * from.owner or runs out. Any null argument or missing owner gives false. checkDeletable uses it
   * to ignore references that would be deleted together with the row.
   */
  private static boolean isSameOwner(final SchemaTreeNode from, final XmlType key, final XmlType keyref) {
    if (from == null || key == null || key.owner == null || keyref == null || keyref.owner == null) {
      return false;
    }
    boolean foundKey = false;
    SchemaTreeNode currNode = (SchemaTreeNode) ((SchemaTreeNode) key.owner).owner;
    while (true) {
      if (currNode == null) {
        break;
      } else if (currNode == from.owner) {
        foundKey = true;
        break;
      } else {
        currNode = (SchemaTreeNode) currNode.getParent();
      }
    }
    if (!foundKey) {
      return false;
    }
    currNode = (SchemaTreeNode) ((SchemaTreeNode) keyref.owner).owner;
    while (true) {
      if (currNode == null) {
        return false;
      } else if (currNode == from.owner) {
        return true;
      } else {
        currNode = (SchemaTreeNode) currNode.getParent();
      }
    }
  }

  /**
   * Decides whether the row held in fromModel may be removed. It gathers the row's key fields that
   * have values, and for each key it finds every keyref in the owning model's entries that refers
   * to it. Unless the keyref's single field lies inside the same row, it collects the
   * keyref-tagged values reachable from model upward, and a value equal to the key blocks
   * deletion. In that case err[0] receives a message naming the row and the referring field, so
   * err needs at least one slot, and false is returned.
   */
  public static boolean checkDeletable(SchemaTreeModel model, final SchemaTreeModel fromModel, String[] err) {
    int i, j, k, index;
    boolean isSameOwner;
    SchemaTreeModel srcModel;
    SchemaTreeNode fromNode;

    fromNode = (SchemaTreeNode) fromModel.getRoot();

    // Constraints are read from the model of the row root's owner, which is the model that
    // validateConstraints filled.
    srcModel = modelOf((SchemaTreeNode) fromNode.owner);

    Vector<XmlType> fields = new Vector<XmlType>();
    collectFields(srcModel, fromNode, fields);
    for (i = 0; i < fields.size(); i++) {
      XmlType attr = (XmlType) fields.elementAt(i);
      if (attr.value != null) {
        // constraintNames cannot be null here, because collectFields only adds fields for which
        // isKeyConstrained found a name.
        for (j = 0; j < attr.constraintNames.size(); j++) {
          String keyName = (String) attr.constraintNames.elementAt(j);
          IdentityConstraint key = findConstraint(srcModel.entries, keyName);
          if (key != null) {
            if (key.constraintType == IdentityConstraintType.icKey) {
              for (k = 0; k < srcModel.entries.size(); k++) {
                IdentityConstraint keyref = (IdentityConstraint) srcModel.entries.elementAt(k);
                if ((keyref.constraintType == IdentityConstraintType.icKeyRef)
                    && (keyref.referencedConstraint == key)) {
                  isSameOwner = false;
                  // References from a keyref whose single field sits in the same row as the key
                  // are ignored. Keyrefs with no field or with several fields are always checked.
                  if (keyref.fields != null) {
                    if (keyref.fields.length == 1) {
                      if (isSameOwner(fromNode, attr, keyref.fields[0].info)) {
                        isSameOwner = true;
                      }
                    }
                  }
                  if (!isSameOwner) {
                    Vector<NamedReference> refs = new Vector<NamedReference>();
                    // The keyref itself is passed, so the collected items are the values of
                    // referring fields, which are compared below with the key value as text.
                    collectRefs(model, keyref, refs, null, null);
                    for (index = 0; index < refs.size(); index++) {
                      NamedReference ref = (NamedReference) refs.elementAt(index);
                      if (ref.localName.equals((String) attr.value)) {
                        String title;
                        if (fromNode.baseName != null) {
                          if (fromNode.baseName.length() > 0) {
                            // The row's summary caption is wrapped at 120 columns and heads the
                            // message.
                            title = AppSettings.wrapPlainLines(fromNode.baseName, 120);
                            title += "\r\nutilizzato";
                          } else {
                            title = "Elemento utilizzato";
                          }
                        } else {
                          title = "Elemento utilizzato";
                        }
                        if (ref.info != null) {
                          if (ref.info.owner != null) {
                            title += " da " + buildLabel((SchemaTreeNode) ref.info.owner);
                          }
                        }
                        title += ": impossibile eliminare";
                        err[0] = title;
                        return false;
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
    return true;
  }

  /**
   * Gathers the key fields below fromNode with the same walk as collectRefsIn, but without the
   * disabled-table check. Rows of repeated nodes are visited in place of the node, a choice
   * follows only its selected alternative, and a node's own value is preferred over its
   * attributes. A field qualifies when isKeyConstrained finds that its first resolving constraint
   * is a key.
   */
  private static void collectFields(final SchemaTreeModel model, final SchemaTreeNode fromNode, final Vector fields) {
    int i;
    if (fromNode.treeModels != null) {
      for (i = 0; i < fromNode.treeModels.size(); i++) {
        collectFields(model, (SchemaTreeNode) ((SchemaTreeModel) fromNode.treeModels.elementAt(i)).getRoot(), fields);
      }
      return;
    }
    if (isKeyConstrained(model, fromNode.info)) {
      fields.add(fromNode.info);
    } else if (fromNode.allChildren != null) {
      if (fromNode.allChildren.size() > 0) {
        for (i = 0; i < fromNode.allChildren.size(); i++) {
          XmlTypeRef attr = (XmlTypeRef) fromNode.allChildren.elementAt(i);
          if (isKeyConstrained(model, attr)) {
            fields.add(attr);
          }
        }
      }
    }
    if (fromNode.kind == NodeKind.CHOICE) {
      if (fromNode.info.value != null) {
        i = ((Integer) fromNode.info.value).intValue();
        if (i >= 0) {
          collectFields(model, (SchemaTreeNode) fromNode.getChildAt(i), fields);
        }
      }
    } else {
      for (i = 0; i < fromNode.getChildCount(); i++) {
        collectFields(model, (SchemaTreeNode) fromNode.getChildAt(i), fields);
      }
    }
  }

  /**
   * True when the name starts with ref, case-sensitively: refId qualifies, while Ref and null do
   * not.
   */
  public static boolean isRefName(final String refName) {
    if (refName != null) {
      if (refName.startsWith("ref")) {
        return true;
      }
    }
    return false;
  }

  /**
   * True when every attribute of the node could be produced without user input. Each attribute
   * must be an NMTOKEN with no identity constraint, and a required one must not be both empty and
   * named with a ref prefix. A node with no attributes qualifies. Only attributes are examined,
   * not the node's own value.
   */
  public static boolean isAutoFillable(final SchemaTreeNode from) {
    XmlTypeRef attr;
    if (from.allChildren != null) {
      if (from.allChildren.size() > 0) {
        for (int i = 0; i < from.allChildren.size(); i++) {
          attr = (XmlTypeRef) from.allChildren.elementAt(i);
          if (attr.kind != DataKind.NMTOKEN) {
            return false;
          }
          // Keyed or referring ids come from the user or from collectKinds, so any identity
          // constraint rules out automatic filling.
          if (resolveRefKind(attr, from) != IdentityConstraintType.icNone) {
            return false;
          }
          if (attr.nillable) {
            if (attr.value == null) {
              if (isRefName(attr.refName)) {
                return false;
              }
            }
          }
        }
      }
    }
    return true;
  }

  /**
   * True for paths under the constant top-level folder tested here that also contain an
   * /introduttivi/ segment; null gives false.
   */
  public static boolean isIntroductoryPath(final String fileName) {
    if (fileName != null) {
      if (fileName.startsWith("sicid/")) {
        if (fileName.contains("/introduttivi/")) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Same test as isIntroductoryPath, but for a /parte/ segment.
   */
  public static boolean isPartyPath(final String fileName) {
    if (fileName != null) {
      if (fileName.startsWith("sicid/")) {
        if (fileName.contains("/parte/")) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * complexType leaves a type name in fixedValue on complex nodes, so this recognizes nodes typed
   * IstanzaEvento.
   */
  public static boolean isIstanzaEvento(final SchemaTreeNode from) {
    if (from.type == TreeNodeType.teComplex) {
      if (from.fixedValue != null) {
        if (from.fixedValue.equals("IstanzaEvento")) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Decides whether a node is written only when switched on. An optional single node qualifies
   * when it has children, when it is an IstanzaEvento, or for one constant introductory path. It
   * also qualifies when it cannot be auto-filled and is either complex with no data kind or has a
   * data kind of its own. A required single node qualifies only when it is nillable and not a
   * leaf, and repeated nodes never do. appendElement writes such a node only if userData is
   * Boolean.TRUE, which collectNodeValue sets when the input contained it.
   */
  public static boolean isOmittable(final SchemaTreeNode node) {
    if ((node.minOccurs == 0) && (node.maxOccurs == 1)) {
      if (!node.isLeaf()
          || (!isAutoFillable(node) && node.type == TreeNodeType.teComplex && node.info.kind == DataKind.NONE)
          || (!isAutoFillable(node) && node.info.kind != DataKind.NONE) || (isIstanzaEvento(node))
          || (isIntroductoryPath(node.targetName)
              && node.targetName.endsWith("/pt:AttoIntroduttivo/istanzaSospensione"))) {
        return true;
      }
    } else {
      if ((node.minOccurs > 0) && (node.maxOccurs == 1)) {
        if (node.isNillable && (!node.isLeaf())) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Serializes the whole model from its root. elementIds, when non-null, receives attachment ids.
   */
  public static Document toDocument(final SchemaTreeModel model, final Vector elementIds) throws Exception {
    return toDocument(model, null, true, elementIds);
  }

  /**
   * Resets the model, serializes from fromNode or from the root through appendElement, and then
   * declares on the document element each namespace left in usedNamespaces, turning a prefix such
   * as p: into xmlns:p. The list is cleared first so that only namespaces from this run are
   * declared. In debug mode the resulting XML is printed.
   */
  public static Document toDocument(final SchemaTreeModel model, final SchemaTreeNode fromNode, final boolean addNS, final Vector elementIds) throws Exception {
    model.reset();
    SchemaTreeNode topNode;
    if (fromNode == null) {
      topNode = (SchemaTreeNode) model.getRoot();
    } else {
      topNode = fromNode;
    }
    model.usedNamespaces.clear();
    Document doc = XmlUtils.newDocument("");
    appendElement(model, topNode, doc, null, 0, elementIds);
    doc.setXmlStandalone(true);
    Element root = doc.getDocumentElement();
    for (int i = 0; i < model.usedNamespaces.size(); i++) {
      String ns = (String) model.usedNamespaces.elementAt(i);
      String prefix = model.resolvePrefix(ns, false);
      if (prefix.endsWith(":")) {
        prefix = prefix.substring(0, prefix.length() - 1);
      }
      root.setAttribute("xmlns:" + prefix, ns);
    }

    if (AppSettings.debug) {
      String xmlString = XmlUtils.toXmlString(doc);
      System.out.println(xmlString + "\n\r");
    }

    return doc;
  }

  /**
   * Writes fromNode and its subtree into doc under parent. It returns the element that later
   * content goes into: the node's own element when one was written, otherwise parent or a nil
   * element. A node is written when it is required, switched on, or turns out to carry data
   * (valueAssigned); nodes with nothing to say collapse into their parent.
   */
  private static Element appendElement(final SchemaTreeModel model, final SchemaTreeNode fromNode, final Document doc,
      final Element parent, final int level, final Vector elementIds) {
    Element element = parent;
    int i;
    // A repeated node is a container: each row's root is written under the same parent at the same
    // level. With no rows, a required nillable node still needs an element, so an xsi:nil one is
    // emitted.
    if (fromNode.treeModels != null) {
      if (fromNode.treeModels.size() > 0) {
        for (i = 0; i < fromNode.treeModels.size(); i++) {
          appendElement(model, (SchemaTreeNode) ((SchemaTreeModel) fromNode.treeModels.elementAt(i)).getRoot(), doc, parent,
              level, elementIds);
        }
      } else {
        if (fromNode.minOccurs > 0) {
          if (fromNode.isNillable) {
            element = appendNilElement(model, fromNode, doc, parent, level);
          }
        }
      }
      return element;
    }
    // A minOccurs above zero forces the element out even when it is empty.
    boolean checkAll = false;
    if (fromNode.minOccurs > 0) {
      checkAll = true;
    }
    if (fromNode.kind != NodeKind.CHOICE) {
      // An omittable node that was not switched on is dropped, except that a required nillable one
      // becomes an xsi:nil element. Such a node may not carry attributes that need values, hence
      // the exception when it is not auto-fillable. A node that was switched on is forced out like
      // a required one.
      if (isOmittable(fromNode)) {
        if (fromNode.userData == null || !((Boolean) fromNode.userData)) {
          if (checkAll) {
            if (fromNode.isNillable) {
              element = appendNilElement(model, fromNode, doc, parent, level);
              if (!isAutoFillable(fromNode)) {
                throw new SchemaException("Nodo nillable " + (fromNode).localName + " con attributi");
              }
            }
          }
          return element;
        }
        checkAll = true;
      }
    }
    XmlTypeRef attr;
    boolean valueAssigned = checkAll;
    if (fromNode.localName != null) {
      if (fromNode.kind == NodeKind.ELEMENT) {
        String name;
        try {
          // createElement only sees the prefixed name. A failure is rethrown with the node's
          // source location so that it points at the schema.
          name = model.resolvePrefix(fromNode.namespaceUri) + fromNode.localName;
          element = doc.createElement(name);
        } catch (Exception e) {
          String text = model.resolvePrefix(fromNode.namespaceUri) + fromNode.localName;
          text = "\r\ncreateElement di\r\n'" + text + "'\r\n(file " + fromNode.sourceLocation + ")";
          throw new SchemaException(text + "\r\n\r\n" + e.toString());
        }
        // First pass writes attributes that have a non-empty value. A Boolean false is written
        // only for a required attribute, so optional flags are left absent. Any non-Boolean value
        // counts as data for the element.
        if (fromNode.allChildren != null) {
          if (fromNode.allChildren.size() > 0) {
            for (i = 0; i < fromNode.allChildren.size(); i++) {
              attr = (XmlTypeRef) fromNode.allChildren.elementAt(i);
              boolean dumpDefault = false;
              if (attr.value != null) {
                if (attr.value.toString().length() > 0) {
                  dumpDefault = true;
                }
              }
              if (dumpDefault) {
                if (attr.kind != DataKind.BOOLEAN || attr.nillable || attr.value == null || ((Boolean) attr.value)) {
                  element.setAttribute(attr.refName, defaultValueOf(attr));
                }
                if (attr.kind != DataKind.BOOLEAN) {
                  valueAssigned = true;
                }
              }
            }
            // Second pass, run only once the element is known to be written: required attributes
            // that are still empty get defaultValueOf, such as 0 for numbers or an empty string.
            if (valueAssigned) {
              for (i = 0; i < fromNode.allChildren.size(); i++) {
                attr = (XmlTypeRef) fromNode.allChildren.elementAt(i);
                boolean dumpDefault = false;
                if (attr.value != null) {
                  if (attr.value.toString().length() > 0) {
                    dumpDefault = true;
                  }
                }
                if (!dumpDefault) {
                  if (attr.nillable) {
                    element.setAttribute(attr.refName, defaultValueOf(attr));
                  }
                }
              }
            }
          }
        }
        // Collects, for the caller, the id of each attachment reference element, taken from its
        // first NMTOKEN attribute named id; empty ids are skipped.
        if (elementIds != null) {
          if (fromNode.info.kind == DataKind.ATTACHMENT_REF) {
            for (i = 0; i < fromNode.allChildren.size(); i++) {
              attr = (XmlTypeRef) fromNode.allChildren.elementAt(i);
              if (attr.refName.equals("id")) {
                if (attr.kind == DataKind.NMTOKEN) {
                  String idAtto = (String) attr.value;
                  if (idAtto != null) {
                    if (idAtto.length() > 0) {
                      elementIds.add(idAtto);
                    }
                  }
                  break;
                }
              }
            }
          }
        }
        try {
          // Element content. A node with a data kind gets its value as text, or xsi:nil=true when
          // the value is empty and the node is nillable. A mixed node (isAbstract) takes its text
          // from its single intermediate TEXT child. Any other node with children is marked as
          // carrying data, so that its children get a chance to be written.
          if (fromNode.info.kind != DataKind.NONE) {
            if (fromNode.info.value != null && fromNode.info.value.toString().length() > 0) {
              XmlUtils.setElementText(element, defaultValueOf(fromNode.info));
              valueAssigned = true;
            } else {
              if (fromNode.isNillable) {
                element.setAttribute(model.resolvePrefix("http://www.w3.org/2001/XMLSchema-instance") + "nil", "true");
                valueAssigned = true;
              }
            }
          } else {
            if (fromNode.isAbstract) {
              if (fromNode.getChildCount() == 1) {
                SchemaTreeNode child = (SchemaTreeNode) fromNode.getChildAt(0);
                if (child.kind == NodeKind.TEXT) {
                  if (child.info.kind != DataKind.NONE) {
                    if (child.info.value != null) {
                      if (child.info.value.toString().length() > 0) {
                        XmlUtils.setElementText(element, defaultValueOf(child.info));
                        valueAssigned = true;
                      }
                    }
                  }
                }
              }
            } else {
              if (!valueAssigned) {
                if (!fromNode.isAbstract) {
                  if (fromNode.getChildCount() > 0) {
                    valueAssigned = true;
                  }
                }
              }
            }
          }
          // Required NMTOKEN attributes with no value and no identity constraint get a fresh id
          // from the owner's model, so ids are generated only for elements that are actually
          // written. An attachment reference must already have its id, so an empty one aborts with
          // SchemaException.
          if (valueAssigned) {
            if (fromNode.allChildren != null) {
              if (fromNode.allChildren.size() > 0) {
                for (i = 0; i < fromNode.allChildren.size(); i++) {
                  attr = (XmlTypeRef) fromNode.allChildren.elementAt(i);
                  if (attr.nillable) {
                    if (attr.value == null) {
                      if (attr.kind == DataKind.NMTOKEN) {
                        if (resolveRefKind(attr, fromNode) == IdentityConstraintType.icNone) {
                          if (fromNode.info.kind == DataKind.ATTACHMENT_REF) {
                            throw new SchemaException(
                                "Nodo riferimento allegato \"" + fromNode.localName + "\" non valorizzato");
                          }
                          attr.value = modelOf((SchemaTreeNode) fromNode.owner).nextId();
                          element.setAttribute(attr.refName, defaultValueOf(attr));
                        }
                      }
                    }
                  }
                }
              }
            }
          }
          // A nested element is attached only when it carries data. Otherwise element falls back
          // to parent, and with valueAssigned false the children below are skipped as well. With
          // no parent, the element becomes the document element and carries the target namespace
          // as default xmlns when defaultNsDeclared is set.
          if (parent != null) {
            if (valueAssigned) {
              XmlUtils.appendIndented(parent, element, level);
            } else {
              element = parent;
            }
          } else {
            if (modelOf(fromNode).defaultNsDeclared) {
              if (model.targetNamespace != null) {
                if (model.targetNamespace.length() > 0) {
                  element.setAttribute("xmlns", model.targetNamespace);
                }
              }
            }
            doc.appendChild(element);
          }
        } catch (Exception e) {
          throw new SchemaException(e.toString());
        }
      }
    }
    // A choice writes only its selected alternative, into the same element and at the same level.
    // A null or negative selection writes nothing.
    if (fromNode.kind == NodeKind.CHOICE) {
      if (fromNode.info.value != null) {
        i = ((Integer) fromNode.info.value).intValue();
        if (i >= 0) {
          appendElement(model, (SchemaTreeNode) fromNode.getChildAt(i), doc, element, level, elementIds);
        }
      }
    } else {
      // Groups write no element of their own. Required groups (checkAll) and repeated ones pass on
      // to their children, which then decide for themselves.
      if ((fromNode.kind == NodeKind.ALL) || (fromNode.kind == NodeKind.SEQUENCE)) {
        if (!valueAssigned) {
          if (fromNode.maxOccurs != 1) {
            valueAssigned = true;
          }
        }
      }
      // Children go one level deeper and are appended into element, which for a group is still the
      // enclosing parent. The closing tag of a non-mixed element with children is indented
      // afterwards, and indentation failures are ignored.
      if (valueAssigned) {
        for (i = 0; i < fromNode.getChildCount(); i++) {
          appendElement(model, (SchemaTreeNode) fromNode.getChildAt(i), doc, element, level + 1, elementIds);
        }
        try {
          if ((fromNode.localName != null) && (fromNode.kind == NodeKind.ELEMENT)) {
            if (!fromNode.isAbstract) {
              if (fromNode.getChildCount() > 0) {
                XmlUtils.indent(element, level);
              }
            }
          }
        } catch (Exception ex) {
        }
      }
    }
    return element;
  }

  /**
   * Emits an empty element marked xsi:nil=true under parent, with the xsi prefix resolved through
   * the model like any other namespace. Errors are rethrown with the node's source location.
   */
  private static Element appendNilElement(final SchemaTreeModel model, final SchemaTreeNode fromNode, final Document doc,
      final Element parent, final int level) {
    Element element;
    String name;
    try {
      name = model.resolvePrefix(fromNode.namespaceUri) + fromNode.localName;
      element = doc.createElement(name);
      element.setAttribute(model.resolvePrefix("http://www.w3.org/2001/XMLSchema-instance") + "nil", "true");
      XmlUtils.appendIndented(parent, element, level);
    } catch (Exception e) {
      String text = model.resolvePrefix(fromNode.namespaceUri) + fromNode.localName;
      text = "\r\ncreateElement di\r\n'" + text + "'\r\n(file " + fromNode.sourceLocation + ")";
      throw new SchemaException(text + "\r\n\r\n" + e.toString());
    }
    return element;
  }

  /**
   * Text to write for a field: the string form of its value when non-empty, so Boolean.TRUE gives
   * true. Otherwise it is 0 for INTEGER, FLOAT, DOUBLE and DECIMAL, 0.00 for CURRENCY, and an
   * empty string for every other kind.
   */
  private static String defaultValueOf(final XmlType attr) {
    String value;
    if (attr.value != null) {
      if (attr.value.toString().length() > 0) {
        value = attr.value.toString();
        return value;
      }
    }
    switch (attr.kind) {
      case DataKind.INTEGER:
      case DataKind.FLOAT:
      case DataKind.DOUBLE:
      case DataKind.DECIMAL:
        value = "0";
        break;
      case DataKind.CURRENCY:
        value = "0.00";
        break;
      default:
        value = "";
        break;
    }
    return value;
  }

  // -------------------BEGIN schema save-------------------//
  public static Document buildSchemaDocument(final SchemaTreeModel model) throws Exception {
    // Writes the tree back in schema form. Every node becomes an element, group nodes as
    // xs:sequence, xs:choice or xs:all, and attributes as xs:attribute; identity constraints are
    // then appended at the top level. The model's unnamed root is skipped in favour of the next
    // node in preorder. The XML Schema namespace is registered up front, so the xs prefix is
    // declared on the root together with the namespaces gathered while writing.
    model.reset();
    SchemaTreeNode topNode = (SchemaTreeNode) model.getRoot();
    if (topNode.localName == null) {
      topNode = (SchemaTreeNode) topNode.getNextNode();
    }
    model.usedNamespaces.clear();
    model.usedNamespaces.add("http://www.w3.org/2001/XMLSchema");
    Document doc = XmlUtils.newDocument("");
    appendSchemaElement(model, topNode, doc, null, 0);
    doc.setXmlStandalone(true);
    Element root = doc.getDocumentElement();
    for (int i = 0; i < model.usedNamespaces.size(); i++) {
      String ns = (String) model.usedNamespaces.elementAt(i);
      String prefix = model.resolvePrefix(ns, false);
      if (prefix.endsWith(":")) {
        prefix = prefix.substring(0, prefix.length() - 1);
      }
      root.setAttribute("xmlns:" + prefix, ns);
    }
    // Constraints are written only when the root is a RootSchemaNode, one xs:key, xs:keyref or
    // xs:unique each. Selector and field come from prefix and namespaceUri as stored by
    // addIdentityConstraint.
    if (model.getRoot() instanceof RootSchemaNode) {
      RootSchemaNode rn = (RootSchemaNode) model.getRoot();
      if (rn.model != null) {
        if (rn.model.entries != null) {
          if (rn.model.entries.size() > 0) {
            for (int i = 0; i < rn.model.entries.size(); i++) {
              IdentityConstraint constraint = (IdentityConstraint) rn.model.entries.elementAt(i);
              String nodeType = "";
              switch (constraint.constraintType) {
                case icKeyRef:
                  nodeType = "keyref";
                  break;
                case icKey:
                  nodeType = "key";
                  break;
                case icUnique:
                  nodeType = "unique";
                  break;
              }
              if (nodeType.length() > 0) {
                Element el = doc.createElement("xs:" + nodeType);
                el.setAttribute("name", constraint.name);
                if (constraint.constraintType == IdentityConstraintType.icKeyRef) {
                  // A keyref's refer attribute joins the prefix of the referenced key's namespace,
                  // kept in refName, with the key's name, kept in selectorPath.
                  String prefix = model.resolvePrefix(constraint.refName);
                  el.setAttribute("refer", prefix + constraint.selectorPath);
                }
                Element element;
                element = doc.createElement("xs:selector");
                element.setAttribute("xpath", constraint.prefix);
                XmlUtils.appendIndented(el, element, 2);
                element = doc.createElement("xs:field");
                element.setAttribute("xpath", constraint.namespaceUri);

                XmlUtils.appendIndented(el, element, 2);
                XmlUtils.indent(el, 1);

                XmlUtils.appendIndented(root, el, 1);
              }
            }
            XmlUtils.indent(root, 0);
          }
        }
      }
    }
    return doc;
  }

  /**
   * Recursively writes one node as a schema-style element and returns it. Group nodes use the xs
   * prefix with their compositor name, while other nodes use the prefix of their namespace.
   */
  private static Element appendSchemaElement(final SchemaTreeModel model, final SchemaTreeNode fromNode, final Document doc,
      final Element parent, final int level) {
    String prefix;
    if ((fromNode.kind == NodeKind.ALL) || (fromNode.kind == NodeKind.SEQUENCE) || (fromNode.kind == NodeKind.CHOICE)) {
      prefix = "xs:";
    } else {
      prefix = model.resolvePrefix(fromNode.namespaceUri);
    }
    Element element = doc.createElement(prefix + fromNode.localName);
    if (parent != null) {
      // The type attribute is chosen by priority. First comes the simple type recorded in info,
      // plus an EStipo label when it is not an XML Schema built-in. Next comes the complex type
      // name kept in typeName. Last come the type name and namespace that complexType left in
      // fixedValue and sourceText.
      if (fromNode.info.xmlTypeName != null && fromNode.info.xmlTypeName.length() > 0) {
        element.setAttribute("type",
            model.resolvePrefix(fromNode.info.baseTypeNamespace) + fromNode.info.xmlTypeName);
        if (fromNode.info.baseTypeNamespace != null) {
          if (!fromNode.info.baseTypeNamespace.equals("http://www.w3.org/2001/XMLSchema")) {
            element.setAttribute("EStipo", fromNode.info.typeLabel());
          }
        }
      } else if (fromNode.typeName != null && fromNode.typeName.length() > 0) {
        element.setAttribute("type", model.resolvePrefix(fromNode.typeNamespace) + fromNode.typeName);
      } else if (fromNode.fixedValue != null && fromNode.fixedValue.length() > 0) {
        element.setAttribute("type", model.resolvePrefix(fromNode.sourceText) + fromNode.fixedValue);
      }
      // Occurrence and nillable attributes are written only when they differ from the schema
      // defaults of 1 and false.
      if (fromNode.minOccurs != 1) {
        element.setAttribute("minOccurs", Integer.valueOf(fromNode.minOccurs).toString());
      }
      if (fromNode.isNillable) {
        element.setAttribute("nillable", "true");
      }
      if (fromNode.maxOccurs != 1) {
        element.setAttribute("maxOccurs", Integer.valueOf(fromNode.maxOccurs).toString());
      }
      if (fromNode.info != null) {
        if (fromNode.info.fixedValue != null) {
          if (fromNode.info.fixedValue.length() > 0) {
            element.setAttribute("fixed", fromNode.info.fixedValue);
          }
        }
      }
    }
    if (fromNode.allChildren != null) {
      if (fromNode.allChildren.size() > 0) {
        for (int i = 0; i < fromNode.allChildren.size(); i++) {
          XmlTypeRef attr = (XmlTypeRef) fromNode.allChildren.elementAt(i);
          Element subEl = doc.createElement("xs:attribute");
          // nillable on an attribute holds its required flag (addAttributeUse sets it from
          // isRequired), hence use=required.
          if (attr.nillable) {
            subEl.setAttribute("use", "required");
          }
          if (attr.fixedValue != null) {
            if (attr.fixedValue.length() > 0) {
              subEl.setAttribute("fixed", attr.fixedValue);
            }
          }
          subEl.setAttribute("type", model.resolvePrefix(attr.baseTypeNamespace) + attr.xmlTypeName);
          if (attr.baseTypeNamespace != null) {
            if (!attr.baseTypeNamespace.equals("http://www.w3.org/2001/XMLSchema")) {
              subEl.setAttribute("EStipo", attr.typeLabel());
            }
          }
          subEl.setAttribute("name", attr.refName);
          XmlUtils.appendIndented(element, subEl, level + 1);
        }
      }
    }
    if (parent != null) {
      XmlUtils.appendIndented(parent, element, level);
    } else {
      // Only the top element gets the default namespace, and only when the source schema had
      // elementFormDefault=qualified.
      if (modelOf(fromNode).defaultNsDeclared) {
        element.setAttribute("xmlns", fromNode.namespaceUri);
      }
      doc.appendChild(element);
    }
    for (int i = 0; i < fromNode.getChildCount(); i++) {
      appendSchemaElement(model, (SchemaTreeNode) fromNode.getChildAt(i), doc, element, level + 1);
    }
    // The closing tag is indented only when something was nested inside the element.
    if (element.getFirstChild() != null) {
      XmlUtils.indent(element, level);
    }
    return element;
  }
  // -------------------END schema save-------------------//

  // -------------------BEGIN schema load-------------------//
  public static void loadSchemaFile(final SchemaTreeModel model, final String bodyPath, final boolean acceptNoNS,
      final boolean matchRoot, final Vector actData) {
    // Loads field values from an XML file into the model. A missing file is silently ignored, and
    // every error is logged and shown rather than thrown, so callers cannot tell whether anything
    // was loaded.
    if (AppSettings.fileExists(bodyPath)) {
      try {
        Document doc = XmlUtils.parseFile(bodyPath);
        processDocument(model, doc, acceptNoNS, matchRoot, actData);
      } catch (Throwable error) {
        AppSettings.logAndShowException(error);
      }
    }
  }

  public static void loadSchemaString(final SchemaTreeModel model, String bodyText, final boolean acceptNoNS,
      final boolean matchRoot, final Vector actData) {
    // Same as loadSchemaFile, but for XML text; null or empty text does nothing.
    if (bodyText != null) {
      if (bodyText.length() > 0) {
        try {
          Document doc = XmlUtils.parseDocument(bodyText);
          processDocument(model, doc, acceptNoNS, matchRoot, actData);
        } catch (Throwable error) {
          AppSettings.logAndShowException(error);
        }
      }
    }
  }

  /**
   * Resets the model and fills it from doc, starting at the first named node. With matchRoot the
   * document element must correspond to that node as found by findElement; otherwise nothing is
   * loaded. acceptNoNS reaches collectValues as its ignoreErrors flag, so true makes a repeated
   * top node read as a single occurrence instead of being split into rows.
   */
  private static void processDocument(final SchemaTreeModel model, Document doc, final boolean acceptNoNS,
      final boolean matchRoot, final Vector actData) {
    model.reset();
    SchemaTreeNode topNode;
    try {
      topNode = (SchemaTreeNode) model.getRoot();
      if (topNode.localName == null) {
        topNode = (SchemaTreeNode) topNode.getNextNode();
      }
      Element docRoot;
      if (doc != null) {
        Element body;
        if (!matchRoot) {
          body = doc.getDocumentElement();
        } else {
          docRoot = findElement(topNode, doc.getDocumentElement(), false);
          if (docRoot != null) {
            body = doc.getDocumentElement();
          } else {
            body = null;
          }
        }
        if (body != null) {
          collectValues(topNode, body, acceptNoNS, actData);
        }
      }
    } catch (Throwable error) {
      AppSettings.logAndShowException(error);
    }
  }
  // -------------------END schema load-------------------//

  public static void fillFromDocument(final SchemaTreeNode fromNode, Document doc, final boolean acceptNoNS,
      final Vector actData) {
    // Fills the subtree under fromNode from doc's element. The acceptNoNS parameter is not
    // consulted and true is always passed, so fromNode itself is read as a single occurrence and
    // only nested repeated nodes are split into rows.
    try {
      if (doc != null) {
        Element body = doc.getDocumentElement();
        collectValues(fromNode, body, true, actData);
      }
    } catch (Throwable error) {
      AppSettings.logAndShowException(error);
    }
  }

  /**
   * Copies values from the DOM subtree root into the tree below fromNode. It returns a caption
   * joining the values found with " - ", which attachElement stores as a row's baseName. With
   * ignoreErrors false, a repeated node is split into rows, one child model each, through
   * attachElement. Otherwise the node's own value is read, a choice selects the first alternative
   * present, and the call recurses into the children with ignoreErrors false.
   */
  private static String collectValues(final SchemaTreeNode fromNode, final Element root, final boolean ignoreErrors,
      final Vector actData) {
    String stringValue = "";
    // attachElement fills each row with ignoreErrors true. That is what stops a row root, which
    // keeps the repeated node's maxOccurs, from splitting again.
    if (fromNode.maxOccurs != 1 && !ignoreErrors) {
      if (fromNode.treeModels == null) {
        fromNode.treeModels = new Vector<SchemaTreeModel>();
      }
      // Repeated group: its first non-group descendant in preorder marks where each occurrence
      // begins. An optional one would leave occurrences impossible to delimit, so it throws.
      if ((fromNode.kind == NodeKind.ALL) || (fromNode.kind == NodeKind.SEQUENCE)) {
        if (fromNode.getChildCount() > 0) {
          SchemaTreeNode currNode = (SchemaTreeNode) fromNode.getChildAt(0);
          while (currNode != null) {
            if ((currNode.kind == NodeKind.ALL) || (currNode.kind == NodeKind.SEQUENCE)) {
              currNode = (SchemaTreeNode) currNode.getNextNode();
            } else {
              break;
            }
          }
          if (currNode != null) {
            if (currNode.getLevel() > fromNode.getLevel()) {
              if (currNode.minOccurs == 0) {
                throw new SchemaException("Nodo " + currNode.localName + " \u00e8 primo discendente opzionale");
              }
              // The siblings are read from the element matching the group's parent, or from root
              // when none matches, and scanned in order. Each child that starts an occurrence
              // opens a fresh wrapper in the Sub namespace, and it and the following siblings are
              // cloned into that wrapper until the next start. Children before the first start are
              // ignored. For example, children a, b, a, b yield wrappers Sub0 and Sub2 holding a
              // and b each, so two rows. relativePath skips Sub elements, so paths inside a
              // wrapper still match.
              Element parent = parentElement(fromNode, root);
              Vector subElements = findElements(currNode, parent, root);
              if (subElements != null) {
                if (subElements.size() > 0) {
                  try {
                    Vector oneOrMore = XmlUtils.childElements(parent);
                    if (oneOrMore != null) {
                      if (oneOrMore.size() > 0) {
                        Element multiRoot = null;
                        for (int i = 0; i < oneOrMore.size(); i++) {
                          Element multiBody, child = (Element) oneOrMore.elementAt(i);
                          boolean isInstance = false;
                          if (currNode.kind == NodeKind.CHOICE) {
                            for (int j = 0; j < currNode.getChildCount(); j++) {
                              SchemaTreeNode subNode = (SchemaTreeNode) currNode.getChildAt(j);
                              if (child.getNamespaceURI().equals(subNode.namespaceUri)) {
                                if (child.getLocalName().equals(subNode.localName)) {
                                  isInstance = true;
                                  break;
                                }
                              }
                            }
                          } else {
                            if ((child.getNamespaceURI().equals(currNode.namespaceUri)) && (child.getLocalName().equals(currNode.localName))) {
                              isInstance = true;
                            }
                          }
                          if (isInstance) {
                            // The previous occurrence is closed and attached before a new one
                            // opens. Once the row limit is reached, the scan stops and nothing
                            // further is attached, including the pending occurrence.
                            if (multiRoot != null) {
                              if (!attachElement(fromNode, multiRoot, actData)) {
                                multiRoot = null;
                                break;
                              }
                            }
                            multiRoot = root.getOwnerDocument().createElementNS("Sub", "Sub" + Integer.valueOf(i));
                          }
                          if (multiRoot != null) {
                            multiBody = (Element) child.cloneNode(true);
                            multiRoot.appendChild(multiBody);
                          }
                        }
                        // The last open occurrence is attached after the scan. The caption lists
                        // every row's baseName, including rows that existed before this call.
                        if (multiRoot != null) {
                          attachElement(fromNode, multiRoot, actData);
                          if (fromNode.treeModels != null) {
                            if (fromNode.treeModels.size() > 0) {
                              for (int k = 0; k < fromNode.treeModels.size(); k++) {
                                SchemaTreeModel model = (SchemaTreeModel) fromNode.treeModels.get(k);
                                String name = ((SchemaTreeNode) model.getRoot()).baseName;
                                stringValue = appendValue(stringValue, name);
                              }
                            }
                          }
                        }
                      }
                    }
                  } catch (Exception ex) {
                    throw new SchemaException(ex.toString());
                  }
                }
              }
            }
          }
        }
      } else if (fromNode.kind == NodeKind.CHOICE) {
        // Repeated choice: the selection is cleared, and nothing is read unless the enclosing node
        // has a non-nil match. Then every child element matching an alternative becomes its own
        // single-element row, with the alternatives taken in order.
        fromNode.info.value = null;
        SchemaTreeNode parentNode = (SchemaTreeNode) fromNode.getParent();
        if (!hasMatch(parentNode, root, false)) {
          return stringValue;
        }
        for (int i = 0; i < fromNode.getChildCount(); i++) {
          SchemaTreeNode subNode = (SchemaTreeNode) fromNode.getChildAt(i);
          Element parent = parentElement(fromNode, root);
          Vector subElements = findElements(subNode, parent, root);
          if (subElements != null) {
            if (subElements.size() > 0) {
              try {
                Vector oneOrMore = XmlUtils.childElements(parent);
                if (oneOrMore != null) {
                  if (oneOrMore.size() > 0) {
                    for (int j = 0; j < oneOrMore.size(); j++) {
                      Element child = (Element) oneOrMore.elementAt(j);
                      if ((child.getNamespaceURI().equals(subNode.namespaceUri)) && (child.getLocalName().equals(subNode.localName))) {
                        Element multiRoot = root.getOwnerDocument().createElementNS("Sub", "Sub" + Integer.valueOf(j));
                        if (multiRoot != null) {
                          Element multiBody = (Element) child.cloneNode(true);
                          multiRoot.appendChild(multiBody);
                          if (!attachElement(fromNode, multiRoot, actData)) {
                            break;
                          }
                        }
                      }
                    }
                  }
                }
              } catch (Exception ex) {
                throw new SchemaException(ex.toString());
              }
            }
          }
        }
      } else {
        // Repeated element: each matching element becomes a row directly, except that a lone
        // xsi:nil element means no rows at all.
        Vector subElements = findElements(fromNode, root, root);
        if (subElements != null) {
          if (subElements.size() > 0) {
            boolean noData = false;
            if (subElements.size() == 1) {
              Element node = (Element) subElements.elementAt(0);
              noData = isNilElement(node);
            }
            if (!noData) {
              try {
                for (int i = 0; i < subElements.size(); i++) {
                  Element multiRoot = (Element) subElements.elementAt(i);
                  if (!attachElement(fromNode, multiRoot, actData)) {
                    break;
                  }
                }
              } catch (Exception e) {
                throw new SchemaException(e.toString());
              }
            }
          }
        }
      }
    } else {
      // Single occurrence: the node's own value is read first.
      stringValue = collectNodeValue(fromNode, root, actData);
      // A choice selects the first alternative present in the input, counting nil elements. It
      // records the index in info.value, pushes it to the selector component and descends only
      // into that alternative. With none present, info.value stays null and nothing below is read.
      if (fromNode.kind == NodeKind.CHOICE) {
        fromNode.info.value = null;
        for (int j = 0; j < fromNode.getChildCount(); j++) {
          SchemaTreeNode subNode = (SchemaTreeNode) fromNode.getChildAt(j);
          if (hasMatch(subNode, root, true)) {
            fromNode.info.value = j;
            stringValue = appendValue(stringValue, subNode.localName);
            break;
          }
        }
        if (fromNode.info.component != null) {
          FormPanel.setComponentValue((Component) fromNode.info.component, fromNode.info.value);
        }
        if (fromNode.info.value != null) {
          int i = ((Integer) fromNode.info.value).intValue();
          if (i >= 0) {
            SchemaTreeNode subNode = (SchemaTreeNode) fromNode.getChildAt(i);
            stringValue = appendValue(stringValue, collectValues(subNode, root, false, actData));
          }
        }
        return stringValue;
      }
      // All other nodes descend into every child, appending each child's caption.
      for (int i = 0; i < fromNode.getChildCount(); i++) {
        SchemaTreeNode subNode = (SchemaTreeNode) fromNode.getChildAt(i);
        stringValue = appendValue(stringValue, collectValues(subNode, root, false, actData));
      }
    }
    return stringValue;
  }

  /**
   * True for an element with no child nodes at all whose xsi:nil equals true in any letter case.
   * DOM yields an empty string for an absent attribute, which gives false.
   */
  private static boolean isNilElement(Element node) {
    if (node != null) {
      if (node.getFirstChild() == null) {
        String nilVal = node.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "nil");
        if (nilVal != null) {
          if (nilVal.toLowerCase().equals("true")) {
            return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * Tells whether root holds anything for fromNode. For a group it walks the descendants in
   * preorder up to the group's last leaf: the first one found means yes, and a missing required
   * one means no, since the group would be incomplete. A choice matches when any alternative does.
   * A plain node matches when its element is found and either allowCompound is set or the element
   * is not nil.
   */
  private static boolean hasMatch(final SchemaTreeNode fromNode, final Element root, final boolean allowCompound) {
    int i;
    if ((fromNode.kind == NodeKind.ALL) || (fromNode.kind == NodeKind.SEQUENCE)) {
      if (fromNode.getChildCount() > 0) {
        SchemaTreeNode currNode = (SchemaTreeNode) fromNode.getNextNode();
        while (currNode != null) {
          if (findElement(currNode, root, true) != null) {
            return true;
          }
          if (currNode.minOccurs > 0) {
            return false;
          }
          if (currNode == fromNode.getLastLeaf()) {
            return false;
          }
          currNode = (SchemaTreeNode) currNode.getNextNode();
        }
      }
    } else if (fromNode.kind == NodeKind.CHOICE) {
      for (i = 0; i < fromNode.getChildCount(); i++) {
        SchemaTreeNode subNode = (SchemaTreeNode) fromNode.getChildAt(i);
        if (hasMatch(subNode, root, allowCompound)) {
          return true;
        }
      }
    } else {
      Element body = findElement(fromNode, root, true);
      if (body != null) {
        if (allowCompound || (!isNilElement(body))) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Reads one node's own data. For an omittable non-choice node, it first records in userData
   * whether the input has a non-nil match, and pushes that state and the current value to the
   * node's components. A named ELEMENT or TEXT node then takes its text, and the values of its
   * attributes, from the matching element. It returns a caption of those values, some of them
   * replaced by display descriptions from AppSettings.
   */
  private static String collectNodeValue(final SchemaTreeNode fromNode, final Element root, final Vector actData) {
    String stringValue = "";
    if (fromNode.kind != NodeKind.CHOICE) {
      if (isOmittable(fromNode)) {
        if (hasMatch(fromNode, root, false)) {
          fromNode.userData = Boolean.TRUE;
        } else {
          fromNode.userData = null;
        }
        if (fromNode.extraData != null) {
          FormPanel.setComponentValue((Component) fromNode.extraData, fromNode.userData);
        }
        if (fromNode.info.component != null) {
          FormPanel.setComponentValue((Component) fromNode.info.component, fromNode.info.value);
        }
      }
    }
    if (fromNode.localName != null) {
      if ((fromNode.kind == NodeKind.ELEMENT) || (fromNode.kind == NodeKind.TEXT)) {
        boolean pass = true;
        // In interactive mode, one optional string field under a specific event parent path is not
        // read at all.
        if (AppSettings.interactiveMode) {
          if (fromNode.targetName != null) {
            if (fromNode.targetName.endsWith("siecic/eventi/pt:IstanzaEvento/evt:causale")) {
              if (fromNode.info.kind == DataKind.STRING) {
                String fullPath = pathOf(fromNode);
                if (fullPath != null) {
                  if (fullPath.endsWith("/evt:depIstEmissMandPagGenerico/evt:causale")) {
                    if (fromNode.minOccurs == 0) {
                      pass = false;
                    }
                  }
                }
              }
            }
          }
        }
        if (pass) {
          // With moveOk false, a path matching more than one element is reported by findElement,
          // which returns null, so nothing is read.
          Element parent = findElement(fromNode, root, false);
          if (parent != null) {
            try {
              // setFieldValue stores the text when it is not blank. Only then is a caption part
              // produced, and it may be replaced by a description for a few field names.
              if (setFieldValue(XmlUtils.getElementText(parent), fromNode.info)) {
                Object adjustedValue = fromNode.info.value;
                SchemaTreeNode parentNode, beneMobile;
                if (fromNode.localName.equals("tipologia")) {
                  parentNode = (SchemaTreeNode) fromNode.getParent();
                  if (parentNode != null) {
                    beneMobile = (SchemaTreeNode) parentNode.getParent();
                    if (beneMobile != null) {
                      if (beneMobile.fixedValue != null) {
                        if (beneMobile.fixedValue.equals("BeneMobile")) {
                          // movableGoodsTable holds codes in its first list and descriptions in
                          // its second, at the same index. A code matches when its upper-cased
                          // form equals the value, giving a caption such as AB - description.
                          for (int k = 0; k < ((ArrayList) AppSettings.movableGoodsTable.get(0)).size(); k++) {
                            String recKey = ((String) ((ArrayList) AppSettings.movableGoodsTable.get(0)).get(k)).toUpperCase();
                            if (recKey.equals(fromNode.info.value)) {
                              String val = (String) ((ArrayList) AppSettings.movableGoodsTable.get(1)).get(k);
                              adjustedValue = recKey + " - " + val;
                              break;
                            }
                          }
                        }
                      }
                    }
                  }
                }
                if (fromNode.localName.equals("dirittiReali")) {
                  adjustedValue = AppSettings.describeRealRight(adjustedValue.toString());
                }
                if (fromNode.localName.equals("pubblicoElenco")) {
                  if (AppSettings.interactiveMode) {
                    adjustedValue = AppSettings.describePublicRegister(adjustedValue.toString());
                  }
                  if (AppSettings.relataMode) {
                    adjustedValue = AppSettings.getPublicRegisterName(adjustedValue.toString());
                  }
                }
                stringValue = appendValue(stringValue, adjustedValue);
              }
              NamedNodeMap attributes;
              attributes = parent.getAttributes();
              if (attributes != null) {
                if (fromNode.allChildren != null) {
                  if (fromNode.allChildren.size() > 0) {
                    for (int k = 0; k < fromNode.allChildren.size(); k++) {
                      XmlTypeRef attr = (XmlTypeRef) fromNode.allChildren.elementAt(k);
                      // Attributes are looked up by their plain name on the element.
                      Node node = attributes.getNamedItem(attr.refName);
                      if (node != null) {
                        if (setFieldValue(node.getNodeValue(), attr)) {
                          switch (attr.kind) {
                            case DataKind.ATTACHMENT_REF:
                              break;
                            case DataKind.NMTOKEN:
                              Vector refs = new Vector();
                              // collectKinds may also fill a blank key. For a keyref, the caption
                              // shows the caption of the row whose key equals the value, instead
                              // of the raw id.
                              IdentityConstraintType[] kinds = collectKinds(attr, fromNode, refs);
                              if (containsKind(kinds, IdentityConstraintType.icKeyRef)) {
                                for (int m = 0; m < refs.size(); m++) {
                                  NamedReference r = (NamedReference) refs.elementAt(m);
                                  if (r.localName.equals(attr.value.toString())) {
                                    stringValue = appendValue(stringValue, r.namespaceUri);
                                    break;
                                  }
                                }
                              }
                              break;
                            default:
                              Object adjustedValue = attr.value;
                              if (attr.refName.toLowerCase().equals("naturagiuridica")) {
                                adjustedValue = AppSettings.describeLegalNature((String) attr.value);
                              }
                              if (attr.refName.equals("tipologia")) {
                                if (attr.xmlTypeName != null) {
                                  if (attr.xmlTypeName.equals("TipologiaTitolo")) {
                                    adjustedValue = AppSettings.describeEnforcementTitleType((String) attr.value);
                                  } else {
                                    if (attr.xmlTypeName.equals("TipologiaTitoloNonEsecutivo")) {
                                      adjustedValue = AppSettings.describeNonEnforcementTitleType((String) attr.value);
                                    }
                                  }
                                }
                              }
                              if (attr.refName.equals("pubblicoElenco")) {
                                if (AppSettings.interactiveMode) {
                                  adjustedValue = AppSettings.describePublicRegister((String) attr.value);
                                }
                                if (AppSettings.relataMode) {
                                  adjustedValue = AppSettings.getPublicRegisterName((String) attr.value);
                                }
                              }
                              stringValue = appendValue(stringValue, adjustedValue);
                          }
                        }
                      }
                    }
                  }
                }
              }
              // For attachment references the caption ends with the id or, when actData has an
              // entry for that id, with the entry's file name, and the method returns here.
              if (fromNode.info.kind == DataKind.ATTACHMENT_REF || fromNode.info.kind == DataKind.NESTED_ATTACHMENT_REF) {
                String fileName = "";
                for (int k = 0; k < fromNode.allChildren.size(); k++) {
                  XmlTypeRef attr = (XmlTypeRef) fromNode.allChildren.elementAt(k);
                  if (attr.refName.equals("id")) {
                    if (attr.kind == DataKind.NMTOKEN) {
                      String idAtto = (String) attr.value;
                      fileName = idAtto;
                      if (idAtto != null) {
                        if (idAtto.length() > 0) {
                          int idx = AppSettings.findIndexByKey(actData, idAtto, -1);
                          if (idx >= 0) {
                            ActData act = (ActData) actData.elementAt(idx);
                            fileName = AppSettings.getFileName(act.fileName);
                          }
                        }
                      }
                      break;
                    }
                  }
                }
                return appendValue(stringValue, fileName);
              }
            } catch (Exception e) {
              throw new SchemaException(e.toString());
            }
          }
        }
      }
    }
    return stringValue;
  }

  /**
   * Stores text read from XML into a field and mirrors it to the field's component. Non-blank text
   * is stored as given: as a Boolean for BOOLEAN, where only true in any case gives true, and as a
   * string otherwise. Blank or null text clears the value. ATTACHMENT_REF fields are never changed
   * here. Returns true only when a value was stored.
   */
  private static boolean setFieldValue(final String valRN, final XmlType attr) {
    boolean ret = false;
    SchemaTreeModel model;
    int natId;
    if (valRN != null) {
      if (valRN.trim().length() > 0) {
        switch (attr.kind) {
          case DataKind.ATTACHMENT_REF:
            break;
          case DataKind.NMTOKEN:
            // For an NMTOKEN field with an owner, the idCounter of the owner's model is raised to
            // the number the value holds: reading 15 with the counter at 9 sets it to 15.
            // Non-numeric ids leave the counter alone.
            if (attr.owner != null) {
              model = modelOf((SchemaTreeNode) ((SchemaTreeNode) attr.owner).owner);
              try {
                natId = (new Integer(valRN)).intValue();
                if (model.idCounter < natId) {
                  model.idCounter = natId;
                }
              } catch (NumberFormatException ne) {
              }
            }
            attr.value = valRN;
            ret = true;
            break;
          case DataKind.BOOLEAN:
            attr.value = Boolean.valueOf(valRN);
            ret = true;
            break;
          default:
            attr.value = valRN;
            ret = true;
            break;
        }
      } else {
        switch (attr.kind) {
          case DataKind.ATTACHMENT_REF:
            break;
          default:
            attr.value = null;
            break;
        }
      }
    } else {
      switch (attr.kind) {
        case DataKind.ATTACHMENT_REF:
          break;
        default:
          attr.value = null;
          break;
      }
    }
    if (attr.component != null) {
      FormPanel.setComponentValue((Component) attr.component, attr.value);
    }
    return ret;
  }

  /**
   * Joins a caption part with " - ", skipping null, empty and the literal sequence (the name that
   * group nodes carry). Appending B to A gives A - B, and appending to an empty caption gives just
   * B.
   */
  public static String appendValue(String stringValue, Object value) {
    if (value != null) {
      if (value.toString().length() > 0) {
        if (!(value.toString()).equals("sequence")) {
          if (stringValue.length() > 0) {
            stringValue += " - ";
          }
          stringValue += value;
        }
      }
    }
    return stringValue;
  }

  /**
   * Stores the node's schema path in targetName and makes the node its own owner. owner is what
   * modelOf, buildLabel and the key helpers follow to reach the model that holds the constraints.
   */
  private static void refreshNode(final SchemaTreeModel model, final SchemaTreeNode node) {
    String fullPath = resolveXPath(model, node, false, true);
    node.targetName = fullPath;
    node.owner = node;
  }

  /**
   * Builds an identifying path for currNode by climbing to the root and prepending
   * prefix:localName for each named ELEMENT or TEXT node; sequence and all nodes give an empty
   * string. Unless dumpAll is set, the climb stops early at the first node whose complex type is
   * known, or at the first node from another schema file. A node directly under the root adds its
   * own namespace as a leading segment.
   */
  public static String resolveXPath(SchemaTreeModel model, final SchemaTreeNode currNode, final boolean dumpAll,
      final boolean addPrefix) {
    if (currNode == null) {
      return null;
    }
    String fullPath = "";
    if ((currNode.kind == NodeKind.SEQUENCE) || (currNode.kind == NodeKind.ALL)) {
      return fullPath;
    }
    String prefix;
    String locPath;

    // Without a model, the one holding currNode's owner is used, so an ownerless node cannot be
    // resolved and throws.
    if (model == null) {
      if (currNode.owner == null) {
        throw new SchemaException("getFullXPathCurrNode(): currNode.msSchNodeRef nullo");
      }
      model = modelOf((SchemaTreeNode) currNode.owner);
    }

    locPath = currNode.sourceLocation;
    SchemaTreeNode node = currNode;

    // Type stop: with addPrefix, a node carrying a complex type name and namespace ends the path
    // with prefix:typename and then currNode's namespace. Example: field q:b inside element a of
    // type T, with T's namespace mapped to p: and currNode's namespace M, gives M/p:T/q:b. When
    // currNode has no namespace, the type's namespace is used instead.
    do {
      if (!dumpAll) {
        if (addPrefix) {
          if (node.fixedValue != null) {
            if (node.fixedValue.length() > 0) {
              if (node.sourceText != null) {
                if (node.sourceText.length() > 0) {
                  prefix = model.resolvePrefix(node.sourceText, true);
                  if (prefix != null) {
                    if (fullPath.length() > 0) {
                      fullPath = "/" + fullPath;
                    }
                    fullPath = prefix + node.fixedValue + fullPath;
                  }
                  if (currNode.namespaceUri != null) {
                    if (currNode.namespaceUri.length() > 0) {
                      fullPath = currNode.namespaceUri + "/" + fullPath;
                    }
                  } else {
                    fullPath = node.sourceText + "/" + fullPath;
                    if (AppSettings.debug) {
                      AppSettings.showMessageDefault("getFullXPathCurrNode: currNode.nome = " + currNode.localName + "\r\n" + fullPath, JOptionPane.ERROR_MESSAGE);
                    }
                  }
                  break;
                }
              }
            }
          }
        }
      }
      // Location stop: a node declared in a different file from currNode ends the climb before its
      // own name is added, and currNode's namespace is put in front.
      if (!dumpAll) {
        if (node.sourceLocation != null) {
          if (!node.sourceLocation.equals(locPath)) {
            if (currNode.namespaceUri != null) {
              fullPath = currNode.namespaceUri + "/" + fullPath;
            }
            break;
          }
        }
      }
      String currPrefix;
      if (node.localName != null) {
        if ((node.kind == NodeKind.ELEMENT) || (node.kind == NodeKind.TEXT)) {
          currPrefix = model.resolvePrefix(node.namespaceUri, true);
          if (currPrefix != null) {
            if (fullPath.length() > 0) {
              fullPath = "/" + fullPath;
            }
            fullPath = currPrefix + node.localName + fullPath;
          }
        }
      }
      if (node.getRoot() == node.getParent()) {
        if (node.namespaceUri != null) {
          if ((node.kind == NodeKind.ELEMENT) || (node.kind == NodeKind.TEXT)) {
            fullPath = node.namespaceUri + "/" + fullPath;
          }
        }
      }
      node = (SchemaTreeNode) node.getParent();
    } while (node != null);

    // Interactive mode drops a constant base namespace from the front to shorten the path.
    if (AppSettings.interactiveMode) {
      if (fullPath.startsWith("http://schemi.processotelematico.giustizia.it/")) {
        fullPath = fullPath.substring("http://schemi.processotelematico.giustizia.it/".length());
      }
    }
    return fullPath;
  }

  /**
   * Returns the absolute element path from the tree root to fromNode, such as p:a/p:b, using the
   * prefixes of the owner's model. Groups and unnamed nodes add nothing. findElement compares it
   * with relativePath on the DOM side.
   */
  static String pathOf(SchemaTreeNode fromNode) {
    if (fromNode == null) {
      return null;
    }
    SchemaTreeModel srcModel;
    srcModel = modelOf((SchemaTreeNode) fromNode.owner);
    String fullPath = "";
    SchemaTreeNode currNode = fromNode;
    while (currNode != null) {
      if (currNode.localName != null) {
        if (currNode.kind == NodeKind.ELEMENT) {
          if (fullPath.length() > 0) {
            fullPath = "/" + fullPath;
          }
          String prefix = srcModel.resolvePrefix(currNode.namespaceUri, false);
          fullPath = prefix + currNode.localName + fullPath;
        }
      }
      currNode = (SchemaTreeNode) currNode.getParent();
    }
    return fullPath;
  }

  /**
   * DOM counterpart of pathOf. It climbs from fromNode to the first ancestor that isEqualNode to
   * root, inclusive, or to the document. Each step adds the model prefix plus local name for
   * namespaced nodes, or the raw node name otherwise. Elements in the Sub namespace, the wrappers
   * created by collectValues, are left out.
   */
  private static String relativePath(final SchemaTreeModel model, Node fromNode, final Element root) {
    if (fromNode == null) {
      return null;
    }
    String fullPath = "";
    Node currNode = fromNode;
    while (currNode != null) {
      if (currNode.getNodeType() == Node.DOCUMENT_NODE) {
        break;
      } else {
        if (currNode.getNodeName() != null) {
          if (currNode.getNamespaceURI() == null || !currNode.getNamespaceURI().equals("Sub")) {
            if (fullPath.length() > 0) {
              fullPath = "/" + fullPath;
            }
            String prefix = currNode.getNodeName();
            if (currNode.getLocalName() != null) {
              if (currNode.getNamespaceURI() != null) {
                prefix = model.resolvePrefix(currNode.getNamespaceURI());
                prefix += currNode.getLocalName();
              }
            }
            fullPath = prefix + fullPath;
          }
        }
        // isEqualNode compares content, not identity, so the climb also stops at an ancestor that
        // merely looks the same as root.
        if (currNode.isEqualNode(root)) {
          break;
        }
      }
      currNode = currNode.getParentNode();
    }
    // Interactive mode drops the first seven characters of a path beginning with pratica/, so the
    // result keeps the slash in front.
    if (AppSettings.interactiveMode) {
      if (fullPath.startsWith("pratica/")) {
        fullPath = fullPath.substring(7);
      }
    }
    return fullPath;
  }

  /**
   * Returns the element that matches currNode's parent in the tree, falling back to root when no
   * single match is found.
   */
  private static Element parentElement(final SchemaTreeNode currNode, Element root) {
    if (currNode == null) {
      return null;
    }
    Element parentEl;
    SchemaTreeNode parentNode;
    parentNode = (SchemaTreeNode) currNode.getParent();
    parentEl = findElement(parentNode, root, false);
    if (parentEl == null) {
      parentEl = root;
    }
    return parentEl;
  }

  /**
   * Finds the one element below root that corresponds to currNode. Candidates are descendants with
   * the node's namespace and local name, kept when pathOf(currNode) ends with their path relative
   * to root. With moveOk the first such candidate wins; otherwise two or more matches show an
   * error dialog with their count and give null. When no descendant has that name, root itself is
   * returned if its path equals the node's full path. Nodes without a namespace or name give null.
   */
  private static Element findElement(final SchemaTreeNode currNode, final Element root, final boolean moveOk) {
    if (currNode == null) {
      return null;
    }
    if (currNode.namespaceUri == null) {
      return null;
    }
    if (currNode.localName == null) {
      return null;
    }
    String fullPath;
    Element match = null;
    int i, j = -1, counter = 0;
    NodeList subNodes;

    fullPath = pathOf(currNode);

    SchemaTreeModel srcModel = modelOf((SchemaTreeNode) currNode.owner);
    subNodes = root.getElementsByTagNameNS(currNode.namespaceUri, currNode.localName);
    if (subNodes != null && subNodes.getLength() > 0) {
      if (fullPath != null && fullPath.length() > 0) {
        for (i = 0; i < subNodes.getLength(); i++) {
          String path = relativePath(srcModel, subNodes.item(i), root);
          if (path != null) {
            if (path.length() > 0) {
              if (fullPath.endsWith(path)) {
                counter++;
                j = i;
                if (moveOk) {
                  break;
                }
              }
            }
          }
        }
      } else {
        // Without a path to compare, every same-name descendant counts; moveOk takes the first,
        // while otherwise only a single one is accepted.
        counter = subNodes.getLength();
        if (moveOk) {
          if (counter > 1) {
            counter = 1;
          }
        }
        if (counter == 1) {
          j = 0;
        }
      }
      if (counter > 1) {
        j = -1;
        AppSettings.showMessageDefault("Trovate " + Integer.valueOf(counter).toString() + " occorrenze di " + currNode.localName, JOptionPane.ERROR_MESSAGE);
      }
      if (j >= 0) {
        match = (Element) subNodes.item(j);
      }
    } else {
      if (fullPath != null) {
        if (fullPath.length() > 0) {
          String path = relativePath(srcModel, root, root);
          if (fullPath.equals(path)) {
            match = root;
          }
        }
      }
    }
    return match;
  }

  /**
   * Like findElement, but returns every match below parentEl. When parentEl itself has the node's
   * name, it alone is returned. A null root or parentEl gives an empty vector, while a null node,
   * namespace or name gives null, so callers check for both.
   */
  private static Vector findElements(final SchemaTreeNode currNode, Element parentEl, final Element root) {
    Vector matches = new Vector();
    if (root == null || parentEl == null) {
      return matches;
    }
    if (currNode == null) {
      return null;
    }
    if (currNode.namespaceUri == null) {
      return null;
    }
    if (currNode.localName == null) {
      return null;
    }
    if (parentEl.getNamespaceURI() != null) {
      if (parentEl.getNamespaceURI().equals(currNode.namespaceUri)) {
        if (parentEl.getLocalName() != null) {
          if (parentEl.getLocalName().equals(currNode.localName)) {
            matches.add(parentEl);
            return matches;
          }
        }
      }
    }
    String fullPath;
    int i;
    NodeList subNodes;

    fullPath = pathOf(currNode);

    SchemaTreeModel srcModel = modelOf((SchemaTreeNode) currNode.owner);
    subNodes = parentEl.getElementsByTagNameNS(currNode.namespaceUri, currNode.localName);
    if (subNodes != null && subNodes.getLength() > 0) {
      if (fullPath != null && fullPath.length() > 0) {
        for (i = 0; i < subNodes.getLength(); i++) {
          String path = relativePath(srcModel, subNodes.item(i), parentEl);
          if (path != null) {
            if (path.length() > 0) {
              if (fullPath.endsWith(path)) {
                matches.add(subNodes.item(i));
              }
            }
          }
        }
      } else {
        for (i = 0; i < subNodes.getLength(); i++) {
          matches.add(subNodes.item(i));
        }
      }
    } else {
      if (fullPath != null) {
        if (fullPath.length() > 0) {
          String path = relativePath(srcModel, parentEl, root);
          if (fullPath.equals(path)) {
            matches.add(parentEl);
          }
        }
      }
    }
    return matches;
  }

  /**
   * Adds one row to the repeated node currNode from the content under multiRoot. When maxOccurs is
   * above 1 and already reached, it returns false and adds nothing, which stops the callers'
   * loops; a maxOccurs of 1 or less sets no limit here. The row is a fresh copy of the node's
   * subtree, linked to the node's model as parent and appended to treeModels, which must exist. It
   * is then filled by collectValues and captioned with the summary that call returns.
   */
  public static boolean attachElement(SchemaTreeNode currNode, final Element multiRoot, final Vector actData) {
    boolean ok = true;
    if ((currNode.maxOccurs > 1) && (currNode.treeModels.size() >= currNode.maxOccurs)) {
      return false;
    }
    String label;
    SchemaTreeModel model = buildModel(currNode, false);
    model.parentModel = modelOf(currNode);
    currNode.treeModels.add(model);
    // ignoreErrors true makes the row root read as one occurrence, even though it keeps the
    // repeated node's maxOccurs.
    label = collectValues((SchemaTreeNode) model.getRoot(), multiRoot, true, actData);
    SchemaTreeNode sn = (SchemaTreeNode) model.getRoot();
    sn.baseName = label;
    return ok;
  }

  // nodo la cui didascalia (baseName) riassume il contenuto: radice di una riga di tabella
  public static boolean isEligibleNode(final SchemaTreeNode node) {
    return node.getParent() == null && node.maxOccurs != 1;
  }

  // aggiunge al nodo ripetuto una nuova riga (modello) vuota e la restituisce
  public static SchemaTreeModel addInstance(SchemaTreeNode currNode, final boolean refresh) {
    // Unlike attachElement, this performs no maxOccurs check and creates treeModels when it is
    // missing. The new row is linked to currNode's model as its parent.
    SchemaTreeModel model = buildModel(currNode, refresh);
    model.parentModel = modelOf(currNode);
    if (currNode.treeModels == null) {
      currNode.treeModels = new Vector();
    }
    currNode.treeModels.add(model);
    return model;
  }

  /**
   * Copies a whole model starting from its root, passing refresh true for every copied node. The
   * copy gets no parentModel.
   */
  public static SchemaTreeModel cloneModelFromRoot(final SchemaTreeModel model) {
    SchemaTreeModel newModel;
    SchemaTreeNode currNode = (SchemaTreeNode) model.getRoot();
    // copia della riga con i suoi valori
    newModel = buildModel(currNode, true);
    return newModel;
  }

  /**
   * Returns a copy of currNode's subtree as a new model, with refresh false; no parentModel is
   * set.
   */
  public static SchemaTreeModel cloneModel(final SchemaTreeNode currNode) {
    SchemaTreeModel newModel;
    newModel = buildModel(currNode, false);
    return newModel;
  }

  // modello su cui lavora il wizard di una riga: copia del sottoalbero con i suoi valori
  public static SchemaTreeModel wrapTree(final SchemaTreeNode root) {
    return buildModel(root, true);
  }

  /**
   * Copies fromNode and all its descendants into a new model whose root is the copy of fromNode.
   * The root receives setModel, so modelOf resolves to the new model from any node inside. Child
   * order is kept. copyNode is called with true for the root and false for every other node, with
   * refresh passed to all.
   */
  public static SchemaTreeModel buildModel(final SchemaTreeNode fromNode, final boolean refresh) {
    SchemaTreeNode root;
    SchemaTreeModel newModel;
    root = fromNode.copyNode(true, refresh);
    newModel = new SchemaTreeModel(root);
    root.setModel(newModel);
    for (int i = 0; i < fromNode.getChildCount(); i++) {
      SchemaTreeNode subNode = (SchemaTreeNode) fromNode.getChildAt(i);
      copyChildren(subNode, root, refresh);
    }
    return newModel;
  }

  /**
   * Depth-first copy of from under parent, keeping child order.
   */
  private static void copyChildren(final SchemaTreeNode from, final SchemaTreeNode parent, final boolean refresh) {
    SchemaTreeNode currNode;
    currNode = from.copyNode(false, refresh);
    parent.add(currNode);
    for (int i = 0; i < from.getChildCount(); i++) {
      SchemaTreeNode child = (SchemaTreeNode) from.getChildAt(i);
      copyChildren(child, currNode, refresh);
    }
  }

  /**
   * Appends all text below root to buffer depth-first, separating each non-empty trimmed piece
   * with " - ". Text spanning several lines has every whitespace run collapsed to one space. In
   * interactive mode, a piece containing the marker phrase after its start is cut where " - " or "
   * -" introduces the phrase, so "X - atto non depositabile" becomes "X".
   */
  private void collectText(Node root, StringBuffer buffer) {
    if (root instanceof Text) {
      Text text = (Text) root;
      String s = text.getData().trim();
      if (s.contains("\r") || s.contains("\n")) {
        s = s.replaceAll("\\s+", " ");
      }
      if (s.length() > 0) {
        if (buffer.length() > 0) {
          buffer.append(" - ");
        }
        int p;
        if (AppSettings.interactiveMode) {
          p = s.indexOf("atto non depositabile");
          if (p > 0) {
            p = s.indexOf(" - atto non depositabile");
            if (p <= 0) {
              p = s.indexOf(" -atto non depositabile");
            }
            if (p > 0) {
              s = s.substring(0, p);
            }
          }
        }
        buffer.append(s);
      }
    }
    NodeList children = root.getChildNodes();
    for (int i = 0; i < children.getLength(); ++i) {
      Node child = children.item(i);
      collectText(child, buffer);
    }
  }

  /**
   * Returns the text of an XSOM annotation: an empty string for null, otherwise the text below its
   * DOM element as joined by collectText. An annotation whose content is not a DOM Element throws
   * IllegalStateException.
   */
  private String annotationText(final XSAnnotation a) {
    if (a == null) {
      return "";
    }
    Object o = a.getAnnotation();
    if (o instanceof Element) {
      StringBuffer buf = new StringBuffer();
      collectText((Element) o, buf);
      return buf.toString().trim();
    }
    throw new IllegalStateException("Annotation should be org.w3c.dom.Element");
  }

  /**
   * A type counts as built-in when it is primitive or declared in the XML Schema namespace. Such
   * types are mapped directly by applyBaseSimpleType instead of being visited.
   */
  private static boolean isBuiltinSimpleType(final XSSimpleType st) {
    if (!(st.isPrimitive() || st.getTargetNamespace().equals("http://www.w3.org/2001/XMLSchema"))) {
      return false;
    }
    return true;
  }

  /**
   * Maps a built-in simple type to a DataKind by name. xmlTypeName and its namespace are filled
   * only when still unset, so a user-defined type name recorded earlier survives. positiveInteger
   * and nonNegativeInteger also set minDecimals, the field that minInclusive uses, to 1 and 0.
   * anyURI counts as ANY and token as NORMALIZED_STRING. Any other name, long for example, throws
   * SchemaException.
   */
  private static void applyBaseSimpleType(final XmlType attr, final XSSimpleType st) {
    int kind = DataKind.NONE;
    if (attr.xmlTypeName == null) {
      attr.xmlTypeName = st.getName();
      attr.baseTypeNamespace = st.getTargetNamespace();
    }
    String s = st.getName();
    if (s.equals("integer") || s.equals("int")) {
      kind = DataKind.INTEGER;
    } else if (s.equals("positiveInteger")) {
      kind = DataKind.INTEGER;
      attr.minDecimals = 1;
    } else if (s.equals("nonNegativeInteger")) {
      kind = DataKind.INTEGER;
      attr.minDecimals = 0;
    } else if (s.equals("string")) {
      kind = DataKind.STRING;
    } else if (s.equals("normalizedString")) {
      kind = DataKind.NORMALIZED_STRING;
    } else if (s.equals("boolean")) {
      kind = DataKind.BOOLEAN;
    } else if (s.equals("date")) {
      kind = DataKind.DATE;
    } else if (s.equals("NMTOKEN")) {
      kind = DataKind.NMTOKEN;
    } else if (s.equals("float")) {
      kind = DataKind.FLOAT;
    } else if (s.equals("double")) {
      kind = DataKind.DOUBLE;
    } else if (s.equals("decimal")) {
      kind = DataKind.DECIMAL;
    } else if (s.equals("gYear")) {
      kind = DataKind.YEAR;
    } else if (s.equals("anySimpleType")) {
      kind = DataKind.ANY;
      if (AppSettings.debug) {
        String message = "";
        if (attr instanceof XmlTypeRef) {
          message = "attributo " + ((XmlTypeRef) attr).refName + " del ";
        }
        if (attr.owner != null) {
          message += "nodo " + ((SchemaTreeNode) attr.owner).localName;
        }
        message += " non tipizzato: verr\u00e0 trattato come string";
        AppSettings.showMessageDefault(message, JOptionPane.ERROR_MESSAGE);
      }
    } else if (s.equals("dateTime")) {
      kind = DataKind.DATE_TIME;
    } else if (s.equals("time")) {
      kind = DataKind.TIME;
    } else if (s.equals("base64Binary")) {
      kind = DataKind.BASE64;
    } else if (s.equals("anyURI")) {
      kind = DataKind.ANY;
    } else if (s.equals("token")) {
      kind = DataKind.NORMALIZED_STRING;
    } else {
      throw new SchemaException("tipo base \"" + s + "\" non gestito");
    }
    attr.kind = kind;
  }

  /**
   * Parses an integer facet value that may be written as a decimal. A leading + is dropped, and a
   * fraction is allowed only when all its digits are zero, so +5.000 gives 5 and 5.10 throws
   * SchemaException. A value starting with the point, or one outside int range, makes
   * Integer.parseInt throw NumberFormatException.
   */
  private static int parseDecimalToInt(String s) {
    String fractionPart;
    int ret;
    int fracIndex;

    if (s.startsWith("+")) {
      s = s.substring(1);
    }
    fracIndex = s.indexOf(".");
    if (fracIndex > 0) {
      fractionPart = s.substring(fracIndex + 1, s.length());
      for (int i = 0; i < fractionPart.length(); i++) {
        if (fractionPart.charAt(i) != '0') {
          throw new SchemaException("Errore in strToInt(): decimali diversi da zero");
        }
      }
      s = s.substring(0, fracIndex);
    }
    ret = Integer.parseInt(s);
    return ret;
  }

  /**
   * Fills a field from a user-defined simple type: its name, namespace and non-empty annotation,
   * then, for restrictions, the data kind of the first built-in ancestor and the constraining
   * facets. A type named valuta in any letter case becomes CURRENCY with two decimals, and its
   * facets are not read.
   */
  private void applySimpleTypeRestrictions(final XmlType attr, final XSSimpleType st) {
    attr.xmlTypeName = st.getName();
    attr.baseTypeNamespace = st.getTargetNamespace();

    String annotationText = annotationText(st.getAnnotation());
    if (annotationText != null) {
      if (annotationText.length() > 0) {
        attr.annotation = annotationText;
      }
    }
    if (!st.isRestriction()) {
      return;
    }

    if (attr.xmlTypeName != null) {
      if (attr.xmlTypeName.toLowerCase().equals("valuta")) {
        attr.kind = DataKind.CURRENCY;
        attr.decimalDigits = 2;
        return;
      }
    }

    // First loop: walks the base chain to the first built-in type and takes its kind. Since
    // xmlTypeName is already set, the user type's name stays, while an anonymous type takes the
    // name of its first base.
    XSSimpleType s = st;
    while (s.isRestriction()) {
      XSSimpleType baseType = s.getSimpleBaseType();
      if (attr.xmlTypeName == null) {
        attr.xmlTypeName = baseType.getName();
      }
      if (isBuiltinSimpleType(baseType)) {
        applyBaseSimpleType(attr, baseType);
        break;
      }
      s = s.getSimpleBaseType();
    }

    // Second loop: reads facets from the type itself down to the last user-defined base. A facet
    // name already applied at a more derived level is skipped, so the derived value wins, while
    // pattern facets collect from every level. Example: B with maxLength 5 and pattern P2,
    // restricting A with maxLength 10 and pattern P1, gives maxLength 5 and the patterns P2 then
    // P1.
    s = st;
    Set<String> applied = new HashSet<String>();
    while (s.isRestriction()) {
      XSRestrictionSimpleType restriction = (XSRestrictionSimpleType) s;
      Set<String> declared = new HashSet<String>();
      for (Iterator iter = restriction.iterateDeclaredFacets(); iter.hasNext();) {
        XSFacet facet = (XSFacet) iter.next();
        if (!facet.getName().equals("pattern") && applied.contains(facet.getName())) {
          continue;
        }
        declared.add(facet.getName());
        if (facet.getName().equals("enumeration")) {
          // codes and labels stay aligned by index, so the first enumeration value lands at index
          // 1 in both.
          if (attr.codes == null) {
            attr.codes = new Vector<String>();
            attr.labels = new Vector<String>();
            // first blank option
            attr.codes.add("");
            attr.labels.add("");
          }
          String value = facet.getValue().value;
          attr.codes.add(value);
          String label = annotationText(facet.getAnnotation());
          if ((label == null) || (label.length() == 0)) {
            label = AppSettings.normalizeLabel(value);
          } else {
            // An annotation written as descrizione: text loses that twelve-character prefix.
            // Without an annotation, the value itself is normalized into a label.
            if (label.toLowerCase().startsWith("descrizione:")) {
              label = label.substring(12).trim();
            }
          }
          attr.labels.add(label);
        } else if (facet.getName().equals("pattern")) {
          if (attr.patterns == null) {
            attr.patterns = new Vector<String>();
          }
          String value = facet.getValue().value;
          attr.patterns.add(value);
        } else if (facet.getName().equals("whiteSpace")) {
          String value = facet.getValue().value;
          if (value.equals("preserve")) {
            ;
          } else if (value.equals("replace")) {
            ;
          } else if (value.equals("collapse")) {
            ;
          }
        } else if (facet.getName().equals("minLength")) {
          attr.minLength = parseDecimalToInt(facet.getValue().value);
        } else if (facet.getName().equals("length")) {
          // length sets both bounds to the same value.
          attr.maxLength = parseDecimalToInt(facet.getValue().value);
          attr.minLength = attr.maxLength;
        } else if (facet.getName().equals("maxLength")) {
          attr.maxLength = parseDecimalToInt(facet.getValue().value);
        } else if (facet.getName().equals("maxInclusive")) {
          // Inclusive bounds are read as dates for DATE fields and as integers otherwise, kept in
          // maxDecimals and minDecimals; a bound with a non-zero fraction throws. Exclusive bounds
          // are not read.
          if (attr.kind == DataKind.DATE) {
            attr.maxDate = XmlUtils.dateFromXml(facet.getValue().value);
          } else {
            attr.maxDecimals = parseDecimalToInt(facet.getValue().value);
          }
        } else if (facet.getName().equals("minInclusive")) {
          if (attr.kind == DataKind.DATE) {
            attr.minDate = XmlUtils.dateFromXml(facet.getValue().value);
          } else {
            attr.minDecimals = parseDecimalToInt(facet.getValue().value);
          }
        } else if (facet.getName().equals("fractionDigits")) {
          attr.decimalDigits = parseDecimalToInt(facet.getValue().value);
        }
      }
      applied.addAll(declared);
      XSSimpleType baseType = s.getSimpleBaseType();
      if (isBuiltinSimpleType(baseType)) {
        break;
      }
      s = baseType;
    }
  }

  /**
   * Lists the global elements declared in the very file of uschema, comparing source system ids
   * after decoding %20, and skips empty names. The three vectors are cleared and then filled in
   * parallel with the name, a caption (the annotation text, or the name when that is blank) and
   * the target namespace.
   */
  public final void collectElementNames(final XSSchema uschema, final Vector names, final Vector labels, final Vector namespaces) {
    names.clear();
    labels.clear();
    namespaces.clear();
    String ufn = uschema.getLocator().getSystemId();
    ufn = ufn.replace("%20", " ");

    for (Iterator iter1 = uschema.iterateElementDecls(); iter1.hasNext();) {
      XSElementDecl xed = (XSElementDecl) iter1.next();
      SchemaDocument sdoc = (SchemaDocument) xed.getSourceDocument();
      if (sdoc != null) {
        if (sdoc.getSystemId().replace("%20", " ").equals(ufn)) {
          if (xed.getName().length() > 0) {
            String name = xed.getName();
            String label = annotationText(xed.getAnnotation());
            if ((label == null) || (label.trim().length() == 0)) {
              label = name;
            }

            names.add(name);
            labels.add(label);
            namespaces.add(xed.getTargetNamespace());
          }
        }
      }
    }
  }

  /**
   * Builds the tree for the global element elementName in targetNamespace, then ties each identity
   * constraint to the nodes it constrains. Each keyref is linked to the entry whose name equals
   * its selectorPath, or SchemaException is thrown. Matched nodes' values, or their attribute
   * named by the field, are tagged with the constraint name. Returns true, or false only when
   * targetNamespace is the XML Schema namespace; a missing element throws instead.
   */
  public final boolean validateConstraints(String elementName) {
    if (!findComponentByName(targetNamespace, elementName, ComponentKind.ELEMENT)) {
      return false;
    }
    if (model.entries != null) {
      if (model.entries.size() > 0) {
        Document docRN = buildDocument(false);
        Document docDef = buildDocument(true);
        if (docRN != null) {
          if (docDef != null) {
            for (int i = 0; i < model.entries.size(); i++) {
              IdentityConstraint ic = (IdentityConstraint) model.entries.elementAt(i);
              if (ic.constraintType == IdentityConstraintType.icKeyRef) {
                for (int j = 0; j < model.entries.size(); j++) {
                  IdentityConstraint key = (IdentityConstraint) model.entries.elementAt(j);
                  if (key.name.equals(ic.selectorPath)) {
                    ic.referencedConstraint = key;
                    break;
                  }
                }
                if (ic.referencedConstraint == null) {
                  throw new SchemaException("ReferNome=" + ic.selectorPath + " non trovato per " + ic.name);
                }
              }
              // Each selector alternative, split on |, is evaluated on the mirror without defaults
              // and, if that finds nothing, on the one with defaults. ic.fields is rebuilt from
              // scratch on every run.
              if (ic.prefix != null) {
                if (ic.prefix.length() > 0) {
                  ic.fields = null;
                  String prefixes[] = ic.prefix.split("\\|");
                  ArrayList list = new ArrayList();
                  for (int k = 0; k < prefixes.length; k++) {
                    String xpath = "//" + prefixes[k];
                    // Example: selector a/b|c with field @id evaluates //a/b and //c and then
                    // looks for the attribute id on each result; with field x the paths become
                    // //a/b/x and //c/x.
                    if (!ic.namespaceUri.startsWith("@")) {
                      xpath += '/' + ic.namespaceUri;
                    }
                    ArrayList items = searchNodesByXPath(docRN, docDef, xpath, ic.validationContext);
                    if (items != null) {
                      if (items.size() > 0) {
                        list.addAll(items);
                      }
                    }
                  }
                  if (list.size() > 0) {
                    ic.fields = new SchemaTreeNode[list.size()];
                    for (int k = 0; k < list.size(); k++) {
                      ic.fields[k] = (SchemaTreeNode) list.get(k);
                    }
                  }
                  if (ic.fields != null && ic.fields.length > 0) {
                    boolean found = false;
                    for (int k = 0; k < ic.fields.length; k++) {
                      if (ic.fields[k] != null) {
                        found = true;
                        // Null entries come from DOM nodes without a tree node and are skipped, so
                        // found turns true only for real nodes.
                        if (ic.namespaceUri.startsWith("@")) {
                          XmlTypeRef attr = findAttribute(ic.fields[k], ic.namespaceUri.substring(1));
                          if (attr != null) {
                            addConstraintRef(attr, ic);
                          } else {
                            System.out.println("Nodo " + ic.fields[k].localName + " senza l'attributo " + ic.namespaceUri.substring(1));
                          }
                        } else {
                          addConstraintRef(ic.fields[k].info, ic);
                        }
                      }
                    }
                    if (!found) {
                      System.out.println("Nessun nodo valido trovato per xpath=\"" + ic.prefix + "\"");
                    }
                  } else {
                    System.out.println("Nessun nodo trovato per xpath=\"" + ic.prefix + "\"");
                  }
                }
              }
            }
          }
        }
      }
    }
    return true;
  }

  /**
   * Looks up a global component for a single occurrence, with no attribute-group particle.
   */
  private boolean findComponentByName(final String namespace, final String name, final int kind) {
    return findInNamespace(namespace, name, 1, 1, null, kind);
  }

  /**
   * Visits the named global component of the schema whose target namespace is namespace, so it is
   * built under the cursor. A lookup in the XML Schema namespace returns false at once, which is
   * how built-in bases end the climb through base types. Otherwise the first schema with that
   * namespace is searched, and an unknown namespace or a name not found throws SchemaException, so
   * any other normal return is true.
   */
  boolean findInNamespace(final String namespace, final String name, final int minOccurs, final int maxOccurs,
      final ContentParticle element, final int kind) {
    boolean success = false;
    if (namespace.equals("http://www.w3.org/2001/XMLSchema")) {
      return false;
    }
    boolean namespaceFound = false;
    Iterator iter = schemaSet.iterateSchema();
    while (iter.hasNext()) {
      XSSchema schema = (XSSchema) iter.next();
      if (schema.getTargetNamespace().equals(namespace)) {
        namespaceFound = true;
        if (findComponentInSchema(schema, name, minOccurs, maxOccurs, element, kind)) {
          success = true;
        }
        break;
      }
    }
    if (!namespaceFound) {
      throw new SchemaException("Namespace " + namespace + " non presente");
    } else {
      if (!success) {
        throw new SchemaException("Elemento " + name + " non presente nel Namespace\r\n" + namespace);
      }
    }
    return true;
  }

  /**
   * Searches one schema by kind and visits the first component with that name. ANY_TYPE tries
   * complex types first, then simple types. Elements and model groups get nodes of their own with
   * the given occurrence bounds. Types and attribute declarations are folded into the current
   * node. Attribute groups go into element, or into the current node's particles when element is
   * null.
   */
  private boolean findComponentInSchema(final XSSchema schema, final String name, final int minOccurs, final int maxOccurs,
      final ContentParticle element, final int kind) {
    boolean success;

    success = false;
    if ((schema.getTargetNamespace().equals("http://www.w3.org/2001/XMLSchema"))) {
      return false;
    }
    if ((!success) && ((kind == ComponentKind.ANY_TYPE) || (kind == ComponentKind.COMPLEX_TYPE))) {
      for (Iterator iter = schema.iterateComplexTypes(); iter.hasNext();) {
        XSComplexType complexType = (XSComplexType) iter.next();
        if (complexType.getName().equals(name)) {
          complexType(complexType);
          success = true;
          break;
        }
      }
    }
    if ((!success) && (kind == ComponentKind.ELEMENT)) {
      XSElementDecl elementDecl;
      for (Iterator iter = schema.iterateElementDecls(); iter.hasNext();) {
        elementDecl = (XSElementDecl) iter.next();
        if (elementDecl.getName().equals(name)) {
          addElementDecl(elementDecl, minOccurs, maxOccurs);
          success = true;
          break;
        }
      }
    }
    if ((!success) && (kind == ComponentKind.ATTRIBUTE_GROUP)) {
      XSAttGroupDecl group;
      for (Iterator iter = schema.iterateAttGroupDecls(); iter.hasNext();) {
        group = (XSAttGroupDecl) iter.next();
        if (group.getName().equals(name)) {
          addAttGroupDecl(group, element);
          success = true;
          break;
        }
      }
    }
    if ((!success) && (kind == ComponentKind.ATTRIBUTE)) {
      XSAttributeDecl attrDecl;
      for (Iterator iter = schema.iterateAttributeDecls(); iter.hasNext();) {
        attrDecl = (XSAttributeDecl) iter.next();
        if (attrDecl.getName().equals(name)) {
          attributeDecl(attrDecl);
          success = true;
          break;
        }
      }
    }
    if ((!success) && (kind == ComponentKind.MODEL_GROUP)) {
      XSModelGroupDecl modelGroupDecl;
      for (Iterator iter = schema.iterateModelGroupDecls(); iter.hasNext();) {
        modelGroupDecl = (XSModelGroupDecl) iter.next();
        if (modelGroupDecl.getName().equals(name)) {
          addModelGroup(modelGroupDecl.getModelGroup(), minOccurs, maxOccurs);
          success = true;
          break;
        }
      }
    }
    if ((!success) && ((kind == ComponentKind.ANY_TYPE) || (kind == ComponentKind.SIMPLE_TYPE))) {
      XSSimpleType simpleType;
      for (Iterator iter = schema.iterateSimpleTypes(); iter.hasNext();) {
        simpleType = (XSSimpleType) iter.next();
        if (simpleType.getName().equals(name)) {
          simpleType(simpleType);
          success = true;
          break;
        }
      }
    }
    return success;
  }

  /**
   * Nothing is built for a schema as a whole; building starts from a single looked-up element.
   */
  public final void schema(final XSSchema schema) {
  }

  /**
   * Visitor entry: the group's attributes go into the current node's own particle list.
   */
  public final void attGroupDecl(final XSAttGroupDecl decl) {
    addAttGroupDecl(decl, null);
  }

  /**
   * Records an attribute group as a ContentParticle, under chosen or, when chosen is null, under
   * the current node. Each declared attribute becomes an XmlTypeRef kept in the particle's items
   * and, through addAttributeUse, also in the current node's allChildren, so grouped attributes
   * are written and read like direct ones. Nested group references are resolved by name into the
   * same particle.
   */
  private void addAttGroupDecl(final XSAttGroupDecl decl, final ContentParticle chosen) {
    ContentParticle element = new ContentParticle();
    if (chosen == null) {
      if (currentNode.contentChildren == null) {
        currentNode.contentChildren = (new Vector<ContentParticle>());
      }
      currentNode.contentChildren.add(element);
    } else {
      if (chosen.children == null) {
        chosen.children = (new Vector<ContentParticle>());
      }
      chosen.children.add(element);
    }

    String name = decl.getName();
    String annotationText = annotationText(decl.getAnnotation());

    element.items = new Vector<XmlTypeRef>();
    {
      // immediate declared attributes
      XmlTypeRef attr;
      for (Iterator iter = decl.iterateDeclaredAttributeUses(); iter.hasNext();) {
        attr = new XmlTypeRef();
        attr.owner = currentNode;
        element.items.add(attr);
        addAttributeUse((XSAttributeUse) iter.next(), attr);
      }
    }

    // nested attGroups
    for (Iterator iter = decl.iterateAttGroups(); iter.hasNext();) {
      addAttGroupRef((XSAttGroupDecl) iter.next(), element);
    }
  }

  /**
   * Resolves a referenced attribute group by name and builds it into element. findInNamespace
   * throws when the group is missing.
   */
  private void addAttGroupRef(final XSAttGroupDecl ref, final ContentParticle element) {
    boolean success;

    success = findInNamespace(ref.getTargetNamespace(), ref.getName(), 1, 1, element, ComponentKind.ATTRIBUTE_GROUP);
  }

  /**
   * Visitor entry for an attribute use that is not part of a group: a new field is created on the
   * current node.
   */
  public final void attributeUse(final XSAttributeUse use) {
    addAttributeUse(use, null);
  }

  /**
   * Adds an attribute use to the current node. A field not supplied by a group is created here,
   * owned by the current node and listed in attributeUses. In both cases the field joins
   * allChildren, the list that the writers and readers iterate. An annotation already present on
   * the field is kept. nillable is reused to hold the use's required flag. The declaration then
   * supplies the name, fixed value and type.
   */
  private void addAttributeUse(final XSAttributeUse use, XmlTypeRef attr) {
    String annotation;
    String fixedValue;
    String defaultValue;

    XSAttributeDecl decl = use.getDecl();
    if (attr == null) {
      attr = new XmlTypeRef();
      attr.owner = currentNode;
      if (currentNode.attributeUses == null) {
        currentNode.attributeUses = (new Vector<XmlTypeRef>());
      }
      currentNode.attributeUses.add(attr);
    }
    if (currentNode.allChildren == null) {
      currentNode.allChildren = (new Vector<XmlTypeRef>());
    }
    currentNode.allChildren.add(attr);
    XSAnnotation a = decl.getAnnotation();
    if (a != null) {
      annotation = annotationText(a);
      if (annotation != null) {
        if (annotation.length() > 0) {
          if ((attr.annotation == null) || (attr.annotation.length() <= 0)) {
            attr.annotation = annotation;
          }
        }
      }
    }
    attr.nillable = use.isRequired();
    if (use.getFixedValue() != null) {
      fixedValue = use.getFixedValue().value;
    }
    if (use.getDefaultValue() != null) {
      defaultValue = use.getDefaultValue().value;
    }
    addAttributeDecl(decl, attr);
  }

  /**
   * Builds a global attribute declaration found by name. The field is listed only in
   * attributeUses, not in allChildren.
   */
  public final void attributeDecl(final XSAttributeDecl decl) {
    XmlTypeRef attr;
    attr = new XmlTypeRef();
    attr.owner = currentNode;
    if (currentNode.attributeUses == null) {
      currentNode.attributeUses = (new Vector<XmlTypeRef>());
    }
    currentNode.attributeUses.add(attr);
    addAttributeDecl(decl, attr);
  }

  /**
   * Fills a field from an attribute declaration: name, fixed value and type. A built-in type maps
   * straight to a data kind, and attributes named anno in any case become YEAR. A user type is
   * first walked to check its derivation, inline when local and by name when global, and then its
   * restrictions are applied.
   */
  private void addAttributeDecl(final XSAttributeDecl decl, final XmlTypeRef attr) {
    String fixedValue;
    String defaultValue;
    XSSimpleType simpleType = decl.getType();
    attr.refName = decl.getName();
    String ufn = localPath(decl.getLocator());
    if (decl.getFixedValue() != null) {
      fixedValue = decl.getFixedValue().value;
      attr.fixedValue = fixedValue;
    }
    if (decl.getDefaultValue() != null) {
      defaultValue = decl.getDefaultValue().value;
    }

    if (isBuiltinSimpleType(simpleType)) {
      applyBaseSimpleType(attr, simpleType);
      if (decl.getName().toLowerCase().equals("anno")) {
        attr.kind = DataKind.YEAR;
      }
    } else {
      if (simpleType.isLocal()) {
        simpleType(simpleType);
      } else {
        findComponentByName(simpleType.getTargetNamespace(), simpleType.getName(), ComponentKind.SIMPLE_TYPE);
      }
      applySimpleTypeRestrictions(attr, simpleType);
    }
  }

  /**
   * Dispatches to listSimpleType, unionSimpleType or restrictionSimpleType according to the
   * variety of the type.
   */
  public final void simpleType(final XSSimpleType type) {
    type.visit((XSSimpleTypeVisitor) this);
  }

  /**
   * Lists are not supported: any schema that reaches one aborts the build with SchemaException.
   */
  public final void listSimpleType(final XSListSimpleType type) {
    throw new SchemaException("list non gestita");
  }

  /**
   * Unions are not supported either and abort the build the same way.
   */
  public final void unionSimpleType(final XSUnionSimpleType type) {
    throw new SchemaException("union non gestita");
  }

  /**
   * Checks a restriction's derivation chain without creating nodes. Only anySimpleType in the XML
   * Schema namespace may have no base, and anything else without a base throws. A user-defined
   * base is visited in turn, inline or by name, so the recursion ends at a built-in type. Facets
   * are read later by applySimpleTypeRestrictions.
   */
  public final void restrictionSimpleType(final XSRestrictionSimpleType simpleType) {
    XSSimpleType baseType;

    if (simpleType.getBaseType() == null) {
      if (!simpleType.getName().equals("anySimpleType")) {
        throw new SchemaException("restriction: type non valido");
      }
      if (!"http://www.w3.org/2001/XMLSchema".equals(simpleType.getTargetNamespace())) {
        throw new SchemaException("restriction: namespace non valido");
      }
      return;
    }
    baseType = simpleType.getSimpleBaseType();
    if (!isBuiltinSimpleType(baseType)) {
      if (baseType.isLocal()) {
        simpleType(baseType);
      } else {
        findComponentByName(baseType.getTargetNamespace(), baseType.getName(), ComponentKind.SIMPLE_TYPE);
      }
    }

  }

  /**
   * Facets reached through the visitor are rejected; they are read only in
   * applySimpleTypeRestrictions.
   */
  public final void facet(final XSFacet facet) {
    throw new SchemaException("facet non gestito");
  }

  /**
   * Notations are not supported and abort the build.
   */
  public final void notation(final XSNotation notation) {
    throw new SchemaException("notation non gestita");
  }

  /**
   * Folds a complex type into the current node instead of creating one. Simple content takes its
   * data kind from the base simple type and then adds only attributes. Complex content records the
   * type name, checks the namespace families in interactive or relata mode and marks attachment
   * references. It then visits the base type by name before this type's own content, so inherited
   * particles and attributes come first.
   */
  public final void complexType(final XSComplexType type) {
    type.isAbstract();
    // XSOM's mixed flag is stored in isAbstract; addIntermediateField and appendElement read
    // isAbstract in that sense.
    currentNode.isAbstract = type.isMixed();

    currentNode.info.annotation = annotationText(type.getAnnotation());
    // A mixed node gets its intermediate text field before any child element is built.
    addIntermediateField(currentNode);

    if (type.getContentType().asSimpleType() != null) {
      // simple content
      currentNode.type = TreeNodeType.teSimple;
      // don't append a node

      XSType baseType = type.getBaseType();

      // The base's kind and facets go into info. The base is then visited by name, which returns
      // at once for a built-in base and, for a complex base with simple content, folds that base
      // into this node as well.
      if (baseType.isSimpleType() && isBuiltinSimpleType((XSSimpleType) baseType)) {
        applyBaseSimpleType(currentNode.info, (XSSimpleType) baseType);
      } else if (baseType.isSimpleType()) {
        applySimpleTypeRestrictions(currentNode.info, (XSSimpleType) baseType);
      }
      findComponentByName(baseType.getTargetNamespace(), baseType.getName(), ComponentKind.ANY_TYPE);
      addAttributeGroupsAndUses(type);
      return;
    } else {
      // complex content
      currentNode.type = TreeNodeType.teComplex;
      // typeName keeps the first complex type seen on this node. fixedValue and sourceText are
      // overwritten on every call, and since bases are visited afterwards, they end up holding the
      // last user-defined type in the derivation chain.
      if (currentNode.typeName == null) {
        currentNode.typeName = type.getName();
        currentNode.typeNamespace = type.getTargetNamespace();
      }
      currentNode.fixedValue = type.getName();
      currentNode.sourceText = type.getTargetNamespace();

      if (AppSettings.interactiveMode || AppSettings.relataMode) { // relata: l'atto notificato (RiferimentoAllegato)
        if (type.getTargetNamespace() != null) {
          if (type.getTargetNamespace().startsWith("http://schemi.processotelematico.giustizia.it/")) {
            // Within the constant base namespace, the first type from each family is remembered in
            // the model: the /tipi/anagrafiche one in descriptionText, acts in titleText and
            // attachments in schemaLocation, the latter two with their file.
            if (type.getTargetNamespace().contains("/tipi/anagrafiche")) {
              if (model.descriptionText != null) {
                if (model.descriptionText.length() > 0) {
                  if (!model.descriptionText.equals(type.getTargetNamespace())) {
                    if (AppSettings.debug) {
                      String msg = "nodo \"" + currentNode.localName + "\" (" + currentNode.targetName + ")" + "\r\n";
                      msg += "di tipo " + type.getName() + " definito in "
                          + type.getLocator().getSystemId() + ":" + "\r\n";
                      msg += "namespace tipi-anagrafiche \"" + type.getTargetNamespace() + "\""
                          + " gia' specificato: " + "\r\n";
                      msg += model.descriptionText;
                      AppSettings.showMessageDefault(msg, JOptionPane.WARNING_MESSAGE);
                    }
                  }
                } else {
                  model.descriptionText = type.getTargetNamespace();
                }
              } else {
                model.descriptionText = type.getTargetNamespace();
              }
            } else if (type.getTargetNamespace().contains("/uac/sicid/segnalazioni/tipi/")
                || type.getTargetNamespace().contains("/tipi/atti/") || type.getTargetNamespace().endsWith("/tipi/atti")) {
              // A later acts namespace that differs throws, unless it is the family's root
              // namespace, the node is an IstanzaEvento, or the remembered one is a report
              // namespace.
              if (model.titleText != null) {
                if (model.titleText.length() > 0) {
                  if (!model.titleText.equals(type.getTargetNamespace())) {
                    if (!type.getTargetNamespace().endsWith("/tipi/atti")) {
                      String msg = "nodo \"" + currentNode.localName + "\" (" + currentNode.targetName + ")" + "\r\n";
                      msg += "di tipo " + type.getName() + " definito in "
                          + type.getLocator().getSystemId() + ":" + "\r\n";
                      msg += "namespace tipi-atti \"" + type.getTargetNamespace() + "\""
                          + " gia' specificato: " + "\r\n";
                      msg += model.titleText;
                      if (!isIstanzaEvento(currentNode)) {
                        if (!model.titleText.contains("/uac/sicid/segnalazioni/tipi/")) {
                          throw new SchemaException(msg);
                        }
                      }
                    }
                  }
                } else {
                  model.titleText = type.getTargetNamespace();
                  model.labelText = type.getLocator().getSystemId();
                }
              } else {
                model.titleText = type.getTargetNamespace();
                model.labelText = type.getLocator().getSystemId();
              }
            } else if (type.getTargetNamespace().contains("/tipi/allegati/")) {
              // A different attachments namespace always throws. The one remembered here is also
              // the only namespace that checkWildcard accepts.
              if (model.schemaLocation != null) {
                if (model.schemaLocation.length() > 0) {
                  if (!model.schemaLocation.equals(type.getTargetNamespace())) {
                    String msg = "nodo \"" + currentNode.localName + "\" (" + currentNode.targetName + ")" + "\r\n";
                    msg += "di tipo " + type.getName() + " definito in "
                        + type.getLocator().getSystemId() + ":" + "\r\n";
                    msg += "namespace tipi-allegati \"" + type.getTargetNamespace() + "\""
                        + " gia' specificato: " + "\r\n";
                    msg += model.schemaLocation;
                    throw new SchemaException(msg);
                  }
                } else {
                  model.schemaLocation = type.getTargetNamespace();
                  model.versionText = type.getLocator().getSystemId();
                }
              } else {
                model.schemaLocation = type.getTargetNamespace();
                model.versionText = type.getLocator().getSystemId();
              }
            }
          }
        }

        // A node of type RiferimentoAllegato becomes an attachment reference. It is nested when
        // the enclosing element, looking past one group, is an attachment reference itself. This
        // does not happen directly inside an envelope index, and only when
        // AppSettings.schemaVersion sorts after a constant version label.
        if (type.getName() != null) {
          if (type.getName().equals("RiferimentoAllegato")) {
            SchemaTreeNode parent = (SchemaTreeNode) currentNode.getParent();
            if (parent != null) {
              if ((parent.kind == NodeKind.ALL) || (parent.kind == NodeKind.SEQUENCE)) {
                parent = (SchemaTreeNode) parent.getParent();
              }
              if ((parent == null || parent.info.kind != DataKind.ENVELOPE_INDEX)
                  && AppSettings.schemaVersion.compareTo("Schema20131120") > 0) {
                if (parent != null && parent.info.kind == DataKind.ATTACHMENT_REF) {
                  currentNode.info.kind = DataKind.NESTED_ATTACHMENT_REF;
                } else {
                  currentNode.info.kind = DataKind.ATTACHMENT_REF;
                }
              }
            }
          }
        }

      }
    }

    XSComplexType cType;
    XSContentType cte;
    // The base type is looked up by name before the content below, so its particles and attributes
    // are built first; a base in the XML Schema namespace, such as anyType, adds nothing.
    cType = type.getBaseType().asComplexType();
    // A restriction restates the full content, so getContentType is visited. An extension visits
    // only getExplicitContent, the part it adds, because the base's content was built by the
    // preceding lookup.
    if (type.getDerivationMethod() == XSType.RESTRICTION) {
      findComponentByName(cType.getTargetNamespace(), cType.getName(), ComponentKind.ANY_TYPE);
      cte = type.getContentType();
      cte.visit(this);
      addAttributeGroupsAndUses(type);
      return;
    } else {
      findComponentByName(cType.getTargetNamespace(), cType.getName(), ComponentKind.ANY_TYPE);

      cte = type.getExplicitContent();
      cte.visit(this);
      addAttributeGroupsAndUses(type);
      return;
    }
  }

  /**
   * Referenced attribute groups are built before directly declared uses, which sets their order in
   * allChildren.
   */
  private void addAttributeGroupsAndUses(final XSComplexType type) {
    for (Iterator iter = type.iterateAttGroups(); iter.hasNext();) {
      addAttGroupRef((XSAttGroupDecl) iter.next(), null);
    }
    for (Iterator iter = type.iterateDeclaredAttributeUses(); iter.hasNext();) {
      attributeUse((XSAttributeUse) iter.next());
    }
  }

  /**
   * Visitor entry for an element term without occurrence bounds, treated as occurring exactly
   * once.
   */
  public final void elementDecl(final XSElementDecl decl) {
    addElementDecl(decl, 1, 1);
  }

  /**
   * Creates the tree node for an element declaration under the cursor, fills it from the
   * declaration and its type, and restores the cursor. Identity constraints are registered before
   * the type's content exists, and validateConstraints resolves them once the whole tree is built.
   * A repeated node gets an empty treeModels list, which marks it as a container of rows for the
   * writers and readers.
   */
  public final void addElementDecl(final XSElementDecl decl, final int minOccurs, final int maxOccurs) {
    XSType type;
    String p;

    type = decl.getType();
    addNode(decl.getName(), decl.getLocator());
    currentNode.minOccurs = minOccurs;
    currentNode.maxOccurs = maxOccurs;
    currentNode.kind = NodeKind.ELEMENT;
    currentNode.localName = decl.getName();
    currentNode.namespaceUri = decl.getTargetNamespace();
    currentNode.annotation = annotationText(decl.getAnnotation());
    decl.isAbstract();
    currentNode.isNillable = decl.isNillable();
    if (decl.getFixedValue() != null) {
      p = decl.getFixedValue().value;
      currentNode.info.fixedValue = p;
    }

    if (decl.getDefaultValue() != null) {
      p = decl.getDefaultValue().value;
    }
    currentNode.type = TreeNodeType.teSimple;
    // Anonymous types start as teNone and become teSimple if they turn out to be simple; named
    // ones start as teSimple and are refined below.
    if (type.getName() == null) {
      currentNode.type = TreeNodeType.teNone;
    } else {
      // anyType outside a choice is read as free text of kind ANY.
      if (type.getName().equals("anyType")) {
        SchemaTreeNode parentNode = (SchemaTreeNode) currentNode.getParent();
        if (parentNode == null || parentNode.kind != NodeKind.CHOICE) {
          currentNode.info.kind = DataKind.ANY;
          if (AppSettings.debug) {
            String msg = "Nodo ";
            if (currentNode.minOccurs > 0) {
              msg += "obbligatorio";
            } else {
              msg += "opzionale";
            }
            msg += " \"" + currentNode.localName + "\" " + "non tipizzato: verr\u00e0 trattato come string";
            AppSettings.showMessageDefault(msg, JOptionPane.ERROR_MESSAGE);
          }
        }
      }
    }

    SchemaReader self = this;
    // The path is computed now, while the node's ancestors are in place; refreshNode also makes
    // the node its own owner.
    refreshNode(self.model, currentNode);

    if (currentNode.maxOccurs != 1) {
      if (currentNode.treeModels == null) {
        currentNode.treeModels = new Vector<SchemaTreeModel>();
      }
    }
    for (XSIdentityConstraint c : decl.getIdentityConstraints()) {
      self.addIdentityConstraint(c, currentNode);
    }

    // A built-in simple type is mapped directly and nothing is visited; elements named anno in any
    // case become YEAR.
    if (type.isSimpleType() && isBuiltinSimpleType((XSSimpleType) type)) {
      applyBaseSimpleType(currentNode.info, (XSSimpleType) type);
      if (decl.getName().toLowerCase().equals("anno")) {
        currentNode.info.kind = DataKind.YEAR;
      }
      currentNode.type = TreeNodeType.teESBase;
    } else {
      if (type.isSimpleType()) {
        applySimpleTypeRestrictions(currentNode.info, (XSSimpleType) type);
        if (currentNode.type == TreeNodeType.teNone) {
          currentNode.type = TreeNodeType.teSimple;
        }

        if (decl.getName().toLowerCase().equals("anno")) {
          currentNode.info.kind = DataKind.YEAR;
        }
      } else if ((type.getName() == null || !type.getName().equals("RiferimentoAllegato"))
          && (type.getName() != null) && (type.getName().equals("IndiceBusta"))) {
        // Complex IndiceBusta elements are envelope indexes. With newIndexFormat they are forced
        // to exactly one occurrence, unless the acts namespace recorded in titleText is the
        // constant root one.
        currentNode.info.kind = DataKind.ENVELOPE_INDEX;
        if (AppSettings.newIndexFormat) {
          if (self.model.titleText != null) {
            if (!self.model.titleText.equals("http://schemi.processotelematico.giustizia.it/tipi/atti")) {
              currentNode.minOccurs = 1;
              currentNode.maxOccurs = 1;
            }
          } else {
            currentNode.minOccurs = 1;
            currentNode.maxOccurs = 1;
          }
        }
      }
      // The element's type content is built inside this node: an anonymous type is visited in
      // place, and a named one through a lookup by name.
      if (type.isLocal()) {
        type.visit(this);
      } else {
        findComponentByName(type.getTargetNamespace(), type.getName(), ComponentKind.ANY_TYPE);
      }
    }
    // Once the child exists, a mixed enclosing element receives another intermediate text field.
    SchemaTreeNode newNode = findElementAncestor(currentNode);
    if (newNode != null) {
      if (newNode.isAbstract) {
        addIntermediateField(newNode);
      }
    }
    moveToParent();
  }

  public final void modelGroupDecl(final XSModelGroupDecl decl) {
    modelGroup(decl.getModelGroup());
  }

  public final void modelGroup(final XSModelGroup group) {
    addModelGroup(group, 1, 1);
  }

  /**
   * Creates a node for a sequence, choice or all group, named after its compositor and given the
   * namespace of the document that defines it. It visits each particle in order and restores the
   * cursor. The occurrence bounds come from the particle that referenced the group.
   */
  void addModelGroup(final XSModelGroup group, final int minOccurs, final int maxOccurs) {
    int size;
    addNode(group.getCompositor().toString(), group.getLocator());
    currentNode.minOccurs = minOccurs;
    currentNode.maxOccurs = maxOccurs;
    currentNode.localName = group.getCompositor().toString();
    currentNode.namespaceUri = group.getSourceDocument().getTargetNamespace();
    currentNode.annotation = annotationText(group.getAnnotation());

    switch (group.getCompositor()) {
      case SEQUENCE:
        currentNode.kind = NodeKind.SEQUENCE;
        break;
      case CHOICE:
        currentNode.kind = NodeKind.CHOICE;
        break;
      case ALL:
        currentNode.kind = NodeKind.ALL;
        break;
    }

    SchemaReader self = this;
    refreshNode(self.model, currentNode);

    size = group.getSize();
    for (int i = 0; i < size; i++) {
      particle(group.getChild(i));
    }
    moveToParent();
  }

  /**
   * Hands the term to a TermVisitor carrying the particle's minOccurs and maxOccurs, so the
   * element, group or wildcard it reaches is built with those bounds.
   */
  public final void particle(final XSParticle particle) {
    int minOccurs, maxOccurs;
    minOccurs = particle.getMinOccurs();
    maxOccurs = particle.getMaxOccurs();
    particle.getTerm().visit(new TermVisitor(this, minOccurs, maxOccurs));
  }

  /**
   * Wildcards add no node; they are only checked.
   */
  public final void wildcard(final XSWildcard wildcard) {
    checkWildcard(wildcard);
  }

  final void addWildcard(final XSWildcard wildcard, final int minOccurs, final int maxOccurs) {
    checkWildcard(wildcard);
  }

  /**
   * Accepts only a wildcard that lists namespaces, and only when one of them equals the attachment
   * namespace that complexType recorded in model.schemaLocation. Any other wildcard, including
   * ##any and ##other, throws SchemaException. The message names the last namespace listed.
   */
  private void checkWildcard(final XSWildcard wildcard) {
    if (wildcard instanceof XSWildcard.Union) {
      XSWildcard.Union union = (XSWildcard.Union) wildcard;
      String ns = "";
      boolean current = false;
      for (Iterator iter1 = union.iterateNamespaces(); iter1.hasNext();) {
        ns = (String) iter1.next();
        if (ns != null) {
          if (ns.equals(model.schemaLocation)) {
            current = true;
          }
        }
      }
      if (!current) {
        ns = "wildcard non gestito" + "\r\n" + "namespace: " + ns;
        throw new SchemaException(ns);
      }
    } else {
      throw new SchemaException("wildcard non gestito");
    }
  }

  /**
   * Annotations are read through annotationText; visiting one directly is rejected.
   */
  public final void annotation(final XSAnnotation ann) {
    throw new SchemaException("annotation non gestita");
  }

  /**
   * Empty content adds nothing to the node.
   */
  public final void empty(final XSContentType empty) {
  }

  /**
   * Identity constraints are taken from the element declaration in addElementDecl, not through the
   * visitor.
   */
  public final void identityConstraint(final XSIdentityConstraint identityConstraint) {
    throw new SchemaException("identityConstraint non gestita");
  }

  /**
   * XPath components are read from their constraint in addIdentityConstraint; visiting one
   * directly is rejected.
   */
  public final void xpath(final XSXPath xpath) {
    throw new SchemaException("xpath non gestito");
  }
}
