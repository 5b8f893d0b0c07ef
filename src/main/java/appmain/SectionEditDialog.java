package appmain;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.widgets.LatinTextArea;
import app.widgets.SizedButton;
import app.widgets.StyledScrollPane;

/**
 * Modifica di un testo su piu' righe (sezioni di relata e nota di deposito).
 */
public class SectionEditDialog extends BaseDialog
{
  protected LatinTextArea textArea = null;
  protected SizedButton okButton = null;
  protected SizedButton cancelButton = null;

  /**
   * Testo confermato
   */
  public String editedText = null;

  public SectionEditDialog(Dialog owner, String text, int width, int height)
  {
    super(owner, true);
    initialize(text, width, height);
  }

  protected SectionEditDialog(String text, int width, int height)
  {
    super();
    initialize(text, width, height);
  }

  private void initialize(String text, int width, int height)
  {
    try
    {
      setName("esSectionEditDialog");
      this.hasChanges = true;
      setSize(new Dimension(width, height));
      setResizable(false);
      getContentPane().setLayout(null);
      textArea = new LatinTextArea();
      textArea.setName("edTesto");
      textArea.setLineWrap(true);
      textArea.setWrapStyleWord(true);
      textArea.setFont(new Font(AppSettings.defaultFontName, Font.PLAIN, AppSettings.fontSize));
      textArea.setText(text);
      textArea.setCaretPosition(0);
      StyledScrollPane scroll = new StyledScrollPane();
      scroll.setViewportView(textArea);
      scroll.setBounds(20, 20, width - 50, height - 120);
      getContentPane().add(scroll);
      okButton = new SizedButton();
      okButton.setName("btConferma");
      okButton.setText("OK");
      okButton.setBounds(width / 2 - 130, height - 85, 110, 28);
      okButton.setIcon(AppSettings.loadIcon("images/dialog-ok-2.png"));
      okButton.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          confirm();
        }
      });
      getContentPane().add(okButton);
      cancelButton = new SizedButton();
      cancelButton.setName("btAnnulla");
      cancelButton.setText("Esci");
      cancelButton.setBounds(width / 2 + 20, okButton.getY(), 110, 28);
      cancelButton.setIcon(AppSettings.loadIcon("images/dialog-cancel-2.png"));
      cancelButton.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          cancel();
        }
      });
      getContentPane().add(cancelButton);
    }
    catch (Throwable t)
    {
      AppSettings.logAndShowException(t);
    }
  }

  protected void confirm()
  {
    editedText = textArea.getText();
    result = true;
    setVisible(false);
  }
}
