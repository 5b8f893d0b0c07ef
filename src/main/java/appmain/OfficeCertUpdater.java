package appmain;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;

import lombok.SneakyThrows;

import javax.swing.JOptionPane;

public final class OfficeCertUpdater {
	
	
	/** catalogo dei servizi nell'area di scaricamento (ini url-download-base) */
	private static String catalogDir() {
		return AppSettings.downloadBaseUrl + "Catalogo_servizi/";
	}
	/** indirizzo del portale dei servizi telematici per i certificati degli uffici (ini url-pst-base) */
	static String pstBaseUrl = "https://servizipst.giustizia.it/";
	private static boolean initialized = false;
	private static boolean loaded = false;
	
	/**
	 * Verifica l'esistenza del file uffici.xml
	 * @return true se il file esiste
	 */
	public static boolean officesFileExists() {
		boolean bExists = false;
		if (AppSettings.directoryExists(AppSettings.allUsersDir)) {
			bExists = AppSettings.fileExists(AppSettings.allUsersDir + "uffici.xml");
		}
		return bExists;
	}
	/**
	 * Scarica l'elenco degli uffici, crea la cartella dei certificati se non esiste e ricarica gli uffici.
	 * 
	 * @param destDir cartella dei certificati
	 * @return Numero di uffici validi caricati.
	 */
	@SneakyThrows
	public static int downloadOffices(String destDir, boolean defSettings, boolean askEmptyEmail) {
		
		try {
			String officesFile, qcFile;

			if (AppSettings.directoryExists(AppSettings.allUsersDir)) {
				// Scarica l'elenco degli uffici
				officesFile = catalogDir() + "uffici.xml";
				qcFile = catalogDir() + "qc_uffici.xml";
				AppSettings.downloadFile(officesFile, AppSettings.allUsersDir + "uffici.xml");
				AppSettings.downloadFile(qcFile, AppSettings.allUsersDir + "qc_uffici.xml");
			} else {
				AppSettings.logger.log(Level.WARNING, "updateCerts(): GAllUsersPath {0} non presente\r\n",
						AppSettings.allUsersDir);
				AppSettings.showMessageDefault("Impossibile trovare la cartella\r\n" + AppSettings.allUsersDir, JOptionPane.ERROR_MESSAGE);
			}

		} /* try */catch (Throwable e) {
			String s = AppSettings.appendConnectionHint(e.toString());
			throw new Exception(s);
		}

		if (!AppSettings.fileExists(AppSettings.allUsersDir + "uffici.xml")) {
			return 0;
		}

		List oList = readOfficeList(false, false);
		// Se l'elenco è stato recuperato ed è stata impostata una directory per il deposito dei certificati
		// e non esiste, prova a crearla
		if ((oList != null) && (destDir != null) && (destDir.length() > 0)) {

			File file2 = new File(destDir);
			if (!file2.exists()) {

				boolean rc = file2.mkdirs();

				if (!rc) {
					throw new Exception("Impossibile creare la cartella dei certificati\r\n" + file2);
				}

			}

		}
		
		return loadOffices(null, false);

	}
	
	@SneakyThrows
	public static void fetchCertificate(String destination, String officeCode, String localName) {
		
		// Prova a scaricare il certificato dal portale dei servizi telematici
		String localPathSpc;
		String errorMessage = "";

		localPathSpc = destination + File.separatorChar + officeCode + ".cer";

		try {
			downloadCertFile(officeCode, localPathSpc);
		} catch (Throwable ef) {

			errorMessage = ef.getLocalizedMessage();
			if (ef.getClass() != null) {
				errorMessage = ef.getClass().getName() + ":\r\n" + errorMessage;
			}
			
			AppSettings.logger.log(Level.SEVERE, "getCertificato(): {0}", ef.getLocalizedMessage());
			
		}
		// Elimina il file eventualmente creato se è vuoto
		if (AppSettings.fileExists(localPathSpc) && AppSettings.getFileSize(localPathSpc) <= 0) {
			AppSettings.deleteFile(localPathSpc);
		}

		if ((errorMessage != null && errorMessage.length() > 0) || !AppSettings.fileExists(localPathSpc)) {
			// In caso di errore scarica il certificato dell'ufficio dal catalogo dei servizi
			try {
				String urlSpc = catalogDir() + "certs/" + officeCode + ".cer";
									
				AppSettings.downloadFile(urlSpc, localPathSpc);
				
			} catch (Throwable dEx) {
				if (errorMessage != null && errorMessage.length() > 0) {
					errorMessage = errorMessage + "\r\n\r\n" + dEx.getLocalizedMessage();
				} else {
					errorMessage = dEx.getLocalizedMessage();
				}
				
				AppSettings.logger.log(Level.SEVERE, "getCertificato(): {0}", dEx.getLocalizedMessage());

				throw new Exception(errorMessage);
			}
			// Elimina il file eventualmente creato se è vuoto
			if (AppSettings.fileExists(localPathSpc) && AppSettings.getFileSize(localPathSpc) <= 0) {
				AppSettings.deleteFile(localPathSpc);
			}
		}

	}
	
