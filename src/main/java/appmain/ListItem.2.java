package appmain;

// classe di rappresentazione delle voci di un elenco
public final class ListItem
{
   String namespaceUri = null;
   String localName = null;
   XmlType info = null;
}
