/*
 * Navigation data holder: schema root node, count, item vector and dirty flag.
 */
package appmain;

import java.util.Vector;

public final class NavState {
  public NavState(WizardPanel owner) {
    super();
  }
  public SchemaTreeNode rootNode = null;
  public int count = 0;
  public Vector items = new Vector();
  public boolean dirty = false;
}
