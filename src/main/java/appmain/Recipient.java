package appmain;

/**
 * Soggetto a cui si notifica: direttamente all'indirizzo pec oppure presso
 * l'avvocato del domicilio eletto o il procuratore domiciliatario.
 */
public final class Recipient extends PersonEntry {
    public String pec = "";
    public String publicEntry = "";
    /** ID dell'avvocato di controparte (DomicileLawyer.id) */
    public String lawyerRef = "";
    /** true = presso domicilio eletto, false = presso il procuratore */
    public boolean electedDomicile = false;
}
