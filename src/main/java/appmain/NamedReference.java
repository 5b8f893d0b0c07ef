package appmain;

// classe di rappresentazione delle voci di un elenco
public final class NamedReference
{
   String namespaceUri = null;
   String localName = null;
   XmlType info = null;
}
