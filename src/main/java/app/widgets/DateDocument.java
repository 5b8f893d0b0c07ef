/*
 * Keeps a text field's content fixed to a ten-character day/month/year mask such as "  /  /    ".
 * Inserts overwrite mask positions with digits, deletions put filler or separators back, and
 * separators are rewritten wherever an edit crosses them. insertString and remove cooperate
 * through the inherited hasSelection flag: while a field replaces a selection, remove only records
 * the length in selectionEnd, and insertString performs that removal before writing. Caret moves
 * go through the inherited component, which must be set before any edit.
 */
package app.widgets;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

public final class DateDocument extends LimitedDocument {

	private char dateSeparator = '/';
	private char fillerChar = ' ';
	private int selectionEnd = 0;

	public DateDocument() {
		this('/', ' ');
	}

	/**
	 * Writes the empty mask through the LimitedDocument insert, so this class's mask logic is not
	 * applied to it.
	 */
	private DateDocument(char dateSeparator, char fillerChar) {
		super();
		this.dateSeparator = '/';
		this.fillerChar = ' ';
		try {
			super.insertString(0, template(), null);
			hasSelection = false;
		} catch (BadLocationException e) { }
	}

	// getters

	public final char getFillChar() { return this.fillerChar; }

	// parts

	private String dayPlaceholder() {
		char[] ca;
		String dayPlaceholder = String.copyValueOf((ca = new char[] {this.fillerChar, this.fillerChar}));
		return dayPlaceholder;
	}

	private String monthPlaceholder() {
		char[] ca;
		String monthPlaceholder = String.copyValueOf((ca = new char[] {this.fillerChar, this.fillerChar}));
		return monthPlaceholder;
	}

	private String yearPlaceholder() {
		char[] ca;
		String yearPlaceholder = String.copyValueOf((ca = new char[] {this.fillerChar, this.fillerChar, this.fillerChar, this.fillerChar}));
		return yearPlaceholder;
	}

	// helpers
	
	private String template() {
		StringBuilder sb;
		(sb = new StringBuilder()).append(dayPlaceholder());
		sb.append(this.dateSeparator);
		sb.append(monthPlaceholder());
		sb.append(this.dateSeparator);
		sb.append(yearPlaceholder());
		return sb.toString();
	}

	private static boolean isAllDigits(String c) {
		for( int i = 0; i < c.length(); i++ ) {
			if( !Character.isDigit(c.charAt(i)) ) { return false; }
		}
		return true;
	}

	private static int indexOfDigit(int offset, String c) {
		for( int i = offset; i < c.length(); i++ ) {
			if( Character.isDigit(c.charAt(i)) ) { return i; }
		}
		return -1;
	}

	/**
	 * Index of the second separator: 2 + 1 + 2 = 5. The first separator sits at index 2, the
	 * length of the day placeholder.
	 */
	private int monthOffset() { return (dayPlaceholder().length() + 1 + monthPlaceholder().length()); }

	// document overrides

