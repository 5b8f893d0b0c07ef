package envelope;

import java.util.UUID;

// identificativi univoci (NCName xml, piu' di 16 caratteri) per busta e allegati
public final class IdGenerator {

	private IdGenerator() { }

	public static String nextId() {
		return "ID" + UUID.randomUUID().toString().replace("-", "").toUpperCase();
	}
}
