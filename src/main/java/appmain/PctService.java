package appmain;

import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.swing.JOptionPane;

/**
* Accesso ai servizi web: invio dei messaggi SOAP, connessione https, utente collegato
*/
public class PctService extends KeystoreManager
{
  /** Utente collegato ai servizi */
  public static final class User
  {
    public String fiscalCode = "";
  }
  /** utente collegato (null se non autenticato) */
  public static User currentUser = null;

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
    hostnameVerifier = allowAllHosts ? new PlatformHostnameVerifier() : null;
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

  public static String encodeBase64( String s )
  {
    return encodeBase64( s.getBytes( StandardCharsets.UTF_8 ) );
  }

}
