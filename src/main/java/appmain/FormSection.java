package appmain;

public final class FormSection {
    
    public FormPanel root = null;
    
    public int depth = 0;
    
    public NodeSettings[] children = null;
    
    public FormSection(WizardPanel owner) {
    }
    
}
