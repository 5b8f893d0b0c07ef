/*
 * Lets the user pick one automatic conformity-attestation type and edit its wording, then writes
 * the whole configuration back to an ini file. The constructor loads two FormSections under the
 * same file name. EditButtonListener changes configSet in place. originalConfigSet supplies the
 * defaults for the reset buttons. EditButtonListener turns the combo's selected index into a
 * typeList entry, opens CustomAttestDialog on the matching FieldGroup and sets modified on OK.
 * ConfirmButtonListener saves only when modified is true, and cancel() asks first when it is.
 */
package appmain;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Vector;

import app.widgets.CodedComboBox;
import app.widgets.SizedButton;
import app.widgets.TaggedLabel;

import javax.swing.JOptionPane;

/**
 * Personalizzazione delle attestazioni di conformit&agrave; automatiche
 */
public final class AttestConfAutoDialog extends BaseDialog
{
  private TaggedLabel typeLabel = null; 

  /**
   * Shows the DocumentCatalog description of each typeList entry in the same order, so selected
   * index i stands for typeList element i.
   */
  private CodedComboBox typeCombo = null;

  /**
   * Pulsante personalizzazione
   */
  private SizedButton editButton=null;

  /**
   * Pulsante conferma
   */
  private SizedButton confirmButton=null;

  /**
   * Pulsante annullamento
   */
  private SizedButton cancelButton=null;

  /**
   * Filled only by the first getTypeCombo() call: 4 entries when AppSettings.relataMode is set,
   * otherwise 6. EditButtonListener reads it by combo index.
   */
  Vector typeList = new Vector();

  /**
   * Working configuration: CustomAttestDialog writes edited wording straight into its FieldGroups,
   * and ConfirmButtonListener saves it to iniFile.
   */
  FormSections configSet=null;
  FormSections originalConfigSet=null;
  
  /**
   * The constructor's load and the later save both use this name, so the file read is the file
   * written.
   */
  String iniFile = null;
  
  /**
   * Set by EditButtonListener when a CustomAttestDialog closes with OK. It controls both the save
   * on confirm and the discard prompt in cancel().
   */
  boolean modified = false;
  
