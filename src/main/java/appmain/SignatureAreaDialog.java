/*
 * Lets the user choose where a signature goes. A full-screen dialog shows the PDF in a viewer,
 * with Conferma and Annulla buttons and two hint labels in a right-hand column. The confirm
 * forwarder copies the drawn rectangle and its page index into signatureArea and pageIndex and
 * sets result; callers read these values after the dialog closes. Any error during construction is
 * logged and shown, which can leave the dialog only partly built.
 */
package appmain;

import esicepdf.ESICEpdfViewer;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;

import display.ScreenUtils;
import app.widgets.SizedButton;
import app.widgets.TaggedLabel;

import javax.swing.SwingConstants;

public final class SignatureAreaDialog
  extends BaseDialog
{
  public SignatureAreaDialog(Dialog parent, String docPath)
  {
    super(parent, true);
    confirmButton = null;
    cancelButton = null;
    signatureArea = null;
    // A pageIndex of -1 and a null signatureArea mean no area has been confirmed yet.
    pageIndex = -1;
    viewer = null;
    dialogWidth = 0;
    dialogHeight = 0;
    documentPath = null;
    documentPath = docPath;
    try
    {
      setTitle("Seleziona area di firma: " + AppSettings.getFileName(documentPath));
      Dimension d = ScreenUtils.getScreenSize();
      dialogWidth = d.width;
      dialogHeight = d.height;
      setBounds(0, 0, dialogWidth, dialogHeight);
      setResizable(false);
      getContentPane().setLayout(null);
      cancelKeyBlocked = true;
      fontScaled = true;
      viewer = ESICEpdfViewer.initViewer(true);
      if(viewer.panel != null)
      {
        // The viewer leaves a 150 px column on the right for the controls. On a 1920 px wide
        // screen it is 1770 px wide, and the buttons start at x 1790.
        viewer.panel.setSize(new Dimension(dialogWidth - 150, (dialogHeight - AppSettings.titleBarExtraHeight) - 25));
        getContentPane().add(viewer.panel);
        if(viewer.controller != null)
          ESICEpdfViewer.openDocument(viewer, documentPath, 0.0F);
      }
      getContentPane().add(createConfirmButton());
      getContentPane().add(createCancelButton());
      TaggedLabel label = new TaggedLabel();
      label.setText("Cliccare su");
      label.setFont(new Font(AppSettings.defaultFontName, Font.PLAIN, AppSettings.fontSize));
      // The label sits 20 px below the cancel button, which is at y 75 with height 28, so the
      // label is at y 123.
      label.setBounds(createCancelButton().getX(), createCancelButton().getY() + createCancelButton().getHeight() + 20, 100, 15);
      label.setIcon(AppSettings.loadIcon("images/square_16.png"));
      // The text is placed to the left of the icon, so it reads as the phrase followed by the
      // square icon.
      label.setHorizontalTextPosition(SwingConstants.LEFT);
      getContentPane().add(label);
      TaggedLabel label2 = new TaggedLabel();
      label2.setText("<html>in alto per iniziare<br>la selezione</html>");
      label2.setFont(new Font(AppSettings.defaultFontName, Font.PLAIN, AppSettings.fontSize));
      int labH = 30;
      // On non-Windows platforms, the two-line HTML label gets 40 px of height instead of 30.
      if(!AppSettings.isWindows)
        labH = 40;
      // The second label sits directly under the first with a 2 px gap: 123 + 15 + 2 = 140.
      label2.setBounds(label.getX(), label.getY() + label.getHeight() + 2, 100, labH);
      getContentPane().add(label2);
    }
    catch(Throwable e1)
    {
      AppSettings.logAndShowException(e1);
    }
  }
  /**
   * Creates the button on the first call and returns the same instance afterwards, so the repeated
   * calls used for positioning never create a second button or listener. If setup throws, the
   * error is shown and the partly configured button is still returned.
   */
  private SizedButton createConfirmButton()
  {
    if(confirmButton == null)
    {
      confirmButton = new SizedButton();
      try
      {
        confirmButton.setName("btConferma");
        confirmButton.setText("Conferma");
        confirmButton.setBounds(dialogWidth - 130, 35, 110, 28);
        confirmButton.setIcon(AppSettings.loadIcon("images/dialog-ok-2.png"));
        confirmButton.addActionListener(new ConfirmActionForwarder(this));
      }
      catch(Throwable e1)
      {
        AppSettings.logAndShowException(e1);
      }
    }
    return confirmButton;
  }
  private SizedButton createCancelButton()
  {
    if(cancelButton == null)
    {
      cancelButton = new SizedButton();
      try
      {
        cancelButton.setName("btAnnulla");
        cancelButton.setText("Annulla");
        // The button is positioned 40 px below the confirm button, which is created first if
        // needed, so the two create methods can be called in either order.
        cancelButton.setBounds(createConfirmButton().getX(), createConfirmButton().getY() + 40, 110, 28);
        cancelButton.setIcon(AppSettings.loadIcon("images/dialog-cancel-2.png"));
        cancelButton.addActionListener(new CancelActionForwarder(this));
      }
      catch(Throwable e1)
      {
        AppSettings.logAndShowException(e1);
      }
    }
    return cancelButton;
  }
  private SizedButton confirmButton;
  private SizedButton cancelButton;
  public Rectangle signatureArea;
  public int pageIndex;
  /**
   * ConfirmActionForwarder reads this field to reach the controller and its annotation callback.
   */
  ESICEpdfViewer.ICEpdfViewer viewer;
  private int dialogWidth;
  private int dialogHeight;
  private String documentPath;
}
