/*
 * Shows a modal dialog where the six sections of the automatic notification report are picked from
 * a combo box and edited one at a time. The constructor builds the widgets and loads the shared
 * texts of PdfFilingGenerator.relataNotice into the local relataTexts. RelataSectionEditListener
 * edits only that local copy and sets modified. Confirming copies it back and marks the shared
 * texts as cached only when something changed. Cancelling drops it, asking first if there are
 * changes. The combo index and the sectionList index must stay aligned, because the listener uses
 * one to read the other.
 */
package appmain;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JOptionPane;

import app.widgets.CodedComboBox;
import app.widgets.SizedButton;
import app.widgets.TaggedLabel;

/**
 * Gestore finestra di dialogo.
 * La finestra mostra le diverse sezioni che compongono la relata di notifica automatica
 * e consente la loro visualizzazione, modifica e salvataggio
 */
public final class RelataCustomDialog extends BaseDialog
{
  private TaggedLabel sectionLabel = null;
  private CodedComboBox sectionCombo = null;
  private SizedButton editButton = null;
  private TaggedLabel noteLabel = null;

  private SizedButton okButton = null;
  private SizedButton cancelButton = null;
  
  // elenco delle sezioni
  Vector sectionList = new Vector();
  // testi delle sezioni in modifica
  RelataNote relataTexts = new RelataNote();
  // flag di modifica avvenuta
  boolean modified = false;
  
  /**
   * Finestra di dialogo per la personalizzazione della relata
   */
  public RelataCustomDialog()
  {
    super();
    // Being modal, the dialog blocks input to the other windows of its owner until OK or Esci
    // hides it.
    setModalityType( java.awt.Dialog.DEFAULT_MODALITY_TYPE );
    initialize();
  }

  private void initialize()
  {
    try
    {
      setName( "esRelataAutoCustomDialog" );
      Container contentPane = getContentPane();
      setSize( new Dimension(500, 260) );
      setResizable( false );
      setTitle( "Modifica sezioni della relata di notifica automatica" );
      // With no layout manager every widget is placed by setBounds, and most positions derive from
      // the combo at (30,30): the label at (30,10), the edit button at (30,60), the note at
      // (30,100) and OK at y 190.
      contentPane.setLayout( null );
      // Calling getSectionCombo here first also fills sectionList, which is filled only when the
      // combo is created.
      contentPane.add( getSectionCombo() );
      sectionLabel = new TaggedLabel();
      sectionLabel.setText( "Sezione della relata" );
      sectionLabel.setBounds(
              getSectionCombo().getX(),
              getSectionCombo().getY()-20,
              120, 15 );
      sectionLabel.setFont(new Font(
              AppSettings.defaultFontName,
              Font.PLAIN,
              AppSettings.fontSize ) );
      sectionLabel.setLabelFor( getSectionCombo() );
      contentPane.add( sectionLabel );
      
      contentPane.add( getEditButton() );

      noteLabel = new TaggedLabel();
      noteLabel.setText( "<html>"
              + "Si consiglia di modificare la relata dopo la firma dei file dato che<br>"
              + "saranno modificati i nomi e di conseguenza il testo, mentre,<br>"
              + "una volta personalizzato, il testo non verrà più ricalcolato automaticamente."
              + "</html>" );
      noteLabel.setBounds(
              getEditButton().getX(),
              getEditButton().getY()+40,
              440, 60 );
      noteLabel.setFont(new Font(
              AppSettings.defaultFontName,
              Font.PLAIN,
              AppSettings.fontSize ) );
      contentPane.add( noteLabel );
      
      contentPane.add( getOkButton() );
      contentPane.add( getCancelButton() );
      // Enter fires OK. After this, relataTexts is loaded from the shared notice, so all edits
      // work on a separate set of texts until OK applies them.
      getRootPane().setDefaultButton( getOkButton() );
      // carico le sezioni correnti
      relataTexts.copyFrom( PdfFilingGenerator.relataNotice );
    }
    catch ( Throwable e )
    {
      // A failure while building is logged and shown, and the dialog keeps the widgets added
      // before the failing step.
      AppSettings.logAndShowException( e );
    }
  }

