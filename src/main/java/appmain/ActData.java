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
  boolean flagJ = false;
  String textK = null;
  boolean flagL = false;
  String textM = null;
  int count = 0;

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
