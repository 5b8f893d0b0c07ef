package appmain;

/**
 * Titolo esecutivo (o non esecutivo) letto dall'atto: intestazione, descrizione, creditore e debitore.
 */
public final class EnforcementTitle {
    public String header = "";
    public String description = "";
    public String creditor = "";
    public String debtor = "";
}
