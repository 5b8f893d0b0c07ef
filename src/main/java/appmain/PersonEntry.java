package appmain;

/**
 * Persona fisica o giuridica indicata nella relata di notifica.
 */
public class PersonEntry {
    /** denominazione */
    public String name = "";
    public String taxCode = "";
    public String vatNumber = "";
    public String legalRepresentative = "";
    public boolean legalEntity = false;
}
