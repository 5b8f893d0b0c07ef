package tables;

import javax.swing.table.DefaultTableModel;

/**
 * Modello di tabella a sole stringhe, non modificabile dalla griglia.
 */
public class StringTableModel extends DefaultTableModel {

	public StringTableModel(String[] headers, int rowCount) {
		super(headers, rowCount);
	}

	@Override
	public Class<?> getColumnClass(int column) {
		return String.class;
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return false;
	}
}
