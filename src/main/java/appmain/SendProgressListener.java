/*
 * Passes each send progress value to DepositPanel.updateSendProgress for the panel given at
 * construction; the package-visible constructor delegates to the private one.
 */
package appmain;

final class SendProgressListener implements mail.ESSendProgress {
	private DepositPanel depositPanel = null;

	private SendProgressListener(DepositPanel depositPanel) {
		this.depositPanel = depositPanel;
	}

	public final void doSendProgress(int progress) {
		DepositPanel.updateSendProgress(this.depositPanel, progress);
	}

	SendProgressListener(DepositPanel depositPanel, byte unused) {
		this(depositPanel);
	}

}
