package appmain;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.KeyEvent;

import javax.accessibility.AccessibleContext;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;

import tables.CellRenderer;
import tables.HeaderRenderer;
import tables.StringTableModel;
import tables.TableView;
import app.widgets.ResizablePanel;
import app.widgets.SizedButton;
import app.widgets.StyledScrollPane;
import app.widgets.TaggedLabel;

public class TableEditorPanel extends ResizablePanel
{

	private TaggedLabel separatorLabel = null;

	private StyledScrollPane scrollPane = null;

	private TableView table = null;

	private SizedButton newButton = null;

	private SizedButton editButton = null;

	private SizedButton deleteButton = null;

	private ResizablePanel buttonPanel = null;

	protected String title = null;

	protected boolean editable = true;

	protected RowListener rowListener = null;

	public Object owner = null;

	public TaggedLabel recordCountLabel = null;

	/**
	 * Constructor
	 */
	public TableEditorPanel(String title)
	{
		super();
		this.title = title;
		initialize();
	}

	private void initialize()
	{
		try
		{
			setLayout(new BorderLayout());
			add(getScrollPane(), "Center");
			add(getButtonPanel(), "South");
			getTable().addMouseListener(new TableDoubleClickListener(this));
			// Enter on the table opens the selected row for editing
			KeyStroke enterKey = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
			getTable().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(enterKey, "strEnterAction");
			getTable().getActionMap().put("strEnterAction", new EnterKeyAction(this));
			AccessibleContext panelContext = getAccessibleContext();
			panelContext.setAccessibleDescription(title);
			AccessibleContext tableContext = getTable().getAccessibleContext();
			tableContext.setAccessibleDescription(title);
		}
		catch (Throwable ex)
		{
			AppSettings.logAndShowException(ex);
		}
	}

	public void selectRow(int rowNum)
	{
		if (getTable().getRowCount() > 0)
		{
			getTable().getSelectionModel().setSelectionInterval(rowNum, rowNum);
			getTable().scrollRectToVisible(getTable().getCellRect(rowNum, 0, true));
			getEditButton().setEnabled(true);
			getDeleteButton().setEnabled(true);
		}
		else
		{
			getEditButton().setEnabled(false);
			getDeleteButton().setEnabled(false);
		}

		if (recordCountLabel != null)
			recordCountLabel.setText("n. righe: " + new Integer(getTable().getRowCount()).toString());
		getTable().revalidate();
		getTable().repaint();
	}

	protected String[] buildRow(int m, int rowNum)
	{
		return null;
	}

	protected void onRowRemoved(int rowNum)
	{
	}

	public final void addNewRow()
	{
		String[] row = buildRow(EditMode.insert, -1);
		if (row != null && row.length > 0)
		{
			((DefaultTableModel) getTable().getModel()).addRow(row);
			selectRow(getTable().getRowCount() - 1);
		}
		getTable().requestFocus();
	}

	public final void editRow()
	{
		int selRow = getTable().getSelectedRow();
		if (selRow >= 0)
		{
			String[] row = buildRow(EditMode.modify, selRow);
			if (row != null && row.length > 0)
			{
				for (int j = 0; j < row.length; j++)
					((DefaultTableModel) getTable().getModel()).setValueAt(row[j], selRow, j);
				selectRow(selRow);
			}
		}
		getTable().requestFocus();
	}

