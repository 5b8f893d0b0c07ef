/*
 * Reacts to each row edit by asking the owner form to refresh its combo boxes.
 */
package appmain;

final class ReloadListener implements RowEditListener {
	private FormPanel owner;

	ReloadListener(FormPanel owner) {
		this.owner = owner;
	}

	@Override
	public final void onChanged() {
		owner.refreshCombos();
	}
}
