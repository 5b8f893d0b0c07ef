package appmain;

// tipi di vincolo di identità
public enum IdentityConstraintType
{
   icNone, icUnique, icKey, icKeyRef
}
