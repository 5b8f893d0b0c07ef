package appmain;

/**
 * Parte assistita dall'avvocato che notifica.
 */
public final class AssistedParty extends PersonEntry {
}
