package appmain;

final class WindowCloseListener2 extends java.awt.event.WindowAdapter {
    private MainFrame mainFrame = null;

    WindowCloseListener2(MainFrame mainFrame) {
        this.mainFrame = mainFrame;
    }

    @Override
    public final void windowClosing(java.awt.event.WindowEvent e) {
        this.mainFrame.closeApplication();
    }

}
