/*
 * Integer constants for forward and backward steps; values() returns a copy, so callers cannot
 * change the shared array.
 */
package appmain;

public final class Direction {
    
    public static final int FORWARD = 1;
    
    public static final int BACKWARD = 2;
    
    private static final int[] MODES = new int[] { FORWARD, BACKWARD };
    
    public static int[] values() {
        return (int[]) MODES.clone();
    }
    
}
