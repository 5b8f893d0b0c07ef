/*
 * Opens the shop page in the browser when the logo label is clicked; the dialog argument is not
 * stored.
 */
package appmain;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class NamirialLinkMouseListener extends MouseAdapter {

	NamirialLinkMouseListener(RemoteSignDialog dialog) {
  }
	
	@Override
	public final void mouseClicked(MouseEvent e) {
    AppSettings.browseUrl("https://shop.namirial.com/index.php?main_page=product_info&cPath=66&products_id=232");
	}

}
