package appmain;

/**
 * form section field groups.
 */
public final class FormSections {

    FieldGroup header = null;

    FieldGroup body = null;

    FieldGroup footer = null;

    FieldGroup summary = null;

    FieldGroup extra = null;

    FieldGroup appendix = null;

    /** Create a form sections instance. */
    public FormSections(PdfFilingGenerator owner) {

        this.header = new FieldGroup(owner);

        this.body = new FieldGroup(owner);

        this.footer = new FieldGroup(owner);

        this.summary = new FieldGroup(owner);

        /** The last two groups are not created in relata mode */
        if (!AppSettings.relataMode) {

            this.extra = new FieldGroup(owner);

            this.appendix = new FieldGroup(owner);
        }
    }
}
