package appmain;

/**
 * Errore nella richiesta ai servizi telematici
 */
public class PctException extends Exception
{
  public PctException( String message )
  {
    super( message );
  }

  public PctException( String message, Throwable cause )
  {
    super( message, cause );
  }
}
