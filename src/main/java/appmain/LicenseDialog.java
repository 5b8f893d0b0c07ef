/*
 * Builds a fixed-size modal license dialog in two modes. In acceptance mode, ScrollListener
 * enables the accept box once the text has been scrolled to the bottom. AcceptToggleListener then
 * ties the confirm button to that box, and ConfirmListener3 records the result and hides the
 * dialog. In view-only mode the heading and box are hidden, and the confirm button becomes an
 * always-enabled close button. Lazy getters create the widgets, whose absolute bounds derive from
 * the dialog size and from each other.
 */
package appmain;

import javax.swing.SwingConstants;

import app.widgets.LatinTextArea;
import app.widgets.LockableCheckBox;
import app.widgets.SizedButton;
import app.widgets.StyledScrollPane;
import app.widgets.TaggedLabel;

public final class LicenseDialog extends BaseDialog {

	// Campi
	private LockableCheckBox acceptBox = null;
	private TaggedLabel licenseLabel = null;
	private LatinTextArea licenseArea = null;
	private SizedButton thirdPartyButton = null;
	private SizedButton confirmButton = null;

	private boolean viewOnly = false; // true=visualizza solamente

	/**
	 * LicenseDialog - costruttore
	 */
	public LicenseDialog(boolean viewOnly) {
		super();
		
		// Must be set before initialize(), which reads it to choose the title, the text area
		// offsets and which widgets are visible.
		this.viewOnly = viewOnly;
		
		setModalityType(DEFAULT_MODALITY_TYPE);
		initialize();
	}

	/**
	 * Costruisce l'interfaccia del dialogo
	 */
	private void initialize() {
		try {
			this.setName("licenzaDialog");
			// Size is set first because the getters compute bounds from getWidth() and
			// getHeight(). In acceptance mode the text area becomes 670x360 at (10,80); in
			// view-only mode it becomes 670x420 at (10,20).
			this.setSize(new java.awt.Dimension(700, 560));
			this.setResizable(false);
			if(this.viewOnly) {
				setTitle("Licenza");
			}else {
				setTitle("Accettazione licenza");
				cancelKeyBlocked = true;
			}
			// With a null layout, each component keeps exactly the bounds its getter assigned.
			this.getContentPane().setLayout(null);
			// The third-party button's getter creates the text area first, placing the button at y
			// = 80 + 360 + 10 = 450 (or 20 + 420 + 10 = 450 in view-only mode).
			this.getContentPane().add(getThirdPartyButton());
			this.getContentPane().add(getConfirmButton());
			// Enter triggers confirmation only while the button is enabled.
			this.getRootPane().setDefaultButton(getConfirmButton());
			
			final StyledScrollPane scroll = new StyledScrollPane(true);
            scroll.setViewportView(getLicenseArea());
            // The scroll pane takes the area's precomputed bounds, because the area sits in the
            // viewport rather than directly on the content pane.
            scroll.setBounds(getLicenseArea().getBounds());
            if(!this.viewOnly) {
            	// L'accettazione si abilita solo dopo aver letto il testo fino in fondo
            	scroll.getVerticalScrollBar().addAdjustmentListener(new ScrollListener(LicenseDialog.this));
            }
            this.getContentPane().add(scroll);

			licenseLabel = new TaggedLabel();
			licenseLabel.setText("<html>CONTRATTO DI LICENZA CON L'UTENTE FINALE PER IL PRODOTTO \"SLpct\"<br><br>Leggere integralmente questa licenza per confermare la sua accettazione</html>");
			// The heading spans y 5 to 65, above the text area, which starts at y 80 in acceptance
			// mode.
			licenseLabel.setBounds(getLicenseArea().getX(), 5, getLicenseArea().getWidth() + 10, 60);
		
			licenseLabel.setFont(new java.awt.Font(AppSettings.defaultFontName, java.awt.Font.PLAIN, AppSettings.fontSize));
			licenseLabel.setLabelFor(getLicenseArea());			    
		
	
			getContentPane().add(licenseLabel);
			
			this.getContentPane().add(getAcceptBox());
			
			// This overrides the disabled state and the "Prosegui" setup from getConfirmButton, so
			// the dialog can simply be closed.
			if(viewOnly) {
				licenseLabel.setVisible(false);
				getAcceptBox().setVisible(false);
				getConfirmButton().setIcon(AppSettings.loadIcon("images/dialog-ok-2.png"));
				getConfirmButton().setHorizontalTextPosition(SwingConstants.TRAILING);
				getConfirmButton().setText("Chiudi");
				getConfirmButton().setEnabled(true);
			}

			// Legge il testo del contratto di licenza
			
			String txt = AppSettings.readResourceText("licenza.txt");
			
			
			try {
				// Re-decodes the bytes, taken in the platform default charset, as UTF-8. If that
				// fails, the text as read is kept.
				txt = new String(txt.getBytes(), "UTF-8");
			} catch (Exception eo) {
				// In caso di errore mantiene il testo letto
			}
			getLicenseArea().setText(txt);
			// Starts the view at the top, so the reader must scroll through the whole text.
			getLicenseArea().setCaretPosition(0);

		} /* try */catch (java.lang.Throwable e) {
			AppSettings.logAndShowException(e);
		} /* catch */
	}

