package appmain;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.logging.Level;

import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPBodyElement;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPHeaderElement;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Element;

import pct.ws.request.params.OrderBy;
import pct.ws.request.params.Param;
import pct.ws.request.params.ParamList;

/**
* Metodi di gestione accesso ai servizi
*/
public final class PctSoapClient extends PctService
{
  /** Codici dei ruoli */
  private static String[] roleCodes = {
                                        "AVV",
                                        "CTU",
                                        "CUR",
                                        "CUS",
                                        "DEL",
                                        "NOT",
                                        "NOT21",
                                        "TUT",
                                        "AUS",
                                        "OCC",
                                        "CCC",
                                        "PARTE",
                                        "ES_FEP" };
  /** Descrizioni dei ruoli */
  private static String[] roleLabels = {
                                         "Avvocato - Delegato",
                                         "CTU",
                                         "Curatore - Commissario",
                                         "Custode",
                                         "Delegato",
                                         "Notaio - Ufficiale",
                                         "Notaio depositante ex art.21",
                                         "Curatore - Tutore - Protutore - Amministratore di sostegno",
                                         "Ispettore Giudiziario - Ausiliario del Giudice - Curatore eredita' giacente",
                                         "Organismi di composizione della Crisi",
                                         "Creditori del Comitato Creditori",
                                         "Parte in causa",
                                         "Funzionario Ente Pubblico" };
  /** Descrizioni dei registri */
  private static String[] registryLabels = {
                                             "Contenzioso Civile",
                                             "Diritto del Lavoro",
                                             "Volontaria Giurisdizione",
                                             "Minorenni",
                                             "Procedure Concorsuali",
                                             "Esecuzioni Mobiliari",
                                             "Esecuzioni Immobiliari",
                                             "Giudice di pace",
                                             "Cassazione Civile" };
  /** Codici delle applicazioni 
   *  per il calcolo dell'endpoint */
  private static String[] appTypes = {
                                       "JPW_SICID",
                                       "JPW_SICID",
                                       "JPW_SICID",
                                       "JPW_SICID",
                                       "JPW_SIECIC",
                                       "JPW_SIECIC",
                                       "JPW_SIECIC",
                                       "JPW_SIGP",
                                       "JPW_CASS" };
  /** Codici brevi dei registri */
  private static String[] shortRegistryCodes = {
                                                 "CC",
                                                 "LAV",
                                                 "VG",
                                                 "MIN",
                                                 "FALL",
                                                 "ESM",
                                                 "ESIM",
                                                 "SIGP",
                                                 "" };
  /** Codici dei registri */
  private static String[] registryCodes = {
                                            "SICC",
                                            "SIL",
                                            "SIVG",
                                            "SIMIN",
                                            "SIFALL",
                                            "SIESM",
                                            "SIESIM",
                                            "SIGP",
                                            "SICSZC" };
  /** namespace degli endpoint */
  private static String[] endpointNamespaces = {
                                                 "urn:CONS-SICC-BE",
                                                 "urn:CONS-SIL-BE",
                                                 "urn:CONS-SIVG-BE",
                                                 "urn:CONS-MIN-BE",
                                                 "urn:CONS-SIECIC-BE",
                                                 "urn:CONS-SIECIC-BE",
                                                 "urn:CONS-SIECIC-BE",
                                                 "urn:CONS-SIGP-BE",
                                                 "urn:CONS-CASSCI" };
  /** namespace anonimi */
  private static String[] anonymousNamespaces = {
                                                  "urn:CONS-ANONIMA-SICC-BE",
                                                  "urn:CONS-ANONIMA-SIL-BE",
                                                  "urn:CONS-ANONIMA-SIVG-BE",
                                                  "",
                                                  "urn:CONS-ANONIMA-SIECIC-BE",
                                                  "urn:CONS-ANONIMA-SIECIC-BE",
                                                  "urn:CONS-ANONIMA-SIECIC-BE",
                                                  "",
                                                  "urn:CONS-ANONIMA-CASSCI" };
  /** URI dei servizi generali */
  private static String[] serviceNamespaces = {
                                                "urn:BEAFascicoloInformatico-distr",
                                                "urn:BEAFascicoloInformatico-distr",
                                                "urn:BEAFascicoloInformatico-distr",
                                                "urn:BEAFascicoloInformatico-distr",
                                                "http://elsagdatamat.com/bea/pct/siecic/ws/fascicolo",
                                                "http://elsagdatamat.com/bea/pct/siecic/ws/fascicolo",
                                                "http://elsagdatamat.com/bea/pct/siecic/ws/fascicolo",
                                                "urn:BEAFascicoloInformatico-distr",
                                                "http://elsagdatamat.com/bea/pct/cassazione/ws/fascicolo" };
  /** modalità test */
  public static boolean testMode = false;
  /** URL base dei servizi, con la porta (ini url-pct-base; se vuoto si usa quello predefinito) */
  static String cachedBaseUrl = "";
  /** URL del servizio di ricerca del soggetto */
  private static String cachedLookupUrl = "";
  private static boolean flagUnused = false;
  
