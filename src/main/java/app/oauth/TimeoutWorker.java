/*
 * Polls every 200 ms on a background thread for AuthWaitDialog. Once the dialog's executor is shut
 * down, it calls onAction with null, which only hides the dialog. Once more than timeoutSeconds
 * whole seconds have passed, it sends an ActionEvent whose Boolean source marks a timeout.
 * onAction cancels this worker, which ends the loop, and a timeout of zero or less turns off the
 * time check.
 */
package app.oauth;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.SwingWorker;

final class TimeoutWorker extends SwingWorker {
	private AuthWaitDialog dialog;
	private long startTime = System.currentTimeMillis() / 1000;
	private long now;
	private long timeoutSeconds = 0;	
	
	public TimeoutWorker(AuthWaitDialog dialog, long timeoutSeconds) {
		this.dialog = dialog;
		this.timeoutSeconds = timeoutSeconds;
	}

	@Override
	protected final void process(List chunks) {
	}

	@Override
	protected final Object doInBackground() throws InterruptedException {
		// Wait until the executor is shut down or the timeout expires

		while (!isCancelled()) {
			Thread.sleep(200);

			if (dialog.executor != null && dialog.executor.isShutdown()) {
				// on successful completion
				dialog.onAction(null);
			} else if (timeoutSeconds > 0) {
				now = System.currentTimeMillis() / 1000;
				if (now - startTime > timeoutSeconds) {
					// on timeout
					dialog.onAction(new ActionEvent(
							Boolean.TRUE,
							ActionEvent.ACTION_PERFORMED,
							"timeoutExpired"));
				}
			}
		}

		return null;
	}

}
