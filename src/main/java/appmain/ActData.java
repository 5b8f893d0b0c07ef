package appmain;

//informazioni su un documento selezionato per il deposito
public final class ActData implements Cloneable
//--------------------------------------------
{
  String fileName = null;
  String filePath = null;
  ActType type = ActType.taSemplice; //tipo di documento
  ConfirmationType confirmation = ConfirmationType.aConfNone; //tipo di dichiarazione di conformità
  String description = null;
  boolean flagF = false;
  boolean flagG = false;
  String titleH = null;
  String titleI = null;
  boolean idRequired = false; //legato al DatiAtto.xml: non può ricevere un nuovo identificativo
  String id = null; //identificativo dell'allegato
  boolean complementary = false; //incluso in un deposito complementare
  String textM = null;
  int count = 0;
  boolean signed = false; //firmato in questa sessione
  boolean alreadySigned = false; //firmato in precedenza
  String signedFileName = null; //file firmato
  boolean excluded = false; //escluso dalla busta principale
  boolean verified = false; //file verificato
  String xmlDetails = null; //informazioni aggiuntive (ricevute, attestazioni)
  String xmlAttributes = null; //attributi delle informazioni aggiuntive

  //copia superficiale dell'oggetto
  public ActData copy() throws CloneNotSupportedException
  //-----------------------------------------------------
  {
    return (ActData)super.clone();
  }

  @Override
  public final Object clone() throws CloneNotSupportedException
  //-----------------------------------------------------------
  {
    return super.clone();
  }
}
