package appmain;

// tipo di componente dello schema cercato da SchemaReader
public final class ComponentKind
{
   public static final int ELEMENT = 1;
   public static final int COMPLEX_TYPE = 2;
   public static final int SIMPLE_TYPE = 3;
   public static final int ANY_TYPE = 4;
   public static final int ATTRIBUTE = 5;
   public static final int ATTRIBUTE_GROUP = 6;
   public static final int MODEL_GROUP = 7;

   private ComponentKind()
   {
   }
}
