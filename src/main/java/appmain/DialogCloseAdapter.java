/*
 * Window listener that hides the schema tree dialog on a close request, because that dialog does
 * nothing on close itself.
 */
package appmain;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class DialogCloseAdapter extends WindowAdapter {
  DialogCloseAdapter(SchemaTreeDialog owner, SchemaTreeDumper owner2) {
    super();
    owner_ = owner;
  }
  private SchemaTreeDialog owner_;
  public final void windowClosing(WindowEvent e) {
    owner_.setVisible(false);
  }
}
