/*
 * Modal dialog for editing three sections of the automatic deposit note by hand. Edits go to
 * newNote, a separate object filled from the shared PdfFilingGenerator.depositNote at
 * construction, so they stay local until confirmed. The combo box lists the sections in the order
 * kept in sectionsShown. EditActionListener maps the selected index back through that list, opens
 * an editor for that section and sets dataChanged. The OK listener copies newNote back only when
 * dataChanged is set, and cancel asks before discarding edits.
 */
package appmain;

import java.awt.Dimension;
import java.awt.Font;
import java.util.Vector;

import javax.swing.JOptionPane;

import app.widgets.CodedComboBox;
import app.widgets.SizedButton;
import app.widgets.TaggedLabel;

public final class DepositNoteAutoDialog extends BaseDialog {
	
	private TaggedLabel 	lblSectionText		= null;
	private CodedComboBox 	cbSection 			= null;
	private SizedButton 	btEdit 				= null;
	private TaggedLabel 	lblSectionInfo 		= null;
	private SizedButton 	btnConferma 		= null;
	private SizedButton 	btnQuit 			= null;
	/**
	 * Sections offered by the combo box, in display order; combo index k is element k here, which
	 * is how EditActionListener finds the section to edit.
	 */
	Vector 					sectionsShown 		= new Vector();
	/**
	 * Working note that edits are written to; it reaches the shared note only through the OK
	 * listener.
	 */
	TextTriple				newNote				= new TextTriple();
	/**
	 * Set by EditActionListener after a confirmed edit; read by the OK listener and by cancel.
	 */
	boolean 				dataChanged 		= false;

	
	public DepositNoteAutoDialog() {
		
		super();
		
		setModalityType(DEFAULT_MODALITY_TYPE);
		
		try {
			this.setName("esNotaDepositoAutoCustomDialog");
			this.setSize(new Dimension(500, 260));
			this.setResizable(false);
			
			this.setTitle("Modifica sezioni della nota di deposito automatica");
			// Absolute layout: every component is placed with setBounds, and the label, edit
			// button, info text and buttons are positioned from the combo box at (30, 30) or from
			// the edit button.
			this.getContentPane().setLayout(null);
			
			this.getContentPane().add(getCbEleNotaDeposito());

			this.lblSectionText = new TaggedLabel();
			this.lblSectionText.setText("Sezione della nota di deposito");
			// Sits 20 pixels above the combo box, at y 10.
			this.lblSectionText.setBounds(getCbEleNotaDeposito().getX(), getCbEleNotaDeposito().getY() - 20, 190, 15);
			this.lblSectionText.setFont(new Font(AppSettings.defaultFontName, Font.PLAIN, AppSettings.fontSize));
			this.lblSectionText.setLabelFor(getCbEleNotaDeposito());
			this.getContentPane().add(this.lblSectionText);
			
			this.getContentPane().add(getBtEdit());

			this.lblSectionInfo = new TaggedLabel();
			this.lblSectionInfo.setText("<html>Si consiglia di modificare la nota di deposito dopo la firma dei file<br>che si desidera firmare, perché dopo la modifica non sarà più<br>possibile ricalcolarla automaticamente.</html>");
			// Placed 40 pixels below the edit button, which is at y 60, so the text starts at y
			// 100.
			this.lblSectionInfo.setBounds(getBtEdit().getX(), getBtEdit().getY() + 40, 420, 60);
			this.lblSectionInfo.setFont(new Font(AppSettings.defaultFontName, Font.PLAIN, AppSettings.fontSize));
			this.getContentPane().add(this.lblSectionInfo);
			
			this.getContentPane().add(getOKButton());
			this.getContentPane().add(getQuitButton());
			
			// Pressing Enter in the dialog triggers OK.
			this.getRootPane().setDefaultButton(getOKButton());

			// Generates the shared note first when it is still null, so the copy below has a
			// source.
			if (PdfFilingGenerator.depositNote == null)
				AppSettings.generateDepositNote(false);
			// newNote is its own object, so replacing its section strings later does not touch the
			// shared note until confirm.
			newNote.copyFrom(PdfFilingGenerator.depositNote);

		} catch (Throwable t) {
			// Failures are logged and shown rather than thrown, so the constructor always
			// completes, keeping whatever components were added before the failure.
			AppSettings.logAndShowException(t);
		}
	}

	
	/**
	 * Builds the section combo box on the first call and returns the same instance afterwards; it
	 * is package-visible so EditActionListener can read the selection.
	 */
	final CodedComboBox getCbEleNotaDeposito() {
		if (this.cbSection == null) {
			try {
				Vector codes = new Vector();
				Vector labels = new Vector();
				
				// Three sections are offered in this order; for example, combo index 1 is
				// eleDeposito.
				this.sectionsShown.add(NoteSection.eleIni);
				this.sectionsShown.add(NoteSection.eleDeposito);
				this.sectionsShown.add(NoteSection.eleFirma);
				
				for (int k = 0; k < this.sectionsShown.size(); k++) {
					codes.add(this.sectionsShown.get(k));
					// The label is looked up in depositSections by the section's ordinal, so that
					// array needs an entry for each of these constants.
					labels.add(PdfFilingGenerator.depositSections[((NoteSection)this.sectionsShown.get(k)).ordinal()]);
				}
				
				this.cbSection 		= new CodedComboBox(labels); 
				// codes and labels run parallel to sectionsShown, index for index.
				this.cbSection.codes 	= codes;
				this.cbSection.labels 	= labels;
				this.cbSection.setName("cbNotaDepEle");
				this.cbSection.setBounds(30, 30, 400, 23);
				this.cbSection.setFont(new Font(AppSettings.defaultFontName, Font.PLAIN, AppSettings.fontSize));

			} catch (Throwable e) {
				AppSettings.logAndShowException(e);
			}
		}
		return this.cbSection;
	}
	
	
	/**
	 * Lazily created edit button, 30 pixels below the combo box at (30, 60), sized 120 by 28.
	 */
	private SizedButton getBtEdit() {
		if (this.btEdit == null) {
			this.btEdit = new SizedButton();
			try {
				this.btEdit.setName("btNotaDepEdit");
				this.btEdit.setText("Modifica");
				this.btEdit.setBounds( getCbEleNotaDeposito().getX(), getCbEleNotaDeposito().getY() + 30, 120, 28);
				this.btEdit.setIcon (AppSettings.loadIcon("images/pencil.png"));
				this.btEdit.addActionListener( new EditActionListener(this) );
			} catch (Throwable e) {
				AppSettings.logAndShowException(e);
			}
		}
		return this.btEdit;
	}
	
	
	/**
	 * Lazily created OK button at x 150, 130 pixels below the edit button, which puts it at y 190.
	 */
	private SizedButton getOKButton() {
		if (this.btnConferma == null) {
			this.btnConferma = new SizedButton();
			try {
				this.btnConferma.setName("btConferma");
				this.btnConferma.setText("OK");
				this.btnConferma.setBounds(150, getBtEdit().getY() + 130, 110, 28);
				this.btnConferma.setIcon(AppSettings.loadIcon("images/dialog-ok-2.png"));
				this.btnConferma.addActionListener(new ConfirmActionListener(this));
			} catch (Throwable e) {
				AppSettings.logAndShowException(e);
			}
		}
		return this.btnConferma;
	}


