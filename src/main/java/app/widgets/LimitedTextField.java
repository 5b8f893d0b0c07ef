package app.widgets;

import java.util.Vector;

import appmain.XmlUtils;

/**
 * Campo di input limitato.
 */
public final class LimitedTextField extends TextFieldBase {
    private int minLength = 0; // lunghezza minima, zero=non controllata
    private int maxLength = 0; // lunghezza massima, zero=non controllato

    // lista di possibili valori per il controllo di congruenza
    private Vector allowedValues = null;

    // campo nominativo obbligatorio evidenziato
    public boolean highlighted = false;

    /**
     * Costruttore di default (senza limite di lunghezza).
     */
    public LimitedTextField() {
        this(0, 0, false, null);
    }

    /**
     * Costruttore di LimitedTextField.
     * 
     * @param minLength lunghezza minima richiesta (se 0 non si applica il controllo).
     * @param maxLength lunghezza massima (se 0 non si applica la limitazione)
     * @param uppercase se forzata la conversione in maiuscolo
     * @param allowedValues lista di possibili valori per il controllo di congruenza
     */
    public LimitedTextField(int minLength, int maxLength, boolean uppercase, Vector allowedValues) {
        super();

        // memorizza i parametri
        this.minLength = minLength;
        this.maxLength = maxLength;
        this.allowedValues = allowedValues;

        // imposta i filtri in inserimento
        this.setDocument(new LimitedTextDocument(maxLength, uppercase));
    }

    /**
     * Implementazione del metodo per l'accesso al valore "raw" del campo (quello da restituire al server).
     * 
     * @return il valore "raw" del campo.
     */
    @Override
    public final String getEncodedValue() {
        // restituisce il valore contenuto
        return getText();
    }

    /**
     * Implementazione del metodo per l'impostazione del valore "raw" del campo (quello ricevuto dal server).
     * 
     * @param value valore "raw" da impostare nel campo.
     */
    @Override
    public final void setEncodedValue(String value) {
        // se è specificata la lunghezza massima il valore viene troncato
        if (maxLength > 0 && value != null) {
            if (value.length() > maxLength) {
                setText(value.substring(0, maxLength));
                return;
            }
        }
        setText(value);
    }

    /**
     * Implementazione del controllo di congruenza.
     * 
     * @param errors array di stringhe da compilare con un messaggio di errore contestuale (se richiesto)
     * @return true se il controllo ha esito positivo
     */
    @Override
    public final boolean matchesList(String[] errors) {
        String value;

        // controlla lunghezza minima
        if (minLength > 0) {
            if ((value = getText()) == null || (value.length() < minLength)) {
                if (errors != null && errors.length > 0) {
                    if (minLength > 1) {
                        errors[0] = ": la lunghezza non deve essere inferiore a " + minLength + " caratteri";
                    }
                    else {
                        errors[0] = ": si deve specificare un valore";
                    }
                }
                return false;
            }
        }

        // se è stata definita una lista di valori ammessi si effettua il controllo di congruenza
        if (!XmlUtils.checkAllowedValue(getText(), allowedValues, errors)) {
            return false;
        }

        // ok
        return true;
    }
}
