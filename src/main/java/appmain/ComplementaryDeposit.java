package appmain;

import java.util.Vector;

//deposito complementare: cartella con il proprio atto principale, DatiAtto.xml e allegati
public final class ComplementaryDeposit
//-------------------------------------
{
  String mainActName = null; //atto principale
  String mainActId = null; //identificativo dell'atto principale
  String directory = null; //cartella del deposito
  String signedMain = null; //atto principale firmato
  String signedData = null; //DatiAtto.xml firmato
  Vector attachments = new Vector(); //allegati (ActData)
}
