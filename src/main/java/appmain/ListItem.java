/*
 * Wizard step list entry: target step index, caption and whether the step can be chosen.
 */
package appmain;

public final class ListItem {
  protected ListItem (WizardPanel owner) {
    super();
  }
  public int index = 0;
  public String text = "";
  public boolean enabled = false;
}
