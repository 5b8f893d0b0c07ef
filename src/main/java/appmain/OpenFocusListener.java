/*
 * When the OTP dialog first opens, moves keyboard focus to its device combo box so the user can
 * choose at once.
 */
package appmain;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class OpenFocusListener extends WindowAdapter 
{
    private OtpDeviceDialog dialog = null;

	OpenFocusListener(OtpDeviceDialog pDialog)
	{
	    this.dialog = pDialog;
	}
	
	@Override
	public final void windowOpened(WindowEvent e) 
	{
    	dialog.deviceCombo.requestFocus();
	}
}
