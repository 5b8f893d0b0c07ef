/*
 * Builds a fixed-size login window with an editable username list, a password field, a
 * save-username checkbox and confirm, cancel and remove buttons. Components are public or
 * package-visible so separate listener classes can read and change them. LoginConfirmListener
 * validates the input and sets result, LoginCancelListener calls cancel, RemoveButtonListener
 * deletes list entries, and LoginWindowListener sets the first selection and focus. Both
 * constructors store the title and the password rule before initLayout runs, because the layout
 * reads them.
 */
package appmain;

import app.widgets.CodedComboBox;
import app.widgets.LockableCheckBox;
import app.widgets.PasswordTextField;
import app.widgets.SizedButton;
import app.widgets.TaggedLabel;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.SystemColor;

public final class LoginDialog extends BaseDialog {
	public CodedComboBox usernameBox = new CodedComboBox();
	public TaggedLabel usernameLabel = new TaggedLabel();
	public PasswordTextField passwordField = new PasswordTextField();
	public TaggedLabel passwordLabel = new TaggedLabel();
	public LockableCheckBox saveUsernameBox = new LockableCheckBox();
	private SizedButton removeButton = null;
	private SizedButton confirmButton = new SizedButton();
	private SizedButton cancelButton = new SizedButton();
	private String title = null;
	/**
	 * When true, LoginConfirmListener accepts an empty password. That listener reads the field
	 * directly, so it must be set before the dialog is shown.
	 */
	boolean passwordOptional = false;
	
	/**
	 * Uses the default modality type, so showing the dialog blocks the caller until it is hidden.
	 */
	public LoginDialog(String title, boolean passwordOptional) {
		this.setModalityType(DEFAULT_MODALITY_TYPE);
		this.title = title;
		this.passwordOptional = passwordOptional;
		initLayout();
	}
	/**
	 * Builds a modal dialog owned by the given dialog.
	 */
	public LoginDialog(Dialog owner, String title, boolean passwordOptional) {
		super(owner, true);
		this.title = title;
		this.passwordOptional = passwordOptional;
		initLayout();
	}

	private void initLayout() {
		
		
		// A null layout places every component by the explicit bounds below, so moving one means
		// editing its rectangle and any rectangle derived from it.
		this.getContentPane().setLayout(null);
		this.setSize(new Dimension(500, 220));
		this.setBackground(SystemColor.control);
        // A null or empty title falls back to a default prompt asking for username and password.
        if (this.title == null || this.title.length() <= 0)
        	this.title = "Specificare username e password";
        this.setTitle(title);
        this.setResizable(false);
        usernameLabel.setText("Username:");
        usernameLabel.setBounds(new Rectangle(10, 20, 400, 15));
        usernameLabel.setFont(new Font(AppSettings.defaultFontName, Font.PLAIN, AppSettings.fontSize));
        usernameBox.setBounds(new Rectangle(10, 40, 365, 23));
        usernameBox.setFont(new Font(AppSettings.inputFontName, Font.PLAIN, AppSettings.fontSize));
        usernameBox.setEditable(true);
        usernameLabel.setLabelFor(usernameBox);
        passwordLabel.setText("Password:");
        passwordLabel.setBounds(new Rectangle(10, 90, 350, 15));
        passwordLabel.setFont(new Font(AppSettings.defaultFontName, Font.PLAIN, AppSettings.fontSize));
        passwordField.setBounds(new Rectangle(10, 110, 200, 23));
        passwordField.setFont(new Font(AppSettings.inputFontName, Font.PLAIN, AppSettings.fontSize));
      	passwordLabel.setLabelFor(passwordField);
       	saveUsernameBox.setText("Salva username");
        // Placed relative to the username row: x = 10 + 230 = 240 and y = 20 - 5 = 15, level with
        // the label above the box.
        saveUsernameBox.setBounds(new Rectangle(usernameBox.getX() + 230, usernameLabel.getY() - 5, 150, 23));
        saveUsernameBox.setFont(new Font(AppSettings.defaultFontName, Font.PLAIN, AppSettings.fontSize));
      	confirmButton.setBounds(new Rectangle(180, 150, 120, 28));
      	confirmButton.setText("Conferma");
      	confirmButton.setIcon(AppSettings.loadIcon("images/dialog-ok-2.png"));
      	confirmButton.addActionListener(new LoginConfirmListener(this));
      	cancelButton.setText("Annulla");
      	// The cancel button reuses the confirm button's row, width and height, so changing
      	// confirm's bounds moves and resizes both.
      	cancelButton.setBounds(new Rectangle(350, confirmButton.getY(), confirmButton.getWidth(), confirmButton.getHeight()));
      	cancelButton.setIcon(AppSettings.loadIcon("images/dialog-cancel-2.png"));
      	cancelButton.addActionListener(new LoginCancelListener(this));
      	this.getContentPane().add(usernameLabel, null);
    	this.getContentPane().add(usernameBox, null);
    	this.getContentPane().add(passwordLabel, null);
    	this.getContentPane().add(passwordField, null);
    	this.getContentPane().add(saveUsernameBox, null);
    	this.getContentPane().add(confirmButton, null);
    	this.getContentPane().add(cancelButton, null);
    	this.removeButton = new SizedButton();
    	this.removeButton.setName("btRemoveUsername");
    	// Sits just right of the username box, at x = 10 + 365 + 2 = 377 and y = 40 - 1 = 39, as a
    	// 25 by 25 square that is two pixels taller than the box.
    	this.removeButton.setBounds(new Rectangle(usernameBox.getX() + usernameBox.getWidth() + 2, usernameBox.getY() - 1, 25, 25));
    	this.removeButton.setToolTipText("Rimuovi dall'elenco");
    	this.removeButton.setIcon(AppSettings.loadIcon("images/dialog-cancel-2.png"));
    	this.removeButton.addActionListener(new RemoveButtonListener(this));
    	this.getContentPane().add(removeButton);
    	
    	// Pressing Enter triggers confirmButton, so it runs the same validation as clicking it.
    	this.getRootPane().setDefaultButton(confirmButton);
		this.addWindowListener(new LoginWindowListener(this));
	}

	
}
