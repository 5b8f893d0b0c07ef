package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class TypeSelectListener implements ActionListener
{
	public final void actionPerformed(ActionEvent e)
	{
		AvvocatoDialog dlg = dialog;
		if (dlg.getTypeBox().getSelectedIndex() >= 0)
		{
			String typeName = AvvocatoDialog.typeNames[dlg.getTypeBox().getSelectedIndex()];
			dlg.getTypeBox().selectByName(typeName);
			dlg.getSubtypeBox().setSelectedIndex(AvvocatoDialog.indexOfCode("465"));
		}
	}

	TypeSelectListener(AvvocatoDialog d)
	{
		dialog = d;
	}

	private AvvocatoDialog dialog;
}
