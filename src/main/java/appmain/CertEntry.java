package appmain;

//certificato restituito dal servizio di firma remota
public final class CertEntry
{
  public String id = null;
  public byte[] value = null;
}
