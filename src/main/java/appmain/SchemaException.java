package appmain;

// errore nella lettura dello schema o nella costruzione/caricamento del modello
public class SchemaException extends RuntimeException
{
   public SchemaException(String message)
   {
      super(message);
   }
}
