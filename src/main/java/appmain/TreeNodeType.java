package appmain;

// tipi di rappresentazione
public enum TreeNodeType
{
   teNone, teESBase, teSimple, teComplex;
}
