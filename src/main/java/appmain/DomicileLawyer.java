package appmain;

/**
 * Avvocato di controparte indicato nella relata di notifica.
 */
public final class DomicileLawyer {
    public String id = "";
    public String firstName = "";
    public String surname = "";
    public String taxCode = "";
    public String pec = "";
    public String publicEntry = "";
}
