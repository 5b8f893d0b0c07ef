package appmain;

import java.util.ArrayList;

final class Bundle {
    public String name = null;
    public ArrayList items = null;

    private Bundle(PdfFilingGenerator owner) {
    }

    /** Package-level entry point to the private constructor. */
    Bundle(PdfFilingGenerator owner, byte marker) {
        this(owner);
    }
}
