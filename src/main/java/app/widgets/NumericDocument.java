/*
 * Filters input for a numeric text field. Each insert is checked against a whitelist, a length
 * cap, sign placement, a single decimal separator and a limit on decimal digits. It is dropped
 * whole on the first failed check.
 */
package app.widgets;

import java.awt.Toolkit;
import java.text.DecimalFormat;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public final class NumericDocument extends PlainDocument {

	private String allowedChars = null;
	private boolean allowNegative = false;
	/**
	 * Taken from the default locale when the document is created; used by the single-separator and
	 * decimal-digit checks.
	 */
	private char decimalSeparator = getLocaleDecimalSeparator();
	/**
	 * Defaults to zero, so no digit after a separator is accepted until it is set.
	 */
	private int maxDecimals = 0;
	private int maxLength = 32;
	private boolean swapSeparators = false;

	public NumericDocument(String allowedChars) {
		super();
		this.allowedChars = allowedChars;
	}

	// methods for common separators

	public static char getLocaleDecimalSeparator() {
		DecimalFormat df = (DecimalFormat) DecimalFormat.getInstance();
		return df.getDecimalFormatSymbols().getDecimalSeparator();
	}

	public static char getLocaleGroupingSeparator() {
		DecimalFormat df = (DecimalFormat) DecimalFormat.getInstance();
		return df.getDecimalFormatSymbols().getGroupingSeparator();
	}

	// setters

	public final void setAllowNegative(boolean allowNegative) {
		this.allowNegative = allowNegative;
		if( this.allowNegative ) {
			allowedChars += "-";
		}
	}

	public final void setDecimalSeparator(char c) {
		this.decimalSeparator = c;
	}

	public final void setMaxDecimals(int maxDecimals) {
		this.maxDecimals = maxDecimals;
	}

	public final void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	public final void setSwapSeparators(boolean swapSeparators) {
		this.swapSeparators = swapSeparators;
	}

	// other methods

    public final void insertString(int position, String str, AttributeSet a) throws BadLocationException {
    	        
    	int i;
        
        if (str == null) {
            return;
        }
         
        // With swapping on, whichever of '.' and ',' is not the configured separator is mapped to
        // it.
        if( swapSeparators ) {
        	if( decimalSeparator == ',' ) {
        		str = str.replace('.', ',');
        	}
        	else if( decimalSeparator == '.' ) {
            	str = str.replace(',', '.');
        	}
        }

    	if( (getLength() + str.length()) > maxLength ) {
			Toolkit.getDefaultToolkit().beep();
			return;
    	}
        
        // Any character outside allowedChars rejects the whole string silently, without a beep.
        for( i = 0; i < str.length(); i++ ) {
            if( allowedChars.indexOf(String.valueOf(str.charAt(i))) == -1 ) {
                return;
            }
        }

		if( allowNegative ) {
            // A minus sign is accepted only as the first character of a string inserted at
            // position 0.
            if( (str.indexOf("-") != -1) && ((str.indexOf("-") != 0) || (position != 0)) ) {
                return;
            }			
		}
        
        int idx = getText(0, getLength()).indexOf(decimalSeparator);
        
        if( (idx != -1) && (str.indexOf(decimalSeparator) != -1) ) {
			Toolkit.getDefaultToolkit().beep();
			return;
        }
        
        // Inserting after an existing separator: with "12,3" and maxDecimals 2, adding "45" at
        // position 4 gives 1 + 2 = 3 decimals, so it is refused.
        if( (idx != -1) && (position > idx) ) {
            if( ((getLength() - idx - 1) + str.length()) > maxDecimals ) {
				Toolkit.getDefaultToolkit().beep();
				return;
			}
        }

 		// An inserted separator counts the characters after the insertion point plus those after
 		// the separator in str: "1234" with ",5" at position 2 gives 2 + 1 = 3 decimals.
 		if( str.indexOf(decimalSeparator) != -1 ) {
            if( ((getLength() - position + str.length() - str.indexOf(decimalSeparator) - 1)) > maxDecimals ) {
				Toolkit.getDefaultToolkit().beep();
				return;
			}       	
        }

		super.insertString(position, str, a);

	}

}
