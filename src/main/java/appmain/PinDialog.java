/*
 * Asks the user for a PIN or one-time code in a small, fixed-size dialog laid out with absolute
 * positions. Both constructors create the widgets and then call buildLayout. That method places
 * the widgets, wires the confirm and cancel buttons to their forwarders and focuses the field once
 * the window opens. The forwarders read the public pinField and set result on this dialog, so
 * callers read the entered code after the dialog closes.
 */
package appmain;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.SystemColor;

import app.widgets.PasswordTextField;
import app.widgets.SizedButton;
import app.widgets.TaggedLabel;

public final class PinDialog
  extends BaseDialog
{

  public PinDialog(String title)
  {
    pinField = new PasswordTextField();
    pinLabel = new TaggedLabel();
    confirmButton = new SizedButton();
    cancelButton = new SizedButton();
    this.title = null;
    // Only this parentless constructor sets the modality type explicitly; the other constructor
    // passes true to the superclass constructor.
    setModalityType(DEFAULT_MODALITY_TYPE);
    this.title = title;
    buildLayout();
  }

  public PinDialog(Dialog parent, String title)
  {
    super(parent, true);
    pinField = new PasswordTextField();
    pinLabel = new TaggedLabel();
    confirmButton = new SizedButton();
    cancelButton = new SizedButton();
    this.title = null;
    this.title = title;
    buildLayout();
  }
  private void buildLayout()
  {
    getContentPane().setLayout(null);
    setSize(new Dimension(360, 200));
    setBackground(SystemColor.control);
    // A null or empty title falls back to a default prompt, which is used both as the window title
    // and as the label text.
    if(title == null || title.length() <= 0)
      title = "Digitare codice PIN";
    setTitle(title);
    setResizable(false);
    pinLabel.setText(title);
    pinLabel.setBounds(new Rectangle(40, 20, 350, 15));
    pinLabel.setFont(new Font(AppSettings.defaultFontName, Font.PLAIN, AppSettings.fontSize));
    // The field's position is taken from the label's: a label at (40,20) puts the field at
    // (40,40), directly below it.
    pinField.setBounds(new Rectangle(pinLabel.getX(), pinLabel.getY() + 20, 200, 23));
    pinField.setFont(new Font(AppSettings.inputFontName, Font.PLAIN, AppSettings.fontSize));
    pinLabel.setLabelFor(pinField);
    confirmButton.setBounds(new Rectangle(40, 120, 120, 28));
    confirmButton.setText("Conferma");
    confirmButton.setIcon(AppSettings.loadIcon("images/dialog-ok-2.png"));
    confirmButton.addActionListener(new PinConfirmActionForwarder(this));
    cancelButton.setText("Annulla");
    cancelButton.setBounds(new Rectangle(210, confirmButton.getY(), confirmButton.getWidth(), confirmButton.getHeight()));
    cancelButton.setIcon(AppSettings.loadIcon("images/dialog-cancel-2.png"));
    cancelButton.addActionListener(new PinCancelActionForwarder(this));
    getContentPane().add(pinLabel, null);
    getContentPane().add(pinField, null);
    getContentPane().add(confirmButton, null);
    getContentPane().add(cancelButton, null);
    // Pressing Enter triggers confirm, so it runs the same blank-input check as clicking the
    // button.
    getRootPane().setDefaultButton(confirmButton);
    addWindowListener(new PinWindowOpenedListener(this));
  }

  public PasswordTextField pinField;
  private TaggedLabel pinLabel;
  private SizedButton confirmButton;
  private SizedButton cancelButton;
  private String title;
}
