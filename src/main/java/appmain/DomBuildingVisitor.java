package appmain;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

// visitor che costruisce un documento DOM con un elemento per ogni nodo elemento del modello
public final class DomBuildingVisitor extends TreeVisitor
{
   private SchemaReader builder = null;
   
   public DomBuildingVisitor(SchemaReader nodeUtils)
   {
      super();
      this.builder = nodeUtils;
   }

   // crea l'elemento DOM del nodo e lo aggancia al padre (o al documento); restituisce il padre per i figli
   @Override
   public final Object visitNode(SchemaTreeNode treeNode, Object param1, Object param2, Object param3)
   {
      Document doc = (Document) param1;
      // se true, l'elemento viene creato con namespace anche per il namespace target
      Boolean uCase = (Boolean) param2;
      // ricavo il padre dalle operazioni precedenti da param3
      Element parent = (Element) param3;
      Element node = parent;
      if (treeNode.localName != null && treeNode.kind == NodeKind.ELEMENT)
      {
         if ((uCase == null || !uCase.booleanValue()) && treeNode.namespaceUri.equals(builder.targetNamespace))
         {
            node = doc.createElement(treeNode.localName);
         }
         else
         {
            node = doc.createElementNS(treeNode.namespaceUri, treeNode.localName);
         }
         // riferimento al nodo del modello
         node.setUserData("esSchemaRef", treeNode, null);
         try
         {
            // aggiungo il nodo al padre, se esiste (altrimenti diventa il root)
            if (parent != null)
            {
               parent.appendChild(node);
            }
            else
            {
               doc.appendChild(node);
            }
         }
         catch (Exception e)
         {
            throw new ValidationException(e.toString());
         }
      }
      return node;
   }
}
