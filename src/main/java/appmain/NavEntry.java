package appmain;

public final class NavEntry {
    
    public FormPanel root = null;
    
    public int depth = 0;
    
    public NodeSettings[] children = null;
    
    public NavEntry(WizardPanel owner) {
    }
    
}
