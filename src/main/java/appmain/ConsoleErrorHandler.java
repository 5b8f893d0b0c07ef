package appmain;

import java.io.PrintStream;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

// gestore degli errori del parser degli schemi: stampa i messaggi sullo stream indicato
public final class ConsoleErrorHandler implements ErrorHandler
{
   private PrintStream out = null;

   public ConsoleErrorHandler(PrintStream out)
   {
      this.out = out;
   }

   private void print(String level, SAXParseException e)
   {
      out.println(level + ": " + e.getMessage() + " (" + e.getSystemId() + ", riga " + e.getLineNumber() + ", colonna " + e.getColumnNumber() + ")");
   }

   public void warning(SAXParseException e)
   {
      print("Avviso", e);
   }

   public void error(SAXParseException e)
   {
      print("Errore", e);
   }

   public void fatalError(SAXParseException e) throws SAXParseException
   {
      print("Errore fatale", e);
      throw e;
   }
}
