/*
 * Opens the wording editor for the type chosen in AttestConfAutoDialog's combo. The selected index
 * looks up the ConfirmationType in typeList. The switch picks the matching FieldGroup from
 * configSet and from originalConfigSet. CustomAttestDialog edits the first, using the second as
 * defaults, and an OK there sets the parent's modified flag.
 */
package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

final class EditButtonListener implements ActionListener
{		
  private AttestConfAutoDialog dialog;

  EditButtonListener(AttestConfAutoDialog dialog)
  {
    this.dialog = dialog ;
  }
  
  @Override
  public final void actionPerformed(ActionEvent e)
  {
    AttestConfAutoDialog dlg=dialog;
    
    FieldGroup group=null;
    int idx;
    // The index is -1 when nothing is selected; the user is told and nothing opens.
    if((idx=dlg.getTypeCombo().getSelectedIndex())<0)
    {
      AppSettings.showMessageDefault("specificare un tipo di conformit\u00e0 da personalizzare", JOptionPane.ERROR_MESSAGE);
      return;
    }
    
    FieldGroup originalgroup=null;
    
    ConfirmationType confirmationType = (ConfirmationType)dlg.typeList.elementAt(idx);
    // Each type maps to one named group, e.g. aConfAutoDupInf to summary. The last two cases occur
    // only when AppSettings.relataMode is off.
    switch(confirmationType)
    	{
	    	case aConfAutoScanOrig:
	    		group=dlg.configSet.header;
	    		originalgroup=dlg.originalConfigSet.header;
	    		break;
	    	case aConfAutoScanCopia:
	    		group=dlg.configSet.body;
	    		originalgroup=dlg.originalConfigSet.body;
	    		break;
	    	case aConfAutoCopiaInf:
	    		group=dlg.configSet.footer;
	    		originalgroup=dlg.originalConfigSet.footer;
	    		break;
	    	case aConfAutoDupInf:
	    		group=dlg.configSet.summary;
	    		originalgroup=dlg.originalConfigSet.summary;
	    		break;
	    	case aConfAutoEsecOrig:
	    		group=dlg.configSet.extra;
	    		originalgroup=dlg.originalConfigSet.extra;
	    		break;
	    	case aConfAutoEsecCopia:
	    		group=dlg.configSet.appendix;
	    		originalgroup=dlg.originalConfigSet.appendix;
	    		break;
    	}
    // A null group, because no case matched or configSet holds no such section, ends the action
    // without a message.
    if (group==null)
    	return;
    try
    {
      CustomAttestDialog cad = new CustomAttestDialog(dlg,group,originalgroup);
      cad.setTitle("Attestazione di conformit\u00e0 " + DocumentCatalog.getConfDescription(confirmationType));
      if(cad.showCentered()==true)
      {
    	  dlg.modified=true;
      }
      // Disposed after the result is read, whether the editor closed with OK or not.
      cad.dispose();
    }
    catch(Throwable t)
    {
      AppSettings.logAndShowException(t);
    }
  }
  
  
}
