package appmain;

import java.awt.BorderLayout;
import java.awt.Font;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

// elenco dei soggetti trovati nel ReGIndE, con selezione di una riga
public final class SearchResultsPanel extends JPanel
{
   private final ArrayList results;
   private final JTable table;

   public SearchResultsPanel(String title, ArrayList results)
   {
      this.results = results != null ? results : new ArrayList();
      setLayout(new BorderLayout());
      setName("esSearchResultsPanel");
      setBorder(new TitledBorder(title + " (" + this.results.size() + ")"));

      DefaultTableModel model = new DefaultTableModel(new Object[] {"Cognome", "Nome", "Codice fiscale", "PEC"}, 0)
      {
         @Override
         public boolean isCellEditable(int row, int column)
         {
            return false;
         }
      };
      for (int i = 0; i < this.results.size(); i++)
      {
         SubjectInfo s = (SubjectInfo) this.results.get(i);
         model.addRow(new Object[] {s.surname, s.name, s.fiscalCode, s.pec});
      }
      table = new JTable(model);
      table.setName("tbRisultati");
      table.setFont(new Font(AppSettings.defaultFontName, Font.PLAIN, AppSettings.fontSize));
      table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      if (this.results.size() > 0)
         table.setRowSelectionInterval(0, 0);
      add(new JScrollPane(table), BorderLayout.CENTER);
   }

   // soggetto selezionato, null se nessuno
   public final SubjectInfo getSelected()
   {
      int row = table.getSelectedRow();
      return row >= 0 ? (SubjectInfo) results.get(row) : null;
   }
}