	public static void downloadCertFile(String officeCode, String localPathSpc) throws IOException
	{
		String urlSpc = pstBaseUrl + "PST/do/ufficiepda/uffici/ricerca/download.action?codiceUfficio=" + officeCode;
		urlSpc += "&fileName=" + officeCode + ".cer";
		urlSpc += "&mimetype=application/octet-stream";
		AppSettings.downloadFile(urlSpc, localPathSpc);
	} // downloadCertFile
	
	/**
	 * Legge il file uffici.xml, scaricandolo se non presente
	 * @param completeOnly opzione passata al lettore degli uffici
	 * @param includeServices opzione passata al lettore degli uffici
	 * @return l'elenco degli uffici letti, null se il file non esiste
	 */
	@SneakyThrows
	private static java.util.List readOfficeList(boolean completeOnly, boolean includeServices) {
		try {

			if (AppSettings.directoryExists(AppSettings.allUsersDir)) {
				if (!AppSettings.fileExists(AppSettings.allUsersDir + "uffici.xml")) {
					// Recupera l'elenco degli uffici			
					String s = catalogDir() + "uffici.xml";
					AppSettings.downloadFile(s, AppSettings.allUsersDir + "uffici.xml");
					
				}
			}
		} /* try */catch (Throwable e) {
			String s = AppSettings.appendConnectionHint(e.toString());
			throw new Exception(s);
		} /* catch */

		if (!AppSettings.fileExists(AppSettings.allUsersDir + "uffici.xml")) {
			return null;
		}

		try {
			java.io.FileInputStream fizSrc = null;
			try {
				fizSrc = new java.io.FileInputStream(AppSettings.allUsersDir + "uffici.xml");
				OfficeElementHandler hnd = new OfficeElementHandler(completeOnly, includeServices, false);
				java.util.List oList = hnd.parse(fizSrc, "return");
				return oList;
			} finally {
				if (fizSrc != null)
					fizSrc.close();
			}
		} catch (Exception e) {
			throw new Exception("Impossibile leggere il file degli uffici " + AppSettings.allUsersDir + "uffici.xml");
		}
	}

