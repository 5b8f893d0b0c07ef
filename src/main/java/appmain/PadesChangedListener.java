/*
 * Forwards each action event, together with the dialog given at construction, to the static
 * ParentDialog.onPadesToggled handler.
 */
package appmain;

final class PadesChangedListener implements java.awt.event.ActionListener {
    private ParentDialog dialog = null;

    PadesChangedListener(ParentDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(java.awt.event.ActionEvent e) {
    	ParentDialog.onPadesToggled(dialog, e);
    }

}
