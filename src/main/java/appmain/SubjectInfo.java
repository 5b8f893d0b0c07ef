package appmain;

/**
 * Informazioni relative ad un singolo soggetto
 */
public final class SubjectInfo
{
  public String surname = "";
  public String name = "";
  public String fiscalCode = "";
  public String pec = "";
}
