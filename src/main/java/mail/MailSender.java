package mail;

import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Invio diretto di una e-mail (PEC) al server SMTP del mittente:
 * SSL sulla porta 465, STARTTLS sulla porta 587.
 */
public final class MailSender
{
  /**
   * Invia il messaggio.
   *
   * @param from indirizzo del mittente
   * @param to indirizzo del destinatario
   * @param subject oggetto
   * @param text testo del messaggio
   * @param host server SMTP
   * @param port porta del server SMTP ("465" o "587")
   * @param user utente SMTP (vuoto: nessuna autenticazione)
   * @param password password SMTP
   * @param cc indirizzo in copia (facoltativo)
   * @param attachments percorsi dei file da allegare (facoltativo)
   * @param progress avanzamento dell'invio (facoltativo)
   * @throws Exception errore di invio, con la causa
   */
  public static void send( String from, String to, String subject, String text, String host, String port,
                           String user, String password, String cc, String[] attachments,
                           ESSendProgress progress ) throws Exception
  {
    // le proprietà di sistema (es. mail.smtp.ssl.trust) restano valide come predefiniti
    Properties props = new Properties( System.getProperties() );
    props.put( "mail.smtp.host", host );
    props.put( "mail.smtp.port", port );
    if ( "587".equals( port ) )
    {
      props.put( "mail.smtp.starttls.enable", "true" );
      props.put( "mail.smtp.starttls.required", "true" );
    }
    else
      props.put( "mail.smtp.ssl.enable", "true" );
    boolean auth = user != null && user.length() > 0;
    props.put( "mail.smtp.auth", String.valueOf( auth ) );
    try
    {
      Session session = Session.getInstance( props );
      ProgressMessage msg = new ProgressMessage( session );
      msg.setFrom( new InternetAddress( from ) );
      msg.setRecipients( Message.RecipientType.TO, InternetAddress.parse( to ) );
      if ( cc != null && cc.length() > 0 )
        msg.setRecipients( Message.RecipientType.CC, InternetAddress.parse( cc ) );
      msg.setSubject( subject, "UTF-8" );
      msg.setSentDate( new Date() );
      if ( attachments == null || attachments.length == 0 )
        msg.setText( text, "UTF-8" );
      else
      {
        MimeMultipart mp = new MimeMultipart();
        MimeBodyPart body = new MimeBodyPart();
        body.setText( text, "UTF-8" );
        mp.addBodyPart( body );
        for ( String path : attachments )
        {
          MimeBodyPart part = new MimeBodyPart();
          part.attachFile( new File( path ) );
          mp.addBodyPart( part );
        }
        msg.setContent( mp );
      }
      msg.saveChanges();
      if ( progress != null )
      {
        msg.total = msg.size();
        msg.progress = progress;
      }
      Transport transport = session.getTransport( "smtp" );
      try
      {
        transport.connect( host, Integer.parseInt( port ), auth ? user : null, auth ? password : null );
        transport.sendMessage( msg, msg.getAllRecipients() );
      }
      finally
      {
        transport.close();
      }
      if ( progress != null )
        progress.doSendProgress( 100 );
    }
    catch ( MessagingException | IOException e )
    {
      throw new Exception( "Errore nell'invio della e-mail a " + to + " tramite " + host + ":" + port, e );
    }
  }

  /** Messaggio che segnala la percentuale dei byte scritti verso il server */
  private static final class ProgressMessage extends MimeMessage
  {
    long total;
    ESSendProgress progress;

    ProgressMessage( Session session )
    {
      super( session );
    }

    long size() throws IOException, MessagingException
    {
      CountingStream cs = new CountingStream( OutputStream.nullOutputStream(), 0, null );
      super.writeTo( cs, null );
      return cs.count;
    }

    @Override
    public void writeTo( OutputStream os, String[] ignoreList ) throws IOException, MessagingException
    {
      if ( progress == null )
        super.writeTo( os, ignoreList );
      else
        super.writeTo( new CountingStream( os, total, progress ), ignoreList );
    }
  }

  private static final class CountingStream extends FilterOutputStream
  {
    long count;
    final long total;
    final ESSendProgress progress;
    int last = -1;

    CountingStream( OutputStream out, long total, ESSendProgress progress )
    {
      super( out );
      this.total = total;
      this.progress = progress;
    }

    @Override
    public void write( int b ) throws IOException
    {
      out.write( b );
      advance( 1 );
    }

    @Override
    public void write( byte[] b, int off, int len ) throws IOException
    {
      out.write( b, off, len );
      advance( len );
    }

    private void advance( int n )
    {
      count += n;
      if ( progress != null && total > 0 )
      {
        int pct = (int) Math.min( 99, count * 100 / total );
        if ( pct != last )
        {
          last = pct;
          progress.doSendProgress( pct );
        }
      }
    }
  }
}
