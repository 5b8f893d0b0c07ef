package appmain;

import java.util.ArrayList;
import java.util.List;

/**
 * Ufficio giudiziario (elenco uffici.xml / qc_uffici.xml).
 */
public class CourtOffice {
	/** codice dell'ufficio */
	public String courtCode;
	/** descrizione */
	public String courtName;
	/** nome del certificato di cifratura */
	public String encryptionCertName;
	/** indirizzo PEC */
	public String officePecAddress;
	/** codice del gestore locale (codiceGL) */
	public String localManagerCode;
	/** codice dell'ufficio da cui dipende (sezioni distaccate) */
	public String parentOfficeCode;
	/** tipo di ufficio (OR, CA, GP, CC, UP, SD, SC) */
	public String officeTypeCode;

	private final List services = new ArrayList();
	private final List registries = new ArrayList();

	/** @return codici dei servizi attivi */
	public List getServiceCodes() {
		return services;
	}

	/** @return codici dei registri */
	public List getRegistryCodes() {
		return registries;
	}
}
