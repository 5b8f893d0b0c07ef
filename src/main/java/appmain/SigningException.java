package appmain;

/**
 * Errore durante la firma o la verifica di un file.
 */
public class SigningException extends Exception {
    public SigningException(String message) {
        super(message);
    }

    public SigningException(String message, Throwable cause) {
        super(message, cause);
    }
}
