package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CancelListener3 implements ActionListener 
{
    private OtpDeviceDialog dialog;

    CancelListener3(OtpDeviceDialog pDialog)
    {
        dialog = pDialog;
    }
    
	@Override
	public final void actionPerformed(ActionEvent e)
	{
		dialog.cancel();	
	} 
}
