package appmain;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.swing.JOptionPane;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeader;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPMessage;

/**
* Accesso ai servizi web: invio dei messaggi SOAP, connessione https, utente collegato
*/
public class PctService extends KeystoreManager
{
  /** timeout di connessione (millisecondi, ini ws-connect-timeout) */
  public static int connectTimeout = 30000;
  /** timeout di lettura (millisecondi, ini ws-read-timeout) */
  public static int readTimeout = 120000;
  /** traccia di richieste e risposte SOAP (ini ws-debug-soap-request) */
  public static boolean debugSoapRequest = false;

  /** Utente collegato ai servizi */
  public static final class User
  {
    public String fiscalCode = "";
  }
  /** utente collegato (null se non autenticato) */
  public static User currentUser = null;

  private static SSLContext sslContext = null;
  private static HostnameVerifier hostnameVerifier = null;

  /**
    ***************************************************
    ** Configura la connessione https
    **
    ** @param allowAllHosts usa il controllo del nome host dell'applicazione
    ** @param keyManagers chiavi per l'autenticazione client (null: nessuna)
    ** @param trustManagers certificati fidati (null: quelli della piattaforma)
    ** @param keepCurrent mantiene la configurazione già impostata
    ***************************************************
  */
  public static void configureSsl( boolean allowAllHosts, KeyManager[] keyManagers,
                                   TrustManager[] trustManagers, boolean keepCurrent )
      throws KeyManagementException, NoSuchAlgorithmException
  {
    if ( keepCurrent && sslContext != null )
      return;
    SSLContext ctx = SSLContext.getInstance( "TLS" );
    ctx.init( keyManagers, trustManagers, null );
    sslContext = ctx;
    hostnameVerifier = allowAllHosts ? new AllowAllHostnameVerifier() : null;
  }

  /**
    ***************************************************
    ** Identifica l'utente dei servizi (chiede il codice fiscale se non è stato fatto)
    **
    ** @param interactive chiede i dati mancanti all'utente
    ** @param fiscalCode codice fiscale dell'utente (può essere vuoto)
    ** @param keyManagers chiavi per l'autenticazione client (null: nessuna)
    ** @param configure configura la connessione https
    ***************************************************
  */
  public static void checkLogin( boolean interactive, String fiscalCode, KeyManager[] keyManagers,
                                 boolean configure )
      throws SigningException, KeyManagementException, NoSuchAlgorithmException
  {
    if ( currentUser != null
      && ( fiscalCode == null || fiscalCode.length() <= 0 || fiscalCode.equalsIgnoreCase( currentUser.fiscalCode ) ) )
      return;
    String cf = fiscalCode;
    if ( ( cf == null || cf.trim().length() <= 0 ) && interactive )
      cf = JOptionPane.showInputDialog( null, "Codice fiscale dell'utente", "Accesso ai servizi telematici",
                                        JOptionPane.QUESTION_MESSAGE );
    if ( cf == null || cf.trim().length() <= 0 )
      return; // annullato: currentUser resta null
    if ( configure && keyManagers != null )
      configureSsl( false, keyManagers, null, false );
    User user = new User();
    user.fiscalCode = cf.trim().toUpperCase();
    currentUser = user;
  }

  /**
    ***************************************************
    ** Invia il messaggio SOAP all'indirizzo indicato e restituisce la risposta
    **
    ** @param msg messaggio SOAP (con le intestazioni MIME)
    ** @param url indirizzo del servizio
    ** @return messaggio SOAP di risposta
    ** @exception PctException errore di comunicazione; il testo contiene lo stato HTTP
    ***************************************************
  */
  public static SOAPMessage sendMessage( SOAPMessage msg, String url ) throws PctException
  {
    HttpURLConnection conn = null;
    try
    {
      if ( msg.saveRequired() )
        msg.saveChanges();
      ByteArrayOutputStream request = new ByteArrayOutputStream();
      msg.writeTo( request );
      if ( debugSoapRequest )
        AppSettings.logger.log( Level.INFO, "richiesta SOAP a {0}:\r\n{1}",
                                new Object[] { url, request.toString( StandardCharsets.UTF_8 ) } );
      conn = (HttpURLConnection) new URL( url ).openConnection( AppSettings.proxy() );
      if ( conn instanceof HttpsURLConnection )
      {
        if ( sslContext != null )
          ( (HttpsURLConnection) conn ).setSSLSocketFactory( sslContext.getSocketFactory() );
        else if ( hasError != null ) // certificato client scelto
          ( (HttpsURLConnection) conn ).setSSLSocketFactory( hasError );
        if ( hostnameVerifier != null )
          ( (HttpsURLConnection) conn ).setHostnameVerifier( hostnameVerifier );
      }
      conn.setConnectTimeout( connectTimeout );
      conn.setReadTimeout( readTimeout );
      conn.setRequestMethod( "POST" );
      conn.setDoOutput( true );
      Iterator it = msg.getMimeHeaders().getAllHeaders();
      while ( it.hasNext() )
      {
        MimeHeader h = (MimeHeader) it.next();
        conn.addRequestProperty( h.getName(), h.getValue() );
      }
      if ( msg.getMimeHeaders().getHeader( "SOAPAction" ) == null )
        conn.setRequestProperty( "SOAPAction", "\"\"" );
      try ( OutputStream os = conn.getOutputStream() )
      {
        request.writeTo( os );
      }
      int code = conn.getResponseCode();
      String status = code + " " + ( conn.getResponseMessage() != null ? conn.getResponseMessage() : "" );
      InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
      byte[] reply = in != null ? in.readAllBytes() : new byte[0];
      if ( debugSoapRequest )
        AppSettings.logger.log( Level.INFO, "risposta SOAP da {0} ({1}):\r\n{2}",
                                new Object[] { url, status, new String( reply, StandardCharsets.UTF_8 ) } );
      String contentType = conn.getContentType();
      boolean xml = contentType != null && contentType.contains( "xml" ) && reply.length > 0;
      if ( code >= 400 && !( code == 500 && xml ) )
        throw new PctException( "Errore dal server " + url + ": " + status );
      MimeHeaders headers = new MimeHeaders();
      for ( Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet() )
        if ( e.getKey() != null )
          for ( String v : e.getValue() )
            headers.addHeader( e.getKey(), v );
      SOAPMessage rm = MessageFactory.newInstance().createMessage( headers, new java.io.ByteArrayInputStream( reply ) );
      SOAPBody body = rm.getSOAPBody();
      if ( body != null && body.hasFault() )
        throw new PctException( "Errore dal servizio " + url + ": " + body.getFault().getFaultString() );
      if ( code >= 400 )
        throw new PctException( "Errore dal server " + url + ": " + status );
      return rm;
    }
    catch ( PctException e )
    {
      throw e;
    }
    catch ( IOException e )
    {
      throw new PctException( "Impossibile comunicare con " + url + ":\r\n" + e, e );
    }
    catch ( Exception e )
    {
      throw new PctException( "Risposta non valida da " + url + ":\r\n" + e, e );
    }
    finally
    {
      if ( conn != null )
        conn.disconnect();
    }
  }

  public static String encodeBase64( String s )
  {
    return encodeBase64( s.getBytes( StandardCharsets.UTF_8 ) );
  }

}
