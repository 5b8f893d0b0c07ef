/*
 * Three one-element arrays holding a flag, a first index and a last index.
 */
package appmain;

public final class IndexBuffers {
  public IndexBuffers(WizardPanel owner) {
    super();
  }

  boolean[] flags = new boolean[1];
  int[] firstIndexes = new int[1];
  int[] lastIndexes = new int[1];
}
