package appmain;

final class IntArrayHolder {
	public int[] first;
	public int[] second;

	public IntArrayHolder(FormPanel owner) {
		first = new int[1];
		second = new int[1];
	}
}
