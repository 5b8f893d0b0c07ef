/*
 * Opens a fixed web address through AppSettings.browseUrl on each mouse click; the owner argument
 * is unused.
 */
package appmain;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class WebsiteLinkListener extends MouseAdapter {

    WebsiteLinkListener(MainMenuPanel owner) {
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        AppSettings.browseUrl("https://www.vendor.example");
    }
}
