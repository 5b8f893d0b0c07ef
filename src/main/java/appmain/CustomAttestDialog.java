/*
 * Edits the four wording strings of one FieldGroup: a prefix and a suffix for the plural case and
 * for the singular case. The constructor copies current into four text fields. On OK,
 * PluralPrefixConfirmListener writes the texts back into that same object and sets result true, so
 * the caller sees the edit through its own reference. Each field has a reset button; its handler
 * asks for confirmation, copies the matching string from defaults into the field only, and returns
 * focus to it. Fields map as title to plural prefix, value to plural suffix, label to singular
 * prefix and note to singular suffix.
 */
package appmain;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import app.widgets.LimitedTextField;
import app.widgets.SizedButton;
import app.widgets.TaggedLabel;

/**
 * Modifica di default formula conformita'
 */
public final class CustomAttestDialog extends BaseDialog
{
  /**
   * Each of the four cases has a label, a text field and a reset button; the label's and button's
   * bounds are computed from the field's.
   */
  private TaggedLabel pluralPrefixLabel = null;
  private LimitedTextField pluralPrefixField = null;
  private SizedButton pluralPrefixReset = null;

  private TaggedLabel pluralSuffixLabel = null;
  private LimitedTextField pluralSuffixField = null;
  private SizedButton pluralSuffixReset = null;
  
  private TaggedLabel singularPrefixLabel = null;
  private LimitedTextField singularPrefixField = null;
  private SizedButton singularPrefixReset = null;

  private TaggedLabel singularSuffixLabel = null;
  private LimitedTextField singularSuffixField = null;
  private SizedButton singularSuffixReset = null;
    
  /**
   * Pulsante conferma
   */
  private SizedButton confirmButton=null;
  
  /**
   * Pulsante annullamento
   */
  private SizedButton cancelButton=null;

  /**
   * The group being edited, owned by the caller; it is changed in place, and only on OK.
   */
  FieldGroup current = null;
  /**
   * Source for the reset buttons; this dialog only reads it.
   */
  FieldGroup defaults = null;
  
