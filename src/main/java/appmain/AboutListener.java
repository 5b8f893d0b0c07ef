/*
 * Menu action that opens the about dialog through the static MainFrame.showAbout, which logs and
 * shows any failure itself.
 */
package appmain;

final class AboutListener implements java.awt.event.ActionListener {
    private MainFrame mainFrame = null;

    AboutListener(MainFrame mainFrame) {
        this.mainFrame = mainFrame;
    }

    @Override
    public final void actionPerformed(java.awt.event.ActionEvent e) {
        MainFrame.showAbout();
    }

}
