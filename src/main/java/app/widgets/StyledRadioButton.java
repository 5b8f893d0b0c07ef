package app.widgets;

import javax.swing.JRadioButton;

/**
 * RadioButton con stile definito nella classe statica "Settings".
 */
public final class StyledRadioButton extends JRadioButton {
    /**
     * Costruttore di default.
     */
    public StyledRadioButton() {
        // super
        super();

        // applica lo stile
        eswebgrafic.Settings.applyStyle(this);
    }
}
