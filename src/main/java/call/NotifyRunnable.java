/*
 * Runnable that refreshes a GiftAdapter's whole list and swallows any exception that refresh
 * throws.
 */
package call;

public final class NotifyRunnable implements Runnable {

	public final ChatPanel.GiftAdapter owner;

	public NotifyRunnable(final ChatPanel.GiftAdapter owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		try {
			owner.notifyDataSetChanged();
		} catch (Exception ignored) {
		}
	}

}
