package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import app.widgets.SizedButton;
import app.widgets.TaggedLabel;

/**
 * Modifica del testo di un campo, con ripristino del testo di default.
 */
public final class TextEditDialog extends SectionEditDialog
{
  /**
   * Testo confermato
   */
  public String text = null;

  public TextEditDialog(String title, String text, final String defaultText, String note)
  {
    super(text, 480, 360);
    setTitle(title != null && title.length() > 0 ? title : "Modifica testo");
    if (note != null && note.length() > 0)
    {
      TaggedLabel noteLabel = new TaggedLabel();
      noteLabel.setText(note);
      noteLabel.setBounds(20, 2, 430, 15);
      getContentPane().add(noteLabel);
    }
    if (defaultText != null && defaultText.length() > 0)
    {
      SizedButton resetButton = new SizedButton();
      resetButton.setName("btDefault");
      resetButton.setToolTipText("Ripristina default");
      resetButton.setIcon(AppSettings.loadIcon("images/back.png"));
      resetButton.setBounds(20, okButton.getY(), 25, 25);
      resetButton.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          if (AppSettings.askOption(TextEditDialog.this, "Confermare ripristino dicitura di default?", JOptionPane.YES_NO_OPTION) == JOptionPane.OK_OPTION)
            textArea.setText(defaultText);
          textArea.requestFocusInWindow();
        }
      });
      getContentPane().add(resetButton);
    }
  }

  @Override
  protected void confirm()
  {
    text = textArea.getText();
    super.confirm();
  }
}
