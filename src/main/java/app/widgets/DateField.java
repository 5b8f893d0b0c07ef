/*
 * Text field bound to DateDocument that converts between the masked display text and a stored date
 * form through XmlUtils. It checks the date against optional earliest and latest bounds.
 */
package app.widgets;

import javax.swing.text.Document;

import appmain.XmlUtils;

// textfield con filtro per la data

public final class DateField extends TextFieldBase {

	private String earliestDate = null;
	private String latestDate = null;

	public DateField(String earliestDate, String latestDate) {
		super();
		this.earliestDate = earliestDate;
		this.latestDate = latestDate;
		addMouseListener(new DateFieldClickListener(this));
	}

	protected Document createDefaultModel() { return new DateDocument(); }

	/**
	 * Filler characters become spaces before XmlUtils converts the display form, and the result is
	 * trimmed.
	 */
	public String getCleanText() {
		String text = (getText()).replace(((DateDocument) getDocument()).getFillChar(), ' ');
		return XmlUtils.dateFromDisplay(text).trim();
	}

	public String getEncodedValue() { return XmlUtils.dateToXml(getCleanText()); }

	public void setEncodedValue(String encoded) {
		// Null or blank input leaves the current text unchanged.
		if( (encoded != null) && (encoded.trim().length() > 0) ) {
			String date = XmlUtils.dateFromXml(encoded);
			this.setText(XmlUtils.dateToDisplay(date));
		}
	}

	public boolean matchesList(String[] list) {
		String text;
		if( !XmlUtils.checkDate(text = getCleanText(), earliestDate, latestDate, list) ) {
			return false;
		}
		return true;
	}

}
