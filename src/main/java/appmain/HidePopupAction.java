/*
 * Hides the popup menu that fired the action; if the event's source is not a JPopupMenu, the cast
 * throws ClassCastException.
 */
package appmain;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;

final class HidePopupAction
  extends AbstractAction
{
  @Override
  public final void actionPerformed(ActionEvent e)
  {
    ((JPopupMenu)e.getSource()).setVisible(false);
  }
}
