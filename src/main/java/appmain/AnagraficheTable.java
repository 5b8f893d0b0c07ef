/*
 * Builds a read-only grid for picking a party from the parties of the current case held in
 * AppSettings. When includeLinked is set, it also offers other known parties whose tax code is not
 * yet linked to the case. reloadRows fills the rows list, removing duplicates by tax code through
 * addRowIfNew and addRowsNotIn, then turns each RowEntry into one string row for the table.
 * getSelectedParty maps the selected table row back to the same position in rows, so the two must
 * keep the same order.
 */
package appmain;

import java.util.ArrayList;
import java.util.Vector;

//griglia di scelta anagrafiche
public final class AnagraficheTable extends TableEditorPanel
{
  /**
   * Titles and widths are parallel arrays of five entries. Each data row is sized from
   * columnWidths, so both arrays and the five cells filled in reloadRows must change together.
   */
  private String[] columnTitles = { "Tipo", "Cognome", "Nome", "Codice fiscale", "Indirizzo" };
  private int[] columnWidths = { 70, 110, 80, 120, 300 };
  /**
   * RowEntry objects in the exact order they are shown, so a table row index is also an index into
   * this list.
   */
  private ArrayList rows = new ArrayList();
  /**
   * When true, parties known in AppSettings but not linked to the case are offered as extra rows.
   */
  private boolean includeLinked = false;

  public AnagraficheTable(String title, boolean includeLinked)
  //-----------------------------------------------------------
  {
    super(title);
    this.includeLinked = includeLinked;

    setName("esAnagraficheTable");
    setHeaders(columnTitles);
    setData(new String[0][]);
    setColumnWidths(columnWidths);
    // The grid is only for picking, so the new, edit and delete buttons are hidden.
    getNewButton().setVisible(false);
    getEditButton().setVisible(false);
    getDeleteButton().setVisible(false);
    disableEditing(false);
    // Places the button panel in a 30-pixel strip just below the grid's current bounds.
    getButtonPanel().setBounds(getX(), getY() + getHeight(), getWidth(), 30);
    reloadRows(0);
  }

  //aggiunge una riga se non esiste già una con lo stesso codice fiscale
  private void addRowIfNew(String label, ActParty document)
  //--------------------------------------------------------------
  {
    boolean found = false;
    RowEntry rowEntry;

    //cerca una riga con lo stesso codice fiscale (solo se il codice fiscale è presente)
    if (document.taxCode != null && document.taxCode.length() > 0)
    {
      for (int i = 0; i < rows.size(); i++)
      {
        rowEntry = (RowEntry)rows.get(i);
        if (document.taxCode.equals(rowEntry.document.taxCode))
        {
          found = true;
          break;
        }
      }
    }
    if (!found)
    {
      rowEntry = new RowEntry();
      rowEntry.label = label;
      rowEntry.document = document;
      rows.add(rowEntry);
    }
  }

  //aggiunge una riga nella griglia se è anche presente nell'elenco in input non ancora nell'elenco collegato al documento in uso
  private void addRowsNotIn(String label, Vector linkedList, Vector anagList)
  //-------------------------------------------------------------------------
  {
    ActParty document, document2;
    boolean found;

    //cerca nell'elenco di riferimento
    for (int i = 0; i < anagList.size(); i++)
    {
      document = (ActParty)anagList.elementAt(i);
      if (document.taxCode != null && document.taxCode.length() > 0)
      {
        //controlla se è già nell'elenco collegato
        found = false;
        for (int j = 0; j < linkedList.size(); j++)
        {
          document2 = (ActParty)linkedList.elementAt(j);
          if (document.taxCode.equals(document2.taxCode))
          {
            found = true;
            break;
          }
        }
        //se non la trova, la aggiunge alla griglia
        if (!found)
        {
          //aggiunge una riga se non esiste già una con lo stesso codice fiscale
          addRowIfNew(label, document);
        }
      }
    }
  }

