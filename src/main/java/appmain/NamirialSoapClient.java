/*
 * Client for a remote signing SOAP service. Each public method builds a request whose body holds
 * one operation element with a credentials child filled from RemoteSignLib, sends it through
 * authenticateAndSend and reads the reply. authenticateAndSend picks the test or production
 * endpoint from AppSettings.remoteSignTestMode, unless RemoteSignLib.serviceUrl overrides it, and
 * for HTTPS loads a client keystore and selects a certificate before sending. Credentials carry
 * the session key when RemoteSignLib.sessionKey is set, and otherwise the OTP id and code, so once
 * a caller stores openSession's key there, later calls authenticate with it. Errors raised while
 * sending are rethrown unchanged through sneakyThrow.
 */
package appmain;

import java.util.ArrayList;

import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class NamirialSoapClient extends KeystoreManager {
	
	/**
	 * Chooses the endpoint, sets up SSL client authentication when the endpoint is HTTPS, and
	 * returns whatever sendMessage gives back for the message.
	 */
	private static SOAPMessage authenticateAndSend(SOAPMessage soapMessage) {
		
		try {
			String urlSoapService;
			
			// Test mode picks the test endpoint, otherwise the production one is used.
			if (AppSettings.remoteSignTestMode) {
				// URL per il servizio di firma ambiente TEST
				urlSoapService = "https://fra.test.namirialtsp.com/ExtendedSignature/services";
			}
			else {
				// URL per il servizio di firma ambiente PRODUZIONE
				urlSoapService = "https://fra.namirialtsp.com/ExtendedSignature/services";
			}
			// A non-empty serviceUrl overrides both built-in endpoints.
			if (RemoteSignLib.serviceUrl != null && RemoteSignLib.serviceUrl.length() > 0)
				urlSoapService = RemoteSignLib.serviceUrl;
			
			// Prima di creare il messaggio SOAP, in caso di necessità si occupa di impostare
			// le credenziali di accesso al servizio SOAP
			if ( urlSoapService.toLowerCase().startsWith("https:") ) {
				// The client keystore is loaded only while hasError is null; the keystore file and
				// its password both depend on test mode, with the password obtained through
				// RemoteSignLib.decodeString.
				if (hasError == null) { // Variabile di controllo
					if (AppSettings.remoteSignTestMode) {
						// -------- Certificati degli operatori Test ------------------------------------------------------------
						String keyStorePath = AppSettings.resourcePrefix + "sws_evoluzionisoftware_test.p12";
						String keyStorePassword = RemoteSignLib.decodeString("181241223187176240247191229192");
						loadKeyStore(true, false, keyStorePath, keyStorePassword, null, null, -1);
					}
					else {
						// -------- Certificati degli operatori Produzioni ------------------------------------------------------
						String keyStorePath = AppSettings.resourcePrefix + "sws_EVOLUZIONSOFTWARESNC.p12";
						String keyStorePassword = RemoteSignLib.decodeString("213187186241257193247236245196");
						loadKeyStore(true, false, keyStorePath, keyStorePassword, null, null, -1);
					}
				}
				// Selects the client certificate by an alias that depends on test mode; this runs
				// on every HTTPS call, including when the keystore was not reloaded.
				if (AppSettings.remoteSignTestMode) {
					selectCertificate(true, "EVOLUZIONISOFTWARE_TEST", null, false);
				}
				else {
					selectCertificate(true, "EVOLUZIONSOFTWARESNC", null, false);
				}
				if (hasError == null) {	
					throw new Exception("Impossibile leggere il certificato per autenticazione SSL");
				}
			}
			
			// Non-HTTPS endpoints also reach this point, skipping keystore and certificate setup.
			return sendMessage(soapMessage, urlSoapService);
		}
		catch (Throwable t) {
			// Rethrows the original Throwable, checked or not, without wrapping it, so callers can
			// receive exceptions beyond the declared SOAPException.
			throw sneakyThrow(t);
		}
	}
	
	/**
	 * Appends an element named by tagCredenziali under the given operation element, fills it from
	 * RemoteSignLib, and returns the new credentials element rather than the parent.
	 */
	private static SOAPElement addCredentials(String tagCredenziali, SOAPElement soapElementCredenziali) throws SOAPException {
		String username = RemoteSignLib.username;
		String password = RemoteSignLib.pin;
		String idOTP = RemoteSignLib.otpId;
		String otp = RemoteSignLib.otpCode; 
		String sessionKey = RemoteSignLib.sessionKey; // chiave, se già ottenuta

		// A null or blank OTP id is sent as -1.
		if (idOTP == null || idOTP.trim().length() <= 0) {
			idOTP = "-1";
		}
		
		SOAPElement soapElementCredentials  = soapElementCredenziali.addChildElement(new QName(tagCredenziali));
		
		// A non-empty session key replaces idOtp and otp; password and then username are added
		// after them in both cases.
		if (sessionKey != null && sessionKey.length() > 0) {
			SOAPElement soapElementSessionKey  = soapElementCredentials.addChildElement (new QName("sessionKey"));
			soapElementSessionKey.addTextNode(sessionKey);
		}
		else {
			SOAPElement soapElementIdOTP  = soapElementCredentials.addChildElement (new QName("idOtp"));
			soapElementIdOTP.addTextNode(idOTP);
			
			SOAPElement soapElementOTP  = soapElementCredentials.addChildElement (new QName("otp"));
			soapElementOTP.addTextNode(otp);
		}
		
		SOAPElement soapElementPassword  = soapElementCredentials.addChildElement (new QName("password"));
		soapElementPassword.addTextNode(password);
		
		SOAPElement soapElementUsername  = soapElementCredentials.addChildElement (new QName("username"));
		soapElementUsername.addTextNode(username);
		
		return soapElementCredentials;
	}
	

	/**
	 * Reads the element's text as Base64 and returns the decoded bytes. Null or empty text raises
	 * an exception naming the service, which is rethrown unchanged.
	 */
	private static byte[] extractBinary(Element e, String serviceName) {
		String output = null;
		
		try {
			if ( (output = XmlUtils.elementText(e)) != null && output.length() > 0) {
				byte[] ba = decodeBase64(output);
				return ba;
			}
			else {
				throw new Exception(serviceName + ": binaryoutput vuoto");
			}
		}
		catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	
	/* ---------------------------------------------------------------------------------------------------------------- */
	/* --- Servizi disponibili                                                                                    --- */
	/* ---------------------------------------------------------------------------------------------------------------- */
	
	/**
	 * Il servizio invia un OTP tramite SMS. 
	 * 
	 * @return boolean
	 * @throws SOAPException SOAPException
	 */
	public static boolean sendOtpBySms() throws SOAPException {
		SOAPElement soapElementCredenziali=null;

        /* CONFIGURAZIONE PARAMETRI */
    	String nomeServizio = "sendOtpBySMS"; // Servizio richiesto 
		
		// Each call builds its own factory and message, with the operation element as the body's
		// only child.
		MessageFactory messageFactory = MessageFactory.newInstance();

        SOAPMessage	soapMessage = messageFactory.createMessage();
        SOAPBody	soapBody    = soapMessage.getSOAPBody();
		
		soapElementCredenziali = soapBody.addBodyElement (new QName("http://service.ws.nam/", nomeServizio, "ns1"));
		soapElementCredenziali = addCredentials("credentials",soapElementCredenziali);

		// Esecuzione effettiva del servizio
		SOAPMessage soapMessageResp = authenticateAndSend(soapMessage);
		
		// True only when the body holds a sendOtpBySMSResponse element in the service namespace,
		// whatever its content; false when the response or its body is null.
		boolean ris = false;
        {
        	if (soapMessageResp!=null) { 
        		SOAPBody soapBodyResp = soapMessageResp.getSOAPBody();
 	            if (soapBodyResp != null) {
 	                ArrayList al = XmlUtils.findElements(soapBodyResp,"http://service.ws.nam/", nomeServizio + "Response" );
 	                if (al.size() > 0) {
 			        	Element e = (Element)al.get(0);
 			        	if (e!=null) {
 			        		ris = true ;
 			        	}
 	                }
        		}
        	}
        }		
        return ris;
	}

	/**
	 * Il servizio recupera un certificato utilizzabile per la firma.
	 * 
	 * @return byte[]
	 * @throws SOAPException SOAPException
	 */
	public static byte[] getCertificate() throws SOAPException {
		SOAPElement soapElementCredenziali=null;

        /* CONFIGURAZIONE PARAMETRI */
    	String nomeServizio = "getCertificateWithoutImpl"; // Servizio richiesto 
		
    	MessageFactory messageFactory = MessageFactory.newInstance();
        SOAPMessage soapMessage = messageFactory.createMessage();
        SOAPBody soapBody = soapMessage.getSOAPBody();
		soapElementCredenziali = soapBody.addBodyElement (new QName("http://service.ws.nam/", nomeServizio, "ns1"));
		soapElementCredenziali = addCredentials("credentials",soapElementCredenziali);

		// Esecuzione effettiva del servizio
		SOAPMessage soapMessageResp = authenticateAndSend(soapMessage);
		
        byte[] portable = null;
        if (soapMessageResp!=null) {
        	SOAPBody soapBodyResp = soapMessageResp.getSOAPBody();
            if (soapBodyResp != null) {
	        	// Takes the first element named return in the response body and Base64-decodes its
	        	// text; the result stays null when there is no such element.
	        	Element e = (Element)XmlUtils.findFirst( soapBodyResp, "return");
		        if (e!=null) {
		        	portable = extractBinary(e,nomeServizio);
		        }
            }
        }
        return portable;
	}

	/**
	 * Il servizio recupera tutti i dispositivi associati all'utenza, è possibile recuperare solo il seriale tipo o id OTP della lista
	 * 
	 * @return ArrayList di oggetti OtpDevice
	 * @throws SOAPException SOAPException
	 */
	public static ArrayList getOtpList() throws SOAPException {
		SOAPElement soapElementCredenziali=null;

        /* CONFIGURAZIONE PARAMETRI */
    	String nomeServizio = "getOTPList"; // Servizio richiesto 
		
		MessageFactory messageFactory = MessageFactory.newInstance();

        SOAPMessage soapMessage = messageFactory.createMessage();
        SOAPBody soapBody = soapMessage.getSOAPBody();
		soapElementCredenziali = soapBody.addBodyElement (new QName("http://service.ws.nam/", nomeServizio, "ns1"));
		soapElementCredenziali = addCredentials("credentials",soapElementCredenziali);

		// Esecuzione effettiva del servizio
		SOAPMessage soapMessageResp = authenticateAndSend(soapMessage);
		
        // Stays null, not an empty list, when the response has no return elements.
        ArrayList obj = null;
        if (soapMessageResp!=null) {
	        SOAPBody soapBodyResp = soapMessageResp.getSOAPBody();
	        if (soapBodyResp != null) {
	        	// Each return element anywhere in the body becomes one OtpDevice, in document
	        	// order.
	        	NodeList nlist = soapBodyResp.getElementsByTagName("return");
	            if ( nlist!=null && nlist.getLength()>0  ) {
	            	for (int i = 0 ; i < nlist.getLength() ; i++) {
	            		Element e = (Element)nlist.item(i);
		            	OtpDevice device = new OtpDevice();
		            	NodeList nlist2 = e.getChildNodes();
	    		        if (nlist2!=null && nlist2.getLength()>0  ) {
	    			        for (int j = 0 ; j < nlist2.getLength() ; j++) {
	    			        	// Skips text and other non-element children, such as whitespace
	    			        	// between tags.
	    			        	if (!(nlist2.item(j) instanceof Element)) continue;
	    			        	Element e2 = (Element)nlist2.item(j);
	    			        	// Only idOtp and type are stored on the device; children with
	    			        	// other names are ignored.
	    			        	if (e2.getNodeName().equals("idOtp")) {
	    			        		device.id = XmlUtils.elementText(e2);
	    			        	}
	    			        	else if (e2.getNodeName().equals("serialNumber")) {
	    			        		XmlUtils.elementText(e2);
	    			        	}
	    			        	else if (e2.getNodeName().equals("type")) {
	    			        		device.type = XmlUtils.elementText(e2);
	    			        	}
	    			        }
	    		        }
	                	if (obj==null) {
	                		obj = new ArrayList() ;
	                	}
	                	obj.add(device);
	            	}
	            }
	        }
        }
        return obj;
	}

	/**
	 * Il servizio ritorna l’hash firmato.
	 * 
	 * @param hash byte[]
	 * @return byte[]
	 * @throws SOAPException SOAPException
	 */
	public static byte[] signHash(byte[] hash) throws SOAPException {
		SOAPElement soapElementCredenziali=null;

        /* CONFIGURAZIONE PARAMETRI */
    	String nomeServizio = "signPKCS1WithSHA256WithoutImpl"; // Servizio richiesto 
		
		MessageFactory messageFactory = MessageFactory.newInstance();

        SOAPMessage	soapMessage = messageFactory.createMessage();
        SOAPBody	soapBody    = soapMessage.getSOAPBody();
		
		soapElementCredenziali = soapBody.addBodyElement (new QName("http://service.ws.nam/", nomeServizio, "ns1"));
		// The returned credentials element is not kept here, so the hash element below becomes a
		// sibling placed after credentials under the operation element.
		addCredentials("credentials",soapElementCredenziali);

		SOAPElement soapElementHash = soapElementCredenziali.addChildElement (new QName("hash"));
		// The hash is sent Base64-encoded, and the signed result comes back the same way to be
		// decoded by extractBinary.
		soapElementHash.addTextNode(encodeBase64(hash));

		// Esecuzione effettiva del servizio
		SOAPMessage soapMessageResp = authenticateAndSend(soapMessage);
		
		byte[] ris = null;
        {
        	if (soapMessageResp!=null) { 
        		SOAPBody soapBodyResp = soapMessageResp.getSOAPBody();
	            if (soapBodyResp != null) {
	            	Element e = (Element)XmlUtils.findFirst( soapBodyResp, "return");
			        if (e!=null) {
			        	ris = extractBinary(e,nomeServizio);
			        }
        		}
        	}
        }
        return ris;
	}

	/**
	 * Il servizio permette l’apertura di una sessione, ritorna la chiave di sessione valida per i successivi servizi previsti
	 * 
	 * @return String -> Session Key 
	 * @throws SOAPException SOAPException
	 */
	public static String openSession() throws SOAPException {
		SOAPElement soapElementCredenziali=null;

        /* CONFIGURAZIONE PARAMETRI */
    	String nomeServizio = "openSession"; // Servizio richiesto 
		
		MessageFactory messageFactory = MessageFactory.newInstance();

        SOAPMessage	soapMessage = messageFactory.createMessage();
        SOAPBody	soapBody    = soapMessage.getSOAPBody();
		
		soapElementCredenziali = soapBody.addBodyElement (new QName("http://service.ws.nam/", nomeServizio, "ns1"));
		soapElementCredenziali = addCredentials("credentials",soapElementCredenziali);

		// Esecuzione effettiva del servizio
		SOAPMessage soapMessageResp = authenticateAndSend(soapMessage);
		
		String ris = null;
        {
        	if (soapMessageResp!=null) { 
        		SOAPBody soapBodyResp = soapMessageResp.getSOAPBody();
	            if (soapBodyResp != null) {
	            	Element e = (Element)XmlUtils.findFirst( soapBodyResp, "return");
			        if (e!=null) {
			        	// The return element's text is the session key, or null when that element
			        	// is absent; this method does not store it in RemoteSignLib.
			        	ris = XmlUtils.elementText(e);
			        }
        		}
        	}
        }		
        return ris;
	}

	/**
	 * Il servizio permette di chiudere una sessione precedentemente aperta
	 * 
	 * @return boolean
	 * @throws SOAPException SOAPException
	 */
	public static boolean closeSession() throws SOAPException {
		SOAPElement soapElementCredenziali=null;

        /* CONFIGURAZIONE PARAMETRI */
    	String nomeServizio = "closeSession"; // Servizio richiesto 
		
		MessageFactory messageFactory = MessageFactory.newInstance();

		SOAPMessage	soapMessage = messageFactory.createMessage();
		SOAPBody	soapBody = soapMessage.getSOAPBody();
		
		soapElementCredenziali = soapBody.addBodyElement (new QName("http://service.ws.nam/", nomeServizio, "ns1"));
		soapElementCredenziali = addCredentials("credentials",soapElementCredenziali);

		// Esecuzione effettiva del servizio
		SOAPMessage soapMessageResp = authenticateAndSend(soapMessage);
		
        boolean ris = false;
        {
        	if (soapMessageResp!=null) { 
		        SOAPBody soapBodyResp = soapMessageResp.getSOAPBody();
	            if (soapBodyResp != null) {
	                // As in sendOtpBySms, the result is true only when a closeSessionResponse
	                // element is present.
	                ArrayList al = XmlUtils.findElements(soapBodyResp,"http://service.ws.nam/", nomeServizio + "Response" );
	                if (al.size() > 0) {
	                	Element e = (Element)al.get(0);
	                	if (e!=null) {
	                		ris = true ;
	                	}
	                }
	            }
	        }
        }		
        return ris;
	}

	/**
	 * Il servizio restituisce il tempo rimanente al timeout di una sessione
	 * 
	 * @return int
	 * @throws SOAPException SOAPException
	 */
	public static int getRemainingSessionTime() throws SOAPException {
		SOAPElement soapElementCredenziali=null;

        /* CONFIGURAZIONE PARAMETRI */
    	String nomeServizio = "getRemainingTimeForSession"; // Servizio richiesto 
		
		MessageFactory messageFactory = MessageFactory.newInstance();

        SOAPMessage	soapMessage = messageFactory.createMessage();
        SOAPBody	soapBody    = soapMessage.getSOAPBody();
		
		soapElementCredenziali = soapBody.addBodyElement (new QName("http://service.ws.nam/", nomeServizio, "ns1"));
		soapElementCredenziali = addCredentials("credentials",soapElementCredenziali);

		// Esecuzione effettiva del servizio
		SOAPMessage soapMessageResp = authenticateAndSend(soapMessage);
		
		// Stays 0 when the response, the return element or its text is missing.
		int ris = 0;
        {
        	if (soapMessageResp!=null) { 
        		SOAPBody soapBodyResp = soapMessageResp.getSOAPBody();
	            if (soapBodyResp != null) {
	            	Element e = (Element)XmlUtils.findFirst( soapBodyResp, "return");
			        if (e!=null) {
			        	String s = XmlUtils.elementText(e);
			        	if (s!=null && s.length()>0) {
			        		// The text must be a decimal integer: "120" gives 120, while
			        		// non-numeric text throws NumberFormatException.
			        		ris = new Integer(s).intValue();
						}
			        }
        		}
        	}
        }		
        return ris;
	}

	// Rilancia l'eccezione così com'è, senza doverla dichiarare
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
