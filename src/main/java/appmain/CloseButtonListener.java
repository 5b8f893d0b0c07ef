package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CloseButtonListener implements ActionListener {
  CloseButtonListener(SchemaTreeDialog owner) {
    super();
    owner_= owner;
  }
  private SchemaTreeDialog owner_;
  public final void actionPerformed(ActionEvent e) {
    owner_.setVisible(false);
  }
}
