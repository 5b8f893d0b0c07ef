package appmain;

// nodo radice del modello
public final class RootSchemaNode extends FormNode
{
   public RootSchemaNode()
   {
      super("", null);
   }
}
