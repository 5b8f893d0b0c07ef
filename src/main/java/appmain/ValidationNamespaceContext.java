package appmain;

import java.util.Iterator;

import javax.xml.namespace.NamespaceContext;

import org.relaxng.datatype.ValidationContext;

// implementazione di NamespaceContext per il contesto di risoluzione dei prefissi durante la validazione
final class ValidationNamespaceContext implements NamespaceContext
{
   // contesto di validazione originario
   private ValidationContext validationContext = null;
   
   public ValidationNamespaceContext(SchemaReader nodeUtils, ValidationContext vContext)
   {
      this.validationContext = vContext;
   }
   
   // risolve un prefisso dato
   @Override
   public final String getNamespaceURI(String prefix)
   {
      final String result;
      if (validationContext != null)
      {
         result = validationContext.resolveNamespacePrefix(prefix);
      }
      else
      {
         throw new ValidationException("nsVContext non inizializzata");
      }
      return result;
   }

   // NOP
   @Override
   public final Iterator getPrefixes(String namespaceUri)
   {
      return null;
   }
   
   // NOP
   @Override
   public final String getPrefix(String namespaceUri)
   {
      return null;
   }
}
