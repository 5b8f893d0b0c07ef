/*
 * Parses an XSD file with XSOM, turns the schema set into a Swing tree model through SchemaReader,
 * adds an IDC branch listing the identity constraints, and shows the tree in a blocking
 * SchemaTreeDialog. Any failure is printed and shown in an error message box. The static helpers
 * expand or collapse every path of a tree.
 */
package appmain;

import com.sun.xml.xsom.XSSchemaSet;
import com.sun.xml.xsom.parser.XSOMParser;
import com.sun.xml.xsom.util.DomAnnotationParserFactory;

import java.util.Enumeration;

import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public final class SchemaTreeDumper {

  public final void showSchemaTree(String xsdFile, String targetNS, String caption) {
    try {
      RootSchemaNode node = null;
      final String fatherSchema = xsdFile;
      final String upperNamespace = targetNS;
      final String headerText = caption;

      XSOMParser parser = new XSOMParser();
      parser.setErrorHandler(new ConsoleErrorHandler(System.out));
      final boolean needsDomParser = true;
      // The DOM annotation factory makes XSOM parse schema annotations into DOM.
      if (needsDomParser)
        parser.setAnnotationParser(new DomAnnotationParserFactory());

      WizardPanel.parseSchema(parser, fatherSchema);

      // A null result leaves the model null, which raises the parsing error below.
      XSSchemaSet xss = parser.getResult();
      TreeModel model = null;
      if (xss == null)
        System.out.println("startDumper() error: xss null");
      else { // converts a xsom structure to simple tree
        SchemaReader utils = new SchemaReader(fatherSchema, upperNamespace, xss);
        utils.validateConstraints(headerText);
        model = utils.getModel();
      }
      if (model == null)
        throw new Exception(xsdFile + ": errore di parsing schemi");

      if (model.getRoot() instanceof RootSchemaNode) {
        node = (RootSchemaNode)model.getRoot();
        // An IDC child is added only when the root holds at least one identity constraint, with
        // one caption node per constraint, in order.
        if (node.model != null && node.model.entries != null && node.model.entries.size() > 0) {
          SchemaTreeNode child = new SchemaTreeNode("IDC", null);
          node.add(child);
          for(int i = 0; i < node.model.entries.size(); ++i) {
            IdentityConstraint ic = (IdentityConstraint)node.model.entries.elementAt(i);
            SchemaTreeNode idc = new SchemaTreeNode(SchemaTreeCellRenderer.describeConstraint(ic), null);
            child.add(idc);
          }
        }
      }

      JTree tree = new JTree(model);
      SchemaTreeCellRenderer cellRenderer = new SchemaTreeCellRenderer();
      tree.setCellRenderer(cellRenderer);

      final SchemaTreeDialog dlg = new SchemaTreeDialog(this, caption, tree);

      // setVisible blocks until the modal dialog is hidden; the dialog is then disposed here.
      dlg.setVisible(true);
      dlg.dispose();
    } catch(Throwable e) {
      e.printStackTrace(System.out);
      String str = e.toString();
      JOptionPane.showMessageDialog(null, str, "ESSchemaTreeDumper", JOptionPane.ERROR_MESSAGE);
    }
  }

  public static void setTreeExpanded(JTree tree, boolean expand) {
    TreeNode root = (TreeNode)tree.getModel().getRoot();
    expandRecursively(tree, new TreePath(root), expand);
  }

  /**
   * Post-order: the children are expanded or collapsed before the node's own path.
   */
  private static void expandRecursively(JTree tree, TreePath path, boolean expand) {
    TreeNode node = (TreeNode)path.getLastPathComponent();
    if (node.getChildCount() >= 0) {
      for (Enumeration enumeration = node.children(); enumeration.hasMoreElements(); ) {
        TreeNode n = (TreeNode)enumeration.nextElement();
        TreePath p = path.pathByAddingChild(n);
        expandRecursively(tree, p, expand);
      }
    }

    if(expand)
      tree.expandPath(path);
    else
      tree.collapsePath(path);
  }
}
