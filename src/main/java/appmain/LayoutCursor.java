/*
 * Keeps an x and a y position, each in a one-element int array that holders can update.
 */
package appmain;

final class LayoutCursor {
	public int[] xPos;
	public int[] y;

	public LayoutCursor(FormPanel owner) {
		xPos = new int[1];
		y = new int[1];
	}
}
