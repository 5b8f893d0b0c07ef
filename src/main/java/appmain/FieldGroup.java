package appmain;

/**
 * form fields information.
 */
public final class FieldGroup {

    String title = null;
    String value = null;
    String label = null;
    String note = null;

    /** Create a fields group instance. */
    public FieldGroup(PdfFilingGenerator owner) {
    }
}
