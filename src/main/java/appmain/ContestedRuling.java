package appmain;

import java.util.Date;

/**
 * Provvedimento impugnato.
 */
public final class ContestedRuling {
    public String office = "";
    public String role = "";
    public String rite = "";
    public String number = "";
    public String sub = "";
    public String fileYear = "";
    public String rulingNumber = "";
    public String bis = "";
    public String rulingYear = "";
    public String type = "";
    public String nature = "";
    public Date depositDate = null;
}
