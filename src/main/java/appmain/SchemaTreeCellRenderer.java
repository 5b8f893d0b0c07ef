/*
 * Draws schema tree rows as a transparent panel with an icon label, a bold caption and its own
 * selection box, and builds one-line captions for nodes and identity constraints. describeNode and
 * describeConstraint are static and shared with the text export and the tree builder, so exported
 * text matches the display.
 */
package appmain;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;

public final class SchemaTreeCellRenderer  extends JPanel implements TreeCellRenderer  {

  private JLabel iconLabel;
  private JLabel textLabel;
  /**
   * Set for each row by getTreeCellRendererComponent and read by paintComponent, because one
   * renderer instance paints every row.
   */
  private boolean selected;

  private Color background = new Color(255,244,232);
  private Color foreground = new Color(64,32,0);
  private Font font = new Font("Arial", Font.BOLD, 12);

  public SchemaTreeCellRenderer() {
    super();
    // Left-aligned flow with 1-pixel gaps; a 5-pixel strut separates the icon from the caption.
    setLayout(new FlowLayout(FlowLayout.LEFT, 1, 1));
    iconLabel = new JLabel();
    iconLabel.setOpaque(false);
    iconLabel.setBorder(null);
    add(iconLabel);
    add(Box.createHorizontalStrut(5));

    textLabel = new JLabel();
    textLabel.setOpaque(false);
    textLabel.setBorder(null);
    textLabel.setFont(font);
    add(textLabel);
    selected = false;
    setOpaque(false);
    setBorder(null);
  }

  public final void paintComponent(Graphics g) {
    int width = getWidth();
    int height = getHeight();

    if (selected) {
      g.setColor(background);
      // Width and height minus one keep the outline inside the component bounds.
      g.fillRect(0, 0, width - 1, height - 1);
      g.setColor(foreground);
      g.drawRect(0, 0, width - 1, height - 1);
    }
    super.paintComponent(g);
  }

  public final Component getTreeCellRendererComponent(JTree tree, Object value,
      boolean isSelected, boolean expanded, boolean leaf, int row, boolean hasFocus) {

    String caption = null;
    Icon icon =  null;

    // Any other value throws, so every node in the model must be a SchemaTreeNode.
    if (value instanceof SchemaTreeNode) {
      SchemaTreeNode node = (SchemaTreeNode)value;
      caption = describeNode(node);
    } else
      throw new IllegalStateException("Unknown node");

    iconLabel.setIcon(icon);
    textLabel.setText(caption);
    selected = isSelected;
    if (isSelected)
      textLabel.setForeground(foreground);
    else
      textLabel.setForeground(java.awt.Color.black);
    return this;
  }

  /**
   * Null or empty input yields an empty string. A URI that starts with the fixed 46-character
   * prefix tested below becomes ../ plus the rest, so the prefix followed by a/b.xsd gives
   * ../a/b.xsd.
   */
  private static String normalizeUri(String uri) {
    String str = "";
    if (uri != null && uri.length() > 0) {
      str = uri;
      if (uri.startsWith("http://schemi.processotelematico.giustizia.it/"))
        str = "../" + uri.substring(46);
    }
    return str;
  }

  /**
   * Empty input stays empty, so callers can append the result unconditionally.
   */
  private static String parenthesize(String uri) {
    String str = normalizeUri(uri);
    if (str != null && str.length() > 0)
      str = " (" + str + ")";
    return str;
  }

  /**
   * info must be non-null; an empty type label yields an empty string.
   */
  private static String formatDetail(XmlType info) {
    String str = info.typeLabel();
    if (str.length() > 0)
      str = " (" + str + ")";
    return str;
  }

  /**
   * Only a non-empty fixedValue produces text: fixedValue X with sourceText Y gives " (X (Y))",
   * and without sourceText gives " (X)".
   */
  private static String formatIdentity(SchemaTreeNode node) {
    String str = "";
    if (node.fixedValue != null && node.fixedValue.length() > 0) {
      str += " (" + node.fixedValue;
      if (node.sourceText != null && node.sourceText.length() > 0) {
        str += parenthesize(node.sourceText);
      }
      str += ")";
    }
    return str;
  }

  public static String describeNode(SchemaTreeNode node) {
    String str;

    // The schema-set root gets a fixed caption and none of the details below.
    if (node instanceof RootSchemaNode)
      return "Schema set";

    String label = node.getName();
    // Elements add their namespace, then complex types add their identity text and other types add
    // their type detail; other kinds show only the name.
    if (node.kind == NodeKind.ELEMENT) {
      label += parenthesize(node.namespaceUri);
      if (node.type == TreeNodeType.teComplex)
        str = label + formatIdentity(node);
      else
        str = label + formatDetail(node.info);
    } else
      str = label;

    // Bounds appear only when they are not 1, so minOccurs 0 with maxOccurs 1 adds just " min=0".
    if (node.minOccurs != 1)
      str += " min=" + node.minOccurs;
    if (node.maxOccurs != 1)
      str += " max=" + node.maxOccurs;
    if (node.isNillable)
      str += " (nil)";

    if (node.info != null && node.info.fixedValue != null && node.info.fixedValue.length() > 0)
      str += " (fixed=" + node.info.fixedValue + ")";

    if (node.allChildren != null && node.allChildren.size() > 0) {
      str += "  -";
      for (int i = 0; i < node.allChildren.size(); ++i) {
        XmlTypeRef info = (XmlTypeRef)node.allChildren.elementAt(i);
        str += "  attrib=" + info.refName;
        if (info.nillable)
          str += " (REQ)";
        if (info.fixedValue != null && info.fixedValue.length() > 0)
          str += " (fixed=" + info.fixedValue + ")";
        str += formatDetail(info);
      }
    }

    return str;
  }

  /**
   * Prefixes the constraint kind; a keyref also shows the normalised referenced name and the
   * selector path. Unknown kinds get no prefix but still get the Name, Selector and Field parts.
   */
  public static String describeConstraint(IdentityConstraint ic) {
    String str = "";
    switch(ic.constraintType) {
    case icUnique :
      str += "(ic_unique)";
      break;
    case icKey :
      str += "(ic_Key)";
      break;
    case icKeyRef :
      str += "(ic_KeyRef-> " + normalizeUri(ic.refName) + ":" + ic.selectorPath + ")";
      break;
    default :
      break;
    }
    str += "   Name=" + ic.name + "   Selector=" + ic.prefix +"   Field=" + ic.namespaceUri;
    return str;
  }

}
