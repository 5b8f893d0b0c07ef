/*
 * Small fixed-size dialog asking the user to pick an OTP device from a combo box. initComponents
 * places a label, the combo and two buttons at absolute positions and wires them to separate
 * listener classes: confirm accepts only a made selection and sets result, cancel calls the
 * dialog's cancel, and a window listener focuses the combo on opening.
 */
package appmain;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.SystemColor;

import app.widgets.CodedComboBox;
import app.widgets.SizedButton;
import app.widgets.TaggedLabel;

/**
 * Dialog per l'identificazione del dispositivo OTP.
 * 
 */
public final class OtpDeviceDialog extends BaseDialog
{
	/**
	 * Public because the confirm and focus listeners read it directly.
	 */
	public CodedComboBox deviceCombo = new CodedComboBox();
	private TaggedLabel label        = new TaggedLabel();
	private SizedButton confirmButton = new SizedButton();
	private SizedButton cancelButton       = new SizedButton();
	private String title               = null;
	               
    public OtpDeviceDialog(String pTitle)
	{
        // Without a parent, the default modality type makes the dialog application-modal.
        setModalityType(DEFAULT_MODALITY_TYPE);			
   		title = pTitle;
        initComponents();
	}

    public OtpDeviceDialog(Dialog parent, String pTitle)
	{
        super(parent, true);
   		title = pTitle;
        initComponents();
	}

    private void initComponents()
	{
		// Null layout: every component is placed by the setBounds calls below, sized for the 395
		// by 220 window.
		this.getContentPane().setLayout(null);
		this.setSize(new Dimension(395, 220));
		this.setBackground(SystemColor.control);
		if (title==null || title.length()<=0)
			title = "Specificare dispositivo OTP";
		this.setTitle(title);
		this.setResizable(false);
		label.setText("Identificativo dispositivo OTP:");
		label.setBounds(new Rectangle(10, 20, 300, 15));
		label.setFont(new Font(AppSettings.defaultFontName, Font.PLAIN, AppSettings.fontSize));
		deviceCombo.setBounds(new Rectangle(10, 40, 365, 23));
		deviceCombo.setFont(new Font(AppSettings.inputFontName, Font.PLAIN, AppSettings.fontSize));
		label.setLabelFor(deviceCombo);
		// Starting with no selection means confirm refuses until the user chooses a device.
		deviceCombo.setSelectedIndex(-1);
		confirmButton.setBounds(new Rectangle(80, 150, 120, 28));
		confirmButton.setText("Conferma");
		confirmButton.setIcon(AppSettings.loadIcon("images/dialog-ok-2.png"));
		confirmButton.addActionListener(new OtpDeviceConfirmListener(this)); 
		cancelButton.setText("Annulla");
		// Cancel reuses confirm's y, width and height, so confirm's bounds must be set first.
		cancelButton.setBounds(new Rectangle(250, confirmButton.getY(), confirmButton.getWidth(), confirmButton.getHeight()));
		cancelButton.setIcon(AppSettings.loadIcon("images/dialog-cancel-2.png"));
		cancelButton.addActionListener(new OtpDeviceCancelListener(this));
		this.getContentPane().add(label, null);
		this.getContentPane().add(deviceCombo, null);
		this.getContentPane().add(confirmButton, null);
		this.getContentPane().add(cancelButton, null);
		// Pressing Enter runs the confirm listener.
		this.getRootPane().setDefaultButton(confirmButton);
		this.addWindowListener(new OpenFocusListener(this));
	}
}
