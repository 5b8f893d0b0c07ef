package appmain;

/**
 * Turns the window's close request into closeApplication; because the frame uses
 * DO_NOTHING_ON_CLOSE, cancelling there keeps it open.
 */
final class MainFrameCloseListener extends java.awt.event.WindowAdapter {
    private MainFrame mainFrame = null;

    MainFrameCloseListener(MainFrame mainFrame) {
        this.mainFrame = mainFrame;
    }

    @Override
    public final void windowClosing(java.awt.event.WindowEvent e) {
        this.mainFrame.closeApplication();
    }

}
