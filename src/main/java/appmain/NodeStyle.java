package appmain;

// tipi di rappresentazione
public enum NodeStyle
{
   teNone, teESBase, teSimple, teComplex;
}
