package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SmtpHostSelectListener implements ActionListener
{
	public final void actionPerformed(ActionEvent e)
	{
		AvvocatoDialog dlg = dialog;
		if (dlg.getHostCombo().getSelectedIndex() >= 0)
		{
			String typeName = AvvocatoDialog.SMTP_HOSTS[dlg.getHostCombo().getSelectedIndex()];
			dlg.getHostCombo().setSelectedItem(typeName);
			dlg.getPortCombo().setSelectedIndex(AvvocatoDialog.portIndex("465"));
		}
	}

	SmtpHostSelectListener(AvvocatoDialog d)
	{
		dialog = d;
	}

	private AvvocatoDialog dialog;
}