	private SizedButton getQuitButton() {
		if (this.btnQuit == null) {
			this.btnQuit = new SizedButton();
			try {
				this.btnQuit.setName("btAnnulla");
				this.btnQuit.setText("Esci");
				// Takes the OK button's row and size, at x 320.
				this.btnQuit.setBounds( 320, getOKButton().getY(), getOKButton().getWidth(), getOKButton().getHeight() );
				this.btnQuit.setIcon(AppSettings.loadIcon("images/dialog-cancel-2.png"));
				this.btnQuit.addActionListener(new CancelActionListener(this));
			} catch (Throwable e) {
				AppSettings.logAndShowException(e);
			}
		}
		return this.btnQuit;
	}


	/**
	 * Runs for the quit button. When there are unsaved edits it asks first, and any answer other
	 * than YES_OPTION leaves the dialog open with the edits kept.
	 */
	@Override
	protected final void cancel() {
		if (this.dataChanged) {
			int result = AppSettings.askOption(this, "ATTENZIONE\r\nAnnullare le modifiche?", JOptionPane.YES_NO_OPTION);
			if (result != JOptionPane.YES_OPTION) {
				return;
			}
		}
		// A false result tells the caller nothing was confirmed, and newNote is never published.
		this.result = false;
		setVisible(false);
	}
}
