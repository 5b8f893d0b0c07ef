/*
 * An output stream that discards every byte written to it; closeApplication installs it as
 * System.err and System.out just before System.exit.
 */
package appmain;

import java.io.OutputStream;

final class NullOutputStream extends OutputStream {
    NullOutputStream(MainFrame mainFrame) {
    }

    @Override
    public final void write(int b) {
        // ignore
    }

    @Override
    public final void write(byte[] b) {
        // ignore
    }

    @Override
    public final void write(byte[] b, int off, int len) {
        // ignore
    }

}