  /** numero massimo di tentativi */
  private static int maxRetries = 5;
  
  /** attesa tra i tentativi (secondi) */
  private static int retryDelaySeconds = 3;

  /**
    ***************************************************
    ** Mapping della sigla dei servizi
    **
    ** @param s Codice del servizio
    ** @return Codice del servizio nel formato aggiornato
    ***************************************************
  */
  public static String mapServiceCode( String s )
  {
    if ( s.equals( "CC" ) )
      s = "SICC";
    else if ( s.equals( "LAV" ) )
      s = "SIL";
    else
    if ( s.equals( "VG" ) )
      s = "SIVG";
    else
    if ( s.equals( "MIN" ) )
      s = "SIMIN";
    else
    if ( s.equals( "ESM" ) )
      s = "SIESM";
    else
    if ( s.equals( "ESIM" ) )
      s = "SIESIM";
    else
    if ( s.equals( "FALL" ) )
      s = "SIFALL";
    else
    if ( s.equals( "CASSCI" ) )
      s = "SICSZC";
    else
    if ( s.equals( "CASSPE" ) )
      s = "SICSZP";
    else
    if ( s.equals( "GDP" ) )
      s = "SIGP";
    else
    if ( s.equals( "UNEP" ) )
      s = "SIUNEP";
    return s;
  }
  
