package appmain;

/**
 * Costanti delle modalità di chiamata
 */
public final class CallMode
{
  public final static int REQUEST = 1;
  public final static int EXECUTE = 2;
  
  /** Tipologie di modalità possibili */
  private final static int[] modes =
  {
    REQUEST,
    EXECUTE };

  /** Elenco delle modalità possibili */
  public static int[] values()
  {
    return (int[])modes.clone();
  }

}
