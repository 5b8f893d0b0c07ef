/*
 * Masked "hh:mm" field that converts between displayed and encoded times through XmlUtils and
 * validates the time against a list.
 */
package app.widgets;

import java.text.ParseException;

import javax.swing.text.MaskFormatter;

import appmain.XmlUtils;

// formattedtextfield per l'inserimento di un orario (HH:MM)

public final class TimeField extends FormattedFieldBase {

	public TimeField() {
		super();
		setColumns(5);
        try {
            MaskFormatter formatter;
			(formatter = new MaskFormatter("##:##")).install(this);
        }
        catch (ParseException e) {};
        addMouseListener(new TimeFieldClickListener(this)); 
	}
	
	/**
	 * Text converted out of display form and trimmed; encoding, display and the click listener all
	 * use it.
	 */
	public final String getTrimmedText() { return XmlUtils.timeFromDisplay(this.getText()).trim(); }

	public String getEncodedValue() {
		String time;
		// Empty or null trimmed text is returned as is, without conversion.
		if( ((time = getTrimmedText()) != null) && (time.length() > 0) ) {
			time = XmlUtils.timeToXml(time);
		}
		return time;
	}
	
	public void setEncodedValue(String encoded) {
		// Null or blank input leaves the current text unchanged.
		if( (encoded != null) && (encoded.trim().length() > 0) ) {
			String time = XmlUtils.timeFromXml(encoded);
			this.setText(XmlUtils.timeToDisplay(time));
		}
	}
	
	public boolean matchesList(String[] list) {
		String text;
		if( !XmlUtils.checkTime(text = getTrimmedText(), list) ) {
			return false;
		}
		return true;
	}	
	
	public String getDisplayValue() {
		String value;
		// Turns the trimmed text back into display form; empty text stays empty.
		if( ((value = getTrimmedText()) != null) && (value.length() > 0) ) {
			value = XmlUtils.timeToDisplay(value);
		}
		return value;
	}

}
