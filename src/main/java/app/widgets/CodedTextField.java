package app.widgets;

import javax.swing.text.Document;

import appmain.XmlUtils;

// textfield con filtro per la data

public final class CodedTextField extends TextFieldBase {

	private String codeTable = null;
	private String labelTable = null;

	public CodedTextField(String codeTable, String labelTable) {
		super();
		this.codeTable = codeTable;
		this.labelTable = labelTable;
		addMouseListener(new CodedTextFieldClickListener(this));
	}

	protected Document createDefaultModel() { return new DateDocument(); }

	public String getCleanText() {
		String text = (getText()).replace(((DateDocument) getDocument()).getFillChar(), ' ');
		return XmlUtils.dateFromDisplay(text).trim();
	}

	public String getEncodedValue() { return XmlUtils.dateToXml(getCleanText()); }

	public void setEncodedValue(String encoded) {
		if( (encoded != null) && (encoded.trim().length() > 0) ) {
			String date = XmlUtils.dateFromXml(encoded);
			this.setText(XmlUtils.dateToDisplay(date));
		}
	}

	public boolean matchesList(String[] list) {
		String text;
		if( !XmlUtils.checkDate(text = getCleanText(), codeTable, labelTable, list) ) {
			return false;
		}
		return true;
	}

}
