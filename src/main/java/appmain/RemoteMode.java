/*
 * Integer constants for the remote-signing backend; values() returns a fresh copy, so callers
 * cannot alter the shared array.
 */
package appmain;

public final class RemoteMode {
    public static final int MODE_UNSUPPORTED = 1;
    public static final int MODE_ARUBA = 2;
    public static final int MODE_FIRMA = 3;
    private static final int[] ALL_MODES;

    static {
        ALL_MODES = new int[] { 1, 2, 3 };
    }

    public static int[] values() {
        return ALL_MODES.clone();
    }
}