	public void deleteRow()
	{
		int selRow = getTable().getSelectedRow();
		if (selRow >= 0)
			if (AppSettings.askOption(this, "Confermare eliminazione della riga selezionata?", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
			{
				((DefaultTableModel) getTable().getModel()).removeRow(selRow);
				onRowRemoved(selRow);
				if (selRow >= getTable().getRowCount())
					selRow--;
				selectRow(selRow);
			}
		getTable().requestFocus();
	}

	/**
	 * This method initializes newButton
	 */
	protected final SizedButton getNewButton()
	{
		if (newButton == null)
		{
			newButton = new SizedButton();
			try
			{
				newButton.setName("btNuovo");
				newButton.setPreferredSize(new java.awt.Dimension(100, 25));
				newButton.setText("Nuovo");
				newButton.setIcon(AppSettings.loadIcon("images/list-add-4.png"));
				newButton.addActionListener(new AddRowListener(this));
			}
			catch (Throwable ex)
			{
				AppSettings.logAndShowException(ex);
			}
		}
		return newButton;
	}

	/**
	 * This method initializes editButton
	 */
	protected final SizedButton getEditButton()
	{
		if (editButton == null)
		{
			editButton = new SizedButton();
			try
			{
				editButton.setName("btVaria");
				editButton.setPreferredSize(new java.awt.Dimension(100, 25));
				editButton.setText("Varia");
				editButton.setIcon(AppSettings.loadIcon("images/pencil.png"));
				editButton.addActionListener(new EditRowListener(this));
			}
			catch (Throwable ex)
			{
				AppSettings.logAndShowException(ex);
			}
		}
		return editButton;
	}

	/**
	 * This method initializes deleteButton
	 */
	protected final SizedButton getDeleteButton()
	{
		if (deleteButton == null)
		{
			deleteButton = new SizedButton();
			try
			{
				deleteButton.setName("btElimina");
				deleteButton.setPreferredSize(new java.awt.Dimension(100, 25));
				deleteButton.setText("Elimina");
				deleteButton.setIcon(AppSettings.loadIcon("images/list-remove-4.png"));
				deleteButton.addActionListener(new DeleteRowListener(this));
			}
			catch (Throwable ex)
			{
				AppSettings.logAndShowException(ex);
			}
		}
		return deleteButton;
	}

	/**
	 * This method initializes buttonPanel
	 */
	protected final ResizablePanel getButtonPanel()
	{
		if (buttonPanel == null)
			try
			{
				buttonPanel = new ResizablePanel();
				buttonPanel.setName("pnButtons");
				buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
				recordCountLabel = AppSettings.createLabel("lbNumRec", "n. righe: 0", 0, 0, 100);
				buttonPanel.add(recordCountLabel);
				separatorLabel = AppSettings.createLabel("lbSep", "              ", 0, 0, 100);
				buttonPanel.add(separatorLabel);
				buttonPanel.add(getNewButton(), getNewButton().getName());
				buttonPanel.add(getEditButton(), getEditButton().getName());
				buttonPanel.add(getDeleteButton(), getDeleteButton().getName());
			}
			catch (Throwable ex)
			{
				AppSettings.logAndShowException(ex);
			}
		return buttonPanel;
	}

	/**
	 * This method initializes scrollPane
	 */
	private StyledScrollPane getScrollPane()
	{
		if (scrollPane == null)
			try
			{
				scrollPane = new StyledScrollPane();
				scrollPane.setName("ScrollPaneTable");
				scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
				scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
				scrollPane.setViewportView(getTable());
			}
			catch (Throwable ex)
			{
				AppSettings.logAndShowException(ex);
			}
		return scrollPane;
	}

	/**
	 * This method initializes table
	 */
	protected final TableView getTable()
	{
		if (table == null)
		{
			try
			{
				table = new TableView();
				if (AppSettings.isLinux)
					table.setForeground(java.awt.Color.BLACK);
				else
					table.setForeground(java.awt.Color.WHITE);
				java.awt.Font font = table.getFont();
				table.setFont(new java.awt.Font(font.getName(), java.awt.Font.PLAIN, AppSettings.labelFontSize));
				JTableHeader header = table.getTableHeader();
				header.setFont(new java.awt.Font(font.getName(), java.awt.Font.PLAIN, AppSettings.labelFontSize));
				table.setRowHeight(18);
				table.setName("Table");
				getScrollPane().setColumnHeaderView(table.getTableHeader());
				getScrollPane().getViewport().putClientProperty("EnableWindowBlit", Boolean.TRUE);
				table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
				table.setBounds(0, 0, 440, 110);
			}
			catch (Throwable ex)
			{
				AppSettings.logAndShowException(ex);
			}
		}
		return table;
	}

	public final String[] getRowValues(int rowNum)
	{
		String[] values = new String[getTable().getColumnCount()];
		for (int i = 0; i < values.length; i++)
			values[i] = (String) getTable().getValueAt(rowNum, i);
		return values;
	}

	public final int getSelectedTableRow()
	{
		return getTable().getSelectedRow();
	}

	public final int getTableRowCount()
	{
		return getTable().getRowCount();
	}

	public final String getTitle()
	{
		return title;
	}

	public final void setHeaders(String[] headers)
	{
		TableView tbl = getTable();
		tbl.setModel(new StringTableModel(headers, 0));
		for (int i = 0; i < tbl.getColumnCount(); i++)
			tbl.setDefaultRenderer(tbl.getColumnClass(i), new CellRenderer());
		HeaderRenderer hr = new HeaderRenderer();
		tbl.getTableHeader().setDefaultRenderer(hr);
	}

	public final void setColumnWidths(int[] widths)
	{
		getTable().setColumnWidths(widths);
	}

	public final void setDataAndSelect(Object[][] data, int index)
	{
		getTable().setRows(data);
		selectRow(index);
	}

	public final void setData(String[][] data)
	{
		getTable().setStringRows(data);
		selectRow(0);
	}

	public final void setSingleColumnData(String[] data)
	{
		TableView tbl = getTable();
		String[][] stringRows = new String[data.length][1];
		for (int i = 0; i < data.length; i++)
			stringRows[i][0] = data[i];
		tbl.setStringRows(stringRows);
	}

	public final void disableEditing(boolean b)
	{
		editable = false;
	}

	@Override
	public void setEnabled(boolean b)
	{
		super.setEnabled(b);
		if (owner != null)
			((Component) owner).setEnabled(b);
		if (recordCountLabel != null)
			recordCountLabel.setEnabled(b);
		if (separatorLabel != null)
			separatorLabel.setEnabled(b);
		getTable().setEnabled(b);
		Component c = null;
		for (int i = 0; i < getScrollPane().getComponentCount(); i++)
		{
			c = getScrollPane().getComponent(i);
			c.setEnabled(b);
		}
		for (int i = 0; i < getButtonPanel().getComponentCount(); i++)
		{
			c = getButtonPanel().getComponent(i);
			c.setEnabled(b);
		}
		if (b)
			selectRow(0);
	}
}
