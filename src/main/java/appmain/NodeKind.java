package appmain;

// tipo di dichiarazione di un nodo del modello (SchemaTreeNode.kind)
public final class NodeKind
{
   public static final int ELEMENT = 1;
   public static final int ALL = 2;
   public static final int CHOICE = 3;
   public static final int SEQUENCE = 4;
   public static final int TEXT = 5;

   private NodeKind()
   {
   }
}
