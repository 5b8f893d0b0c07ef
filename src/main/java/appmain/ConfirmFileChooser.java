/*
 * File chooser that asks before accepting a selection naming an existing file, and stays open when
 * the answer is NO.
 */
package appmain;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

final class ConfirmFileChooser extends JFileChooser {
  ConfirmFileChooser(Component owner) {
    super();
    owner_= owner;
  }
  private Component owner_;

  @Override
  public final void approveSelection(){
    File f = getSelectedFile();
    if(f != null && f.exists()) {
      // Only NO_OPTION blocks approval; any other answer approves.
      if (AppSettings.confirmReplaceFile(owner_, f) == JOptionPane.NO_OPTION)
        return;
    }
    super.approveSelection();
  }
}
