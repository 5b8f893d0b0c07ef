package appmain;

//tipo di attestazione di conformità
public enum ConfirmationType
{
  aConfNone, // 00 - nessuna
  aConfAutoScansione, // 01 - automatica per scansione
  aConfAutoScanOrig, // 02 - automatica per scansione di originale
  aConfAutoScanCopia, // 03 - automatica per scansione di copia
  aConfAutoCopiaInf, // 04 - automatica per copia informatica
  aConfAutoDupInf, // 05 - automatica per duplicato informatico
  aConfAutoEsecuzioni, // 06 - automatica per iscrizione a ruolo esecuzioni
  aConfAutoEsecOrig, // 07 - automatica per scansione di originale nei processi esecutivi
  aConfAutoEsecCopia, // 08 - automatica per scansione di copia nei processi esecutivi
  aConfByUser // 09 - prodotta da utente
}
