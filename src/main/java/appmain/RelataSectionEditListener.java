/*
 * Handles the edit button of RelataCustomDialog. It maps the combo's selected index to a section
 * through the dialog's sectionList and opens a SectionEditDialog on that section's text in the
 * dialog's working copy. On confirmation it writes the edited text back and sets the dialog's
 * modified flag, touching only relataTexts and never the shared notice.
 */
package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

/**
 * Gestore del pulsante di modifica della sezione
 */
final class RelataSectionEditListener implements ActionListener
{
  private RelataCustomDialog dialog;
  
  RelataSectionEditListener( RelataCustomDialog d )
  {
    dialog = d;
  }

  @Override
  public final void actionPerformed( ActionEvent event )
  {
    RelataCustomDialog dialog = this.dialog;
    // sezione selezionata
    int elemIdx = dialog.getSectionCombo().getSelectedIndex();
    // The index is -1 when nothing is selected, so an error is shown and no editor opens.
    if ( elemIdx < 0 )
    {
      String msg = "specificare una sezione da personalizzare";
      AppSettings.showMessageDefault( msg, 
                                      JOptionPane.ERROR_MESSAGE );
      return;
    }
    // apre la finestra di editazione del singolo testo
    String oldString = null;
    RelationElement element = 
      (RelationElement)dialog.sectionList.elementAt( elemIdx );
    // Both switches must cover the same six sections. For any other constant, or a section whose
    // text is null, oldString stays null and nothing opens.
    switch ( element )
    {
    case relEleIni:
      oldString = dialog.relataTexts.partiesText;
      break;
    case relEleNotifica:
      oldString = dialog.relataTexts.notificationText;
      break;
    case relEleDichiara:
      oldString = dialog.relataTexts.declarationText;
      break;
    case relEleAttesta:
      oldString = dialog.relataTexts.attestationText;
      break;
    case relEleFirma:
      oldString = dialog.relataTexts.signatureLine;
      break;
    case relElePiede:
      oldString = dialog.relataTexts.footnote;
      break;
    }
    if ( oldString != null )
    {
      try
      {
        // finestra
        SectionEditDialog customDialog = 
          new SectionEditDialog( dialog, 
                                 oldString,
                                 480,
                                 500 );
        customDialog.setTitle(
                "Relata di notifica automatica: "
                + PdfFilingGenerator.notificationSections[
                                element.ordinal()] );
        // Only a confirmed edit is written back. modified is set even if the text is unchanged, so
        // a later cancel will ask before discarding.
        if ( customDialog.showCentered() )
        {
          String newString = customDialog.editedText;
          switch ( element )
          {
          case relEleIni:
            dialog.relataTexts.partiesText = newString;
            break;
          case relEleNotifica:
            dialog.relataTexts.notificationText = newString;
            break;
          case relEleDichiara:
            dialog.relataTexts.declarationText = newString;
            break;
          case relEleAttesta:
            dialog.relataTexts.attestationText = newString;
            break;
          case relEleFirma:
            dialog.relataTexts.signatureLine = newString;
            break;
          case relElePiede:
            dialog.relataTexts.footnote = newString;
            break;
          }
          dialog.modified = true;
        }
        // The editor is disposed in both outcomes, but only after editedText has been read.
        customDialog.dispose();
      }
      catch ( Throwable e )
      {
        AppSettings.logAndShowException( e );
      }
    }
  }
}