  /**
   * Rebuilds rows and the table from scratch in the order Parte, Controparte, Altro. Within each
   * group the case parties come first, then, if includeLinked, that group's extra candidates. This
   * order decides which label a party found in several lists receives.
   */
  private void reloadRows(int row)
  //------------------------------
  {
    String[][] data = null;
    String label;
    ActParty document;
    StringBuilder sb;

    rows.clear();

    // Collects every party linked to the case across all three groups, so addRowsNotIn can exclude
    // them whatever their group.
    Vector linkedList = new Vector();
    if (includeLinked)
    {
      for (int i = 0; i < AppSettings.praticaAttori.size(); i++)
      {
        linkedList.add(AppSettings.praticaAttori.get(i));
      }
      for (int i = 0; i < AppSettings.praticaConvenuti.size(); i++)
      {
        linkedList.add(AppSettings.praticaConvenuti.get(i));
      }
      for (int i = 0; i < AppSettings.praticaAltri.size(); i++)
      {
        linkedList.add(AppSettings.praticaAltri.get(i));
      }
    }
    //parti
    for (int i = 0; i < AppSettings.praticaAttori.size(); i++)
    {
      addRowIfNew("Parte", (ActParty)AppSettings.praticaAttori.elementAt(i));
    }
    if (includeLinked)
    {
      addRowsNotIn("Parte", linkedList, AppSettings.attoreParties);
    }
    //controparti
    for (int i = 0; i < AppSettings.praticaConvenuti.size(); i++)
    {
      addRowIfNew("Controparte", (ActParty)AppSettings.praticaConvenuti.elementAt(i));
    }
    if (includeLinked)
    {
      addRowsNotIn("Controparte", linkedList, AppSettings.convenutoParties);
    }
    //altri
    for (int i = 0; i < AppSettings.praticaAltri.size(); i++)
    {
      addRowIfNew("Altro", (ActParty)AppSettings.praticaAltri.elementAt(i));
    }
    if (includeLinked)
    {
      addRowsNotIn("Altro", linkedList, AppSettings.otherParties);
    }

    //righe della griglia
    if (rows.size() > 0)
    {
      data = new String[rows.size()][];
      for (int i = 0; i < rows.size(); i++)
      {
        RowEntry rowEntry = (RowEntry)rows.get(i);

        label = rowEntry.label;
        document = rowEntry.document;
        data[i] = new String[columnWidths.length];
        data[i][0] = label;
        data[i][1] = document.name;
        data[i][2] = document.firstName;
        data[i][3] = document.taxCode;
        data[i][4] = "";

        //indirizzo
        if (document.address.street.length() > 0 || document.address.city.length() > 0 || document.address.province.length() > 0)
        {
          sb = new StringBuilder();
          sb.append(document.address.street);
          if (document.address.number.length() > 0)
          {
            sb.append(", ");
            sb.append(document.address.number);
          }
          if (document.address.city.length() > 0)
          {
            // The dash is added only when something comes before the city. For example, an empty
            // street and number with city Roma gives Roma, not - Roma.
            if (sb.length() > 0)
            {
              sb.append(" - ");
            }
            sb.append(document.address.city);
          }
          if (document.address.province.length() > 0)
          {
            sb.append(" (");
            sb.append(document.address.province);
            sb.append(")");
          }
          if (document.address.country.length() > 0)
          {
            // The country is appended unless it equals ITALIA, ignoring case. For example, Via
            // Roma, 1, Milano, MI, Francia gives Via Roma, 1 - Milano (MI) - Francia, while Italia
            // adds nothing.
            if (!document.address.country.toUpperCase().equals("ITALIA"))
            {
              sb.append(" - ");
              sb.append(document.address.country);
            }
          }
          // Trimming removes the leading space left when only a province is present, so " (MI)"
          // becomes "(MI)".
          data[i][4] = sb.toString().trim();
        }
      }
    }
    setDataAndSelect(data, 0);
  }

  //restituisce l'anagrafica selezionata nell'editor
  public final ActParty getSelectedParty()
  //-----------------------------------------------------------
  {
    int selRow;
    RowEntry rowEntry;
    ActParty document = null;

    // A negative index means nothing is selected, and null is returned. Otherwise the index is
    // used directly on rows, which works because data was built in rows order.
    selRow = getSelectedTableRow();
    if (selRow >= 0)
    {
      rowEntry = (RowEntry)rows.get(selRow);
      document = rowEntry.document;
    }

    return document;
  }
}