	/**
	 * Carica l'elenco degli uffici, scaricando il file uffici.xml se non presente.
	 * @return il numero degli uffici validi aggiunti
	 */
	@SneakyThrows
	public static int loadOffices(java.util.List preLoadedList, boolean fetchIfMissing) {
			
		String fileName = "uffici.xml";
		
		try {

			if (AppSettings.directoryExists(AppSettings.allUsersDir)) {
				// Se il file non esiste nella directory degli uffici, lo scarica dal catalogo dei servizi
				if (!AppSettings.fileExists(AppSettings.allUsersDir + fileName)) {

					// Recupera l'elenco dal server
					String fileSpc = catalogDir() + fileName;
					AppSettings.downloadFile(fileSpc, AppSettings.allUsersDir + fileName);
					
				}
			}
		} /* try */catch (Throwable e) {
			String s = AppSettings.appendConnectionHint(e.toString());
			throw new Exception(s);
		} /* catch */

		if (!AppSettings.fileExists(AppSettings.allUsersDir + fileName)) {
			return 0;
		}
		java.util.List oList = readOfficeList(false, true);
		// Se la lista degli uffici non esiste, interrompe la procedura
		if (oList == null ) {
			return 0;
		}
		int officesAdded = 0;
		
		CourtOffice signer;
		
		Vector<CourtOffice> lstI = new Vector<CourtOffice>(); // Uffici validi, provvisti di indirizzo email. 
		Vector<CourtOffice> fullList = new Vector<CourtOffice>(); // Tutti gli uffici. Servono per ricavare il tribunale al quale fa capo la sezione.
		
		// Scorre la lista degli uffici letti
		for (int i = 0; i < oList.size(); i++) {

			signer = (CourtOffice) oList.get(i);
			
			if(signer.courtCode==null || signer.courtCode.length()==0) {
				continue;
			}
			
			if (AppSettings.isModelOfficeCode(signer.courtCode)) {
				continue;
			}

			boolean valid = true;
			if (signer.courtName == null || signer.courtName.length() == 0) {
			
				String msg = "Impossibile trovare la descrizione dell'ufficio avente codice \"" + signer.courtCode + "\":";
				
				AppSettings.logger.log(Level.WARNING, msg);
				int choice = AppSettings.askChoiceSimple(null, msg+"\r\n" + "tale ufficio non verrà aggiunto all'elenco.\r\n" 
						+"Si consiglia di aggiornare l'elenco degli uffici dal menu File - Aggiorna elenco uffici.\r\n"
						+"Proseguire comunque?", 0, 0);
				if (choice != 0) {
					return officesAdded;
				}
				// L'ufficio senza descrizione non viene aggiunto ad alcun elenco
				continue;
			} 
			
			if (signer.officePecAddress == null || signer.officePecAddress.length() == 0) {
				if (valid) {
					valid = false;
				}
				
				
			}
			// E' valido solo se ha l'indirizzo email
			if(valid) {
				lstI.add(signer);
				officesAdded++;
			}
			
			fullList.add(signer);
			
		} // for
		// Scorre l'elenco di tutti gli uffici per ricavare i tribunali alle quali fanno capo le sezioni
		for (int i = 0; i < lstI.size(); i++) {
			signer = lstI.get(i);
			if (signer.officeTypeCode != null && (signer.officeTypeCode.equals("SD") || signer.officeTypeCode.equals("SC"))) {
				// E' una sezione distaccata
				if (signer.parentOfficeCode != null && signer.parentOfficeCode.length() > 0) {
					// Cerca fra tutti gli uffici quello avente il codice uguale al 'codice ufficio genitore'
					for (int j = 0; j < fullList.size(); j++) {
						CourtOffice parentOffice = (CourtOffice) fullList.elementAt(j);
						if (parentOffice.courtCode.equals(signer.parentOfficeCode)) { // Tribunale al quale fa capo la sezione
							// A questo punto per distinguere la sezione
							// antepone comunque la descrizione del tribunale
							if (parentOffice.courtName != null && parentOffice.courtName.length() > 0) {
								signer.courtName = parentOffice.courtName + " - " + signer.courtName;
							}
							break;
						}
					} // for
				}
			}
		} // for
		AppSettings.validOffices.clear();
		AppSettings.officesWithServices.clear();
		AppSettings.allOffices.clear();
		
		java.util.List descrList = new ArrayList();
		java.util.List keyList = new ArrayList();
		for (int i = 0; i < lstI.size(); i++) {
			signer = lstI.get(i);
			descrList.add(signer.courtName);
			keyList.add(i);
		}
		AppSettings.sortByKey(descrList, keyList);
		for (int i = 0; i < lstI.size(); i++) {
			signer = lstI.get((int) keyList.get(i));
			
			AppSettings.validOffices.add(signer);
		} // for
		
		
		// Elenco completo degli uffici
		descrList.clear();
		keyList.clear();
		for (int i = 0; i < fullList.size(); i++) {
			signer = fullList.elementAt(i);
			descrList.add(signer.courtName);
			keyList.add(i);
		}
		AppSettings.sortByKey(descrList, keyList);
		for (int i = 0; i < fullList.size(); i++) {
			signer = (CourtOffice) fullList.get((int) keyList.get(i));

			if(signer.getServiceCodes().size()>0) {
				AppSettings.officesWithServices.add(signer);
			}
			AppSettings.allOffices.add(signer);
		} // for
		
		if(AppSettings.testEnvironment) {

			// Aggiunge il Tribunale del Model Office
			final String modelOfficeCode = "987654321V";
			signer = AppSettings.findInAllOffices(modelOfficeCode);
			if(signer==null) {
				signer = new CourtOffice();
				signer.courtCode = modelOfficeCode;
				signer.courtName = "Tribunale Ordinario di Model Office";
				signer.officePecAddress = "mopectest01@civile.ptel.giustiziacert.it";
				signer.localManagerCode = "GLMV";
				signer.officeTypeCode = "OR";

				signer.getServiceCodes().add("JPW_SICID");
				signer.getServiceCodes().add("JPW_SIECIC");

				signer.getRegistryCodes().add("SICC");
				signer.getRegistryCodes().add("SIL");
				signer.getRegistryCodes().add("SIVG");
				signer.getRegistryCodes().add("SIFALL");
				signer.getRegistryCodes().add("SIESM");
				signer.getRegistryCodes().add("SIESIM");

				AppSettings.allOffices.add(signer);
			}
			if (AppSettings.findValidOffice(modelOfficeCode) == null) {
				AppSettings.validOffices.add(signer);
				officesAdded++;
			}
			if (AppSettings.findOfficeWithServices(modelOfficeCode) == null) {
				AppSettings.officesWithServices.add(signer);
			}
			
			// Aggiunge la Corte d'Appello
			final String codiceCorteAppello = "987654321Z";
			signer = AppSettings.findInAllOffices(codiceCorteAppello);
			if(signer==null) {
				signer = new CourtOffice();
				signer.courtCode = codiceCorteAppello;
				signer.courtName = "Corte d'Appello di Model Office";
				signer.officePecAddress = "mopectest02@civile.ptel.giustiziacert.it";
				signer.localManagerCode = "GLMV";
				signer.officeTypeCode = "CA";

				signer.getServiceCodes().add("JPW_SICID");
				signer.getServiceCodes().add("JPW_SIECIC");

				signer.getRegistryCodes().add("SICC");
				signer.getRegistryCodes().add("SIL");
				signer.getRegistryCodes().add("SIVG");
				signer.getRegistryCodes().add("SIFALL");
				signer.getRegistryCodes().add("SIESM");
				signer.getRegistryCodes().add("SIESIM");
				
				AppSettings.allOffices.add(signer);
			}
			if (AppSettings.findValidOffice(codiceCorteAppello) == null) {
				AppSettings.validOffices.add(signer);
				officesAdded++;
			}
			if (AppSettings.findOfficeWithServices(codiceCorteAppello) == null) {
				AppSettings.officesWithServices.add(signer);
			}
			
			// Aggiunge il tribunale al quale invia SIGP
			final String codiceSigp = "ES_MO_SIGP";
			signer = AppSettings.findInAllOffices(codiceSigp);
			if(signer==null) {
				signer = new CourtOffice();

				signer.courtCode = codiceSigp;
				signer.courtName = "Tribunale di Model Office SIGP";
				signer.officePecAddress = "mopectest07@civile.ptel.giustiziacert.it";
				signer.localManagerCode = "GLMV";
				signer.officeTypeCode = "GP";

				signer.getServiceCodes().add("JPW_SIGP");
				
				signer.getRegistryCodes().add("SIGP");
				
				AppSettings.allOffices.add(signer);
			}
			if (AppSettings.findValidOffice(codiceSigp) == null) {
				AppSettings.validOffices.add(signer);
				officesAdded++;
			}
			if (AppSettings.findOfficeWithServices(codiceSigp) == null) {
				AppSettings.officesWithServices.add(signer);
			}
		
			// Aggiunge l'ufficio di prova della Cassazione
			final String codiceCassazione = "99999CSCMO"; 
			signer = AppSettings.findInAllOffices(codiceCassazione);
			if(signer==null) {
				signer = new CourtOffice();

				signer.courtCode = codiceCassazione;
				signer.courtName = "Tribunale di Model Office Cassazione";
				signer.officePecAddress = "mopectest08@civile.ptel.giustiziacert.it";
				signer.localManagerCode = "GLMO";
				signer.officeTypeCode = "CC";
	
				signer.getServiceCodes().add("JPW_CASS");
				
				signer.getRegistryCodes().add("SICSZC");
				
				AppSettings.allOffices.add(signer);
			}
			if (AppSettings.findValidOffice(codiceCassazione) == null) {
				AppSettings.validOffices.add(signer);
				officesAdded++;
			}
			if (AppSettings.findOfficeWithServices(codiceCassazione) == null) {
				AppSettings.officesWithServices.add(signer);
			}
			
			// Aggiunge l'UNEP
			final String codiceUnep = "98765432SH";
			signer = AppSettings.findInAllOffices(codiceUnep);
			if(signer==null) {
				signer = new CourtOffice();
	
				signer.courtCode = codiceUnep;
				signer.courtName = "Tribunale di Model Office UNEP";
				signer.officePecAddress = "test.unep2@civile.ptel.giustiziacert.it";
	
				signer.localManagerCode = "UNSH";
				signer.officeTypeCode = "UP";
				
				AppSettings.allOffices.add(signer);
				
			}
			if (AppSettings.findValidOffice(codiceUnep) == null) {
				AppSettings.validOffices.add(signer);
				officesAdded++;
			}
		} 
		return officesAdded;
	}
	
