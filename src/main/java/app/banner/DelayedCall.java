/*
 * When run, it calls the popup's static loadWords with the stored popup and listener.
 */
package app.banner;

public final class DelayedCall implements Runnable {

	private final WordSuggestPopup.ResultListener listener;
	private final WordSuggestPopup panel;

	public DelayedCall(WordSuggestPopup panel, ResultCallback listener) {
		this.panel = panel;
		this.listener = listener;
	}

	@Override
	public final void run() {
		WordSuggestPopup.loadWords(panel, listener);
	}
}
