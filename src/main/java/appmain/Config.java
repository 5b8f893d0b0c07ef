package appmain;

// versione degli schemi dell'atto in uso
public enum Config
{
   NONE, V7, V11;
}
