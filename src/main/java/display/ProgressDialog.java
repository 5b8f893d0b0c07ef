package display;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;

// finestra non modale di attesa "... in corso"
public class ProgressDialog extends JDialog {

	private final JLabel label = new JLabel("", SwingConstants.CENTER);

	public ProgressDialog(String text) {
		this(null, 400, 100, text);
	}

	public ProgressDialog(Window owner, int width, int height, String text) {
		super(owner, "Attendere", Dialog.ModalityType.MODELESS);
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		label.setText(text);
		JProgressBar bar = new JProgressBar();
		bar.setIndeterminate(true);
		getContentPane().setLayout(new BorderLayout(8, 8));
		((javax.swing.JComponent) getContentPane()).setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		getContentPane().add(label, BorderLayout.CENTER);
		getContentPane().add(bar, BorderLayout.SOUTH);
		setSize(width, height);
		setLocationRelativeTo(owner);
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}

	public void setText(String text) {
		label.setText(text);
	}

	// mostra la finestra e la disegna subito, anche se chiamata dal thread grafico
	public void showNow() {
		setVisible(true);
		label.paintImmediately(label.getVisibleRect());
		getRootPane().paintImmediately(getRootPane().getVisibleRect());
	}
}
