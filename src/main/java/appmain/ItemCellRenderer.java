/*
 * Renders wizard step rows. Colors follow selection first, then compact mode, then the list
 * defaults. The icon comes from the owner's stepIcons by row, and the caption and enabled state
 * come from a ListItem value. Rows with an icon show the caption beneath it; rows without one show
 * a numbered italic text.
 */
package appmain;

import java.awt.Component;
import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;

import app.widgets.TaggedLabel;
import eswebgrafic.Settings;

final class ItemCellRenderer extends TaggedLabel implements ListCellRenderer {
  public ItemCellRenderer(WizardPanel owner) {
    super();
    owner_ = owner;
    setOpaque(true);
    setHorizontalAlignment(TaggedLabel.CENTER);
    setVerticalAlignment(TaggedLabel.CENTER);
  }
  private WizardPanel owner_;

  /**
   * Italic fallback font, derived from the list font the first time it is needed and reused after
   * that.
   */
  private Font font = null;
  public final Component getListCellRendererComponent(JList list  ,Object value,int index,boolean isSelected  ,boolean cellHasFocus) {
    if (isSelected) {
      setBackground(list.getSelectionBackground());
      setForeground(list.getSelectionForeground());
    } else if (Settings.compactMode) {
      setBackground(Settings.altBackground);
      setForeground(Settings.altForeground);
    } else {
      setBackground(list.getBackground());
      setForeground(list.getForeground());
    }

    ImageIcon img = null;
    // Rows past the end of stepIcons get no icon and take the fallback branch.
    if (index >= 0 && index < owner_.stepIcons.length)
      img = owner_.stepIcons[index];
    String text = null;
    boolean enabled = false;
    // Other value types leave the caption null and the row disabled.
    if (value instanceof ListItem) {
      ListItem it = (ListItem)value;
      text = it.text;
      enabled = it.enabled;
    }
    setIcon(img);
    if (img != null) {
      setToolTipText(text);
      setText(text);
      setIconTextGap(0);
      setVerticalTextPosition(SwingConstants.BOTTOM);
      setHorizontalTextPosition(SwingConstants.CENTER);
      // Compact mode uses 14pt; otherwise the size is 10pt scaled by fontPercent, so a fontPercent
      // of 120 gives 12pt.
      Font fnt;
      if (Settings.compactMode)
        fnt = list.getFont().deriveFont(14f);
      else
        fnt = list.getFont().deriveFont(10f * AppSettings.fontPercent / 100f);
      setFont(fnt);
    } else {
      // Example: row 2 with caption Setup shows "3 - Setup (no image available)".
      String str = Integer.valueOf(index + 1).toString() + " - "+ text + " (no image available)";
      setToolTipText(str);
      Font fnt = list.getFont();
      if (font == null) font = fnt.deriveFont(Font.ITALIC);
      setFont(font);
      setText(str);
    }
    setEnabled(enabled);
    return this;
  }
}