  /**
    ***************************************************
    ** Invia un messaggio ai servizi web
    ** 
    ** @param msg SOAP originale
    ** @param endpoint Destinazione del messaggio
    ** @param codUfficio Codice ufficio giudiziario
    ** @param codRuolo Ruolo dell'utente
    ** @param fiscalCode Codice fiscale dell'utente
    ** @param user Codice univoco dell'utente (per il ruolo PARTE)
    ** @param mode Modalità di invocazione (CallMode.xxx)
    ** @param flagInvocationDomain Aggiunge l'InvocationDomain all'intestazione SOAP
    ** @return Messaggio SOAP
    ***************************************************
  */
  private static SOAPMessage sendSoapMessage(
                                              SOAPMessage msg,//messaggio
                                              String endpoint,
                                              String codUfficio,
                                              String codRuolo,
                                              String fiscalCode,
                                              String user,
                                              int mode,
                                              boolean flagInvocationDomain )
      throws PctException, InterruptedException, SOAPException
  {
    SOAPMessage rm = null;//messaggio di risposta
    if ( endpoint != null && msg != null )
    {
      MimeHeaders headers = msg.getMimeHeaders();
      String authString = "YOUR_USER" + ":" + "YOUR_PASSWORD";
      String authStringEncoded = encodeBase64( authString );
      headers.addHeader( "Authorization", "Basic " + authStringEncoded );
      String value = fiscalCode;
      if ( codRuolo != null )
        if ( codRuolo.equals( "PARTE" ) )
          if ( user != null && user.length() > 0 )
            value = "CODICEFISCALE="+fiscalCode+";CODICEUNIVOCO="+user;
      headers.addHeader( "X-WASP-User", value );
      // aggiungi il domain nell'intestazione Soap se necessario
      if ( flagInvocationDomain )
      {
        if ( codUfficio == null || codUfficio.trim().length() <= 0 )
          throw new PctException( "sendPWSOAPMessage()-header SOAP: codUfficio non specificato" );
        SOAPEnvelope soapEnvelope =
                      msg.getSOAPPart().getEnvelope();
        SOAPHeader header = null;
        if ( (header = msg.getSOAPHeader()) == null )
          header = soapEnvelope.addHeader();
        String ns = "http://www.netserv.it/anag/security";
        SOAPHeaderElement nome =
          header.addHeaderElement(
                                      new QName( ns, "InvocationDomain" ) );
        // l'ufficio è quello selezionato
        String valore = codUfficio;
        if ( valore.equals("ES_MO_SIGP") ) // ufficio utilizzato da SIGP
          valore = "0550230150";
        nome.setAttribute( "group", valore );
        nome.setAttribute( "name", "JPW" );
        String valoreRuolo = codRuolo;
        if ( valoreRuolo != null
          && valoreRuolo.trim().length() > 0
          && valoreRuolo.equals( "ES_FEP" ) )
          valoreRuolo = "AVV";

        if ( valoreRuolo != null && valoreRuolo.equals("CUR") )
          valoreRuolo = "CTU";
        nome.setAttribute( "role", valoreRuolo );
        if ( mode != CallMode.EXECUTE )
          nome.setActor( "http://schemas.xmlsoap.org/soap/actor/next" );
      }
      // invio con tentativi ripetuti
      final int maxRetries = PctSoapClient.maxRetries;
      final int retryDelaySeconds = PctSoapClient.retryDelaySeconds; //secondi
      int counter = 0; //counter dei tentativi
      while ( true ) //loop infinito
      {
        try
        {
          rm = sendMessage( msg, endpoint );
          break;
        }
        catch ( PctException exc )
        {
          counter++;
          // errore specifico del server
          boolean flag = false;
          String msgS = exc.getMessage();
          if ( msgS.contains( "500 Internal Server Error" )
            || msgS.contains( "503 Service Temporarily Unavailable" )
            || msgS.contains( "500 Unable to connect to the database" ) )
            flag = true;
          if ( !flag )
            throw exc;
          // se supera la soglia massima di tentativi previsti
          // lancia l'eccezione
          if ( counter >= maxRetries )
          {
            msgS = "\r\n"
                 + "Pagina temporaneamente non disponibile"
                 + "\r\n\r\n"
                 + exc.getMessage();
            throw new PctException( msgS, exc );
          }
          // attesa e tentativo successivo
          AppSettings.logger.log(
                                  Level.WARNING,
                                  "sendSOAPMessage (tentativo n. {0}): {1}",
                                  new Object[] { counter, msgS } );
          Thread.sleep( retryDelaySeconds * 1000L );
        }
      }
    }
    return rm;
  }
  
  /* *****************************************************************
   * buildRequestMessage
   * ***************************************************************** */
  /**
    ***************************************************
    ** Crea il messaggio di richiesta: un elemento con il nome
    ** del metodo che contiene un elemento per ogni parametro
    **
    ** @param nmSpace Nome spaziale
    ** @param pName Nome del metodo
    ** @param arrutX Array dei parametri
    ** @return Messaggio SOAP
    ***************************************************
  */
  private static SOAPMessage buildRequestMessage(
                                                  String nmSpace,
                                                  String pName,
                                                  ParamList arrutX)
  throws SOAPException
  {
    SOAPMessage message = null;
    
    MessageFactory fact = MessageFactory.newInstance();
    message = fact.createMessage();

    // insert the <soap:Body> element
    SOAPBody b = message.getSOAPBody();
    QName strName = null;
    SOAPElement  nmElement = null;
    SOAPElement  pElement = null;
    // elemento principale con il nome del metodo
    strName = new QName( nmSpace, pName );
    nmElement = b.addBodyElement( strName );

    // add the chidren elements
    if ( arrutX != null )
    {
      ArrayList list = (ArrayList)arrutX.getParams();
      for ( int i = 0; i < list.size(); i++ )
      {
        Param arr = (Param)list.get( i );
        pElement = nmElement.addChildElement( new QName( arr.getName() ) );
        pElement.addTextNode( arr.getValue() );
      }
    }
    return message;
  }
  
