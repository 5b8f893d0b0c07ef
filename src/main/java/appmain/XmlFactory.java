package appmain;

import org.w3c.dom.Document;
import org.w3c.dom.Element;


// costruzione dei frammenti XML con cui il form carica soggetti e destinatari scelti dagli elenchi
// (stessa forma degli elementi costruiti da MainMenuPanel)
public final class XmlFactory
{
   private XmlFactory()
   {
   }

   // documento con radice name e i dati del professionista (cognome, nome, codice fiscale, indirizzo)
   public static Document createSubjectDocument(Lawyer subject, String name)
   {
      return MainMenuPanel.createAvvocatoDocument(subject, name);
   }

   // documento con la sola radice name
   public static Document createEmptyDocument(String name) throws Exception
   {
      return XmlUtils.newDocument(name);
   }

   // elemento vuoto name nel namespace ns, radice di un nuovo documento
   public static Element createElement(String ns, String name) throws Exception
   {
      Document doc = XmlUtils.newDocument("");
      Element el = doc.createElementNS(ns, name);
      doc.appendChild(el);
      return el;
   }

   private static Element createPersona(Document doc, String ns, ActParty rec)
   {
      Element el = doc.createElementNS(ns, "PersonaFisica");
      String name = rec.name;
      if (rec.firstName != null && rec.firstName.length() > 0)
      {
         name += " " + rec.firstName;
      }
      el.appendChild(XmlUtils.createTextElement(doc, ns, "denominazione", name, null, null));
      el.appendChild(XmlUtils.createTextElement(doc, ns, "codiceFiscale", rec.taxCode, null, null));
      return el;
   }

   // soggetto notificato: dati della persona e notifica diretta all'indirizzo pec
   public static Element createNotifiedSubjectElement(ActParty rec, String ns, String name) throws Exception
   {
      Element el = createElement(ns, name);
      Document doc = el.getOwnerDocument();
      el.appendChild(createPersona(doc, ns, rec));
      Element notifica = doc.createElementNS(ns, "NotificaDiretta");
      notifica.appendChild(XmlUtils.createTextElement(doc, ns, "indirizzoPec", rec.pec, null, null));
      notifica.appendChild(XmlUtils.createTextElement(doc, ns, "pubblicoElenco", rec.publicEntry, null, null));
      el.appendChild(notifica);
      return el;
   }

   // destinatario (parte dell'anagrafica della pratica), con ID quello dato o il successivo del modello
   public static Element createRecipientElement(ActParty rec, String ns, String name, SchemaTreeModel instance, String id)
   {
      return MainMenuPanel.createParteElement(rec, ns, name, instance, id);
   }
}
