/*
 * Menu action that opens the options dialog through the static MainFrame.openSettingsDialog, which
 * disposes it and logs any failure.
 */
package appmain;

final class SettingsMenuListener implements java.awt.event.ActionListener {
    private MainFrame mainFrame = null;

    SettingsMenuListener(MainFrame mainFrame) {
        this.mainFrame = mainFrame;
    }

    @Override
    public final void actionPerformed(java.awt.event.ActionEvent e) {
        MainFrame.openSettingsDialog();
    }

}