  /**
   * Costruttore
   */
  public CustomAttestDialog(Dialog parent, FieldGroup current,FieldGroup defaults)
  {
    super(parent, true);
    
    this.current=current;
    this.defaults=defaults;
        
    try
    {
      setName("esAttestConfAutoCustomEleDialog");
      
			this.hasChanges=true;
      setSize(new Dimension(720,420));
      setResizable(false);
      setTitle("Personalizza attestazione di conformit\u00e0 automatica");
          
      getContentPane().setLayout(null);
      
      // Fields are created first because each label and reset button below takes its position from
      // its field's bounds.
      getContentPane().add(getPluralPrefixField());
      getContentPane().add(getPluralSuffixField());
      getContentPane().add(getSingularPrefixField());
      getContentPane().add(getSingularSuffixField());
      
      pluralPrefixLabel = new TaggedLabel();
      pluralPrefixLabel.setText("Caso plurale: dicitura prima dei nomi dei file");
      // Labels sit 20 px above their fields: y 10, 70, 170 and 230 for fields at y 30, 90, 190 and
      // 250.
      pluralPrefixLabel.setBounds(getPluralPrefixField().getX(), getPluralPrefixField().getY()-20, 310,15);
      pluralPrefixLabel.setFont(new Font(AppSettings.defaultFontName, Font.PLAIN, AppSettings.fontSize));
      pluralPrefixLabel.setForeground(Color.RED);
      pluralPrefixLabel.setLabelFor(getPluralPrefixField());
      getContentPane().add(pluralPrefixLabel);
      // The tooltip sets the '-' convention for empty wording; this dialog stores the typed text
      // as is, '-' included.
      getPluralPrefixField().setToolTipText("specificare '-' per indicare dicitura vuota");
      pluralPrefixReset = new SizedButton();
      pluralPrefixReset.setName("btDef_Plur_Prefix");
      // The reset button sits 2 px right of the field and 1 px higher: x = 10 + 670 + 2 = 682, y =
      // 29, 25x25.
      pluralPrefixReset.setBounds(getPluralPrefixField().getX()+getPluralPrefixField().getWidth()+2, getPluralPrefixField().getY()-1, 25, 25);
      pluralPrefixReset.setToolTipText("Ripristina default");
      pluralPrefixReset.setIcon(AppSettings.loadIcon("images/back.png")); 
      pluralPrefixReset.addActionListener(new PluralPrefixResetListener(this));
      getContentPane().add(pluralPrefixReset);

      pluralSuffixLabel = new TaggedLabel();
      pluralSuffixLabel.setText("Caso plurale: dicitura dopo i nomi dei file");
      pluralSuffixLabel.setBounds(getPluralSuffixField().getX(), getPluralSuffixField().getY()-20, 310,15);
      pluralSuffixLabel.setFont(new Font(AppSettings.defaultFontName, Font.PLAIN, AppSettings.fontSize));
      pluralSuffixLabel.setForeground(Color.RED);
      pluralSuffixLabel.setLabelFor(getPluralSuffixField());
      getContentPane().add(pluralSuffixLabel);
      getPluralSuffixField().setToolTipText("specificare '-' per indicare dicitura vuota");
      pluralSuffixReset = new SizedButton();
      pluralSuffixReset.setName("btDef_Plur_Suffix");
	    pluralSuffixReset.setBounds(getPluralSuffixField().getX()+getPluralSuffixField().getWidth()+2, getPluralSuffixField().getY()-1, 25, 25);
      pluralSuffixReset.setToolTipText("Ripristina default");
      pluralSuffixReset.setIcon(AppSettings.loadIcon("images/back.png")); 
	    pluralSuffixReset.addActionListener(new PluralSuffixResetListener(this));
      getContentPane().add(pluralSuffixReset);
      
      singularPrefixLabel = new TaggedLabel();
      singularPrefixLabel.setText("Caso singolare: dicitura prima del nome file");
      singularPrefixLabel.setBounds(getSingularPrefixField().getX(), getSingularPrefixField().getY()-20, 310,15);
      singularPrefixLabel.setFont(new Font(AppSettings.defaultFontName, Font.PLAIN, AppSettings.fontSize));
      singularPrefixLabel.setForeground(Color.RED);
      singularPrefixLabel.setLabelFor(getSingularPrefixField());
      getContentPane().add(singularPrefixLabel);
      getSingularPrefixField().setToolTipText("specificare '-' per indicare dicitura vuota");
      singularPrefixReset = new SizedButton();
      singularPrefixReset.setName("btDef_Sing_Prefix");
	    singularPrefixReset.setBounds(getSingularPrefixField().getX()+getSingularPrefixField().getWidth()+2, getSingularPrefixField().getY()-1, 25, 25);
      singularPrefixReset.setToolTipText("Ripristina default");
      singularPrefixReset.setIcon(AppSettings.loadIcon("images/back.png")); 
	    singularPrefixReset.addActionListener(new SingularPrefixResetListener(this));
      getContentPane().add(singularPrefixReset);

      singularSuffixLabel = new TaggedLabel();
      singularSuffixLabel.setText("Caso singolare: dicitura dopo il nome file");
      singularSuffixLabel.setBounds(getSingularSuffixField().getX(), getSingularSuffixField().getY()-20, 310,15);
      singularSuffixLabel.setFont(new Font(AppSettings.defaultFontName, Font.PLAIN, AppSettings.fontSize));
      singularSuffixLabel.setForeground(Color.RED);
      singularSuffixLabel.setLabelFor(getSingularSuffixField());
      getContentPane().add(singularSuffixLabel);
      getSingularSuffixField().setToolTipText("specificare '-' per indicare dicitura vuota");
      singularSuffixReset = new SizedButton();
      singularSuffixReset.setName("btDef_Sing_Suffix");
	    singularSuffixReset.setBounds(getSingularSuffixField().getX()+getSingularSuffixField().getWidth()+2, getSingularSuffixField().getY()-1, 25, 25);
      singularSuffixReset.setToolTipText("Ripristina default");
      singularSuffixReset.setIcon(AppSettings.loadIcon("images/back.png")); 
	    singularSuffixReset.addActionListener(new SingularSuffixResetListener(this));
      getContentPane().add(singularSuffixReset);
      
      
      // Fields are filled from current once, at construction; a reset later replaces a text from
      // defaults, not from current.
      getPluralPrefixField().setText(current.title);
      getPluralSuffixField().setText(current.value);
      getSingularPrefixField().setText(current.label);
      getSingularSuffixField().setText(current.note);
      
      getContentPane().add(getConfirmButton());
      getContentPane().add(getCancelButton());
      
      // Pressing Enter triggers OK, which commits all four fields.
      getRootPane().setDefaultButton(getConfirmButton());

    }
    catch(Throwable t)
    {
      AppSettings.logAndShowException(t);
    }
  }

