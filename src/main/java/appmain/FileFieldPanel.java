/*
 * Shows one file reference either as a read-only text field or as a combo box of the owner's
 * attachments. In combo mode the list is built once from owner.items, leaving out notification and
 * conformity attestation records, and gives a fresh id to any record that lacks one. The options
 * vector holds record ids and values holds the matching file names, index for index with the combo
 * entries. Each getter and the open button first call syncSelection, which reloads filePath and
 * fileId from the current combo choice.
 */
package appmain;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import app.widgets.CodedComboBox;
import app.widgets.LimitedTextField;
import app.widgets.ResizablePanel;
import app.widgets.SizedButton;
import app.widgets.TaggedLabel;
import envelope.IdGenerator;

import javax.swing.JOptionPane;

final class FileFieldPanel extends ResizablePanel {
	/**
	 * Passed to the label and control creators; when false the combo also gets a leading blank
	 * entry.
	 */
	public boolean readOnly = false;
	private TaggedLabel label = null;
	private CodedComboBox combo = null;
	private LimitedTextField pathField = null;
	private SizedButton openButton = null;
	String filePath = null;
	private String fileId = null;
	/**
	 * Parallel to the combo entries: options holds ids and values holds file names at the same
	 * index.
	 */
	private Vector options = null;
	private Vector values = null;
	private boolean useTextField = false;

	public FileFieldPanel(FormPanel owner, String name, String caption, int left, int top, int width, boolean readOnly,
			boolean useTextField) {

		this.readOnly = readOnly;
		this.useTextField = useTextField;

		try {
			setName(name);
			setBorder(null);
			setLayout(null);
			setBounds(left, top, width, 56);

			label = owner.createLabel("lb" + name, caption, 0, 5, readOnly);

			Component mainControl;
			if (useTextField) {
				pathField = owner.createTextField("ed" + name, "", 0, 5 + label.getHeight(), width - 10 - 23, readOnly,
						0, 0, false, null);
				pathField.linked = label;
				pathField.setEditable(false);
				mainControl = pathField;
			} else {
				options = new Vector();
				values = new Vector();
				// The blank first entry lets an editable field be left without a file.
				if (!readOnly) {
					options.add("");
					values.add("");
				}
				for (int i = 0; i < owner.items.size(); i++) {
					ActData r = (ActData) owner.items.elementAt(i);
					// Notification and attestation records are left out of the list.
					switch (r.type) {
					case taAttestazioneConformita:
					case taNotificaAccettazione:
					case taNotificaConsegna:
						break;
					default:
						// gli allegati senza identificativo ne ricevono uno nuovo
						if (r.id == null || r.id.length() <= 0)
							r.id = IdGenerator.nextId();
						options.add(r.id);
						values.add(r.fileName);
						break;
					}
				}
				// Starts with selection index -1.
				combo = owner.createComboBox("ed" + name, 0, 5 + label.getHeight(), width - 10 - 23, options, values, -1, readOnly);
				combo.setMaximumRowCount(16);
				combo.linked = label;
				combo.setEditable(false);
				mainControl = combo;
			}

			label.setLabelFor(mainControl);
			add(label);
			add(mainControl);

			openButton = new SizedButton();
			openButton.linked = mainControl;
			openButton.setName(name + "_btApri");
			openButton.setBounds(0 + mainControl.getWidth() + 5, mainControl.getY() - 1, 25, 25);
			openButton.setToolTipText("Apri");
			openButton.setIcon(AppSettings.loadIcon("images/zoom-3.png"));
			openButton.addActionListener(new ActionListener() {
				@Override
				public final void actionPerformed(ActionEvent e) {
					SizedButton openButton = (SizedButton) e.getSource();
					if (openButton.linked != null
							&& (openButton.linked instanceof CodedComboBox || openButton.linked instanceof LimitedTextField)) {
						// The selection is read again first so the current combo choice is what
						// gets opened.
						syncSelection();
						if (filePath != null && filePath.length() > 0) {
							if (!AppSettings.fileExists(filePath)) {
								AppSettings.showMessageDefault("Impossibile trovare il file\r\n" + filePath, JOptionPane.ERROR_MESSAGE);
								return;
							}
							AppSettings.openDecryptedFile(filePath);
						}
					}
				}
			});
			add(openButton);

		} catch (Throwable e) {
			AppSettings.logAndShowException(e);
		}
	}

	/**
	 * In text mode the field shows only the file name. In combo mode the matching id is selected,
	 * but the stored path and id are overwritten by the next syncSelection.
	 */
	public final void setFile(String filePath, String fileId) {
		this.filePath = filePath;
		this.fileId = fileId;
		if (useTextField) {
			if (filePath != null)
				pathField.setText(AppSettings.getFileName(filePath));
			else
				pathField.setText("");
		} else {
			// If no option carries this id, or the id is empty, the current selection is kept.
			if (fileId != null && fileId.length() > 0)
				for (int i = 0; i < options.size(); i++) {
					String opt = (String) options.elementAt(i);
					if (opt.equals(fileId)) {
						combo.setSelectedIndex(i);
						break;
					}
				}
		}
		if (AppSettings.debug && useTextField)
			pathField.setToolTipText(fileId);
	}

	/**
	 * Only in combo mode; in text mode the values from setFile stay as they are.
	 */
	private void syncSelection() {
		if (!useTextField) {
			// With no selection (-1) both path and id become null.
			int idxSelected = combo.getSelectedIndex();
			if (idxSelected >= 0) {
				filePath = (String) values.elementAt(idxSelected);
				fileId = (String) options.elementAt(idxSelected);
			} else {
				filePath = null;
				fileId = null;
			}
		}
	}

	public final String getDisplayPath() {
		syncSelection();
		if (filePath != null)
			return AppSettings.getFileName(filePath);
		else
			return "";
	}

	public final String getFile() {
		syncSelection();
		return filePath;
	}

	public final String getFileId() {
		syncSelection();
		return fileId;
	}

	@Override
	public final void setEnabled(boolean b) {
		super.setEnabled(b);
		for (int i = 0; i < getComponentCount(); i++)
			getComponent(i).setEnabled(b);
	}
}
