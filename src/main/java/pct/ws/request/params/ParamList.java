package pct.ws.request.params;

import java.util.ArrayList;
import java.util.List;

/**
 * Elenco dei parametri di una richiesta ai servizi web
 */
public class ParamList
{
  private List params = new ArrayList();

  public List getParams() { return params; }
}
