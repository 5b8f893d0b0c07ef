/*
 * Action listener that hides the dialog passed at construction when fired; disposing that dialog
 * is left to its caller.
 */
package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CloseButtonListener implements ActionListener {
  CloseButtonListener(javax.swing.JDialog owner) {
    super();
    owner_= owner;
  }
  private javax.swing.JDialog owner_;
  public final void actionPerformed(ActionEvent e) {
    owner_.setVisible(false);
  }
}
