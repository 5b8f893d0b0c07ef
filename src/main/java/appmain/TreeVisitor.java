package appmain;

import java.util.Enumeration;

import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

// visita ricorsiva dei nodi di un modello: il risultato di visitNode() viene passato ai figli
public class TreeVisitor
{
   public Object visitNode(SchemaTreeNode node, Object param1, Object param2, Object param3)
   {
      return null;
   }

   // la visita si interrompe al primo risultato non nullo restituito da un discendente
   public final Object visitTree(SchemaTreeModel treeModel, TreePath currentPath, Object param1, Object param2, Object param3, int depth)
   {
      // prelevo il nodo corrente ed eseguo su di esso la visita
      final SchemaTreeNode current = (SchemaTreeNode) currentPath.getLastPathComponent();
      param3 = visitNode(current, param1, param2, param3);
      // scendo nei discendenti (livello successivo)
      if (current.getChildCount() >= 0)
      {
         for (Enumeration enu = current.children(); enu.hasMoreElements();)
         {
            final Object result;
            if ((result = visitTree(treeModel, currentPath.pathByAddingChild(((TreeNode) enu.nextElement())),
               param1, param2, param3, depth + 1)) != null)
            {
               return result;
            }
         }
      }
      return null;
   }
}
