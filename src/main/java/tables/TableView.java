package tables;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

/**
 * Tabella a selezione singola con larghezze di colonna e righe impostabili in blocco.
 */
public class TableView extends JTable {

	public TableView() {
		super();
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		getTableHeader().setReorderingAllowed(false);
	}

	public final void setColumnWidths(int[] widths) {
		TableColumnModel cm = getColumnModel();
		for (int i = 0; i < widths.length && i < cm.getColumnCount(); i++)
			cm.getColumn(i).setPreferredWidth(widths[i]);
	}

	public final void setRows(Object[][] rows) {
		DefaultTableModel model = (DefaultTableModel) getModel();
		model.setRowCount(0);
		if (rows != null)
			for (int i = 0; i < rows.length; i++)
				model.addRow(rows[i]);
	}

	public final void setStringRows(String[][] rows) {
		setRows(rows);
	}
}