  /**
   * Anchor of the layout: the other three fields copy its x, width and height, so changing these
   * bounds moves the whole form.
   */
  final LimitedTextField getPluralPrefixField()
  {
    if(pluralPrefixField==null)
    {
      try
      {
        pluralPrefixField=new LimitedTextField();
        pluralPrefixField.setName("ed_Plur_Prefix");
        pluralPrefixField.setFont(new Font(AppSettings.defaultFontName, Font.PLAIN, AppSettings.fontSize));
        pluralPrefixField.setBounds(10,30,
        		670,23);
      }
      
      catch(Throwable t)
      {
        AppSettings.logAndShowException(t);
      }
    }
    return pluralPrefixField;
  }

  final LimitedTextField getPluralSuffixField()
  {
    if(pluralSuffixField==null)
    {
      try
      {
        pluralSuffixField = new LimitedTextField();
        pluralSuffixField.setName("ed_Plur_Suffix");
        pluralSuffixField.setFont(new Font(AppSettings.defaultFontName, Font.PLAIN, AppSettings.fontSize));
        // 60 px below the plural prefix: y = 90.
        pluralSuffixField.setBounds(getPluralPrefixField().getX(), getPluralPrefixField().getY()+60, getPluralPrefixField().getWidth(), getPluralPrefixField().getHeight());
      }
      catch(Throwable t)
      {
        AppSettings.logAndShowException(t);
      }
    }
    return pluralSuffixField;
  }

  final LimitedTextField getSingularPrefixField()
  {
    if(singularPrefixField==null)
    {
      try
      {
        singularPrefixField=new LimitedTextField();
        singularPrefixField.setName("ed_Sing_Prefix");
        singularPrefixField.setFont(new Font(AppSettings.defaultFontName, Font.PLAIN, AppSettings.fontSize));
        // A wider 100 px gap separates the plural and singular groups: y = 190.
        singularPrefixField.setBounds(getPluralPrefixField().getX(), getPluralSuffixField().getY()+100,
        		getPluralPrefixField().getWidth(), getPluralPrefixField().getHeight());
      }
      
      catch(Throwable t)
      {
        AppSettings.logAndShowException(t);
      }
    }
    return singularPrefixField;
  }
  
  final LimitedTextField getSingularSuffixField()
  {
    if(singularSuffixField==null)
    {
      try
      {
        singularSuffixField = new LimitedTextField();
        singularSuffixField.setName("ed_Sing_Suffix");
        singularSuffixField.setFont(new Font(AppSettings.defaultFontName, Font.PLAIN, AppSettings.fontSize));
        // 60 px below the singular prefix: y = 250.
        singularSuffixField.setBounds(getPluralPrefixField().getX(), getSingularPrefixField().getY()+60, getPluralPrefixField().getWidth(), getPluralPrefixField().getHeight());
      }
      catch(Throwable t)
      {
        AppSettings.logAndShowException(t);
      }
    }
    return singularSuffixField;
  }
  
