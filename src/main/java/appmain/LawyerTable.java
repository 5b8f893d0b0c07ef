package appmain;

import java.util.Vector;

public final class LawyerTable extends TableEditorPanel
{

	public LawyerTable(String title, final Vector lawyers, final String lawyerCode)
	{
		super(title);
		setName("esAvvocatiTable");
		setHeaders(new String[] { "Mittente", "Cognome", "Nome", "Codice fiscale" });

		int sel = 0;
		if (lawyers != null)
		{
			this.lawyers = lawyers;
			final String[][] rows = new String[this.lawyers.size()][];
			for (int i = 0; i < this.lawyers.size(); i++)
			{
				Lawyer lawyer = (Lawyer) this.lawyers.elementAt(i);
				rows[i] = toRow(lawyer);
				if (lawyerCode != null && lawyerCode.length() > 0 && lawyerCode.equals(lawyer.taxCode))
					sel = i;
			}
			setData(rows);
		}
		else
			this.lawyers = new Vector();

		if (AppSettings.launchMode != TabModes.MODE_A)
		{
			if (!AppSettings.relataMode)
			{
				getNewButton().setVisible(false);
				getEditButton().setVisible(false);
			}
			getDeleteButton().setVisible(false);
		}
		selectRow(sel);
	}

	private static String[] toRow(Lawyer lawyer)
	{
		String[] row = new String[4];
		row[0] = "    " + (lawyer.sender ? "S\u00ec" : "No");
		row[1] = lawyer.surname;
		row[2] = lawyer.firstName;
		row[3] = lawyer.taxCode;
		return row;
	}

	@Override
	protected final String[] buildRow(int mode, int selRow)
	{
		String[] row = null;
		try
		{
			String title = this.title;
			Lawyer lawyer;
			if (mode == EditMode.insert)
			{
				title += ": inserimento";
				lawyer = new Lawyer();
			}
			else
			{
				title += ": modifica";
				lawyer = (Lawyer) this.lawyers.elementAt(selRow);
			}
			AvvocatoDialog d = new AvvocatoDialog(lawyer);
			d.setTitle(title);
			if (d.showCentered())
			{
				modified = true;
				if (mode == EditMode.insert)
					lawyers.add(lawyer);
				row = toRow(lawyer);
				if (AppSettings.launchMode == TabModes.MODE_A || SlpctLauncher.fromSlpw || SlpctLauncher.fromCassazioneNet
						|| SlpctLauncher.fromGestioLex || SlpctLauncher.fromAlexPro)
					LawyerXmlCodec.saveLawyers(AppSettings.baseDir + "Avvocati.dat", lawyers);
			}
			d.dispose();
		}
		catch (Throwable t)
		{
			AppSettings.logAndShowException(t);
		}
		return row;
	}

	@Override
	protected final void onRowRemoved(int rowNum)
	{
		modified = true;
		lawyers.remove(rowNum);
		LawyerXmlCodec.saveLawyers(AppSettings.baseDir + "Avvocati.dat", lawyers);
	}

	public Vector lawyers = null;
	public boolean modified = false;
}
