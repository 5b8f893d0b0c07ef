package appmain;

public final class EditMode
{
	// inserimento o modifica
	public static final int insert = 1;
	public static final int modify = 2;

	private static final int[] modes = { insert, modify };

	public static int[] values()
	{
		return (int[]) modes.clone();
	}
}
