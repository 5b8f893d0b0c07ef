/*
 * Masked field for a date and time typed as "dd/mm/yyyy hh:mm". It splits the text at fixed
 * positions and converts each part through XmlUtils to and from an encoded date-T-time value,
 * checking the date against the start and end limits.
 */
package app.widgets;

import java.text.ParseException;

import javax.swing.text.MaskFormatter;

import appmain.XmlUtils;

// formattedtextfield per l'inserimento di date composite (giorno-mese-anno, ora:minuto)

public final class DateTimeField extends FormattedFieldBase {

	private String startLimit = null;
	private String endLimit = null;

	public DateTimeField(String startLimit, String endLimit) {

		super();
		
		this.startLimit = startLimit;
		this.endLimit = endLimit;
		
		setColumns(16);

        try {
            MaskFormatter formatter;
			(formatter = new MaskFormatter("##/##/#### ##:##")).install(this);
        }
        catch (ParseException e) {};

        addMouseListener(new DateTimeFieldClickListener(this)); 
	}

	public final String getDatePart() {
		// Characters 0 to 9 hold the date and characters from 11 onward hold the time; index 10 is
		// the space in the mask.
		String date = (getText()).substring(0, 10);
		return XmlUtils.dateFromDisplay(date).trim();
	}
	
	private String getTimePart() {
		String time = (getText()).substring(11);
		return XmlUtils.timeFromDisplay(time).trim();
	}

	public final String getEncodedValue() {
		
		String encoded;

		// When the date part encodes to null or empty, the time is left out and that result is
		// returned as is.
		if( ((encoded = XmlUtils.dateToXml(getDatePart())) != null) && (encoded.length() > 0) ) {
			encoded += "T" + XmlUtils.timeToXml(getTimePart());
		}
		
		return encoded;
	}
	
	public final void setEncodedValue(String encoded) {

		String date;
		StringBuilder sb;
		
		if( (encoded != null) && (encoded.trim().length() > 0) ) {

			// The encoded value must have at least 11 characters: the date in 0 to 9 and the time
			// from 11.
			date = XmlUtils.dateFromXml(encoded.substring(0, 10));

			sb = new StringBuilder();

			// An eight-character date is read as year, month, day, so "20240312" becomes
			// "12/03/2024"; any other length leaves the date blank.
			if( date.length() == 8 ) {
				sb.append(date.substring(6, 8));
				sb.append('/');
				sb.append(date.substring(4, 6));
				sb.append('/');
				sb.append(date.substring(0, 4));
			}

			date = sb.toString();
			String time = XmlUtils.timeToDisplay(XmlUtils.timeFromXml(encoded.substring(11)));
			setText(date + " " + time);
		}
	}

	public final boolean matchesList(String[] list) {

		String text;

		if( !XmlUtils.checkDate((text = getDatePart()), startLimit, endLimit, list) ) {
			return false;
		}

		if( !XmlUtils.checkTime((text = getTimePart()), list) ) {
			return false;
		}
    	
		return true;
	}
	
	public final String getDisplayValue() {
		String value;
		if( (((value = XmlUtils.dateToDisplay(getDatePart())) != null)) && (value.length() > 0) ) {
			value += (" " + XmlUtils.timeToDisplay(getTimePart()));
		}
		return value;
	}	
}
