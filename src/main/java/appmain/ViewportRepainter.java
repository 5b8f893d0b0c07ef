/*
 * Scroll controller that, when the panel resizes, hides the owner's list scroll pane, fits it to
 * the monitor panel's full width and height, and shows it again.
 */
package appmain;

import app.widgets.ResizablePanel;
import app.widgets.ScrollController;

final class ViewportRepainter implements ScrollController {
  ViewportRepainter(WizardPanel owner) {
    super();
    owner_ = owner;
  }
  private WizardPanel owner_;

  public final void onSizeChanged(ResizablePanel sender) {
    owner_.listScroll.setVisible(false);
    owner_.listScroll.setBounds(0, 0,
          owner_.monitorPanel.getWidth(),
          owner_.monitorPanel.getHeight());
    owner_.listScroll.setVisible(true);
  }
}
