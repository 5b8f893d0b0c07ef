/*
 * Base for the application's dialogs: Esc and the window close button both lead to cancel, and
 * display sizes, colours and scales the dialog before showing it and returning result. Subclass
 * listeners confirm by setting result to true and hiding the dialog. display reads result only
 * after setVisible returns, which for a modal dialog happens once the dialog is hidden.
 */
package appmain;

import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

import display.ScreenUtils;
import eswebgrafic.Theme;

/**
 * Form Base per l'applicazione.
 */
public abstract class BaseDialog extends javax.swing.JDialog
{
  /**
   * Valore di risposta
   */
  protected boolean result = false;
  /**
   * Se vero, il tasto Esc non chiude il form
   */
  protected boolean cancelKeyBlocked = false;
  /**
   * Se vero, all'annullamento viene chiesta conferma
   */
  protected boolean hasChanges = false;
  /**
   * Se vero, il form non viene ridimensionato in scala
   */
  protected boolean fontScaled = false;
  /**
   * Se vero, il margine inferiore e' gia' stato applicato
   */
  private boolean marginApplied = false;

  /**
   * Costruttore default
   */
  public BaseDialog()
  {
    super();
    setModalityType(DEFAULT_MODALITY_TYPE);
  }

  /**
   * Costruttore
   */
  public BaseDialog(java.awt.Dialog parent, boolean modal)
  {
    super(parent, modal);
  }

  /**
   * Gestione dell'annullamento
   */
  protected void cancel()
  {
    // With hasChanges set, any answer but Yes leaves the dialog open and result unchanged.
    if (hasChanges &&
        AppSettings.askOption(this,
                              "ATTENZIONE\r\nAnnullare le eventuali modifiche?",
                              JOptionPane.YES_NO_OPTION) !=
        JOptionPane.YES_OPTION)
      return;
    result = false;
    setVisible(false);
  }

  /**
   * Visualizza il form
   */
  public boolean showCentered()
  {
    return display(true);
  }

  /**
   * Visualizza il form
   */
  public final boolean display(boolean modal)
  {
    // Added once per dialog, e.g. 400x300 with an extra 20 becomes 400x320, and added before
    // scaling so the scaled size includes it.
    if (!marginApplied && AppSettings.titleBarExtraHeight > 1)
    {
      marginApplied = true;
      int w = getWidth();
      int h = getHeight();
      setSize(new java.awt.Dimension(w, h + AppSettings.titleBarExtraHeight));
    }
    if (Theme.customBackground)
      getContentPane().setBackground(Theme.backgroundColor);
    // fontScaled is set afterwards so repeated display calls do not scale the size and content
    // again.
    if (!fontScaled && AppSettings.scalePercent > 100)
    {
      setSize(new java.awt.Dimension(AppSettings.scaleValue(getWidth()),
                                     AppSettings.scaleValue(getHeight())));
      AppSettings.scaleContainer(getContentPane(), AppSettings.scalePercent);
      fontScaled = true;
    }
    layoutContent();
    // The argument only chooses parent-relative placement; whether setVisible blocks depends on
    // the modality given in the constructor.
    if (modal)
      setLocationRelativeTo(getParent());
    ScreenUtils.centerOnScreen(this);
    setVisible(true);
    return result;
  }

  protected void layoutContent()
  {
  }

  @Override
  protected JRootPane createRootPane()
  {
    // JDialog builds its root pane while it is being constructed, so these listeners are installed
    // once per dialog; DO_NOTHING_ON_CLOSE leaves hiding to cancel.
    setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowCloseListener(this));
    EscapeKeyListener escapeListener = new EscapeKeyListener(this);

    JRootPane rootPane = new JRootPane();
    KeyStroke escapeKey = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
    rootPane.registerKeyboardAction(escapeListener, escapeKey,
                                    JComponent.WHEN_IN_FOCUSED_WINDOW);
    return rootPane;
  }
}
