package appmain;

import java.util.ArrayList;
import java.util.Vector;

import javax.swing.tree.DefaultTreeModel;

// classe principale per la rappresentazione del modello (documento) in memoria
public final class SchemaTreeModel extends DefaultTreeModel
{
   public Vector entries = null;

   // ultimo ID assegnato (vedere nextId())
   public int idCounter = 0;

   SchemaTreeModel parentModel = null;

   // indica se il targetNamespace è dichiarato come namespace di default:
   // in tal caso non riceve prefisso, altrimenti riceve il prefisso "p"
   public boolean defaultNsDeclared = false;

   // attributi degli elementi dello schema
   public String targetNamespace = "";
   public String schemaLocation = "";
   public String versionText = "";

   public String titleText = "";
   public String labelText = "";
   public String descriptionText = "";

   // elenco dei namespace registrati tramite resolvePrefix(String)
   Vector usedNamespaces = new Vector();

   // liste di namespace e prefissi associati (1:1);
   // riempite in resolvePrefix() e pulite in reset()
   private ArrayList namespaceUris = new ArrayList();
   private ArrayList namespacePrefixes = new ArrayList();

   // contatore dei prefissi "ns0", "ns1", ... allocati in resolvePrefix()
   private int nextPrefixIndex = 0;

   public SchemaTreeModel(SchemaTreeNode root)
   {
      super(root);
   }

   // costruttore del modello predefinito: la radice viene associata al modello
   private SchemaTreeModel(RootSchemaNode root)
   {
      super(root);
      root.setModel(this);
   }

   // crea un modello predefinito contenente un elemento nodo di tipo RootSchemaNode
   public static SchemaTreeModel createDefault()
   {
      RootSchemaNode root = new RootSchemaNode();
      return new SchemaTreeModel(root);
   }

   // incrementa ID e restituisce come stringa
   public final String nextId()
   {
      idCounter++;
      return Integer.valueOf(idCounter).toString();
   }
   
   // pulisce tutti gli elenchi di namespace
   public final void reset()
   {
      namespaceUris.clear();
      namespacePrefixes.clear();
      nextPrefixIndex = 0;
   }

   // recupera il prefisso (seguito da ":") associato al namespace dato, allocandone uno nuovo se necessario;
   // con quietMode le collisioni di prefisso non vengono corrette (messaggio solo in debug)
   public final String resolvePrefix(String ns, final boolean quietMode)
   {
      final int slotCount = namespaceUris.size();
      String result = "";

      // a) per namespace nulli o vuoti, restituisco stringa vuota;
      // b) per il namespace target dichiarato come default, restituisco stringa vuota;
      // c) se il namespace è quello di XML Schema, restituisco il prefisso standard "xs:"
      if (ns == null || ns.trim().length() <= 0)
      {
         return result;
      }
      else if (ns.equals(targetNamespace) && defaultNsDeclared)
      {
         return result;
      }
      else if (ns.equals("http://www.w3.org/2001/XMLSchema"))
      {
         return "xs:";
      }
      else
      {
         result = "";
      }

      // d) cerco un prefisso già assegnato al namespace
      for (int i = 0; i < slotCount; i++)
      {
         if (((String) namespaceUris.get(i)).equals(ns))
         {
            result = (String) namespacePrefixes.get(i);
            break;
         }
      }
      if (result.length() == 0)
      {
         // e) "xsi" per il namespace XML Schema instance;
         // f) "p" per il namespace target non dichiarato come default;
         // g) prefisso da configurazione, se disponibile;
         // h) altrimenti alloco un prefisso "ns0", "ns1", ...
         if (ns.equals("http://www.w3.org/2001/XMLSchema-instance"))
         {
            result = "xsi";
         }
         else if (ns.equals(targetNamespace) && !defaultNsDeclared)
         {
            // targetNamespace indicato con prefisso "p"
            result = "p";
         }
         else if (AppSettings.interactiveMode &&
            (result = AppSettings.getPrefix(ns, false)) != null && result.length() > 0)
         {
            // nessuna operazione
         }
         else
         {
            result = "ns" + Integer.valueOf(nextPrefixIndex).toString();
            nextPrefixIndex++;
         }
         // controllo delle collisioni con i prefissi già assegnati
         boolean checkCollisions = true;
         while (checkCollisions)
         {
            checkCollisions = false;
            for (int i = 0; i < namespacePrefixes.size(); i++)
            {
               if (((String) namespacePrefixes.get(i)).equals(result))
               {
                  if (quietMode)
                  {
                     if (AppSettings.debug)
                     {
                        System.out.println("Collisione di prefissi in custom wizard: " + result);
                        System.out.println("ns1 = " + (String) namespaceUris.get(i));
                        System.out.println("ns2 = " + ns);
                        System.out.println();
                     }
                  }
                  else
                  {
                     System.out.println("ATTENZIONE: Collisione di prefissi: " + result);
                     System.out.println("ns1 = " + (String) namespaceUris.get(i));
                     System.out.println("ns2 = " + ns);
                     System.out.println();
                     System.out.println("ATTENZIONE: aggiustamento prefisso");

                     result += "2";
                     // ricontrollo il prefisso modificato
                     checkCollisions = true;
                  }
                  break;
               }
            }
         }
         namespaceUris.add(ns);
         namespacePrefixes.add(result);
      }
      // restituisco il valore del prefisso contenuto
      return result + ":";
   }

   // registra un namespace con prefisso tra i namespace utilizzati e ne restituisce il prefisso
   public final String resolvePrefix(String ns)
   {
      String result = resolvePrefix(ns, false);
      if (result != null && result.length() > 0)
      {
         int slotIndex = -1;
         for (int i = 0; i < usedNamespaces.size(); i++)
         {
            if (((String) usedNamespaces.elementAt(i)).equals(ns))
            {
               slotIndex = i;
               break;
            }
         }
         if (slotIndex == -1)
         {
            // se non è stato trovato, lo memorizzo
            usedNamespaces.add(ns);
         }
      }
      return result;
   }
}
