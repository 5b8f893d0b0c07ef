package appmain;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CancelAction implements ActionListener {
    // form di riferimento
    private CertificateDialog dialog;

    /**
     * Costruttore.
     *
     * @param dialog classe che gestisce il form.
     */
    CancelAction(CertificateDialog dialog) {
        super();

        // memorizza il riferimento all'utente dell'handler
        this.dialog = dialog;
    }

    /**
     * Gestore dell'evento di azione.
     *
     * @param e oggetto con i dati dell'evento.
     */
    @Override
    public final void actionPerformed(ActionEvent e) {
        this.dialog.cancel();
    }
}
