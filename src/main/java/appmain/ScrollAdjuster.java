/*
 * Scroll controller that handles a panel resize. It scales the panel, sets its preferred size to
 * zero width and the scaled preferred height, and revalidates the enclosing scroll pane. The
 * owner's Next button is then enabled in every case, including a null sender.
 */
package appmain;

import java.awt.Dimension;

import javax.swing.JScrollPane;
import javax.swing.JViewport;

import app.widgets.ResizablePanel;
import app.widgets.ScrollController;

final class ScrollAdjuster implements ScrollController {
  ScrollAdjuster(WizardPanel owner) {
    super();
    owner_ = owner;
  }
  private WizardPanel owner_;

  public final void onSizeChanged(ResizablePanel sender) {
    if (sender != null) {
      AppSettings.scaleComponent(sender, AppSettings.scalePercent);
      JViewport vp = (JViewport)sender.getParent();
      if (vp != null) {
        JScrollPane sp = (JScrollPane)vp.getParent();
        if (sp != null) {
          sender.setPreferredSize(new Dimension(0, AppSettings.scaleValue(sender.getPreferredSize().height)));
          sp.revalidate();
        }
      }
    }
    owner_.getNextButton().setEnabled(true);
  }
}
