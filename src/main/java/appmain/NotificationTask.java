package appmain;

import java.util.ArrayList;

/**
 * Dati della notifica in corso letti dall'atto della relata:
 * qualifica del mittente, parti assistite, avvocati di controparte, destinatari.
 */
public final class NotificationTask {
    public SenderRole senderRole = SenderRole.LAWYER;
    public ArrayList<AssistedParty> clients = null;
    public ArrayList<DomicileLawyer> domicileLawyers = null;
    public ArrayList<Recipient> recipients = null;
    /** oggetto del procedimento */
    public String procedureSubject = "";
    /** true se l'avvocato che notifica e' anche la prima parte assistita */
    public boolean selfDefense = false;
}