	/**
	 * Ricava l'indirizzo email dell'ufficio dall'elenco degli uffici
	 * @param officeCode codice dell'ufficio
	 * @return l'indirizzo email, stringa vuota se l'ufficio non è presente
	 */
	public static String getOfficeEmail(String officeCode) {
		String s = "";
		
		CourtOffice oneOffic = AppSettings.findValidOffice(officeCode);
		if (oneOffic != null) {
			
			s = oneOffic.officePecAddress;
		} // if

		return s;
	}
	/**
	 * Legge l'elenco degli uffici dal file qc_uffici.xml
	 * @return true se l'elenco è stato letto
	 */
	@SneakyThrows
	public static boolean loadQcOffices() {
		
		try {

			if (AppSettings.directoryExists(AppSettings.allUsersDir)) {
				// Se il file non esiste nella directory degli uffici, lo scarica dal catalogo dei servizi
				if (!AppSettings.fileExists(AppSettings.allUsersDir + "qc_uffici.xml")) {

					// Recupera l'elenco dal server
					AppSettings.downloadFile(catalogDir() + "qc_uffici.xml", AppSettings.allUsersDir + "qc_uffici.xml");
					
				}
			}
		} /* try */catch (Throwable e) {
			String s = AppSettings.appendConnectionHint(e.toString());
			throw new Exception(s);
		} /* catch */
		
		if(!AppSettings.fileExists(AppSettings.allUsersDir + "qc_uffici.xml")) {
			return false;
		}

		java.util.List oList = null;

		try {
			java.io.FileInputStream fizSrc = null;
			try {
				fizSrc = new java.io.FileInputStream(AppSettings.allUsersDir + "qc_uffici.xml");
				OfficeXmlReader hnd = new OfficeXmlReader();
				oList = hnd.parse(fizSrc, "ns2:row");
			} finally {
				if (fizSrc != null) {
					fizSrc.close();
					fizSrc = null;
				}
			}
		} catch (Exception e) {
			throw new Exception("Impossibile leggere il file degli uffici " + AppSettings.allUsersDir + "qc_uffici.xml");
		}
		
		
		if(oList!=null) {
			java.util.List descrList = new ArrayList();
			java.util.List keyList = new ArrayList();
			CourtOffice signer;
			for (int i = 0; i < oList.size(); i++) {
				signer = (CourtOffice) oList.get(i);
				descrList.add(signer.courtName);
				keyList.add(i);
			}
			AppSettings.sortByKey(descrList, keyList);
			for (int i = 0; i < oList.size(); i++) {
				signer = (CourtOffice) oList.get((int) keyList.get(i));
				AppSettings.cassazioneOffices.add(signer);
			} // for
			return true;
		}
		return false;
	}
}
