package tables;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renderer delle intestazioni di colonna.
 */
public class HeaderRenderer extends DefaultTableCellRenderer {

	public HeaderRenderer() {
		super();
		setHorizontalAlignment(JLabel.CENTER);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		super.getTableCellRendererComponent(table, value, false, false, row, column);
		if (table != null && table.getTableHeader() != null)
			setFont(table.getTableHeader().getFont());
		setBorder(UIManager.getBorder("TableHeader.cellBorder"));
		return this;
	}
}
