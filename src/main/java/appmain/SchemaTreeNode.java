package appmain;

import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

import org.xml.sax.Locator;

// classe per la rappresentazione di un elemento presente nella forma (modello)
public class SchemaTreeNode extends DefaultMutableTreeNode implements Cloneable
{
   // nome del nodo
   private String name = null;
   // riferimento al modello di appartenenza
   protected SchemaTreeModel model = null;

   // nome locale e namespace URI del nodo nello schema
   public String localName = null;
   public String namespaceUri = null;

   // tipo di dichiarazione
   public int kind = NodeKind.ELEMENT;
   // tipo di rappresentazione
   public TreeNodeType type = TreeNodeType.teNone;

   public String annotation = null;
   // posizione del nodo nel sorgente dello schema
   String sourceLocation = null;

   public String defaultValue = null;
   public String fixedValue = null;

   public String sourceText = null;

   // dati di tipo del nodo
   public XmlType info = new XmlType();
   public Object userData = null;
   public Object extraData = null;

   public String typeName = null;
   public String typeNamespace = null;

   // occorrenze minime e massime
   public int minOccurs = 1;
   public int maxOccurs = 1;

   // usi degli attributi (XmlTypeRef)
   public Vector attributeUses = null;

   // particelle di contenuto (ContentParticle)
   public Vector contentChildren = null;
   // tutti gli XmlTypeRef di attributi e contenuto
   public Vector allChildren = null;

   public boolean isNillable = false;
   public boolean isAbstract = false;

   public Object owner = null;
   public String targetName = null;

   // modelli associati al nodo (SchemaTreeModel)
   public Vector treeModels = null;

   public String baseName = null;

   // restrizioni sui valori del nodo (ValueRestriction)
   public Vector restrictions = null;

   // costruttore ad uso iniziale, prevede unicamente il valore per name
   public SchemaTreeNode(String name, Locator sourceData)
   {
      super();
      // inizializzazioni
      this.name = name;

      sourceLocation = SchemaReader.localPath(sourceData);
      if (sourceData != null)
      {
         sourceData.getLineNumber();
      }
      // riferimento reciproco tra dati di tipo e nodo
      info.owner = this;
   }

   // definisce il modello cui appartiene il nodo
   public final void setModel(SchemaTreeModel model)
   {
      this.model = model;
   }
   
   // recupera il modello cui è associato il nodo
   public final SchemaTreeModel getModel()
   {
      return model;
   }

   // copia ricorsiva delle particelle di contenuto (chiamato da copyNode())
   private void cloneChildren(SchemaTreeNode copiedOwner, Vector fromChildren, Vector toChildren, boolean copyingAsAttribute) throws CloneNotSupportedException
   {
      for (int i = 0; i < fromChildren.size(); i++)
      {
         ContentParticle toItem = new ContentParticle();
         toChildren.add(toItem);

         // duplico il campo .items
         ContentParticle fromItem;
         if ((fromItem = (ContentParticle) fromChildren.elementAt(i)).items != null && fromItem.items.size() > 0)
         {
            toItem.items = new Vector();
            for (int j = 0; j < fromItem.items.size(); j++)
            {
               XmlTypeRef fromRef, toRef;
               (toRef = (XmlTypeRef) (fromRef = (XmlTypeRef) fromItem.items.elementAt(j)).copyType(copyingAsAttribute)).owner = copiedOwner;
               toItem.items.add(toRef);

               // aggiungo anche all'elenco completo del nodo
               if (copiedOwner.allChildren == null)
               {
                  copiedOwner.allChildren = new Vector();
               }
               copiedOwner.allChildren.add(toRef);
            }
         }
         // duplico il campo .children
         if (fromItem.children != null && fromItem.children.size() > 0)
         {
            toItem.children = new Vector();
            cloneChildren(copiedOwner, fromItem.children, toItem.children, copyingAsAttribute);
         }
      }
   }
   
   // copia il nodo con dati di tipo, contenuto e attributi;
   // i modelli associati vengono copiati solo se justRootNode è false
   public final SchemaTreeNode copyNode(final boolean justRootNode, final boolean copyingAsAttribute)
   {
      SchemaTreeNode result = (SchemaTreeNode) super.clone();
      try
      {
         result.info = this.info.copyType(copyingAsAttribute);
         result.info.owner = result;

         // azzero gli elenchi, ricostruiti sotto
         result.attributeUses = null;
         result.contentChildren = null;
         result.allChildren = null;

         result.treeModels = null;

         // la copia non appartiene ad alcun modello
         result.model = null;

         if (contentChildren != null && contentChildren.size() > 0)
         {
            result.contentChildren = new Vector();
            cloneChildren(result, this.contentChildren, result.contentChildren, copyingAsAttribute);
         }
         // processo anche gli attributi
         if (attributeUses != null && attributeUses.size() > 0)
         {
            // creo una nuova lista
            result.attributeUses = new Vector();
            for (int i = 0; i < attributeUses.size(); i++)
            {
               XmlTypeRef fromRef, toRef;
               (toRef = (XmlTypeRef) (fromRef = (XmlTypeRef) attributeUses.elementAt(i)).copyType(copyingAsAttribute)).owner = result;
               // accodo alla nuova lista
               result.attributeUses.add(toRef);

               // aggiungo anche all'elenco completo del nodo
               if (result.allChildren == null)
               {
                  result.allChildren = new Vector();
               }
               result.allChildren.add(toRef);
            }
         }
      }
      catch (CloneNotSupportedException e)
      {
         throw new ValidationException("Errore in ESSchemaTreeNode.clone(): " + e.toString());
      }
      if (!justRootNode && treeModels != null)
      {
         result.treeModels = new Vector();
         for (int i = 0; i < treeModels.size(); i++)
         {
            SchemaTreeModel copyModel = SchemaReader.cloneModelFromRoot((SchemaTreeModel) treeModels.elementAt(i));
            // accodo alla nuova lista
            result.treeModels.add(copyModel);
         }
      }
      // restituisco il clone
      return result;
   }

   // restituisce il nome memorizzato nel nodo
   public final String getName()
   {
      return name;
   }
}
