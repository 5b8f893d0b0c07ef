package appmain;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Opens the web site when the link is clicked.
 */
final class LinkClickListener extends MouseAdapter {

    @Override
    public final void mouseClicked(MouseEvent me) {
        AppSettings.browseUrl("https://www.vendor.example/web");
    }
}
