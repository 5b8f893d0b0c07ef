package appmain;

final class ReloadListener implements Callback {
	private FormPanel owner;

	ReloadListener(FormPanel owner) {
		this.owner = owner;
	}

	@Override
	public final void reload() {
		owner.refreshCombos();
	}
}
