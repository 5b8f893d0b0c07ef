/*
 * Builds a bordered group of mutually exclusive radio options, laid out in a grid whose columns
 * and rows are derived from the option count. Unless noSelectAll is set, a leading check box must
 * be ticked before the options are usable; ticking it enables them and reports the section to the
 * owner form. Components sit in a fixed order (check box, label, radios, or label then radios),
 * and the index methods rely on it to map option numbers to component positions. A lock flag keeps
 * the panel disabled until it is unlocked.
 */
package appmain;

import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.border.EtchedBorder;

import app.widgets.LockableCheckBox;
import app.widgets.ResizablePanel;
import app.widgets.StyledRadioButton;
import app.widgets.TaggedLabel;
import app.widgets.ToggleGroup;

final class ChoicePanel extends ResizablePanel {
	/**
	 * When false, a leading check box gates the radio options.
	 */
	private boolean noSelectAll = false;
	private ToggleGroup group = null;
	LockableCheckBox selectAllBox = null;
	private TaggedLabel label = null;
	/**
	 * While true, setEnabled and any attempt to make the panel available are ignored.
	 */
	private boolean locked = false;
	final FormPanel owner;

	public ChoicePanel(final FormPanel owner, String name, String caption, int left, int top, int width, String[] options,
			int columns, int maxRows, boolean noSelectAll) {
		super();

		this.owner = owner;
		this.noSelectAll = noSelectAll;

		// With no column count given, more than 10 options are split into columns of 10, capped at
		// 2: for 25 options columns = 3 and rows = 9, then the cap gives columns = 2 and rows =
		// 13.
		int rows = options.length;
		if (columns <= 0) {
			columns = 1;
			if (rows > 10) {
				columns = (rows + 10 - 1) / 10;
				rows = (options.length + columns - 1) / columns;
				if (columns > 2) {
					columns = 2;
					rows = (options.length + columns - 1) / columns;
				}
			}
		} else {
			rows = (columns + options.length - 1) / columns;
			// An explicit column count above 8 is capped at 8, with rows recomputed for 8 columns.
			if (columns > 8) {
				rows = (options.length + 8 - 1) / 8;
				columns = 8;
			}
		}

		try {
			setName(name);
			setBorder(new EtchedBorder());
			setLayout(null);

			int offset = 5;
			// Each row takes 21 pixels on a 23 pixel base, plus 23 each for the check box and a
			// non-empty caption.
			int height = 23 + 21 * rows;
			if (!noSelectAll) {
				height += 23;
				selectAllBox = owner.createCheckBox("", "Abilita la scelta", 10, 5, width - 30);
				selectAllBox.setToolTipText(caption);
				selectAllBox.addActionListener(new ActionListener() {
					@Override
					public final void actionPerformed(ActionEvent e) {
						LockableCheckBox source = (LockableCheckBox) e.getSource();
						// The panel is found through the check box's parent, then its radios and
						// the owner's section follow the tick state.
						ChoicePanel parent = (ChoicePanel) source.getParent();
						parent.setChildrenEnabled(source.isSelected());
						owner.setSectionEnabled(parent, source.isSelected());
					}
				});
				add(selectAllBox);
				offset += 23;
			}

			// A label is added even with an empty caption so that the radios always start at the
			// same component index.
			if (caption != null && caption.length() > 0) {
				height += 23;
				label = owner.createLabel("lb" + name, caption, 10, offset, noSelectAll);
				add(label);
				offset += 23;
			} else {
				label = owner.createLabel("lb" + name, caption, 10, offset, noSelectAll);
				add(label);
				offset += 5;
			}

			setBounds(left, top, width, height);

			group = new ToggleGroup();
			// Radios fill the grid column by column: after rows entries the row resets to 0 and
			// the next column starts.
			int cellWidth = (width - 30) / columns;
			int r = 0, c = 0;
			for (int i = 0; i < options.length; i++) {
				StyledRadioButton radio = owner.createRadioButton(name + new Integer(i + 1).toString(), options[i],
						10 + c * cellWidth, offset + r * 21, cellWidth);

				group.add(radio);
				// The option whose index equals maxRows starts selected.
				if (maxRows == i)
					radio.setSelected(true);

				FontMetrics evFontMetrics = radio.getFontMetrics(radio.getFont());
				int nTextWidth = evFontMetrics.stringWidth(radio.getText());
				// Text wider than its cell gets a tooltip holding the full text.
				if (nTextWidth > cellWidth)
					radio.setToolTipText(radio.getText());

				add(radio);
				r++;
				if (r == rows) {
					r = 0;
					c++;
				}

			}

			// With a gating check box the options start disabled until it is ticked.
			if (!noSelectAll)
				setChildrenEnabled(false);
		} catch (Throwable e) {
			AppSettings.logAndShowException(e);
		}
	}

