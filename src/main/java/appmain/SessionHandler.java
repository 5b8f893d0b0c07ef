package appmain;

//schema dell'atto di un deposito complementare: namespace, elemento radice, file .xsd
public final class SessionHandler
//-------------------------------
{
  String namespace = null;
  String element = null;
  String file = null;
}
