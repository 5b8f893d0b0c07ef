/*
 * Recolors a SizedButton when it gains or loses keyboard focus, using the focus and blur color
 * pairs from Settings; the owner argument is not kept.
 */
package appmain;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import app.widgets.SizedButton;
import eswebgrafic.Settings;

final class FieldFocusListener extends FocusAdapter {

    FieldFocusListener(MainMenuPanel owner) {
    }

    @Override
    public void focusGained(FocusEvent ev) {
        ((SizedButton)ev.getSource()).setBackground(Settings.focusBackground);
        ((SizedButton)ev.getSource()).setForeground(Settings.focusForeground);
    }	

    @Override
    public void focusLost(FocusEvent ev) {
        ((SizedButton)ev.getSource()).setBackground(Settings.blurBackground);
        ((SizedButton)ev.getSource()).setForeground(Settings.blurForeground);
    }
}
