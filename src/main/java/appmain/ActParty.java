package appmain;

import java.util.Date;

/**
 * Parte di un atto (attore, convenuto, creditore, debitore, terzo ...)
 * letta dalla pratica o dall'atto e usata per ricostruirne gli elementi.
 */
public final class ActParty {
    public String id = null;
    public String linkedId = null;
    public String natureCode = "";
    /** cognome o denominazione */
    public String name = "";
    public String firstName = "";
    public String taxCode = "";
    public String pec = "";
    public String publicEntry = "";
    public String paCode = "";
    public PostalAddress address = new PostalAddress();
    /** data di notifica del precetto */
    public Date notifyPrecettoDate = null;
    /** data del pignoramento */
    public Date pignoramentoDate = null;
}
