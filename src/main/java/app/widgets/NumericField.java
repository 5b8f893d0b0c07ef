package app.widgets;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Vector;

import javax.swing.JTextField;

import appmain.XmlUtils;

/**
 * Campo di input numerico.
 * 
 * Formato agenerico (dipendente dalla lingua del client) in cui i separatori devono
 * (o possono) essere inseriti.
 * 
 * E' possibile impostare la lunghezza, il numero di decimali, etc.
 */
public final class NumericField extends TextFieldBase {
    private boolean negativeAllowed = false; // no valori negativi
    private boolean unusedFlag = false;
    private char decimalSeparator = NumericDocument.getLocaleDecimalSeparator(); // separatore decimale dipendente dal locale
    private char groupingSeparator = NumericDocument.getLocaleGroupingSeparator(); // separatore di gruppo dipendente dal
                                                                              // locale
    private int decimalDigits = 0; // cifre decimali massime
    private int minDecimals = 0; // cifre decimali minime
    private int maxLength = 32; // lunghezza massima
    private int minValue = 0; // valore minimo, di default non preso in considerazione se inferiore o uguale a zero
    private int maxValue = 0; // valore massimo, di default non preso in considerazione se inferiore o uguale a zero
    final DecimalFormat formatter = new DecimalFormat();

    // lista di possibili valori per il controllo di congruenza
    private Vector allowedValues = null;

    /**
     * Costruttore di default (crea un campo di input senza decimali, lunghezza massima 32 caratteri).
     */
    public NumericField() {
        super();

        configureDocument();

        addFocusHandler(this);
    }

    /**
     * Costruttore di NumericField: crea un campo di input numerico, di default di 32 caratteri di
     * lunghezza massima.
     * 
     * @param decimals numero di decimali (ad esempio, usare 2 per il valore in euro).
     * @param minDecimals numero minimo di decimali (ad esempio, usare 0 per i valori senza decimali, usare 2 per i
     * valori in euro)
     * @param decimalSeparator separatore dei decimali
     * @param groupingSeparator separatore dei migliaia
     * @param min valore minimo del campo
     * @param max valore massimo del campo
     */
    public NumericField(int decimals, int minDecimals, char decimalSeparator, char groupingSeparator, int min, int max) {
        super();

        // memorizza i parametri
        this.decimalDigits = decimals;
        this.minDecimals = minDecimals;
        this.decimalSeparator = decimalSeparator;
        this.groupingSeparator = groupingSeparator;
        this.minValue = min;
        this.maxValue = max;

        configureDocument();

        addFocusHandler(this);
    }

    /**
     * Configura il modello.
     */
    private void configureDocument() {
        if (decimalDigits < 0) {
            decimalDigits = 0;
        }
        if (minDecimals < 0) {
            minDecimals = 0;
        }
        if (minDecimals > decimalDigits) {
            minDecimals = decimalDigits;
        }

        // allineamento a destra
        this.setHorizontalAlignment(RIGHT);

        // caratteri ammessi: cifre ed, eventualmente, il separatore decimale
        String allowedCharacters = "0123456789" + (decimalDigits > 0 ? String.valueOf(decimalSeparator) : "") + "";

        // crea il documento con la lista di caratteri consentiti
        NumericDocument document = new NumericDocument(allowedCharacters);

        document.setAllowNegative(negativeAllowed);
        document.setDecimalSeparator(decimalSeparator);
        document.setMaxDecimals(decimalDigits);
        document.setMaxLength(maxLength);

        // imposta il nuovo documento
        this.setDocument(document);
    }

    /**
     * Aggiorna l'oggetto usato come formattatore (per esporre/leggere i numeri in formato adatto per l'utente).
     */
    private void applyFormatSymbols() {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();

        symbols.setDecimalSeparator(decimalSeparator);
        symbols.setGroupingSeparator(groupingSeparator);

        formatter.setDecimalFormatSymbols(symbols);

        if (decimalDigits > 0) {
            formatter.setMinimumFractionDigits(minDecimals);
            formatter.setMaximumFractionDigits(decimalDigits);
        }
        else {
            formatter.setMaximumFractionDigits(0);
        }

        formatter.setGroupingUsed(false);
    }

    /**
     * Implementazione del metodo per l'accesso al valore "raw" del campo (quello da restituire al server).
     * 
     * @return il valore "raw" del campo.
     */
    @Override
    public final String getEncodedValue() {
        return getText();
    }

    /**
     * Implementazione del metodo per impostare il valore "raw" del campo (quello ricevuto dal server).
     * 
     * @param encodedValue valore "raw" da associare al campo.
     */
    @Override
    public final void setEncodedValue(String encodedValue) {
        setText(encodedValue);
    }

