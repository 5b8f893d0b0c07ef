/*
 * Exit menu action that runs closeApplication on the frame, the same path the window close button
 * takes, so the user can still cancel.
 */
package appmain;

final class ExitMenuListener implements java.awt.event.ActionListener {
    private MainFrame mainFrame = null;

    ExitMenuListener(MainFrame mainFrame) {
        this.mainFrame = mainFrame;
    }

    @Override
    public final void actionPerformed(java.awt.event.ActionEvent e) {
        this.mainFrame.closeApplication();
    }

}
