/*
 * Menu action that calls openProfessionalsDialog on the frame, which refreshes the sender items
 * when the dialog is confirmed.
 */
package appmain;

final class ProfessionalsMenuListener implements java.awt.event.ActionListener {
    private MainFrame mainFrame = null;

    ProfessionalsMenuListener(MainFrame mainFrame) {
        this.mainFrame = mainFrame;
    }

    @Override
    public final void actionPerformed(java.awt.event.ActionEvent e) {
        this.mainFrame.openProfessionalsDialog();
    }

}