    /**
     * Implementazione del controllo di congruenza.
     * 
     * @param errors array di stringhe da compilare con un messaggio di errore contestuale (se richiesto)
     * @return true se il controllo ha esito positivo
     */
    @Override
    public final boolean matchesList(String[] errors) {
        // se non sono ammessi valori negativi controlla il segno
        if (!negativeAllowed && getDecimalValue() != null && (getDecimalValue().compareTo(BigDecimal.valueOf(0)) < 0)) {
            if (errors != null && errors.length > 0) {
                errors[0] = ": valore \"" + getText() + "\" non valido: non può essere negativo";
            }
            return false;
        }

        // applica i controlli per il valore minimo e massimo
        if (minValue > 0 && getDecimalValue() != null && getDecimalValue().compareTo(BigDecimal.valueOf(minValue)) < 0) {
            if (errors != null && errors.length > 0) {
                errors[0] = ": valore \"" + getText() + "\" non valido: non può essere inferiore a \"" + minValue
                            + "\"";
            }
            return false;
        }

        // applica i controlli per il valore minimo e massimo
        if (maxValue > 0 && getDecimalValue() != null && getDecimalValue().compareTo(BigDecimal.valueOf(maxValue)) > 0) {
            if (errors != null && errors.length > 0) {
                errors[0] = ": valore \"" + getText() + "\" non valido: non può essere superiore a \"" + maxValue
                            + "\"";
            }
            return false;
        }

        // se è stata definita una lista di valori ammessi si effettua il controllo di congruenza
        if (!XmlUtils.checkAllowedValue(getText(), allowedValues, errors)) {
            return false;
        }

        return true;
    }

    /**
     * Restituisce il valore decimale contenuto nel campo, comprensivo di cifre decimali (secondo le
     * impostazioni del campo).
     * 
     * @return il valore decimale contenuto nel campo, null se vuoto o non valido
     */
    public final BigDecimal getDecimalValue() {
        String value = getText();

        // se "vuoto" restituisce null
        if (value == null || value.equals("")) {
            return null;
        }

        applyFormatSymbols();
        formatter.setParseBigDecimal(true);

        try {
            // esegue la conversione in valore numerico
            return (BigDecimal) formatter.parse(value);
        }
        catch (Exception err) {
            return null;
        }
    }

    /**
     * Imposta il valore decimale nel campo, formattato secondo le impostazioni del campo.
     * 
     * @param value valore decimale da impostare.
     */
    public final void setDecimalValue(BigDecimal value) {
        if (value != null) {
            setDoubleValue(value.doubleValue());
        }
        else {
            setText("");
        }
    }

    /**
     * Imposta il valore double nel campo, formattato secondo le impostazioni del campo.
     * 
     * @param value valore double da impostare.
     */
    public final void setDoubleValue(double value) {
        applyFormatSymbols();

        // esegue la conversione in formato stringa
        setText(formatter.format(value));
    }

    /**
     * Imposta il valore long nel campo, formattato secondo le impostazioni del campo
     * 
     * @param value valore long da impostare
     */
    public final void setLongValue(long value) {
        applyFormatSymbols();

        // esegue la conversione in formato stringa
        setText(formatter.format(value));
    }

    /**
     * Imposta se sono ammessi valori negativi.
     * 
     * @param negativeAllowed true se sono ammessi valori negativi.
     */
    public final void setNegativeAllowed(boolean negativeAllowed) {
        this.negativeAllowed = negativeAllowed;

        configureDocument();
    }

    /**
     * Imposta il numero di decimali (fissato a 8).
     * 
     * @param decimalDigits non usato
     */
    public final void setDecimalDigits(int decimalDigits) {
        this.decimalDigits = 8;

        configureDocument();
    }

    /**
     * Imposta il numero minimo di decimali (fissato a 2).
     * 
     * @param minDecimals non usato
     */
    public final void setMinDecimals(int minDecimals) {
        this.minDecimals = 2;

        configureDocument();
    }

    /**
     * Imposta la lughezza massima del campo (fissata a 4).
     * 
     * @param maxLength non usato
     */
    public final void setMaxLength(int maxLength) {
        this.maxLength = 4;

        configureDocument();
    }

    /**
     * Imposta la lista di possibili valori per il controllo di congruenza.
     * 
     * @param allowedValues lista di possibili valori
     */
    public final void setAllowedValues(Vector allowedValues) {
        this.allowedValues = allowedValues;
    }

    /**
     * Attiva un gestore di focus sull'oggetto specificato.
     * 
     * @param textField campo su cui registrare il gestore
     */
    private static void addFocusHandler(JTextField textField) {
        // il gestore riformatta il valore all'ingresso e all'uscita dal campo
        textField.addFocusListener(new NumericFocusHandler(textField));
    }
}
