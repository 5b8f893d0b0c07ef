package appmain;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

import app.widgets.LimitedDocument;

/**
 * Documento che accetta solo lettere, cifre e i caratteri -_ .()
 */
public final class NameFilterDocument extends LimitedDocument
{
  /** @see LimitedDocument#LimitedDocument(int,boolean) */
  public NameFilterDocument(ActPanel owner,int size, boolean required)
  {
    super(size, required);
  }
  
  @Override
  public final void insertString(int offs, String str, AttributeSet a) throws BadLocationException
  {
    String allowed="-_ .()";
    for(int i=0;i<str.length();i++)
    {
      char c;
      int ct;
      if((ct=Character.getType(c=str.charAt(i)))==Character.LOWERCASE_LETTER)
      {
      	continue;
      }
      if(ct==Character.UPPERCASE_LETTER)
      {
      	continue;
      }
      if(ct==Character.DECIMAL_DIGIT_NUMBER)
      {
      	continue;
      }
      if(allowed.indexOf(c)>=0)
      {
      	continue;
      }
      return;
    }// end of for
    super.insertString(offs, str, a);
  }// end insertString() - LimitedDocument
  
}// end of NameFilterDocument - class
