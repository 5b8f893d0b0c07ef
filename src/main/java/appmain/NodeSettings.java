package appmain;

import java.util.Vector;

public final class NodeSettings {
  public NodeSettings(WizardPanel owner) {
    super();
  }
  public SchemaTreeNode rootNode = null;
  public int count = 0;
  public Vector items = new Vector();
  public boolean dirty = false;
}