  /* *****************************************************************
   * buildExecuteMessage
   * ***************************************************************** */
  /**
      ***************************************************
      ** Crea il messaggio di richiesta
      * <pre>
    * <soap:Body>
    * <ns1:execute xmlns:ns1="urn:Fascicolo-distr">
    * <name>versaFirmati</name>
    * <valueSet>
    * <value name="filing" type="RawCData">
    * <![CDATA[<?xml version="1.0" encoding="iso-8859-1"?>
    * <FilingMessage Version="V1-0">....
    * ]]>
    * </value>
    * <value name="appGenerativa" type="string">LIT</value>
    * <value name="idUfficio" type="string">CORTEAPPELLOVENEZIA</value>
    * <value name="esito" type="string"></value>
    * <value name="errore" type="string"></value>
    * </valueSet>
    * <orderBy/>
    * </ns1:execute>
    * </soap:Body>
    ** </pre>
    ** @param nmSpace Nome spaziale
    ** @param pName Nome del metodo
    ** @param arrutX Array dei parametri
    ** @param ordinaX Oggetto di ordine
    ** @return Messaggio SOAP
    ***************************************************
  */
  private static SOAPMessage buildExecuteMessage(
                                                  String nmSpace,
                                                  String pName,
                                                  ParamList arrutX, 
                                                  OrderBy ordinaX )
  throws SOAPException
  {
    SOAPMessage message = null;
    MessageFactory fact = MessageFactory.newInstance();
    message = fact.createMessage();
    // insert the <soap:Body> element
    SOAPBody b = message.getSOAPBody();
    QName strName = null;
    SOAPElement  nmElement = null;
    SOAPElement  pElement = null;
    // Add a SOAPBodyElement to hold the main "execute" element
    // including its name-space declaration
    strName = new QName( nmSpace, "execute", "ns1" );
    SOAPBodyElement execute = b.addBodyElement( strName );

    // add the chidren elements
    nmElement = execute.addChildElement( "name" );
    nmElement.addTextNode( pName );
    pElement = execute.addChildElement("valueSet");

    // insert the parameters of the method we call
    if ( arrutX != null )
    {
      ArrayList list = (ArrayList)arrutX.getParams();
      for ( int i = 0; i < list.size(); i++ )
      {
        Param arr = (Param)list.get( i );
        SOAPElement nmValue = pElement.addChildElement( "value" );
        nmValue.setAttribute( "name", arr.getName() );
        nmValue.setAttribute( "type", arr.getType() );
        nmValue.addTextNode( arr.getValue() );
      }
    }
    // add the orderBy element
    SOAPElement oName = execute.addChildElement("orderBy");
    if ( ordinaX != null )
    {
      ArrayList list = (ArrayList)ordinaX.getEntries();
      for ( int i = 0; i < list.size(); i++ )
      {
        OrderBy arr = (OrderBy)list.get( i );
        SOAPElement entryElement = oName.addChildElement("entry");
        entryElement.setAttribute( "mode", null );
        entryElement.setAttribute( "property", null );
      }
    }
    
    return message;
  }
  
  /* *****************************************************************
   * getBaseUrl
   * ***************************************************************** */
  /*-------------------------------------------------------
   * restituisce l'url base dei servizi
   * 
   * Input:
   *  -
   * 
   * Output:
   *  -
   *-------------------------------------------------------*/
  private static String getBaseUrl()
  {
    String s = cachedBaseUrl;
    if ( s == null || s.length() <= 0 )
    {
      if ( testMode )
        s = "https://ext.processotelematicotest.giustizia.it:443";
      else
        s = "https://ext.processotelematico.giustizia.it:443";
    }
    return s;
  }
  
