/*
 * Text export button handler: asks for a save path named after the root element plus .txt, renders
 * the whole tree indented through appendNode from level 0, and writes it.
 */
package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.tree.TreeNode;

final class ExportTextListener implements ActionListener { 
  ExportTextListener(SchemaTreeDialog owner) {
    super();
    owner_= owner;
  }
  private SchemaTreeDialog owner_;
  public final void actionPerformed(ActionEvent e) {
    String path = AppSettings.chooseSaveFile(owner_, AppSettings.actRootElement+".txt");
    // A null or empty path skips the export.
    if (path != null && path.length() > 0) {
      boolean useTabs = true;
      StringBuilder sb = new StringBuilder();
      owner_.appendNode((TreeNode)owner_.tree.getModel().getRoot(), 0, sb, useTabs);
      try {
        AppSettings.writeTextFile(path, sb.toString());
      } catch(Throwable t) {
        AppSettings.logAndShowException(t);
      }
    }
  }
}
