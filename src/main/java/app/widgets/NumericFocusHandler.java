package app.widgets;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.math.BigDecimal;

import javax.swing.JTextField;

/**
 * Gestore di eventi di focus per campi di input numerico.
 * 
 */
final class NumericFocusHandler extends FocusAdapter {
    // oggetto su cui operare
    private JTextField textField;

    /**
     * Costruttore
     * 
     * @param textField oggetto da gestire
     */
    NumericFocusHandler(JTextField textField) {
        this.textField = textField;
    }

    /**
     * Attivazione focus, si rimuovono i separatori
     */
    @Override
    public final void focusGained(FocusEvent ev) {
        // se non è editabile o non è abilitato esce
        if (!this.textField.isEditable() || !this.textField.isEnabled()) {
            return;
        }

        if (!(this.textField instanceof NumericField)) {
            return;
        }
        NumericField field = (NumericField) this.textField;
        NumericDocument document = (NumericDocument) field.getDocument();

        document.setSwapSeparators(true); // indica di invertire i separatori in uscita

        try {
            BigDecimal value = field.getDecimalValue();

            field.formatter.setGroupingUsed(false);

            // imposta de stringa "raw"
            field.setText(field.formatter.format(value.doubleValue()));
            field.selectAll();
        }
        catch (Exception e) {
            field.setText("");
        }
    }

    /**
     * Chiusura focus, si inseriscono i separatori
     */
    @Override
    public final void focusLost(FocusEvent ev) {
        // se non è editabile o non è abilitato esce
        if (!this.textField.isEditable() || !this.textField.isEnabled()) {
            return;
        }

        if (!(this.textField instanceof NumericField)) {
            return;
        }
        NumericField field = (NumericField) this.textField;
        NumericDocument document = (NumericDocument) field.getDocument();

        document.setSwapSeparators(false); // indica che i separatori non devono essere invertiti

        try {
            BigDecimal value = field.getDecimalValue();

            // ricarica il separatore dipendente dal locale
            field.setDecimalValue(value);
        }
        catch (Exception e) {
            field.setText("");
        }
    }
}
