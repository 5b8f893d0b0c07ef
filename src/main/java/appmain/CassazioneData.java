package appmain;

import java.util.ArrayList;

/**
 * Dati del ricorso in Cassazione: materia, provvedimenti impugnati, anno e autorita' del provvedimento,
 * altri provvedimenti e documenti.
 */
public final class CassazioneData {
    public String matterCode = "";
    public String matterDescription = "";
    public ArrayList<ContestedRuling> rulings = new ArrayList<ContestedRuling>();
    public String year = "";
    public String office = "";
    public ArrayList<String> otherRulings = new ArrayList<String>();
    public ArrayList<String> otherDocuments = new ArrayList<String>();
}
