/*
 * Shows a fixed-size, non-resizable warning with the default modality type, asking the user to
 * check the sender account before sending an e-mail, with an opt-out check box and an OK button.
 * The content pane has no layout manager, so each component gets absolute bounds computed from the
 * one above it. The label must therefore exist before getNoWarningBox and getOkButton run.
 * OkButtonListener reads the box, saves the choice, sets result and hides the dialog.
 */
package appmain;

import java.awt.Dimension;
import java.awt.Font;

import app.widgets.LockableCheckBox;
import app.widgets.SizedButton;
import app.widgets.TaggedLabel;

public final class EmailWarningDialog extends BaseDialog
{
	private LockableCheckBox noWarningBox = null;
	private TaggedLabel messageLabel = null;
	private SizedButton okButton = null;

	public EmailWarningDialog()
	{
		this.setModalityType( BaseDialog.DEFAULT_MODALITY_TYPE );
		try
		{
			this.setName( "esFormEMailMsgDialog" );
			this.setSize( new Dimension( 400, 200 ) );
			this.setResizable( false );
			this.setTitle( "ATTENZIONE" );

			this.getContentPane().setLayout( null );

			messageLabel = new TaggedLabel();
			messageLabel.setText( "<html>ATTENZIONE:<br>controllare l'account mittente della e-mail prima di inviarla</html>" );
			messageLabel.setBounds( 30, 10, 620, 60 );
			messageLabel.setFont( new Font( AppSettings.defaultFontName, Font.PLAIN, AppSettings.fontSize ) );
			this.getContentPane().add( messageLabel );

			this.getContentPane().add( getNoWarningBox() );

			this.getContentPane().add( getOkButton() );
			this.getOkButton().requestFocusInWindow();
		}
		catch( Throwable t )
		{
			AppSettings.logAndShowException( t );
		}
	}

	final LockableCheckBox getNoWarningBox()
	{
		if( noWarningBox == null )
		{
			try
			{
				noWarningBox = new LockableCheckBox();
				noWarningBox.setName( "edNoWarning" );
				noWarningBox.setText( "Non mostrare più questo messaggio" );
				// The box sits 10 pixels below the label: 10 + 60 + 10 gives y = 80. If
				// messageLabel is still null, the exception is caught and logged, and the box
				// keeps its default bounds.
				noWarningBox.setBounds( messageLabel.getX(), messageLabel.getY() + messageLabel.getHeight() + 10, 300, 23 );
				noWarningBox.setFont( new Font( AppSettings.defaultFontName, Font.PLAIN, AppSettings.fontSize ) );
			}
			catch( Throwable t )
			{
				AppSettings.logAndShowException( t );
			}
		}
		return noWarningBox;
	}

	private SizedButton getOkButton()
	{
		if( okButton == null )
		{
			okButton = new SizedButton();
			try
			{
				okButton.setName( "btConferma" );
				okButton.setText( "OK" );
				// The button is centred using the width set in the constructor: (400 - 110) / 2 =
				// 145. Its top is 50 pixels under the check box, so y = 80 + 50 = 130.
				okButton.setBounds( ( this.getWidth() - 110 ) / 2, getNoWarningBox().getY() + 50, 110, 28 );
				okButton.setHorizontalTextPosition( javax.swing.AbstractButton.LEFT );

				okButton.addActionListener( new OkButtonListener(this) );
			}
			catch( Throwable t )
			{
				AppSettings.logAndShowException( t );
			}
		}
		return okButton;
	}
}
