package appmain;

import java.util.Vector;

// restrizione sui valori ammessi per un nodo (SchemaTreeNode.restrictions)
public final class ValueRestriction
{
   public Vector values = null;
}
