package appmain;

/**
 * Codici fiscali italiani: persone fisiche (16 caratteri) e soggetti diversi
 * dalle persone fisiche (11 cifre), con il controllo del carattere finale
 */
final class TaxCodes {

	/** valori dei caratteri in posizione dispari (indice: cifra, o lettera da A) */
	private static final int[] ODD = {1, 0, 5, 7, 9, 13, 15, 17, 19, 21,
		2, 4, 18, 20, 11, 3, 6, 8, 12, 14, 16, 10, 22, 25, 24, 23};

	private TaxCodes() {
	}

	static boolean isValid(String code) {
		if (code == null) {
			return false;
		}
		code = code.trim().toUpperCase();
		if (code.matches("[0-9]{11}")) {
			int sum = 0;
			for (int i = 0; i < 10; i++) {
				int d = code.charAt(i) - '0';
				if (i % 2 == 1) {
					d = d * 2;
					if (d > 9) {
						d -= 9;
					}
				}
				sum += d;
			}
			return (10 - sum % 10) % 10 == code.charAt(10) - '0';
		}
		if (!code.matches("[A-Z]{6}[0-9LMNPQRSTUV]{2}[A-Z][0-9LMNPQRSTUV]{2}[A-Z][0-9LMNPQRSTUV]{3}[A-Z]")) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 15; i++) {
			char c = code.charAt(i);
			int v = Character.isDigit(c) ? c - '0' : c - 'A';
			if (i % 2 == 0) {
				sum += ODD[v];
			} else {
				sum += v;
			}
		}
		return code.charAt(15) == (char) ('A' + sum % 26);
	}
}
