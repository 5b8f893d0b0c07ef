package appmain;

// nodo radice del modello
public final class RootSchemaNode extends SchemaTreeNode
{
   public RootSchemaNode()
   {
      super("", null);
   }
}
