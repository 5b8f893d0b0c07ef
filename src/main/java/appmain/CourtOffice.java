package appmain;

import java.util.ArrayList;
import java.util.List;

/**
 * Ufficio giudiziario (elenco uffici.xml / qc_uffici.xml).
 */
public class CourtOffice {
	/** codice dell'ufficio */
	public String a;
	/** descrizione */
	public String b;
	/** nome del certificato di cifratura */
	public String c;
	/** indirizzo PEC */
	public String d;
	/** codice del gestore locale (codiceGL) */
	public String e;
	/** codice dell'ufficio da cui dipende (sezioni distaccate) */
	public String f;
	/** tipo di ufficio (OR, CA, GP, CC, UP, SD, SC) */
	public String g;

	private final List services = new ArrayList();
	private final List registries = new ArrayList();

	/** @return codici dei servizi attivi */
	public List a() {
		return services;
	}

	/** @return codici dei registri */
	public List b() {
		return registries;
	}
}