	public final void setChildrenEnabled(boolean b) {
		// Starts at 1 to skip component 0, the check box or the label, and also skips any other
		// LockableCheckBox.
		for (int i = 1; i < getComponentCount(); i++)
			if (!(getComponent(i) instanceof LockableCheckBox))
				getComponent(i).setEnabled(b);
	}

	public final void selectAll(boolean b) {
		if (selectAllBox != null) {
			selectAllBox.setSelected(b);
			// Setting the box programmatically is followed by a direct call to its first listener,
			// so the radios and the owner section follow as on a click.
			if (selectAllBox.getActionListeners().length > 0) {
				final ActionListener listener = selectAllBox.getActionListeners()[0];
				listener.actionPerformed(new ActionEvent(selectAllBox, 0, ""));
			}
		}
	}

	public final int getOptionCount() {
		int count = 0;
		int firstIndex = 1;
		// Radios start at component 1, or at 2 when the check box is present.
		if (!noSelectAll)
			firstIndex++;
		for (int i = firstIndex; i < getComponentCount(); i++)
			if (getComponent(i) instanceof StyledRadioButton)
				count++;
		return count;
	}

	public final int getSelectedIndex() {
		int firstIndex = 1;
		if (!noSelectAll)
			firstIndex++;
		for (int i = firstIndex; i < getComponentCount(); i++) {
			if (getComponent(i) instanceof StyledRadioButton) {
				StyledRadioButton radio = (StyledRadioButton) getComponent(i);
				// Every component after the first radio is a radio, so this offset is the option
				// index.
				if (radio.isSelected())
					return i - firstIndex;
			}
		}
		return -1;
	}

	public final void setSelectedIndex(int index) {
		if (index >= 0) {
			int firstIndex = 1;
			if (!noSelectAll)
				firstIndex++;
			// The first listener of the radio is then called directly so the change has the same
			// effect as a click.
			StyledRadioButton radio = (StyledRadioButton) getComponent(index + firstIndex);
			radio.setSelected(true);
			if (radio.getActionListeners().length > 0) {
				ActionListener listener = radio.getActionListeners()[0];
				listener.actionPerformed(new ActionEvent(radio, 0, ""));
			}
		} else {
			// A negative index clears the group and then unselects every radio.
			group.clearSelection();
			for (int i = 0; i < getComponentCount(); i++)
				if (getComponent(i) instanceof StyledRadioButton)
					((StyledRadioButton) getComponent(i)).setSelected(false);
		}
	}

	public final StyledRadioButton getOption(int indexToGet) {
		StyledRadioButton radio = null;
		if (indexToGet >= 0) {
			int firstIndex = 1;
			if (!noSelectAll)
				firstIndex++;
			radio = (StyledRadioButton) getComponent(indexToGet + firstIndex);
		}
		return radio;
	}

	public final boolean isAllSelected() {
		// Without a gating check box the panel always counts as selected.
		if (!noSelectAll)
			return (selectAllBox != null && selectAllBox.isSelected()) ? true : false;
		else
			return true;
	}

	public final void setAvailable(boolean enabled) {
		// Enabling is refused while locked; the check box is hidden whenever the panel is
		// unavailable.
		if (enabled && locked)
			return;
		super.setEnabled(enabled);
		setChildrenEnabled(enabled);
		if (selectAllBox != null)
			selectAllBox.setVisible(enabled);
		if (label != null && selectAllBox != null)
			label.setEnabled(selectAllBox.isSelected());
	}

	public final String getSelectedText() {
		int idx = getSelectedIndex();

		if (idx >= 0) {
			StyledRadioButton opt = getOption(idx);
			if (opt != null)
				return opt.getText();
		}

		return "";
	}

	@Override
	public final void setEnabled(boolean enabled) {
		// When enabled, the radios follow the check box's tick, so an unticked panel keeps its
		// options disabled.
		if (locked)
			return;

		super.setEnabled(enabled);
		if (selectAllBox != null) {
			selectAllBox.setEnabled(enabled);
			if (enabled)
				setChildrenEnabled(selectAllBox.isSelected());
			else
				setChildrenEnabled(enabled);
		} else
			setChildrenEnabled(enabled);
		if (label != null)
			label.setEnabled(enabled);
	}

	/**
	 * The flag is set first so that unlocking can pass the locked check in setAvailable.
	 */
	public final void lock(boolean locked) {
		this.locked = locked;
		setAvailable(!locked);
	}

	public final TaggedLabel getLabel() {
		return label;
	}

}
