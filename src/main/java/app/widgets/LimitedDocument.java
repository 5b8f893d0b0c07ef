package app.widgets;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

/**
 * Plain document base with an optional length cap and uppercase conversion. It also holds state
 * that subclasses and fields share: hasSelection, set by fields while replacing a selection, and
 * component, the field used for caret moves and resizing.
 */
public abstract class LimitedDocument extends PlainDocument {

	private int maxLength = 0;
	private boolean upperCase = false;	

	protected boolean hasSelection = false;	
	protected JTextComponent component;

	public LimitedDocument() {
        this(0, false);
    }

	public LimitedDocument(int maxLength, boolean upperCase) {
		super();
		component = null;
		this.maxLength = maxLength;
		this.upperCase = upperCase;
	}

	// elimina i caratteri non rappresentabili in ISO-8859-15
    public static String toIso885915(String inputString) {
    	
    	// Encodes with unmappable characters ignored and then decodes back, so characters outside
    	// ISO-8859-15 are dropped: "ab→c" becomes "abc". On a coding error, the message is printed
    	// and the input is returned unchanged.
    	Charset charsetISO;
		String outputString = inputString;

		CharsetDecoder isoDecoder = (charsetISO = Charset.forName("iso-8859-15")).newDecoder();
		CharsetEncoder isoEncoder = charsetISO.newEncoder();
		isoEncoder.onUnmappableCharacter(CodingErrorAction.IGNORE);

		try {
			
			ByteBuffer byteBuffer;
			CharBuffer charBuffer;
			
			byteBuffer = isoEncoder.encode(CharBuffer.wrap(inputString));
			charBuffer = isoDecoder.decode(byteBuffer);
			outputString = charBuffer.toString();
			
		} catch (CharacterCodingException e) {
			String msg = e.getMessage().toString();
			System.out.println(msg);
		}
		
		return outputString;
	}
    

	public void insertString(int offset, String str, AttributeSet attributes) throws BadLocationException {
		
        if(str == null) {
            return;
        }

        // A maxLength of zero or less means no limit.
        if(maxLength > 0) {
            if(getLength() + str.length() > maxLength) {
            	// An oversized insert into a non-empty document is refused with a beep. Into an
            	// empty one it is cut instead: with maxLength 5, pasting "abcdefg" leaves "abcde".
            	if (getLength() > 0) {
            		Toolkit.getDefaultToolkit().beep();
            		return;
            	} else {
                    str = str.substring(0, maxLength);
            	}
            }        	
        }
        
        if( upperCase ) {
        	str = str.toUpperCase();
        }
        
        super.insertString(offset, str, attributes);
        
    }

	public final void setMaxLength(int maxLength) {

		Font f;
		int cw;
		Rectangle r;
		FontMetrics fm;

		this.maxLength = maxLength;

		// Widens the component to maxLength + 1 widths of 'W', capped at 630: with 'W' at 10 px,
		// maxLength 20 gives 210 and maxLength 80 gives 630.
		if (this.maxLength > 0) {
			if ( ( component != null ) ) {
				f = component.getFont();
				fm = component.getFontMetrics(f);
				cw = fm.charWidth('W');
				r = component.getBounds();
                r.width = cw * (this.maxLength + 1);
                if (r.width > 630) {
                	r.width = 630;
                }
                component.setBounds(r);
			}
		}
	}

    public final void setSelectionPending(boolean value)  {
		hasSelection = value;
	}

	public final void setComponent(JTextComponent component) {
		this.component = component;
	}
}