	/**
	 * Casella di accettazione della licenza
	 * 
	 * @return la casella edAccetto
	 */
	public LockableCheckBox getAcceptBox() {
		if (acceptBox == null) {
			try {
				acceptBox = new LockableCheckBox();
				acceptBox.setName("edAccetto");
				acceptBox.setText("Dichiaro di aver letto questa licenza e di accettarla integralmente");
				// Placed 10 px under the third-party button: 450 + 28 + 10 = 488 in both modes.
				acceptBox.setBounds(getLicenseArea().getX(),  getThirdPartyButton().getY() + getThirdPartyButton().getHeight() + 10, 500, 23);
						
				acceptBox.setFont(new java.awt.Font(AppSettings.defaultFontName, java.awt.Font.PLAIN, AppSettings.fontSize));

				acceptBox.addActionListener(new AcceptToggleListener(this));
				// Only ScrollListener enables it, after the end of the text is reached.
				acceptBox.setEnabled(false);
			} catch (java.lang.Throwable e) {
				AppSettings.logAndShowException(e);
			}
		}
		return acceptBox;
	}

	/**
	 * Area con il testo della licenza
	 * 
	 * @return l'area edLicenza
	 */
	private LatinTextArea getLicenseArea() {
		if (licenseArea == null) {
			try {
				licenseArea = new LatinTextArea();
				licenseArea.setName("edLicenza");
				licenseArea.setFont(new java.awt.Font(AppSettings.defaultFontName, java.awt.Font.PLAIN, AppSettings.fontSize));
				licenseArea.setColumns(20);
				licenseArea.setRows(5);
				licenseArea.setLineWrap(true);
				licenseArea.setWrapStyleWord(true);
				licenseArea.setEditable(false);
				if(viewOnly) {
					licenseArea.setBounds(10, 20, this.getWidth() - 30, this.getHeight() - 140);
				}else {
					licenseArea.setBounds(10, 80, this.getWidth() - 30, this.getHeight() - 200);
				}
			} catch (java.lang.Throwable e) {
				AppSettings.logAndShowException(e);
			}
		}
		return licenseArea;
	}

	/**
	 * Pulsante delle licenze delle librerie di terze parti
	 * 
	 * @return il pulsante btLic3parti
	 */
	private SizedButton getThirdPartyButton() {
		if (thirdPartyButton == null) {
			thirdPartyButton = new SizedButton();
			try {
				thirdPartyButton.setName("btLic3parti");
				thirdPartyButton.setText("Librerie di terze parti");
				thirdPartyButton.setBounds(getLicenseArea().getX(), getLicenseArea().getY() + getLicenseArea().getHeight() + 10, 170, 28);
				thirdPartyButton.addActionListener(new ThirdPartyListener(this));
			} /* try */catch (java.lang.Throwable e) {
				AppSettings.logAndShowException(e);
			} /* catch */
		}
		return thirdPartyButton;
	}

	/**
	 * Pulsante di conferma
	 * 
	 * @return il pulsante btConferma
	 */
	public SizedButton getConfirmButton() {
		if (confirmButton == null) {
			confirmButton = new SizedButton();
			try {
				confirmButton.setName("btConferma");
				confirmButton.setText("Prosegui");
				// Anchored bottom-right at 700 - 130 = 570 and 560 - 70 = 490.
				confirmButton.setBounds(getWidth() - 130, getHeight() - 70, 110, 28);
				confirmButton.setIcon(AppSettings.loadIcon("images/forward.png"));
				confirmButton.setHorizontalTextPosition(SwingConstants.LEFT);
				confirmButton.addActionListener(new ConfirmListener3(this));
				// Re-entering the getter just returns the already assigned field.
				getConfirmButton().setEnabled(false);
			} /* try */catch (java.lang.Throwable e) {
				AppSettings.logAndShowException(e);
			} /* catch */
		}
		return confirmButton;
	}
	
}
