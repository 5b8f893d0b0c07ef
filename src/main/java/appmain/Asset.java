package appmain;

/**
 * Bene (immobile, mobile, credito) letto dall'atto di pignoramento.
 */
public final class Asset {
    public String id = "";
    /** IMM, MOB ... */
    public String kind = "";
    public String description = "";
    public String surface = "";
    public String typology = "";
    public String details = "";
    public String registryText = "";
    public String value = "";
    public String debtorText = "";
    public PostalAddress location = new PostalAddress();
}