  /**
   * Elenco delle sezioni della relata
   */
  final CodedComboBox getSectionCombo()
  {
    // Built once, and later calls return the same combo, so sectionList is filled only once and
    // never gets duplicates.
    if ( sectionCombo == null )
    {
      try
      {
        Vector codes = new java.util.Vector();
        Vector labels = new java.util.Vector();
        // The order of these adds sets the order of the combo entries, and the listener relies on
        // it through sectionList.elementAt.
        sectionList.add( RelationElement.relEleIni );
        sectionList.add( RelationElement.relEleNotifica );
        sectionList.add( RelationElement.relEleDichiara );
        sectionList.add( RelationElement.relEleAttesta );
        sectionList.add( RelationElement.relEleFirma );
        sectionList.add( RelationElement.relElePiede );
        for ( int i=0; i<sectionList.size(); i++ )
        {
          codes.add( sectionList.get(i) );
          // The label is taken from notificationSections by the enum's ordinal. The edit window
          // uses the same lookup for its title, so both show the same name.
          labels.add( PdfFilingGenerator.notificationSections[
                              ((RelationElement)sectionList.get(i)).ordinal()] );
        }
        sectionCombo = new CodedComboBox( labels );
        // codes and labels are parallel: position i holds the section constant and its label.
        sectionCombo.codes = codes;
        sectionCombo.labels = labels;
        sectionCombo.setName( "cbRelataEle" );
        sectionCombo.setBounds( 30, 30, 400, 23 );
        sectionCombo.setFont( new java.awt.Font(
                AppSettings.defaultFontName,
                Font.PLAIN,
                AppSettings.fontSize ) );
      }
      catch ( Throwable e )
      {
        AppSettings.logAndShowException( e );
      }
    }
    return sectionCombo;
  }

  /**
   * Pulsante di modifica della sezione selezionata
   */
  private SizedButton getEditButton()
  {
    if ( editButton == null )
    {
      editButton = new SizedButton();
      try
      {
        editButton.setName( "btRelataEdit" );
        editButton.setText( "Modifica" );
        editButton.setBounds(
                getSectionCombo().getX(),
                getSectionCombo().getY()+30,
                120, 28 );
        editButton.setIcon(
                AppSettings.loadIcon( "images/pencil.png" ) );
        // The listener reads the selected index, sectionList and relataTexts of this dialog and
        // sets its modified flag.
        editButton.addActionListener( new RelataSectionEditListener( this ) );
      }
      catch ( Throwable e )
      {
        AppSettings.logAndShowException( e );
      }
    }
    return editButton;
  }
  
  /**
   * Pulsante di conferma
   */
  private SizedButton getOkButton()
  {
    if ( okButton == null )
    {
      okButton = new SizedButton();
      try
      {
        okButton.setName( "btConferma" );
        okButton.setText( "OK" );
        // With the edit button at y 60, OK lands at y 190. The cancel button copies this y, width
        // and height and sits at x 320.
        okButton.setBounds( 150, getEditButton().getY()+130, 110, 28 );
        okButton.setIcon(
                AppSettings.loadIcon( "images/dialog-ok-2.png" ) );
        okButton.addActionListener(
                new ForwardingActionListener( this ) );
      }
      catch ( Throwable e )
      {
        AppSettings.logAndShowException( e );
      }
    }
    return okButton;
  }

  /**
   * Pulsante di annullamento
   */
  private SizedButton getCancelButton()
  {
    if ( cancelButton == null )
    {
      cancelButton = new SizedButton();
      try
      {
        cancelButton.setName( "btAnnulla" );
        cancelButton.setText( "Esci" );
        cancelButton.setBounds(
                320, 
                getOkButton().getY(),
                getOkButton().getWidth(), 
                getOkButton().getHeight() );
        cancelButton.setIcon(
                AppSettings.loadIcon( "images/dialog-cancel-2.png" ) );
        cancelButton.addActionListener(
                new ButtonActionListener( this ) );
      }
      catch ( Throwable e )
      {
        AppSettings.logAndShowException( e );
      }
    }
    return cancelButton;
  }

  /**
   * Comportamento in caso di annullamento
   */
  @Override
  protected final void cancel()
  {
    // action becomes true only when the answer is YES. Any other answer leaves it false.
    boolean action = false;
    if ( modified )
    {
      String msg = "ATTENZIONE\r\nAnnullare le modifiche?";
      switch ( AppSettings.askOption( this,
                                      msg,
                                      JOptionPane.YES_OPTION ) )
      {
      case JOptionPane.YES_OPTION:
        action = true;
        break;
      }
      // A declined discard leaves the dialog open with relataTexts and modified unchanged.
      if ( !action ) return;
    }
    // On this path the shared texts are never written, whatever was edited.
    result = false;
    setVisible( false );

  }

  /**
   * Conferma: salva le sezioni modificate e chiude la finestra
   */
  void okButtonActionPerformed( ActionEvent event )
  {
    try
    {
      // Without changes the shared texts and the relataCached flag are left as they were.
      if ( modified )
      {
        PdfFilingGenerator.relataNotice.copyFrom( relataTexts );
        // relataCached is set only together with the copy-back, so the flag and the texts change
        // at the same time.
        PdfFilingGenerator.relataCached = true;
      }
      result = true;
      setVisible( false );
    }
    catch ( Throwable e )
    {
      AppSettings.logAndShowException( e );
    }
  }

}
