/*
 * XML export button handler: asks for a .xml save path, rebuilds a DOM document from the tree's
 * schema model, serialises it and writes the text, reporting any failure through
 * logAndShowException.
 */
package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.w3c.dom.Document;

final class ExportXmlListener implements ActionListener { 
  ExportXmlListener(SchemaTreeDialog owner) {
    super();
    owner_= owner;
  }
  private SchemaTreeDialog owner_;
  public final void actionPerformed(ActionEvent e) {
    String path = AppSettings.chooseSaveFile(owner_, AppSettings.actRootElement+".xml");
    if (path != null && path.length() > 0) {
      try {
        Document doc = SchemaReader.buildSchemaDocument((SchemaTreeModel)owner_.tree.getModel());
        String text = XmlUtils.toXmlString(doc);
        // An empty serialisation is turned into an error, so no empty file is written.
        if (text == null || text.length() <= 0)
          throw new Exception("schema esportato vuoto");
        AppSettings.writeTextFile(path, text);
      } catch(Throwable t) {
        AppSettings.logAndShowException(t);
      }
    }
  }
}
