/*
 * Recolors a SizedButton with the Settings hover colors while the mouse is over it, and restores
 * the matching colors when the pointer leaves; the owner argument is not kept.
 */
package appmain;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import app.widgets.SizedButton;
import eswebgrafic.Settings;

final class FieldHoverListener extends MouseAdapter {

    FieldHoverListener(MainMenuPanel owner) {
    }

    @Override
    public void mouseEntered(MouseEvent ev) {
        ((SizedButton)ev.getSource()).setBackground(Settings.hoverBackground);
        ((SizedButton)ev.getSource()).setForeground(Settings.hoverForeground);
    }	

    @Override
    public void mouseExited(MouseEvent ev) {
        // On exit, the button goes back to the focus colors if it still holds focus and to the
        // blur colors otherwise, matching what FieldFocusListener would show.
        if (((SizedButton)ev.getSource()).hasFocus()) {
            ((SizedButton)ev.getSource()).setBackground(Settings.focusBackground);
            ((SizedButton)ev.getSource()).setForeground(Settings.focusForeground);
        } else {
            ((SizedButton)ev.getSource()).setBackground(Settings.blurBackground);
            ((SizedButton)ev.getSource()).setForeground(Settings.blurForeground);
        }
    }
    
}
