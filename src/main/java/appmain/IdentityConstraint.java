package appmain;

import org.relaxng.datatype.ValidationContext;

// vincolo di identità (unique, key, keyref)
public final class IdentityConstraint
{
   // caratteristiche di un vincolo
   public IdentityConstraintType constraintType = IdentityConstraintType.icNone;
   public String name = null;

   public String refName = null;
   public IdentityConstraint referencedConstraint;

   public String prefix = null;
   public String namespaceUri = null;

   // contesto di validazione per la risoluzione dei prefissi
   public ValidationContext validationContext = null;

   // stringa per la determinazione del nodo in cui applicare il vincolo
   public String selectorPath = null;

   // elenco dei campi (relativi al 'selectorPath')
   public SchemaTreeNode[] fields = null;

   public IdentityConstraint(SchemaReader nodeUtils)
   {
   }
}
