package appmain;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;

import javax.swing.SwingConstants;

import app.widgets.SizedButton;
import app.widgets.TaggedLabel;

public final class AboutDialog extends BaseDialog
{

	private SizedButton confirmButton = null;

	private SizedButton licenseButton = null;

	/**
	 * Constructor
	 */
	public AboutDialog()
	{
		super();
		setModalityType(BaseDialog.DEFAULT_MODALITY_TYPE);
		try
		{
			setName("aboutDialog");
			setSize(new Dimension(400, 310));
			setResizable(false);
			setTitle("Informazioni su");
			getContentPane().setLayout(null);
			TaggedLabel label = new TaggedLabel();
			label.setBounds(310, 0, 100, 100);
			label.setIcon(AppSettings.loadIcon("images/app4848.png"));
			getContentPane().add(label);
			TaggedLabel versionLabel = new TaggedLabel();
			versionLabel.setHorizontalAlignment(SwingConstants.CENTER);
			String text = "SL pct 1.29.5";
			if (2 > 0)
				text += " FR";
			text += " - java " + System.getProperty("java.runtime.version");
			if (AppSettings.is64BitJvm)
				text += " - 64bit";
			else
				text += " - 32bit";
			versionLabel.setText(text);
			versionLabel.setFont(new Font(AppSettings.defaultFontName, Font.PLAIN, AppSettings.fontSize));
			versionLabel.setBounds(60, 10, 280, 15);
			getContentPane().add(versionLabel);
			TaggedLabel tl = new TaggedLabel();
			tl.setHorizontalAlignment(SwingConstants.CENTER);
			tl.setText("<html><center>Acme Labs<br>www.acmelabs.example<br>help@acmelabs.example</html>");
			tl.setFont(new Font(AppSettings.defaultFontName, Font.PLAIN, AppSettings.fontSize));
			tl.setBounds(100, versionLabel.getY() + 20, 200, 50);
			getContentPane().add(tl);
			if (SlpctLauncher.hideVendorInfo)
				tl.setVisible(false);
			TaggedLabel tl2 = new TaggedLabel();
			tl2.setHorizontalAlignment(SwingConstants.CENTER);
			tl2.setText("Copyright \u00A9 2011-2024 Acme Labs");
			tl2.setFont(new Font(AppSettings.defaultFontName, Font.PLAIN, AppSettings.fontSize));
			tl2.setBounds(65, tl.getY() + 60, 275, 15);
			getContentPane().add(tl2);
			getContentPane().add(getLicenseButton());
			getContentPane().add(getConfirmButton());
		}
		catch (Throwable ex)
		{
			AppSettings.logAndShowException(ex);
		}
	}

	private SizedButton getLicenseButton()
	{
		if (licenseButton == null)
		{
			licenseButton = new SizedButton();
			try
			{
				licenseButton.setName("btLicenza");
				licenseButton.setText("Licenza");
				licenseButton.setBounds(140, 200, 110, 28);
				licenseButton.addActionListener(new LicenseButtonListener(this));
			}
			catch (Throwable ex)
			{
				AppSettings.logAndShowException(ex);
			}
		}
		return licenseButton;
	}

	private SizedButton getConfirmButton()
	{
		if (confirmButton == null)
		{
			confirmButton = new SizedButton();
			try
			{
				confirmButton.setName("btConferma");
				confirmButton.setText("Chiudi");
				confirmButton.setBounds(140, getLicenseButton().getY() + 40, 110, 28);
				confirmButton.setIcon(AppSettings.loadIcon("images/dialog-ok-2.png"));
				confirmButton.addActionListener(new CloseButtonListener(this));
			}
			catch (Throwable ex)
			{
				AppSettings.logAndShowException(ex);
			}
		}
		return confirmButton;
	}

	void showLicense(ActionEvent e)
	{
		try
		{
			LicenseDialog licenseDialog = new LicenseDialog(true);
			try
			{
				licenseDialog.showCentered();
			}
			finally
			{
				licenseDialog.dispose();
			}
		}
		catch (Throwable ex)
		{
			AppSettings.logAndShowException(ex);
		}
	}

	void close(ActionEvent e)
	{
		result = true;
		setVisible(false);
	}
}
