/*
 * Integer constants for signing modes; values() clones the three-value array, so the shared copy
 * is never changed by callers.
 */
package appmain;

public final class SignMode {
    public static final int SIGN_NONE = 1;
    public static final int SIGN_SINGLE = 2;
    public static final int SIGN_MULTI = 3;
    private static final int[] ALL_MODES;

    static {
        ALL_MODES = new int[]{1, 2, 3};
    }

    public static int[] values() {
        return ALL_MODES.clone();
    }
}
