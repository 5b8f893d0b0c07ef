/*
 * Menu action that calls the static MainFrame.openRemoteAssistance, which opens a
 * platform-specific page or reports that Linux is unsupported.
 */
package appmain;

final class RemoteAssistListener implements java.awt.event.ActionListener {
    private MainFrame mainFrame = null;

    RemoteAssistListener(MainFrame mainFrame) {
        this.mainFrame = mainFrame;
    }

    @Override
    public final void actionPerformed(java.awt.event.ActionEvent e) {
        MainFrame.openRemoteAssistance();
    }

}
