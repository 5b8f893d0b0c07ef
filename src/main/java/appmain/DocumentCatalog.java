package appmain;

//tipi di atto inseribili
public final class DocumentCatalog
{
  //codici di registro allineati al tipo di atto
  public static final String[] typeCodes =
    {
      "SM",	//taSemplice // 00 - allegato semplice
      "PL",	//taProcuraLiti // 01 - procura alle liti
      "IR",	//taNIR // 02 - nota di iscrizione a ruolo
      "SM",	//taRicPagContribUni // 03 - ricevuta pagamento contributo unificato [non telematica]
      "RT",	//taRicTelematica // 04 - ricevuta di pagamento telematico
      "SM",	//taNotificaAccettazione // 05
      "SM",	//taNotificaConsegna // 06
      "SM",	//taAttestazioneConformita // 07
      "SM",	//taAttestConfByUser // 08 - attestazione di conformità prodotta da utente
      "SM",	//taAttestConfAuto // 09 - attestazione di conformità automatica
      "SM",	//taRichiestaParteExArt21 // 10 - nota di richiesta di parte ex art.21
      "SM",	//taIstanza492bis // 11 - istanza 492-bis cpc depositata
      "SM",	//taAutorizzazionePresidenteTribunale // 12 - autorizzazione del Pres. Del Tribunale
      "SM",	//taComunicazioneVerbaleUfficioGiudiziario // 13 - comunicazione del verbale redatto dall'uff. giud.
      "SM",	//taComunicazioneUfficioGiudiziarioRigettoIstanza // 14 - comunicazione dell'uff. giud. di rigetto istanza
      "SM",	//taProcessoVerbale // 15 - copia conforme del processo verbale nelle espropriazioni mobiliari presso il debitore
      "SM",	//taAttoCitazione // 16 - copia conforme dell'atto di citazione nelle espropriazioni mobiliari presso terzi
      "SM",	//taPignoramento // 17 - copia conforme dell'atto di pignoramento nelle espropriazioni immobiliari
      "SM",	//taTrascrizionePignoramento // 18 - copia conforme dell'atto di trascrizione del pignoramento nelle espropriazioni immobiliari
      "SM",	//taTitoloEsecutivo // 19 - copia conforme del titolo esecutivo nelle esecuzioni forzate
      "SM",	//taPrecetto // 20 - copia conforme del precetto nelle esecuzioni forzate
      "SM",	//taOrdinanzaInizioTSO // 21 - ordinanza di inizio TSO
      "SM",	//taCertificatoMedicoRichiedente // 22 - certificato del medico richiedente
      "SM",	//taCertificatoMedicoConvalidante // 23 - certificato del medico convalidante
      "SM",	//taAccettazionePaziente // 24 - accettazione del paziente
      "SM",	//taRichiestaProrogaAUSL // 25 - proroga AUSL
      "SM",	//taRichiestaRevocaAUSL // 26 - revoca AUSL
      "SM",	//taComunicazioneAUSL // 27 - comunicazione AUSL
      "SM",	//taAttoVeicolato // 28 - atto veicolato
      "SM",	//taDelegaSportelloProssimita // 29 - atto di delega dell'ufficio di prossimità
      "PC",	//taProcuraCalce // 30 - procura in calce/margine
      "D",	//taProcuraSpeciale // 31 - procura speciale
      "A",	//taCopiaProvvedimento // 32 - copia autentica del provvedimento impugnato
      "IA",	//taIstanzaExArt369 // 33 - istanza ex art. 369 c.p.c.
      "SM",	//taIstanzaGratuitoPatrocinio // 34 - istanza per il gratuito patrocinio
      "SM",	//taIstanzaSollecitaFissazione // 35 - istanza per sollecitare la fissazione dell'udienza
      "SM",	//taIstanzaRiunioneRicorsi // 36 - istanza per la riunione di ricorsi
      "SM",	//taPatrocinioSpeseStato // 37 - patrocinio a spese dello stato
      "SM",	//taProcuraAttoPubblico // 38 - procura atto pubblico
      "",	//taAttoDaNotificareAvv // 39 - atto da notificare predisposto dall'avvocato
      "",	//taAttoDaNotificarePW // 40 - atto/documento/provvedimento da notificare estratto dal fascicolo informatico
      "",	//taAttoDocScanned // 41 - atto scansionato [copia autentica della Cancelleria]
      ""	//taRelataNotificaAuto // 42 - relata di notifica via pec
    };

