package appmain;

// tipi di vincolo di identità
public enum ConstraintKind
{
   icNone, icUnique, icKey, icKeyRef
}
