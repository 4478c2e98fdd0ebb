/*
 * Runnable that applies a background result to a list, with the kind given at construction
 * choosing the work. Kind 0 takes a Pair of stamp name and drawable and swaps it into a suggestion
 * adapter; any other kind adds a stamp tab named by the string argument to a SmileyViewModel.
 */
package app.banner;

import androidx.core.util.Pair;

import com.velbetro.sayhi.viewhelper.SmileyPanel;

public final class ListUpdateTask implements Runnable {
    public final Object arg;
    public final int kind;
    public final Object target;

    public ListUpdateTask(int kind, Object target, Object arg) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public final void run() {
        int fragmentFlag = this.kind;
        Object arg = this.arg;
        Object target = this.target;
        switch (fragmentFlag) {
            case 0:
                {
                    WordSuggestPopup.SuggestionAdapter adapter = (WordSuggestPopup.SuggestionAdapter) target;
                    try {
                        Pair result = (Pair) arg;
                        // A null drawable leaves the entry on its placeholder, so a stamp that
                        // failed to load stays blank and is not requested again.
                        if (result.second != null && WordSuggestPopup.SuggestionAdapter.getItems(adapter) != null) {
                            // Replace the placeholder entry of the loaded stamp and refresh the list
                            for (int i = 0; i < WordSuggestPopup.SuggestionAdapter.getItems(adapter).size(); i++) {
                                // Only the first entry with the same name is replaced; when no
                                // entry matches, the result is dropped without a refresh.
                                if (WordSuggestPopup.SuggestionAdapter.getItems(adapter).get(i).first.equals(result.first)) {
                                    WordSuggestPopup.SuggestionAdapter.getItems(adapter).set(i, result);
                                    adapter.notifyDataSetChanged();
                                    return;
                                }
                            }
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }
            default:
                ((SmileyPanel.SmileyViewModel) target).addStampTab((String) arg);
                return;
        }
    }
}
