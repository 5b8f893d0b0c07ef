/*
 * Routes the cancel button's click to the owning OTP dialog's cancel method; the event itself is
 * not used.
 */
package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class OtpDeviceCancelListener implements ActionListener 
{
    private OtpDeviceDialog dialog;

    OtpDeviceCancelListener(OtpDeviceDialog pDialog)
    {
        dialog = pDialog;
    }
    
	@Override
	public final void actionPerformed(ActionEvent e)
	{
		dialog.cancel();	
	} 
}
