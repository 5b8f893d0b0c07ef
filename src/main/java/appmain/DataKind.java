package appmain;

// tipo di dato di un campo (XmlType.kind): i valori 2-16 sono quelli di XmlType.typeLabel()
public final class DataKind
{
   public static final int NONE = 1;
   public static final int ANY = 2;
   public static final int INTEGER = 3;
   public static final int STRING = 4;
   public static final int NORMALIZED_STRING = 5;
   public static final int BOOLEAN = 6;
   public static final int DATE = 7;
   public static final int NMTOKEN = 8;
   public static final int CURRENCY = 9;
   public static final int FLOAT = 10;
   public static final int DOUBLE = 11;
   public static final int DECIMAL = 12;
   public static final int YEAR = 13;
   public static final int DATE_TIME = 14;
   public static final int TIME = 15;
   public static final int BASE64 = 16;
   // riferimento a un allegato (id) e a un elenco di allegati annidati
   public static final int ATTACHMENT_REF = 17;
   public static final int NESTED_ATTACHMENT_REF = 18;
   // indice della busta (non mostrato nel form)
   public static final int ENVELOPE_INDEX = 19;
   // sezione (didascalia ricostruita dal contenuto)
   public static final int SECTION = 20;

   private DataKind()
   {
   }
}