  /**
   * Costruttore
   */
  public AttestConfAutoDialog()
  {
    setModalityType(Dialog.DEFAULT_MODALITY_TYPE);
    
    try
    {
      setName("esAttestConfAutoCustomDialog");
      setSize(new Dimension(500,260));
      setResizable(false);
      setTitle("Personalizza attestazione di conformit\u00e0 automatica");
          
      // With no layout manager, every component added below needs explicit bounds.
      getContentPane().setLayout(null);
      getContentPane().add(getTypeCombo());
      typeLabel = new TaggedLabel();
      typeLabel.setText("Tipo conformit\u00e0");
      // The label sits 20 px above the combo at (30,10), so the combo's bounds must exist first;
      // getTypeCombo() creates it on demand.
      typeLabel.setBounds(getTypeCombo().getX(), getTypeCombo().getY()-20, 120,15);
      typeLabel.setFont(new Font(AppSettings.defaultFontName, Font.PLAIN, AppSettings.fontSize));
      typeLabel.setLabelFor(getTypeCombo());
      getContentPane().add(typeLabel);
      getContentPane().add(getEditButton());
      getContentPane().add(getConfirmButton());
      getContentPane().add(getCancelButton());
      
      // Pressing Enter in the dialog triggers OK.
      getRootPane().setDefaultButton(getConfirmButton());
      
      /*
       * Carica la configurazione
       */
      iniFile = "AttConfAuto.ini";
      // The file name changes with AppSettings.relataMode, matching the shorter type list built in
      // getTypeCombo().
      if (AppSettings.relataMode)
        iniFile = "RelataAttConf.ini";
      
      PdfFilingGenerator pfg = new PdfFilingGenerator();
      configSet = pfg.loadAttestationConfig(iniFile,false);
      originalConfigSet = pfg.readDefaultAttestationConfig(iniFile); // valori di default se non personalizzati
    }
    catch(Throwable t)
    {
      AppSettings.logAndShowException(t);
    }
  }
  
  
  /**
   * Builds the combo once and returns the same instance afterwards. If an exception occurs before
   * the combo is created, it is logged and shown and null is returned.
   */
  final CodedComboBox getTypeCombo()
  {
    if(typeCombo==null)
    {
      try
      {
        Vector codes = new Vector();
        Vector labels = new Vector();
        
        typeList.add(ConfirmationType.aConfAutoScanOrig);
        typeList.add(ConfirmationType.aConfAutoScanCopia);
        typeList.add(ConfirmationType.aConfAutoCopiaInf);
        typeList.add(ConfirmationType.aConfAutoDupInf);
        if (!AppSettings.relataMode)
        {
        	typeList.add(ConfirmationType.aConfAutoEsecOrig);
        	typeList.add(ConfirmationType.aConfAutoEsecCopia);
        }
          
        // codes holds the ConfirmationType values and labels their descriptions, index for index.
        for (int i=0; i<typeList.size(); i++)
        {
          codes.add(typeList.get(i));
          labels.add(DocumentCatalog.getConfDescription((ConfirmationType)(typeList.get(i))));
        }
        
        typeCombo = new CodedComboBox(labels);
        typeCombo.codes = codes;
        typeCombo.labels = labels;
        typeCombo.setName("cbAttConfTipo");
        typeCombo.setBounds(30,30,400,23);
        typeCombo.setFont(new Font(AppSettings.defaultFontName, Font.PLAIN, AppSettings.fontSize));
      }
      catch (Throwable t)
      {
        AppSettings.logAndShowException(t);
      }
    }
    return typeCombo;
  }
  
  
  private SizedButton getEditButton()
  {
    if(editButton==null)
    {
    	editButton=new SizedButton();
      try
      {
    	  editButton.setName("btAttConfEdit");
    	  editButton.setText("Personalizza");
    	  editButton.setBounds(getTypeCombo().getX(),getTypeCombo().getY()+30,120,28);
    	  editButton.setIcon(AppSettings.loadIcon("images/pencil.png")); 
    	  editButton.addActionListener(new EditButtonListener(this));
      }
      catch (Throwable t)
      {
        AppSettings.logAndShowException(t);
      }
    }
    return editButton;
  }
  
  
  private SizedButton getConfirmButton()
  {
    if(confirmButton==null)
    {
      confirmButton=new SizedButton();
      try
      {
        confirmButton.setName("btConferma");
        confirmButton.setText("OK");
        // Button positions chain from the edit button: OK at y = 60 + 110 = 170, and Esci reuses
        // that y at x 320.
        confirmButton.setBounds(150,getEditButton().getY()+110,110,28);
        confirmButton.setIcon(AppSettings.loadIcon("images/dialog-ok-2.png")); 
        confirmButton.addActionListener(new ConfirmButtonListener(this));
      }
      catch (Throwable t)
      {
        AppSettings.logAndShowException(t);
      }
    }
    return confirmButton;
  }
  
  
  private SizedButton getCancelButton()
  {
    if(cancelButton==null)
    {
      cancelButton=new SizedButton();
      try
      {
          cancelButton.setName("btAnnulla");
        cancelButton.setText("Esci");
        cancelButton.setBounds(320,getConfirmButton().getY(),110,28);
        cancelButton.setIcon(AppSettings.loadIcon("images/dialog-cancel-2.png")); 
        cancelButton.addActionListener(new CancelButtonListener(this));
      }
      catch (Throwable t)
      {
        AppSettings.logAndShowException(t);
      }
    }
    return cancelButton;
  }
  
  /**
   * Gestisce il messaggio di conferma uscita.
   * Se l'annullamento non e' confermato il dialogo resta aperto.
   */
  @Override
  protected final void cancel()
  {
	  // With no edits the dialog closes at once; with edits, any answer other than Yes keeps it
	  // open. Closing here sets result false and saves nothing, though configSet may already hold
	  // the edits in memory.
	  if (modified)
		  if (AppSettings.askOption(this, "ATTENZIONE\r\nAnnullare le modifiche?", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
			  return;
	    	 
    result = false;
    setVisible(false);
  }
  
  
}
