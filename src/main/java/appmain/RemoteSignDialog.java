/*
 * Shows a fixed-size modal notice about remote signing. It has a clickable logo that opens the
 * shop page, a "don't show again" checkbox and an OK button. The layout is chained: the logo sits
 * under the notice label, the checkbox is placed from the label's bounds, and the button from the
 * checkbox's bounds. So noticeLabel must exist before either getter runs. The OK listener saves
 * the checkbox choice and hides the dialog.
 */
package appmain;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.SwingConstants;

import app.widgets.LockableCheckBox;
import app.widgets.SizedButton;
import app.widgets.TaggedLabel;

public final class RemoteSignDialog extends BaseDialog {

  private LockableCheckBox noWarningBox=null;
  private TaggedLabel noticeLabel=null;
  private SizedButton okButton=null;

  public RemoteSignDialog() {

    super.setModalityType(BaseDialog.DEFAULT_MODALITY_TYPE);

    try {
      
    	setName("esFormRemoteSignMsgDialog");
    	setSize(new Dimension(500, 320));
    	setResizable(false);
    	setTitle("NOVITA'");
    	getContentPane().setLayout(null);

      noticeLabel=new TaggedLabel();
      noticeLabel.setText("<html>NOVITA' :<br><br>"+"da adesso è disponibile anche la firma remota tramite"+" Namirial S.p.A.<br><br>"+
      		          "Se non ne sei ancora in possesso la puoi acquistare tramite il seguente link.<br>"+
      		          "<font color=red>Utilizza il codice EVOL18 in fase di acquisto e otterrai lo sconto.</font></html>");
      noticeLabel.setBounds(30,10,450,100);
      noticeLabel.setFont(new Font(AppSettings.defaultFontName, Font.PLAIN, AppSettings.fontSize));
      getContentPane().add(noticeLabel);

      TaggedLabel namirialLabel=new TaggedLabel();
      // Starts 2 pixels below the 100-pixel notice label, at y = 112.
      namirialLabel.setBounds(140,noticeLabel.getY()+noticeLabel.getHeight()+2,180,50);
      namirialLabel.setIcon(AppSettings.loadIcon("images/logo_Namirial.png"));
      namirialLabel.setToolTipText("https://shop.namirial.com/index.php?main_page=product_info&cPath=66&products_id=232");
      namirialLabel.addMouseListener(new NamirialLinkMouseListener(this));
      // The hand cursor marks the plain label as clickable; the click itself is handled by the
      // mouse listener.
      namirialLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
      getContentPane().add(namirialLabel);

      getContentPane().add(getNoWarningBox());
      getContentPane().add(getOkButton());

      getOkButton().requestFocusInWindow();
      
    }
    catch(Throwable e) {
		AppSettings.logAndShowException(e);
    }
    
  }

  final LockableCheckBox getNoWarningBox() {
    if(noWarningBox==null) {
      try {
        noWarningBox=new LockableCheckBox();
        noWarningBox.setName("edNoWarning");
        noWarningBox.setText("Non mostrare più questo messaggio");
        // Reads noticeLabel directly and lands at y = 10 + 100 + 80 = 190.
        noWarningBox.setBounds(noticeLabel.getX(),noticeLabel.getY()+noticeLabel.getHeight()+80,300,23);
        noWarningBox.setFont(new Font(AppSettings.defaultFontName, Font.PLAIN, AppSettings.fontSize));
      }
      catch(Throwable e) {
		AppSettings.logAndShowException(e);
      }
    }

    return noWarningBox;

  }

  private SizedButton getOkButton() {

  	if(okButton==null) {
      okButton=new SizedButton();
      try {
        okButton.setName("btConferma");
        okButton.setText("OK");
        // Centred horizontally at (500 - 110) / 2 = 195, and 50 pixels under the checkbox at y =
        // 240.
        okButton.setBounds((getWidth()-110)/2,getNoWarningBox().getY()+50,110,28);
        okButton.setHorizontalTextPosition(SwingConstants.LEFT);
        okButton.addActionListener(new RemoteSignOkListener(this));
      }
      catch(Throwable e) {
		AppSettings.logAndShowException(e);
      }
    }

    return okButton;

  }

}