  /* *****************************************************************
   * sendPWMessage
   * ***************************************************************** */
  /**
    * <pre>
    ***************************************************
    ** Costruisce e inoltra un messaggio per Portale
    **
    ** @param codUfficio Codice ufficio giudiziario
    ** @param codFiscMitt Codice fiscale mittente
    ** @param codRegistroSL Registro
    ** @param codRuoloMitt Ruolo mittente
    ** @param partyCode Codice parte (non utilizzato)
    ** @param publicKey Chiave pubblica del certificato (non utilizzata)
    ** @param pName Metodo da chiamare
    ** @param arrutX Array di parametri
    ** @param ordinaX Array di definizione dell'ordinamento (non utilizzato)
    ** @param nmSpace Nome Spaziale
    ** @param type Tipo di servizio richiesto (dipende da CallMode)
    ** @return Messaggio SOAP di risposta
    ** </pre>
    ** @exception SigningException Errore di firma del messaggio
    ** @exception PctException Errore nella richiesta del servizio
    ** @exception InterruptedException Errore di attesa (connessione ai servizi PCT)
    ** @exception KeyManagementException Errore per problemi di chiavi (connessione ai servizi PCT)
    ** @exception NoSuchAlgorithmException Errore per algoritmi non supportati (connessione ai servizi PCT)
    ** @exception SOAPException Errore di gestione messaggio SOAP (connessione ai servizi PCT)
    ***************************************************
  */
  private static SOAPMessage sendPwMessage(
                                            String codUfficio, 
                                            String codFiscMitt, 
                                            String codRegistroSL,
                                            String codRuoloMitt, 
                                            String partyCode,
                                            String publicKey, 
                                            String pName, 
                                            ParamList arrutX,
                                            OrderBy ordinaX, 
                                            String nmSpace,
                                            int type)
  throws SigningException, PctException, InterruptedException, KeyManagementException,
         NoSuchAlgorithmException, SOAPException
  {
    if ( codRuoloMitt.length() <= 0 )
      throw new PctException(
                             "codice ruolo del mittente non specificato" );
    SOAPMessage rm = null;
    String endpoint = cachedLookupUrl;
    // se l'endpoint (cioè dove spedire i messaggi) non è specificato
    // lo calcola sulla base del registro e del gestore locale
    if ( endpoint == null || endpoint.length() <= 0 )
    {
      // registro (ad esempio un registro civile)
      String codRegistro = codRegistroSL;
      if ( codRegistro == null || codRegistro.trim().length() <= 0 )
        throw new PctException(
                               "calcolaPWEndPoint(): codRegistroSL"
                               + " e codRegistroPW non specificati" );
      String codApp = null;
      if ( codRegistro != null && codRegistro.trim().length() > 0 )
      {
        // ricerca il codice del servizio
        codApp = "";
        for ( int i = 0; i < registryCodes.length; i++ )
        {
          if ( registryCodes[i].equals( codRegistro ) )
          {
            codApp = appTypes[i];
            break;
          }
        }
      }
      else
        codApp = "";
      // gestore locale
      String codGestore = "";
      CourtOffice party = AppSettings.lookupOffice( codUfficio );
      if ( party != null )
        codGestore = party.localManagerCode;
      // in modalità test controlla che l'elemento 
      // appartenga al ModelOffice
      if ( testMode )
      {
        boolean spOffice = AppSettings.isModelOfficeCode(codUfficio);
        if ( !spOffice )
          throw new PctException( "In modalità test"
                                + " si possono selezionare solo uffici del ModelOffice" );
      }
      // errore
      if ( codGestore.length() <= 0 )
      {
        String errorMsg = 
               "Codice del gestore locale non definito per l'ufficio"
               + "\r\n" 
               + AppSettings.getOfficeTextWithCode( codUfficio );
        throw new PctException( errorMsg );
      }
      // endpoint
      endpoint = getBaseUrl()
               + "/pda/pycons/" + codGestore + "/" + codApp;
    }

    if ( endpoint != null && endpoint.length() > 0 )
    {
      // chiede la password se non è stato fatto
      if ( endpoint.toLowerCase().startsWith("https:") )
      {
        checkLogin( true, codFiscMitt, null, true );
        if ( currentUser == null )
        {
          return rm;
        }
        // se non è stato specificato il codice fiscale lo prendo dall'anagrafica
        if ( codFiscMitt == null || codFiscMitt.length() <= 0 )
          codFiscMitt = currentUser.fiscalCode;
      }
      // controllo sul codice fiscale
      if ( codFiscMitt == null || codFiscMitt.length() <= 0 )
        throw new PctException( "codice fiscale del mittente non specificato" );
      
      // struttura del messaggio SOAP per richiesta
      SOAPMessage message = null;
      if ( type == CallMode.EXECUTE )
        message = buildExecuteMessage( nmSpace, pName, arrutX, null );
      else
        message = buildRequestMessage( nmSpace, pName, arrutX );
      
      // invio del messaggio
      boolean flagInvocationDomain = true;
      if ( endpoint.endsWith("/AGN/ricerche") )
        flagInvocationDomain = false;
      rm = sendSoapMessage(
                            message, 
                            endpoint, 
                            codUfficio,
                            codRuoloMitt,
                            codFiscMitt, 
                            null,
                            type,
                            flagInvocationDomain );
    }
    else
      throw new PctException( "endpoint non specificato" );
    return rm;
  }

