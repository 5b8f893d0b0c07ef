package appmain;

public final class Direction {
    
    public static final int MODE_A = 1;
    
    public static final int MODE_B = 2;
    
    private static final int[] MODES = new int[] { MODE_A, MODE_B };
    
    public static int[] values() {
        return (int[]) MODES.clone();
    }
    
}
