package appmain;

//schema dell'atto di un deposito complementare: namespace, elemento radice, file .xsd
public final class SchemaInfo
//-------------------------------
{
  String namespace = null;
  String element = null;
  String file = null;
}
