package appmain;

// tipo di nodo dell'albero dei file della busta (DocumentNode)
public final class DocumentNodeKind
{
  public static final int NONE = 0;
  public static final int TEXT = 1;
  public static final int TAG = 2;
  public static final int ATTACHMENT = 3;
  public static final int MAIN_ACT = 4;
  public static final int DATA_XML = 5;

  private DocumentNodeKind() {}
}
