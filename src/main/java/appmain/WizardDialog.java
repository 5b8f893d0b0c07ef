/*
 * Fixed-size modal dialog that hosts a WizardDialogPanel for one step. Higher step indexes make it
 * narrower and shorter before it is scaled and fitted to the screen. showDialog blocks until the
 * dialog closes, then returns the confirmed field, which starts false.
 */
package appmain;

import java.awt.Dialog;
import java.awt.Dimension;

import javax.swing.JDialog;

import display.ScreenUtils;
import eswebgrafic.Settings;

public final class WizardDialog extends JDialog {

  /**
   * builds an empty modal dialog without an owner
   */
  public WizardDialog(int stepIndex) {
    super();
    stepIndex_ = stepIndex;
    setModalityType(ModalityType.APPLICATION_MODAL);
    initDialog();
  }

  /**
   * builds an empty dialog
   */
  public WizardDialog(Dialog owner, int stepIndex) {
    super(owner, true);
    stepIndex_ = stepIndex;
    initDialog();
  }

  /**
   * Reads stepIndex_, so both constructors set it first. Example: step 3 subtracts gapSize three
   * times and wizardStepHeight twice; compact mode first adds 170 to the width.
   */
  private void initDialog() {
    try {
      setName("esWizDialog");
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      int width = AppSettings.baseWidth;
      int height = AppSettings.baseHeight - AppSettings.wizardHeightReduction;
      if (Settings.compactMode)
        width += 170;
      if (stepIndex_ > 0)
        width -= AppSettings.gapSize;
      if (stepIndex_ > 1) {
        width -= (stepIndex_ - 1) * AppSettings.gapSize;
        height -= (stepIndex_ - 1) * AppSettings.wizardStepHeight;
      }
      width = AppSettings.scaleValue(width);
      height = AppSettings.scaleValue(height);
      setSize(new Dimension(width,height));
      ScreenUtils.fitToScreen(this);
      setResizable(false);
      setContentPane(getPanel());
    } catch(Throwable t) {
      AppSettings.logAndShowException(t);
    }
  }

  private int stepIndex_ = 0;

  private WizardDialogPanel contentPane_ = null;

  /**
   * Created lazily; if construction fails, the error is shown and null is returned.
   */
  public final WizardDialogPanel getPanel() {
    if (contentPane_ == null) {
      try {
        contentPane_ = new WizardDialogPanel(this, stepIndex_);
        contentPane_.setName("JDialogContentPane");
      } catch(Throwable t) {
        AppSettings.logAndShowException(t);
      }
    }
    return contentPane_;
  }

  public boolean confirmed = false;

  /**
   * setVisible blocks for this modal dialog, so confirmed is read after the dialog closes.
   */
  public final boolean showDialog() {
    setLocationRelativeTo(getParent());
    ScreenUtils.centerOnScreen(this);
    setVisible(true);
    return confirmed;
  }

}
