/*
 * Full-screen application-modal dialog that shows a schema JTree in a scroll pane, with buttons to
 * export the tree as indented text or as XML and a button to close. Layout is absolute: the scroll
 * pane fills the screen except for a bottom strip, and the buttons sit in that strip at fixed
 * offsets from the right edge. Closing only hides the dialog and leaves disposal to the code that
 * showed it.
 */
package appmain;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.TreeNode;

import app.widgets.SizedButton;
import display.ScreenUtils;

final class SchemaTreeDialog extends JDialog {

  private SizedButton exportTextButton = null;
  private SizedButton exportXmlButton = null;
  private SizedButton closeButton = null;
  /**
   * Read by every button factory, so the constructor sets it before they run.
   */
  private Dimension screenSize = null;

  JTree tree = null;

  public SchemaTreeDialog(SchemaTreeDumper owner, String caption, JTree aTree) {
    super();
    setModalityType(ModalityType.APPLICATION_MODAL);
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    setTitle(caption);
    tree = aTree;
    screenSize = ScreenUtils.getScreenSize();
    setBounds(0, 0, screenSize.width, screenSize.height);
    setResizable(false);
    addWindowListener(new DialogCloseAdapter(this, owner));
    getContentPane().setLayout(null);

    JScrollPane scroll = new JScrollPane(tree);
    // Example: a 1080-pixel screen with no title bar extra gives a scroll area 1015 pixels tall.
    scroll.setSize(new Dimension(screenSize.width, screenSize.height - 65 - AppSettings.titleBarExtraHeight));
    getContentPane().add(scroll, BorderLayout.CENTER);
    getContentPane().add(createExportTextButton());
    getContentPane().add(createExportXmlButton());
    getContentPane().add(createCloseButton());
    SchemaTreeDumper.setTreeExpanded(tree, true);
  }

  /**
   * Created lazily; later calls return the same button, which createCloseButton relies on for its
   * position.
   */
  private SizedButton createExportTextButton() {
    if (exportTextButton == null) {
      exportTextButton = new SizedButton();
      try {
        exportTextButton.setName("btEsportaAsText");
        exportTextButton.setText("Esporta come testo");
        // 400 pixels from the right edge, so x is 1520 on a 1920-pixel screen.
        exportTextButton.setBounds(screenSize.width - 400, screenSize.height - 60 - AppSettings.titleBarExtraHeight, 140, 28);
        exportTextButton.addActionListener(new ExportTextListener(this));

      } catch(Throwable t) {
        AppSettings.logAndShowException(t);
      }
    }
    return exportTextButton;
  }

  /**
   * Depth-first pre-order walk that writes one CRLF-terminated line per node. When useTabs is set,
   * each level adds two spaces of indentation, so level 2 gets four. Schema nodes use the
   * renderer's caption; other nodes use toString.
   */
  final void appendNode(TreeNode node, int level, StringBuilder sb, boolean useTabs) {
    String nodeText = node.toString();
    if (node instanceof SchemaTreeNode) {
      nodeText = SchemaTreeCellRenderer.describeNode((SchemaTreeNode)node);
    }
    String str = "";
    if (useTabs) {
      StringBuilder sb2 = new StringBuilder(32);
      for(int i = 0; i < level; ++i) sb2.append("  ");
      str = sb2.toString();
    }
    // indent, and print this node
    sb.append(str).append(nodeText).append("\r\n");
    // print children
    for(int i = 0; i < node.getChildCount(); ++i)
      appendNode(node.getChildAt(i), level + 1, sb, useTabs);
  }

  private SizedButton createExportXmlButton() {
    if (exportXmlButton == null) {
      exportXmlButton = new SizedButton();
      try {
        exportXmlButton.setName("btEsportaAsXml");
        exportXmlButton.setText("Esporta come xml");
        // Same row as the text export button, 200 pixels to its left.
        exportXmlButton.setBounds(screenSize.width - 600, screenSize.height - 60 - AppSettings.titleBarExtraHeight, 140, 28);
        exportXmlButton.addActionListener(new ExportXmlListener(this));

      } catch(Throwable t) {
        AppSettings.logAndShowException(t);
      }
    }
    return exportXmlButton;
  }

  private SizedButton createCloseButton() {
    if (closeButton == null) {
      closeButton = new SizedButton();
      try {
        closeButton.setName("btAnnulla");
        closeButton.setText("Chiudi");
        // 250 pixels right of the text export button, so an x of 1520 gives 1770.
        closeButton.setBounds(createExportTextButton().getX() + 250, createExportTextButton().getY(), 110, 28);
        closeButton.setIcon(AppSettings.loadIcon("images/dialog-cancel-2.png"));
        closeButton.addActionListener(new CloseButtonListener(this));

      } catch(Throwable t) {
        AppSettings.logAndShowException(t);
      }
    }
    return closeButton;
  }

}
