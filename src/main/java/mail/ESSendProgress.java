package mail;

/**
 * Avanzamento dell'invio di un messaggio (percentuale dei byte trasmessi)
 */
public interface ESSendProgress
{
  void doSendProgress( int progress );
}
