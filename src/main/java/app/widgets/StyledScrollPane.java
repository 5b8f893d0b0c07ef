package app.widgets;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JScrollPane;

import eswebgrafic.Settings;

/**
 * Pannello con barre di scorrimento contestuali.
 */
public final class StyledScrollPane extends JScrollPane {
    // ampiezza delle barre di scorrimento
    private static int scrollBarWidth = 17;

    /**
     * Imposta la larghezza delle barre di scorrimento
     */
    private void sizeScrollBars() {
        // acquisisce le preferenze correnti
	Dimension verticalPref = getVerticalScrollBar().getPreferredSize();
	Dimension horizontalPref = getHorizontalScrollBar().getPreferredSize();
        
        verticalPref.width = scrollBarWidth; // adatta la larghezza della scrollbar verticale
        horizontalPref.height = scrollBarWidth;    // adatta l'altezza della scrollbar orizzontale

        // adatta la larghezza della scroll bar principale
        getVerticalScrollBar().setPreferredSize(verticalPref);
        // adatta l'altezza della scroll bar orizzontale
        getHorizontalScrollBar().setPreferredSize(horizontalPref);
    }
    
    /**
     * Costruttore di default.
     */
    public StyledScrollPane() {
        // inizializza le dimensioni delle scroll bar
        sizeScrollBars();
        
        // applica lo stile
        if (Settings.styledScrollBars) {
            applyStyle(false);
        }
    }
        
    /**
     * Costruttore specificando il componente a corredo delle barre di scorrimento.
     * 
     * @param content oggetto su cui definire le barre di scorrimento
     */
    public StyledScrollPane(Component content) {
        super(content);

        // inizializza le dimensioni delle scroll bar
        sizeScrollBars();
        
        // applica lo stile
        if (Settings.styledScrollBars) {
            applyStyle(false);
        }
    }

    /**
     * Costruttore che applica sempre lo stile mantenendo i bordi.
     * 
     * @param border non usato
     */
    public StyledScrollPane(boolean border) {
        // inizializza le dimensioni delle scroll bar
        sizeScrollBars();
        
        applyStyle(true);
    }

    /**
     * Costruttore con parametro per ammettere l'impostazione dei bordi.
     * 
     * @param content oggetto su cui definire le barre di scorrimento
     * @param border ammette l'impostazione del pannello
     */
    public StyledScrollPane(Component content, boolean border) {
        super(content);

        // inizializza le dimensioni delle scroll bar
        sizeScrollBars();
        
        applyStyle(border);
    }

    /**
     * Applica lo stile ai componenti.
     * 
     * @param border abilita il disegno dei bordi (default = no bordi)
     */
    private void applyStyle(boolean border) {
        if (!border) {
            setBorder(null);
        }

        // applica lo stile al riquadro
        Settings.applyStyle(this, Settings.scrollPaneStyle);

        // applica lo stile alla scroll bar vericale
        Settings.applyStyle(getVerticalScrollBar(), Settings.scrollBarStyle);

        // applica lo stile alla scroll bar orizzontale
        Settings.applyStyle(getHorizontalScrollBar(), Settings.scrollBarStyle);
    }
}
