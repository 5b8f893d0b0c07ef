/*
 * Output stream that only feeds written bytes into a MessageDigest, so code that writes to a
 * stream can compute a hash without keeping the output.
 */
package appmain;

import java.io.OutputStream;
import java.security.MessageDigest;

/**
 * digest output stream.
 */
final class DigestOutputStream extends OutputStream {

    private MessageDigest digest;

    public DigestOutputStream(MessageDigest messageDigest) {
        this.digest = messageDigest;
    }

    @Override
    public final void write(byte buf[], int off, int len) {
        this.digest.update(buf, off, len);
    }

    @Override
    public final void write(int b) {
        // Only the low eight bits of b are used.
        this.digest.update((byte) b);
    }
}
