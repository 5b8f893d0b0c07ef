package appmain;

public final class Mode {
    public static final int FIRST = 0x01;

    public static final int SECOND = 0x02;

    public static final int THIRD = 0x03;

    private static final int options[] = {
            FIRST,
            SECOND,
            THIRD
    };

    /**
     * Restituisce una copia dei valori ammessi.
     *
     * @return i valori ammessi
     */
    public static int[] values() {
        return (int[]) options.clone();
    }
}
