package pct.ws.request.params;

import java.util.ArrayList;
import java.util.List;

/**
 * Criteri di ordinamento di una richiesta ai servizi web
 */
public class OrderBy
{
  private List entries = new ArrayList();

  public List getEntries() { return entries; }
}
