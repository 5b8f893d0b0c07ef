/*
 * Called by the ResizablePanel when its size changes; resizes the scroll pane that holds
 * owner.attiList so it fills the panel below its current top.
 */
package appmain;

import java.awt.Rectangle;

import javax.swing.JScrollPane;
import javax.swing.JViewport;

import app.widgets.ResizablePanel;
import app.widgets.ScrollController;
import eswebgrafic.Settings;

/**
 * Ridimensiona lo scroll pane della lista al ridimensionamento del pannello
 */
final class ScrollResizeListener implements ScrollController
{
  private ActPanel owner;
  
  ScrollResizeListener(ActPanel owner)
  {
    this.owner=owner;
  }
  
  
  @Override
  public final void onSizeChanged(ResizablePanel panel)
  {
    JViewport vp;
    // A list with no parent, or a viewport with no parent, leaves the layout unchanged.
    if((vp=(JViewport)owner.attiList.getParent())!=null)
    {
      JScrollPane sp;
      if((sp=(JScrollPane)vp.getParent())!=null)
      {
        Rectangle r = sp.getBounds();
        
        // Height runs from the pane's top to the panel's bottom, 30 px less in compact mode; width
        // leaves a 50 px margin. For example, with an 800x600 panel and the pane at y 120: height
        // 480 (450 in compact mode), width 750.
        r.height = owner.getPanel().getHeight()-r.y;
        if(Settings.compactMode)
          r.height-=30;
        r.width = owner.getPanel().getWidth()-50;
        sp.setBounds(r);
      }
      
    }
    
  }// end of onSizeChanged()
  
  
  
}
