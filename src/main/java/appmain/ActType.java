package appmain;

//tipo di atto
public enum ActType
{
  taSemplice, // 00 - allegato semplice

  taProcuraLiti, // 01 - procura alle liti

  taNIR, // 02 - nota di iscrizione a ruolo

  taRicPagContribUni, // 03 - ricevuta pagamento contributo unificato [non telematica]

  taRicTelematica, // 04 - ricevuta di pagamento telematico

  taNotificaAccettazione, // 05 - ricevuta di accettazione (PEC)

  taNotificaConsegna, // 06 - ricevuta di avvenuta consegna (PEC)

  taAttestazioneConformita, // 07 - attestazione di conformità
  taAttestConfByUser, // 08 - attestazione di conformità prodotta da utente
  taAttestConfAuto, // 09 - attestazione di conformità automatica

  taRichiestaParteExArt21, // 10 - nota di richiesta di parte ex art.21

  taIstanza492bis, // 11 - istanza 492-bis cpc depositata
  taAutorizzazionePresidenteTribunale, // 12 - autorizzazione del Pres. Del Tribunale
  taComunicazioneVerbaleUfficioGiudiziario, // 13 - comunicazione del verbale redatto dall'uff. giud.
  taComunicazioneUfficioGiudiziarioRigettoIstanza, // 14 - comunicazione dell'uff. giud. di rigetto istanza

  //esecuzioni
  taProcessoVerbale, // 15 - copia conforme del processo verbale nelle espropriazioni mobiliari presso il debitore
  taAttoCitazione, // 16 - copia conforme dell'atto di citazione nelle espropriazioni mobiliari presso terzi
  taPignoramento, // 17 - copia conforme dell'atto di pignoramento nelle espropriazioni immobiliari
  taTrascrizionePignoramento, // 18 - copia conforme dell'atto di trascrizione del pignoramento nelle espropriazioni immobiliari
  taTitoloEsecutivo, // 19 - copia conforme del titolo esecutivo nelle esecuzioni forzate
  taPrecetto, // 20 - copia conforme del precetto nelle esecuzioni forzate

  // Sezione Modalita Sanitarie
  taOrdinanzaInizioTSO, // 21 - ordinanza di inizio TSO
  taCertificatoMedicoRichiedente, // 22 - certificato del medico richiedente
  taCertificatoMedicoConvalidante, // 23 - certificato del medico convalidante
  taAccettazionePaziente, // 24 - accettazione del paziente
  taRichiestaProrogaAUSL, // 25 - proroga AUSL
  taRichiestaRevocaAUSL, // 26 - revoca AUSL
  taComunicazioneAUSL, // 27 - comunicazione AUSL

  taAttoVeicolato, // 28 - atto veicolato
  taDelegaSportelloProssimita, // 29 - atto di delega dell'ufficio di prossimità

  taProcuraCalce, // 30 - procura in calce/margine
  taProcuraSpeciale, // 31 - procura speciale

  taCopiaProvvedimento, // 32 - copia autentica del provvedimento impugnato
  taIstanzaExArt369, // 33 - istanza ex art. 369 c.p.c.
  taIstanzaGratuitoPatrocinio, // 34 - istanza per il gratuito patrocinio
  taIstanzaSollecitaFissazione, // 35 - istanza per sollecitare la fissazione dell'udienza
  taIstanzaRiunioneRicorsi, // 36 - istanza per la riunione di ricorsi
  taPatrocinioSpeseStato, // 37 - patrocinio a spese dello stato

  taProcuraAttoPubblico, // 38 - procura atto pubblico

  taAttoDaNotificareAvv, // 39 - atto da notificare predisposto dall'avvocato
  taAttoDaNotificarePW, // 40 - atto/documento/provvedimento da notificare estratto dal fascicolo informatico
  taAttoDocScanned, // 41 - atto scansionato [copia autentica della Cancelleria]
  taRelataNotificaAuto // 42 - relata di notifica via pec
}