  /* =======
   * addParam
   * =======
   *-------------------------------------------------------
   * Aggiunge un parametro alla richiesta
   * 
   * Input:
   *  params - Elenco dei parametri
   *  key - Codice del parametro
   *  tipo - Tipo del parametro
   *  value - Valore del parametro
   *-------------------------------------------------------*/
  private static void addParam( ParamList params, String key, 
      String tipo, String value )
  {
    if ( key.toLowerCase().equals("idufficio") )
    {
      if ( value.equals("ES_MO_SIGP") ) // ufficio utilizzato da SIGP
        value = "0550230150";
    }
    Param param = new Param();
    param.setName( key );
    param.setType( tipo );
    param.setValue( value );
    params.getParams().add( param );
  }

  /* =================
   * getLookupEndpoint
   * =================
   *-------------------------------------------------------
   * Restituisce l'endpoint 
   * per la ricerca del soggetto
   * 
   * Input:
   *  -
   * 
   * Output:
   *  endpoint Nuovo endpoint
   *-------------------------------------------------------*/
  private static String getLookupEndpoint()
  {
    return getBaseUrl()
              + "/ServiziInterrogazioneRegindeExt/ServiziInterrogazioneSoggetto";
  }
  
  /* ============
   * parseSubject
   * ============
   *-------------------------------------------------------
   * Crea un bean soggetto da una risposta SOAP
   * 
   * Input:
   *  ret Return Element
   * 
   * Output:
   *  Nuovo bean
   *-------------------------------------------------------*/
  private static SubjectInfo parseSubject( Element ret )
  {
    SubjectInfo volt = null;
    ArrayList list = null;
    if ( ret != null )
      list = XmlUtils.childNodeList( ret );
    if ( list != null && list.size() > 0 )
    {
      volt = new SubjectInfo();
      for ( int i = 0; i < list.size(); i++ )
      {
        Element el = (Element)list.get( i );
        String nm = el.getNodeName();
        if ( nm.equals( "cognome" ) )
          volt.surname = XmlUtils.elementText( el );
        else
        if ( nm.equals( "nome" ) )
          volt.name = XmlUtils.elementText( el );
        else
        if ( nm.equals( "codFisc" ) )
          volt.fiscalCode = XmlUtils.elementText( el );
        else
        if ( nm.equals( "pec" ) )
          volt.pec = XmlUtils.elementText( el );
      }
    }
    return volt;
  }

