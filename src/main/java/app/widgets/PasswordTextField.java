package app.widgets;

import javax.swing.JPasswordField;

/**
 * Campo di input per la password.
 */
public final class PasswordTextField extends JPasswordField {
    /**
     * Costruttore di default.
     */
    public PasswordTextField() {
        super();
    }

    /**
     * Restituisce la stringa nel campo.
     * 
     * @return la stringa inserita.
     */
    public final String getPasswordText() {
        // restituisce il valore, se non ci sono caratteri restituisce la stringa vuota
        char[] password = getPassword();

        if (password != null) {
            return new String(password);
        } else {
            return "";
        }
    }
}
