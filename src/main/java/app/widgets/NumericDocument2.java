package app.widgets;

/**
 * Documento di testo con lunghezza massima ed eventuale conversione in maiuscolo.
 */
public final class NumericDocument2 extends LimitedDocument {

	public NumericDocument2() {
		super();
	}

	public NumericDocument2(int maxLength, boolean upperCase) {
		super(maxLength, upperCase);
	}
}