  public static final String[] typeNames =
    {
      "allegato semplice", // 00
      "procura alle liti", // 01
      "nota di iscrizione a ruolo", // 02
      "ricevuta pagamento contributo unificato NON telematica", // 03
      "ricevuta di pagamento telematico", // 04
      "ricevuta di accettazione (PEC)", // 05
      "ricevuta di avvenuta consegna (PEC)", // 06
      "attestazione di conformità", // 07
      "attestazione di conformità prodotta da utente", // 08
      "attestazione di conformità automatica", // 09
      "nota di richiesta di parte ex art.21", // 10
      "istanza 492-bis cpc depositata", // 11
      "autorizzazione del Pres. Del Tribunale", // 12
      "comunicazione del verbale redatto dall'uff. giud.", // 13
      "comunicazione dell'uff. giud. di rigetto istanza", // 14
      "copia conforme del processo verbale nelle espropriazioni mobiliari presso il debitore", // 15
      "copia conforme dell'atto di citazione nelle espropriazioni mobiliari presso terzi", // 16
      "copia conforme dell'atto di pignoramento nelle espropriazioni immobiliari", // 17
      "copia conforme dell'atto di trascrizione del pignoramento nelle espropriazioni immobiliari", // 18
      "copia conforme del titolo esecutivo nelle esecuzioni forzate", // 19
      "copia conforme del precetto nelle esecuzioni forzate", // 20
      "ordinanza di inizio TSO", // 21
      "certificato del medico richiedente", // 22
      "certificato del medico convalidante", // 23
      "accettazione del paziente", // 24
      "proroga AUSL", // 25
      "revoca AUSL", // 26
      "comunicazione AUSL", // 27
      "atto veicolato", // 28
      "atto di delega dell'ufficio di prossimità", // 29
      "procura in calce/margine", // 30
      "procura speciale", // 31
      "copia autentica del provvedimento impugnato", // 32
      "istanza ex art. 369 c.p.c.", // 33
      "istanza per il gratuito patrocinio", // 34
      "istanza per sollecitare la fissazione dell'udienza", // 35
      "istanza per la riunione di ricorsi", // 36
      "patrocinio a spese dello stato", // 37
      "procura atto pubblico", // 38
      "atto da notificare predisposto dall'avvocato", // 39
      "atto/documento/provvedimento da notificare estratto dal fascicolo informatico", // 40
      "atto scansionato / copia autentica della Cancelleria", // 41
      "relata di notifica via pec" // 42
    };

  //estensioni di file accettate nella lista dei documenti, tutte in minuscolo
  public static String[] allowedExtensions = { ".pdf", ".rtf", ".txt", ".jpg", ".jpeg", ".gif", ".tiff", ".tif",
                                               ".xml", ".eml", ".msg", ".zip", ".rar", ".arj", ".p7m" };

  public static String allowedExtensionsLabel = "Documenti PDF, RTF, TXT, JPG, JPEG, GIF, TIFF, TIF, XML, EML, "
                                              + "MSG, ZIP, RAR, ARJ";

  //tipi di attestazione di conformità
  private static String[] confDescriptions =
    {
      "nessuna", // aConfNone
      "automatica per scansione", // aConfAutoScansione
      "automatica per scansione di originale", // aConfAutoScanOrig
      "automatica per scansione di copia", // aConfAutoScanCopia
      "automatica per copia informatica", // aConfAutoCopiaInf
      "automatica per duplicato informatico", // aConfAutoDupInf
      "automatica per iscr. a ruolo esecuzioni", // aConfAutoEsecuzioni
      "automatica per scansione di originale nei processi esecutivi", // aConfAutoEsecOrig
      "automatica per scansione di copia nei processi esecutivi", // aConfAutoEsecCopia
      "prodotta da utente" // aConfByUser
    };

  public static boolean isReceiptOrConformity(ActType type)
  //--------------------------------------------------------
  {
    if (type == ActType.taNotificaAccettazione || type == ActType.taNotificaConsegna || type == ActType.taAttestazioneConformita)
    {
      return true;
    }
    return false;
  }

  //restituisce la descrizione del tipo di conformità
  public static String getConfDescription(ConfirmationType type)
  //-----------------------------------------------------------
  {
    return confDescriptions[type.ordinal()];
  }
}
