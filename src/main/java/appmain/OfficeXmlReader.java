/*
 * Turns each element whose class attribute is "Ufficio" into a CourtOffice record and appends it
 * to the shared list. XmlElementHandler calls parseElement once for each element with a matching
 * tag. The method reads the CODICEUFFICIO, TIPOUFFICIO and LOCALITA child properties and adds a
 * record only when all three are non-empty.
 */
package appmain;

import java.util.List;
import java.util.Vector;

import org.w3c.dom.Element;

public final class OfficeXmlReader extends XmlElementHandler {
    
    @Override
    protected void parseElement(Element elem, List records) {
        String role = elem.getAttribute("class");
        // The DOM getAttribute call returns an empty string for a missing attribute, so elements
        // without a class attribute fall through here.
        if (role != null && role.equals("Ufficio")) {
            boolean ok = false;
            String name = "";
            String id = "";
            try {
                Vector tuples = XmlUtils.childElements(elem);
                if (tuples != null && tuples.size() > 0) {
                    String codiceUfficio = "";
                    String tipoUfficio = "";
                    String localita = "";
                    for (int i = 0; i < tuples.size(); i++) {
                        Element tuple = (Element)tuples.elementAt(i);
                        String prop = tuple.getAttribute("name");
                        if (prop.equals("CODICEUFFICIO"))
                            codiceUfficio = XmlUtils.elementText(tuple);
                        else if (prop.equals("TIPOUFFICIO"))
                            tipoUfficio = XmlUtils.elementText(tuple);
                        else if (prop.equals("LOCALITA"))
                            localita = XmlUtils.elementText(tuple);
                    }
                    // Example: CODICEUFFICIO "123", TIPOUFFICIO "T" and LOCALITA "L" give id "123"
                    // and name "T L". If any of the three is empty, the element is dropped.
                    if (codiceUfficio != null && codiceUfficio.length() > 0 && tipoUfficio != null && tipoUfficio.length() > 0 && localita != null && localita.length() > 0) {
                        ok = true;
                        id = codiceUfficio;
                        name = tipoUfficio + " " + localita;
                    }
                }
            } catch (Exception ex) {
                AppSettings.logAndShowException(ex);
            }
            // If reading the children throws, the error is reported and the element is skipped,
            // because ok stays false.
            if (ok) {
                CourtOffice tuple = new CourtOffice();
                tuple.courtCode = id;
                tuple.courtName = name;
                records.add(tuple);
            }
        }
    }
    
}
