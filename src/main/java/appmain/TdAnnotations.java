package appmain;

// tipo di descrizione della cartella: nessuna, libera, anno, anno e data
public enum TdAnnotations
{
   tdNone, tdLibera, tdAnno, tdAnnoData;
}
