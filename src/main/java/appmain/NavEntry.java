/*
 * Public holder of a form, an index and a child NavState array.
 */
package appmain;

public final class NavEntry {
    
    public FormPanel form = null;
    
    public int index = 0;
    
    public NavState[] children = null;
    
    public NavEntry(WizardPanel owner) {
    }
    
}
