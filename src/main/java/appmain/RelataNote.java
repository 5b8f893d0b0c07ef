package appmain;

/**
 * Testi delle sezioni della relata di notifica automatica.
 */
public final class RelataNote
{
    public String partiesText = "";
    public String notificationText = "";
    public String declarationText = "";
    public String attestationText = "";
    public String signatureLine = "";
    public String footnote = "";

    public final void copyFrom(RelataNote other)
    {
        if (other == null)
            return;
        this.partiesText = other.partiesText;
        this.notificationText = other.notificationText;
        this.declarationText = other.declarationText;
        this.attestationText = other.attestationText;
        this.signatureLine = other.signatureLine;
        this.footnote = other.footnote;
    }
}
