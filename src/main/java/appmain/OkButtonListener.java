/*
 * OK handler for EmailWarningDialog. Only when the box differs from the in-memory setting does it
 * write S or N to the ini file and update that setting. It then sets result to true and hides the
 * dialog.
 */
package appmain;

final class OkButtonListener implements java.awt.event.ActionListener
{
	private EmailWarningDialog dialog = null;

	OkButtonListener( EmailWarningDialog dialog )
	{
		this.dialog = dialog;
	}

	@Override
	public final void actionPerformed( java.awt.event.ActionEvent e )
	{
		String noWarning;
		if( AppSettings.mailAccountCheckNoWarning != dialog.getNoWarningBox().isSelected() )
		{
			if( dialog.getNoWarningBox().isSelected() )
				noWarning = "S";
			else
				noWarning = "N";
			AppSettings.setPropertyInFile( AppSettings.getSlpctIniPath(), "mailclientcheckaccount-nowarning", noWarning );
			AppSettings.mailAccountCheckNoWarning = dialog.getNoWarningBox().isSelected();
		}
		dialog.result = true;
		dialog.setVisible( false );
	}

}