	public final void insertString(int offset, String str, AttributeSet attr) throws BadLocationException {
		
		StringBuilder sb;
		String rawstr, p1, p2, p3;
		int i, j, srclength;

		// Offsets up to the mask length plus one are handled; other inserts are silently ignored.
		if( (str != null) && (offset <= (template().length() + 1)) ) {
			
			// correggo l'input

			if( (rawstr = str.trim()).length() == template().length() ) {
				// A full ten-character date with non-digits at indexes 2 and 5 loses both:
				// "12/03/2024" becomes "1203/2024" and then "12032024".
				if( (!Character.isDigit(rawstr.charAt(dayPlaceholder().length()))) && (!Character.isDigit(rawstr.charAt(monthOffset()))) ) {
					(sb = new StringBuilder(rawstr)).delete(dayPlaceholder().length(), dayPlaceholder().length()+1);
					sb.delete(monthOffset()-1, monthOffset());
					rawstr = sb.toString();
				}
			}

			// se modifiche integrali, modificare l'intera stringa

			if( rawstr.length() == (dayPlaceholder().length() + monthPlaceholder().length() + yearPlaceholder().length()) ) {
				// An eight-character value replaces the whole mask. Any part that is neither all
				// digits nor blank becomes blank, so "12ab2024" gives "12/  /2024".
				p1 = rawstr.substring(0, 2);
                p2 = rawstr.substring(2, 4);
                p3 = rawstr.substring(4);
				if( (!DateDocument.isAllDigits(p1)) && (!p1.equals(dayPlaceholder())) ) {
					p1 = dayPlaceholder();
				}
                if( (!DateDocument.isAllDigits(p2)) && (!p2.equals(monthPlaceholder())) ) {
                	p2 = monthPlaceholder();
                }
                if( (!DateDocument.isAllDigits(p3)) && (!p3.equals(yearPlaceholder())) ) {
                	p3 = yearPlaceholder();
                }
				super.remove(0, getLength());
				super.insertString(0, (p1 + dateSeparator + p2 + dateSeparator + p3), attr);
			}
			else {
			
				// altrimenti le modifiche sono parziali

                srclength = rawstr.length();
                // The pending selection is removed here, and its length, not the input length,
                // decides how many positions get rewritten.
                if( hasSelection ) {
                	super.remove(offset, selectionEnd);
                	srclength = selectionEnd;
                }
                
                // Walks mask positions from offset, writing separators at 2 and 5. Other positions
                // get the next digit of the input, skipping non-digits, and get filler once the
                // digits run out.
                for( i = 0, j = offset; j < (offset + srclength); j++ ) {
                	if( (j == dayPlaceholder().length()) || (j == monthOffset()) ) {
                		replaceChar(j, String.valueOf(dateSeparator), hasSelection);
                	}
                	else {
                		if( i < rawstr.length() ) {
                			if( Character.isDigit(rawstr.charAt(i)) ) {
                    			replaceChar(j, String.valueOf(rawstr.charAt(i)), hasSelection);
                			}
                			else {
                				if( (i = indexOfDigit(i, rawstr)) >= 0 ) {
    								replaceChar(j, String.valueOf(rawstr.charAt(i)), hasSelection);
                				}
                				else {
                					replaceChar(j, String.valueOf(fillerChar), hasSelection);
                				}
                			}
    						i++;
                		}
                		else {
                			replaceChar(j, String.valueOf(fillerChar), hasSelection);
                		}
                	}
                }
    			// When the next position is a separator, the caret jumps past it: typing one digit
    			// at offset 1 leaves the caret at 3.
    			if( (offset + 1) < template().length() ) {
    				if( (((offset + 1) == dayPlaceholder().length())) || ((offset + 1) == monthOffset()) ) {
        				component.setCaretPosition(offset + (rawstr.length()) + 1);
        				return;
    				}
    			}				
				component.setCaretPosition(offset + (rawstr.length()));
			}
		}
	}

	// helpers

	private void replaceChar(int offset, String substr, boolean replace) throws BadLocationException {

		// Without a prior selection removal, the character is overwritten, which keeps the length
		// at ten.
		if (replace == false) {
			super.remove(offset, substr.length());
		}
		super.insertString(offset, substr, null);
	}

	public final void remove(int offset, int length) throws BadLocationException {

		int caretPosition = component.getCaretPosition();

		// Deferred: insertString removes this range itself when the replacement text arrives.
		if( hasSelection ) {
			selectionEnd = length;
			return;
		}

		super.remove(offset, length);

    	// Emptying the field restores the blank mask with the caret at the start.
    	if( getLength() == 0 ) {
    		super.insertString(0, template(), null);
    		component.setCaretPosition(0);
    		return;
    	}

    	if( length == 1 ) {
        	// A single deleted separator is put back. The caret steps past it only if it was at
        	// that offset, as with a forward delete.
        	if( (offset == dayPlaceholder().length()) || (offset == monthOffset()) ) {
        		super.insertString(offset, String.valueOf(dateSeparator), null);
        		if( caretPosition == offset ) {
        			component.setCaretPosition(offset + 1);
        		}
        		else {
        			component.setCaretPosition(offset);
        		}
        	}
        	else {
    			super.insertString(offset, String.valueOf(fillerChar), null);
        		// Filler replaces the deleted digit. The caret moves back only if it was after the
        		// deleted position, as with backspace.
        		if( caretPosition > offset ) {
    				component.setCaretPosition(offset);
        		}
        	}
    	}
    	else {
    		// Each deleted position is refilled with its separator or with filler, so the mask
    		// length is preserved.
    		for( int i = 0; i < length; i++ ) {
            	if( (offset + i == dayPlaceholder().length()) || (offset + i == monthOffset()) ) {
            		super.insertString(offset + i, String.valueOf(dateSeparator), null);
            	}
            	else {
        			super.insertString(offset + i, String.valueOf(fillerChar), null);
            	}
				component.setCaretPosition(offset);
    		}
    	}
    }
}
