package appmain;

final class LayoutCursor {
	public int[] first;
	public int[] second;

	public LayoutCursor(FormPanel owner) {
		first = new int[1];
		second = new int[1];
	}
}
