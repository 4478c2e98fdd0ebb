/*
 * Stores a suggestion popup and its host for the popup's query-source interface; it declares no
 * methods.
 */
package app.banner;

public final class PopupQuerySource implements WordSuggestPopup.WordLiveData.QuerySource {
	final WordSuggestPopup panel;
	private final WordSuggestPopup.WordHost listener;

	public PopupQuerySource(WordSuggestPopup panel, WordSuggestPopup.WordHost listener) {
		this.panel = panel;
		this.listener = listener;
	}
}
