package app.oauth;

import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.util.concurrent.ExecutorService;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JRootPane;

import display.ScreenUtils;

public final class AuthWaitDialog extends JDialog {
	private boolean cancelled = false;
	ExecutorService executor = null;
	private int timeoutSeconds = 0;
	JButton cancelButton = null;
	/** This is true while the worker is running */
	private boolean workerRunning = false;
	private boolean timedOut = false;
	private TimeoutWorker timeoutWorker = null;

	public AuthWaitDialog(Dialog parent, ExecutorService executor,
			int timeoutSeconds) {
		super(parent, true);

		this.executor = executor;
		this.timeoutSeconds = timeoutSeconds;

		AuthWaitDialog me = this;

		// create actual components
		getContentPane().setLayout(null);

		me.setSize(300, 120);
		me.setBackground(SystemColor.control);
		me.setTitle("Autenticazione in corso...");
		me.setResizable(false);

		me.cancelButton = new JButton();
		me.cancelButton.setName("btAnnulla");
		me.cancelButton.setText("Annulla");
		me.cancelButton.addActionListener(new CancelButtonListener(me));

		me.cancelButton.setBounds(95, 30, 110, 28);
		me.add(me.cancelButton);

		// Start the worker that waits for the timeout or for the executor shutdown
		me.timeoutWorker = new TimeoutWorker(me, me.timeoutSeconds);
		me.timeoutWorker.execute();
		me.workerRunning = true;

		// Set wait cursor
		me.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}

	public final boolean isTimedOut() {
		return timedOut;
	}

	protected final synchronized void onAction(ActionEvent e) {

		if (workerRunning && timeoutWorker != null) {
			// Cancel the worker thread
			timeoutWorker.cancel(false);
			workerRunning = false;
		}

		if (e != null) {
			if (e.getSource() instanceof JButton)
				cancelled = true;
			else if (e.getSource() instanceof Boolean)
				timedOut = true;
		}

		this.setVisible(false);
	}

	/**
	 * 
	 * @return true if operation cancelled
	 */
	public final boolean showModal() {
		this.setLocationRelativeTo(this.getParent());
		this.setVisible(true);
		ScreenUtils.adjustToScreen(null);
		return cancelled;
	}

	/**
	 * Disables the default close operation and routes the window-closing
	 * event to the cancel action.
	 */
	@Override
	protected final JRootPane createRootPane() {
		// Set close operation
		this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		// Add close window listener
		this.addWindowListener(new WindowCloseListener(this));

		JRootPane rootPane = new JRootPane();
		return rootPane;
	}
}
