/*
 * Builds a fixed-layout modal dialog where the user can type extra text for the note, gated by a
 * checkbox. The constructor fills the text area from the passed-in value, or from a fill-in
 * template when that value is empty. The checkbox is ticked only when a value was given. The
 * toggle listener re-runs updateFieldsEnabled, and the confirm listener writes the outcome into
 * extraData before hiding the dialog. Widgets are created lazily by their getters, and some
 * getters read the dialog width, so setSize must run first.
 */
package appmain;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.SwingConstants;

import app.widgets.LatinTextArea;
import app.widgets.LockableCheckBox;
import app.widgets.LimitedTextDocument;
import app.widgets.SizedButton;
import app.widgets.StyledScrollPane;
import app.widgets.TaggedLabel;

public final class ExtraDataDialog extends BaseDialog {

  private LockableCheckBox enableExtraCheckBox=null;
  private TaggedLabel extraLabel=null;
  private LatinTextArea extraDataArea=null;
  private SizedButton confirmButton=null;

  /**
   * Holds the caller's text on entry; after confirmation it holds the trimmed text, or an empty
   * string if the box was cleared.
   */
  public String extraData="";
  
  public ExtraDataDialog(String extraData) {

    this.extraData=extraData;

    super.setModalityType(BaseDialog.DEFAULT_MODALITY_TYPE);

    try {
      
    	setName("esNIRDialog");
    	// The text area is this width minus 30, so it is 620 pixels wide by default and 650 on
    	// Linux.
    	int dialogWidth=650;
    	if(AppSettings.isLinux) {
        dialogWidth+=30;
      }
	    setSize(new Dimension(dialogWidth, 310));
    	setResizable(false);
    	setTitle("Nota di iscrizione a ruolo: dati extra");
    	getContentPane().setLayout(null);

      getContentPane().add(getConfirmButton());
      getRootPane().setDefaultButton(getConfirmButton());

      StyledScrollPane scroll=new StyledScrollPane(true);
      scroll.setViewportView(getExtraDataArea());
      // The pane copies the text area's bounds, which are computed in its getter (10,80 at 620x115
      // by default).
      scroll.setBounds(getExtraDataArea().getBounds());
      getContentPane().add(scroll);
            
      extraLabel=new TaggedLabel();
      extraLabel.setText("<html>Eventuali dati extra da aggiungere alla Nota di iscrizione a ruolo<br>"+
                         "(per es. qualora si verta in ipotesi di conversione di sequestro in pignoramento vanno inseriti anche<br>"+
                         "il Tribunale che ha emesso la sentenza o del diverso provvedimento su cui si fonda l'istanza di conversione,<br>"+
                         "il numero del provvedimento, la data provvedimento, l'importo del credito)</html>");
      extraLabel.setBounds(getExtraDataArea().getX(),10,getExtraDataArea().getWidth()+10,60);
      extraLabel.setFont(new Font(AppSettings.defaultFontName, Font.PLAIN, AppSettings.fontSize));
      extraLabel.setLabelFor(getExtraDataArea());
      getContentPane().add(extraLabel);
      
      getContentPane().add(getEnableExtraCheckBox());

      // The template is shown with the box unticked, and the confirm listener returns it only if
      // the user ticks the box.
      String text=this.extraData;
      if(text==null || text.length()==0) {
        text="SENTENZA O PROVVEDIMENTO\n"+
             "emesso dal Tribunale di .........\n"+
             "Provvedimento n. ........ del ........\n"+
             "Importo credito euro .......";
      }
      else {
        getEnableExtraCheckBox().setSelected(true);
      }
      getExtraDataArea().setText(text);

      // Must run after extraLabel exists, because updateFieldsEnabled uses the field directly
      // rather than a getter.
      updateFieldsEnabled();
      
    }
    catch(Throwable e) {
		AppSettings.logAndShowException(e);
    }
    
  }

  final LockableCheckBox getEnableExtraCheckBox() {
    if(enableExtraCheckBox==null) {
      try {
        enableExtraCheckBox=new LockableCheckBox();
        enableExtraCheckBox.setName("edAbilita");
        enableExtraCheckBox.setText("Aggiungi questo testo alla Nota di iscrizione a ruolo");
        // Placed 10 pixels below the text area: 80 + 115 + 10 = 205 with the default layout.
        enableExtraCheckBox.setBounds(getExtraDataArea().getX(),getExtraDataArea().getY()+getExtraDataArea().getHeight()+10,400,23);
        enableExtraCheckBox.setFont(new Font(AppSettings.defaultFontName, Font.PLAIN, AppSettings.fontSize));
        enableExtraCheckBox.addActionListener(new ExtraDataToggleListener(this));
      }
      catch(Throwable e) {
		AppSettings.logAndShowException(e);
      }
    }
    return enableExtraCheckBox;
  }

  /**
   * The label and text area are enabled exactly when the box is ticked; this runs at construction
   * and on every toggle.
   */
  public final void updateFieldsEnabled() {
    if(getEnableExtraCheckBox().isSelected()) {
      extraLabel.setEnabled(true);
      getExtraDataArea().setEnabled(true);
    }
    else {
      extraLabel.setEnabled(false);
      getExtraDataArea().setEnabled(false);
    }
  }

  final LatinTextArea getExtraDataArea() {
    if(extraDataArea==null) {
      try {
        extraDataArea=new LatinTextArea();
        extraDataArea.setName("edDatiExtra");
        extraDataArea.setFont(new Font(AppSettings.defaultFontName, Font.PLAIN, AppSettings.fontSize));
        extraDataArea.setColumns(20);
        extraDataArea.setRows(5);
        extraDataArea.setLineWrap(true);
        extraDataArea.setWrapStyleWord(true);
        // The height is 23 pixels per row, so 115 for five rows.
        extraDataArea.setBounds(10,80,getWidth()-30,23*extraDataArea.getRows());
        // Swapping the document drops any earlier text, so the constructor calls setText only
        // after this getter has run.
        extraDataArea.setDocument(new LimitedTextDocument(16000,false));
      }
      catch(Throwable e) {
		AppSettings.logAndShowException(e);
      }
    }
    return extraDataArea;
  }

  private SizedButton getConfirmButton() {

    if(confirmButton==null) {
      confirmButton=new SizedButton();
      try {
        confirmButton.setName("btConferma");
        confirmButton.setText("Avanti");
        confirmButton.setBounds(getWidth()-130,310-70,110,28);
        confirmButton.setIcon(AppSettings.loadIcon("images/forward.png"));
        confirmButton.setHorizontalTextPosition(SwingConstants.LEFT);
        confirmButton.addActionListener(new ExtraDataOkListener(this));
      }
      catch(Throwable e) {
		AppSettings.logAndShowException(e);
      }
    }

    return confirmButton;

  }

}
