/*
 * Enables the license dialog's accept box once a finished vertical TRACK adjustment reaches the
 * bottom of the text. It never disables the box again.
 */
package appmain;

final class ScrollListener implements java.awt.event.AdjustmentListener {
    
    private LicenseDialog dialog = null;


    ScrollListener(LicenseDialog licenzaDialog) {
        super();
        dialog = licenzaDialog;
    }


    @Override
    public final void adjustmentValueChanged(java.awt.event.AdjustmentEvent e) {
        if(e.getValueIsAdjusting()) {
            return;
        } //if
        java.awt.Adjustable adj = e.getAdjustable();
        if( adj.getOrientation() == java.awt.Adjustable.VERTICAL) {
            int val = 0;
            switch (e.getAdjustmentType()) {
			case java.awt.event.AdjustmentEvent.TRACK:
			    val = e.getValue();
			    int max = adj.getMaximum();
			    int visible = adj.getVisibleAmount();
			    // The bottom is the maximum minus the visible amount. For example, max 1000 and
			    // visible 300 give 700, so any value of 700 or more counts.
			    int h = max - visible;
			    // Arrivato in fondo al testo abilita la casella di accettazione
			    if(val>=h) {
			    	dialog.getAcceptBox().setEnabled(true);
			    	   
			    } // if
			    break;
			} // switch
        } //if
    }
}
