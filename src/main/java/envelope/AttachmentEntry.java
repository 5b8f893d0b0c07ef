package envelope;

// voce della busta: file (firmato se richiesto), codice del tipo di allegato, identificativo
public final class AttachmentEntry {

	public String fileName = null;

	public String typeCode = null;

	public String text = null;
}