  private SizedButton getConfirmButton()
  {
    if(confirmButton==null)
    {
      confirmButton=new SizedButton();
      try
      {
        confirmButton.setName("btConferma");
        confirmButton.setText("OK");
        // 80 px below the last field, y = 330; Esci shares that y at x 570, so the buttons end at
        // 510 and 680 inside the 720 px dialog.
        confirmButton.setBounds(400,getSingularSuffixField().getY()+80,110,28);
        confirmButton.setIcon(AppSettings.loadIcon("images/dialog-ok-2.png")); 
        // PluralPrefixConfirmListener commits all four fields, not just the plural prefix.
        confirmButton.addActionListener(new PluralPrefixConfirmListener(this));
      }
      catch(Throwable t)
      {
        AppSettings.logAndShowException(t);
      }
    }
    return confirmButton;
  }
  
  private SizedButton getCancelButton()
  {
    if(cancelButton==null)
    {
      cancelButton=new SizedButton();
      try
      {
      	cancelButton.setName("btAnnulla");
        cancelButton.setText("Esci");
        cancelButton.setBounds(570,getConfirmButton().getY(),110,28);
        cancelButton.setIcon(AppSettings.loadIcon("images/dialog-cancel-2.png")); 
        // PluralPrefixCancelListener calls the inherited cancel() and writes nothing to current.
        cancelButton.addActionListener(new PluralPrefixCancelListener(this));
      }
      catch(Throwable t)
      {
        AppSettings.logAndShowException(t);
      }
    }
    return cancelButton;
  }
  
  /**
   * Ripristina la dicitura di default del caso plurale dopo i nomi dei file
   */
  static void resetPluralSuffix(CustomAttestDialog dlg, ActionEvent e)
  {
    // askOption's answer is compared with OK_OPTION, which in JOptionPane has the same value as
    // YES_OPTION, so Yes restores the default.
    if(AppSettings.askOption(dlg,"Confermare ripristino dicitura di default?",JOptionPane.YES_NO_OPTION)==JOptionPane.OK_OPTION)
    {
    	// Only the field changes; current.value is updated only if the user then presses OK.
    	dlg.getPluralSuffixField().setText(dlg.defaults.value);
    }
    // Focus returns to the field whether or not the reset was accepted.
    dlg.getPluralSuffixField().requestFocusInWindow();
  }
  
  /**
   * Ripristina la dicitura di default del caso singolare prima del nome file
   */
  static void resetSingularPrefix(CustomAttestDialog dlg, ActionEvent e)
  {
    // Same flow as resetPluralSuffix, for the singular prefix, which is held in label.
    if(AppSettings.askOption(dlg,"Confermare ripristino dicitura di default?",JOptionPane.YES_NO_OPTION)==JOptionPane.OK_OPTION)
    {
    	dlg.getSingularPrefixField().setText(dlg.defaults.label);
    }
    dlg.getSingularPrefixField().requestFocusInWindow();
  }
  
  /**
   * Ripristina la dicitura di default del caso singolare dopo il nome file
   */
  static void resetSingularSuffix(CustomAttestDialog dlg, ActionEvent e)
  {
    if(AppSettings.askOption(dlg,"Confermare ripristino dicitura di default?",JOptionPane.YES_NO_OPTION)==JOptionPane.OK_OPTION)
    {
    	// defaults.note feeds the singular suffix field; as with the other resets, current is
    	// untouched until OK.
    	dlg.getSingularSuffixField().setText(dlg.defaults.note);
    }
    dlg.getSingularSuffixField().requestFocusInWindow();
  }
  
}
