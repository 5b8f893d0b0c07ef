package appmain;

// tipo di nodo dell'albero ruolo - materia - oggetto (StructureNode)
public final class StructureNodeKind
{
  public static final int ROOT = 0;
  public static final int GROUP = 1;
  public static final int ROLE = 2;
  public static final int MATTER = 3;
  public static final int OBJECT = 4;

  private StructureNodeKind() {}
}
