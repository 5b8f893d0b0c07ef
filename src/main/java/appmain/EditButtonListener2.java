package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

/**
 * Gestore del pulsante di modifica della sezione
 */
final class EditButtonListener2 implements ActionListener
{
  private RelataCustomDialog dialog;
  
  EditButtonListener2( RelataCustomDialog d )
  {
    dialog = d;
  }

  @Override
  public final void actionPerformed( ActionEvent event )
  {
    RelataCustomDialog dialog = this.dialog;
    // sezione selezionata
    int elemIdx = dialog.getSectionCombo().getSelectedIndex();
    if ( elemIdx < 0 )
    {
      String msg = "specificare una sezione da personalizzare";
      AppSettings.showMessageDefault( (Object)msg, 
                                      JOptionPane.ERROR_MESSAGE );
    }
    // apre la finestra di editazione del singolo testo
    String oldString = null;
    RelationElement element = 
      (RelationElement)dialog.sectionList.elementAt( elemIdx );
    switch ( element )
    {
    case relEleIni:
      oldString = dialog.relataTexts.ini;
      break;
    case relEleNotifica:
      oldString = dialog.relataTexts.notifica;
      break;
    case relEleDichiara:
      oldString = dialog.relataTexts.dichiara;
      break;
    case relEleAttesta:
      oldString = dialog.relataTexts.attesta;
      break;
    case relEleFirma:
      oldString = dialog.relataTexts.firma;
      break;
    case relElePiede:
      oldString = dialog.relataTexts.piede;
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
        if ( customDialog.showCentered() )
        {
          String newString = customDialog.text;
          switch ( element )
          {
          case relEleIni:
            dialog.relataTexts.ini = newString;
            break;
          case relEleNotifica:
            dialog.relataTexts.notifica = newString;
            break;
          case relEleDichiara:
            dialog.relataTexts.dichiara = newString;
            break;
          case relEleAttesta:
            dialog.relataTexts.attesta = newString;
            break;
          case relEleFirma:
            dialog.relataTexts.firma = newString;
            break;
          case relElePiede:
            dialog.relataTexts.piede = newString;
            break;
          }
          dialog.modified = true;
        }
        customDialog.dispose();
      }
      catch ( Throwable e )
      {
        AppSettings.logAndShowException( e );
      }
    }
  }
}
