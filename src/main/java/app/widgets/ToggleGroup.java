/*
 * ButtonGroup that adds nothing, so at most one member button is selected at a time.
 */
package app.widgets;

import javax.swing.ButtonGroup;

public final class ToggleGroup extends ButtonGroup {

	public ToggleGroup() { super(); }

}
