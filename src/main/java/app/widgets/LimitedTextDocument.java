package app.widgets;

/**
 * Documento di testo con lunghezza massima ed eventuale conversione in maiuscolo.
 */
public final class LimitedTextDocument extends LimitedDocument {

	public LimitedTextDocument() {
		super();
	}

	public LimitedTextDocument(int maxLength, boolean upperCase) {
		super(maxLength, upperCase);
	}
}
