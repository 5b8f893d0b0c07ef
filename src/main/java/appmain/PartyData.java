package appmain;

/**
 * Parte della relata di notifica (parte assistita, controparte, avvocato di controparte)
 * letta dal file della pratica.
 */
public final class PartyData {
    public boolean isLegalEntity = false;
    public String surname = "";
    public String firstName = "";
    public String taxCode = "";
    public String vatNumber = "";
    public String legalRepresentative = "";
    public String pec = "";
    public String publicEntry = "";
}