  /* ====================
   * findSubjectByCode
   * ====================
   *-------------------------------------------------------
   * Ricerca un soggetto tramite codice fiscale
   * 
   * Input:
   *  fiscalCode Codice fiscale del mittente
   *  subjectCode Codice fiscale del ricercato
   * 
   * Output:
   *  soggetto Classe base con le informazioni
   *-------------------------------------------------------*/
  public static SubjectInfo findSubjectByCode( String fiscalCode, 
      String subjectCode )
    throws SigningException, PctException, InterruptedException,
           KeyManagementException, NoSuchAlgorithmException, SOAPException
  {
    SubjectInfo subject = null;
    cachedLookupUrl = getLookupEndpoint();
    String office = "jpwusers";
    String roleCode = "JPW";
    String partyCode = null;
    String publicKey = null;
    String operation = "dettagliSoggettoPerCodice";
    String namespace = "http://www.giustizia.it/serviziTelematici/reginde/interrogazioniExt";
    String ni = "";
    // parametri
    String psName = "codiceFiscale", psType = "string";
    ParamList params = new ParamList();
    addParam( params, psName, psType, subjectCode );
    
    SOAPMessage msg = sendPwMessage(
                            office,
                            fiscalCode,
                            ni,
                            roleCode,
                            partyCode,
                            publicKey,
                            operation,
                            params,
                            null, // ordinaX
                            namespace,
                            CallMode.REQUEST );
    if ( msg != null )
    {
      SOAPBody b = msg.getSOAPBody();
      if ( b != null )
      {
        ArrayList list = XmlUtils.findElements(
                            b,
                            namespace,
                            "dettagliSoggettoPerCodiceResponse" );
        if ( list.size() > 0 )
        {
          Element ret = (Element)list.get( 0 );
          list = XmlUtils.getChildElements( ret, "return" );
          if ( list.size() > 0 )
          {
            ret = (Element)list.get( 0 );
            ArrayList subjects = XmlUtils.getChildElements( ret, "soggetto" );
            if ( subjects.size() > 0 )
            {
              Element el = (Element)subjects.get( 0 );
              subject = parseSubject( el );
            }
          }
        }
      }
    }
    return subject;
  }

  /* ==============
   * searchSubjects
   * ==============
   *-------------------------------------------------------
   * Ricerca i soggetti tramite nome/cognome
   * 
   * Input:
   *  fiscalCode Codice fiscale del mittente
   *  surname Iniziali del cognome
   *  name Iniziali del nome
   * 
   * Output:
   *  volts Elenco di risposta
   *-------------------------------------------------------*/
  public static ArrayList searchSubjects(
                                          String fiscalCode, 
                                          String surname,
                                          String name )
    throws SigningException, PctException, InterruptedException,
           KeyManagementException, NoSuchAlgorithmException, SOAPException
  {
    ArrayList volts = new ArrayList();
    cachedLookupUrl = getLookupEndpoint();
    String office = "jpwusers";
    String roleCode = "JPW";
    String partyCode = null;
    String publicKey = null;
    String operation = "ricercaSoggetto";
    String namespace = "http://www.giustizia.it/serviziTelematici/reginde/interrogazioniExt";
    String ni = "";
    // parametri
    String psName = "cognome", psType = "string", psValue = "";
    if ( surname != null && surname.length() > 0 )
      psValue = surname + "*";
    ParamList params = new ParamList();
    // aggiunge il parametro
    addParam( params, psName, psType, psValue );
    psName = "nome";
    psValue = "";
    if ( name != null && name.length() > 0 )
      psValue = name + "*";
    // aggiunge il parametro
    addParam( params, psName, psType, psValue );
    psName = "codiceEnte";
    psValue = "";
    // aggiunge il parametro
    addParam( params, psName, psType, psValue );
    
    SOAPMessage msg = sendPwMessage(
                            office,
                            fiscalCode,
                            ni,
                            roleCode,
                            partyCode,
                            publicKey,
                            operation,
                            params,
                            null, // ordinaX
                            namespace,
                            CallMode.REQUEST );
    if ( msg != null )
    {
      SOAPBody b = msg.getSOAPBody();
      if ( b != null )
      {
        ArrayList list = XmlUtils.findElements(
                            b,
                            namespace,
                            "ricercaSoggettoResponse" );
        if ( list.size() > 0 )
        {
          Element ret = (Element)list.get( 0 );
          list = XmlUtils.getChildElements( ret, "return" );
          // loop sulle risposte
          if ( list.size() > 0 )
          {
            for ( int i = 0; i < list.size(); i++ )
            {
              Element el = (Element)list.get( i );
              ArrayList subjects = XmlUtils.getChildElements( el, "soggetto" );
              if ( subjects.size() > 0 )
              {
                el = (Element)subjects.get( 0 );
                SubjectInfo subject = parseSubject( el );
                if ( subject != null )
                  volts.add( subject );
              }
            }
          }
        }
      }
    }
    return volts;
  }

}
