/*
 * Shows a horizontal popup of animated stamps above a text field, suggesting stamps whose keyword
 * equals the typed word. filter lowercases the text for WordLiveData, which on first use starts a
 * background load on SessionManager.executor and gets the word map through ResultCallback and
 * onLoaded; matches are posted, and the observer set in the constructor passes them to showPopup.
 * The popup and its SuggestionAdapter are built once; each bound cell requests its stamp through
 * fetchWord, and loaded drawables come back through ListUpdateTask on the UI thread. Tapping a
 * cell sends a stamp message through requestWord and closes the popup.
 */
package app.banner;

import androidx.core.util.Pair;
import app.util.AnimPack;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velbetro.sayhi.SessionManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONObject;

public final class WordSuggestPopup {

    /**
     * Word to stamp names, static so every instance shares it; loadWords sets it at most once and
     * never resets it, even when it ends up empty.
     */
    private static HashMap<String, List<String>> wordIndex;
    /**
     * background is applied only when the popup is first built, so setDrawables must run before
     * the first showPopup; highlight is read each time a cell is created.
     */
    private Drawable background = null;
    private SuggestionAdapter adapter;
    private final WordLiveData liveWords;
    private Drawable highlight = null;
    private final Activity activity;
    private final EditText input;
    private PopupWindow popup;
    private final View anchor;
    private final WordHost host;
    /**
     * Guards loadWords on this instance; true only while loadWordMap runs.
     */
    private boolean loading = false;

    /**
     * Holds the suggestion list for the latest query and keeps the full map once loaded; the
     * atomic flag lets only one load run at a time, however many queries arrive meanwhile.
     */
    static final class WordLiveData extends LiveData<List<String>> {

        private final QuerySource source;
        private Map<String, List<String>> cache = null;
        private final AtomicBoolean loading = new AtomicBoolean(false);
        private String query = null;

        public interface QuerySource {
        }

        public WordLiveData(QuerySource source) {
            this.source = source;
        }

        public final void setQuery(String newQuery) {
            // Empty text and a repeat of the current query are ignored, so retyping the same word
            // posts nothing new.
            if (TextUtils.isEmpty(newQuery) || newQuery.equals(this.query)) return;
            this.query = newQuery;
            if (cache == null) {
                // While a load runs, later queries only update query; onLoaded then posts the
                // matches for the newest one.
                if (!loading.compareAndSet(false, true)) return;
                ResultCallback callback = new ResultCallback(this);
                PopupQuerySource listener = (PopupQuerySource) source;
                SessionManager.executor.execute(new DelayedCall(listener.panel, callback));
            } else if (cache.containsKey(newQuery)) {
                postValue(cache.get(newQuery));
            } else {
                // Only exact keys match: with a cache holding "cat", the query "ca" posts an empty
                // list, which makes showPopup close the popup.
                postValue(new ArrayList<>(0));
            }
        }

        public static void onLoaded(WordLiveData instance, Object object) {
            // A null map leaves cache null and clears the flag, so the next different query starts
            // a new load.
            if (object != null) {
                //noinspection unchecked
                instance.cache = (Map<String, List<String>>) object;
                if (!TextUtils.isEmpty(instance.query) && instance.cache.containsKey(instance.query)) {
                    instance.postValue(instance.cache.get(instance.query));
                }
            }
            instance.loading.set(false);
        }
    }

    static final class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView image;

        private ImageViewHolder(ImageView imageView) {
            super(imageView);
            this.image = imageView;
        }
    }

    /**
     * Each item pairs a stamp name with its drawable: null means not yet requested, the shared
     * placeholder means requested and pending, anything else is the loaded animation.
     */
    final class SuggestionAdapter extends RecyclerView.Adapter {

        private ArrayList<Pair<String, AnimationDrawable>> items = new ArrayList<>();
        private final AnimationDrawable placeholder = new AnimationDrawable();
        /**
         * Hands each loaded pair to ListUpdateTask on the UI thread, where the item list and
         * notifyDataSetChanged are touched.
         */
        final ResultListener loader = new ResultListener() {
            @Override public final void onResult(Object object) {
                WordSuggestPopup.getActivity(WordSuggestPopup.this)
                        .runOnUiThread(new ListUpdateTask(0, SuggestionAdapter.this, object));
            }
        };

        // Sends the tapped stamp, clears the input and closes the popup
        public static void onItemClick(WordSuggestPopup.SuggestionAdapter suggestionAdapter, ImageViewHolder holder) {
            int position;
            try {
                position = holder.getAdapterPosition();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            WordSuggestPopup panel = suggestionAdapter.getOuter();
            // A holder no longer in the list gives a negative position; nothing is sent then, but
            // the popup is still closed.
            if (position >= 0) {
                try {
                    if (position < suggestionAdapter.items.size()) {
                        WordSuggestPopup.requestWord(panel, "W://STAMP_" + suggestionAdapter.items.get(position).first);
                        WordSuggestPopup.getInput(panel).setText("");
                    }
                } catch (Exception e) {
                    // A failure while sending returns before the dismiss below, so the popup stays
                    // open.
                    e.printStackTrace();
                    return;
                }
            }
            try {
                WordSuggestPopup.getPopup(panel).dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        static ArrayList<Pair<String, AnimationDrawable>> getItems(WordSuggestPopup.SuggestionAdapter suggestionAdapter) {
            return suggestionAdapter.items;
        }

        @Override
        public final int getItemCount() {
            return this.items.size();
        }

        /**
         * Every item becomes unrequested, so each stamp is fetched again when its cell is next
         * bound.
         */
        public final void setWords(List<String> filtered) {
            this.items.clear();
            for (String word : filtered) {
                items.add(new Pair<>(word, null));
            }
            notifyDataSetChanged();
        }

        @Override public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder vh, int position) {
            ImageViewHolder holder = (ImageViewHolder) vh;
            Pair<String, AnimationDrawable> wordData = this.items.get(position);
            // First bind of an item: it is marked pending before the fetch starts so later binds
            // do not request it again, and the cell shows nothing meanwhile.
            if (wordData.second == null) {
                this.items.set(position, new Pair<>(wordData.first, placeholder));
                fetchWord(WordSuggestPopup.this, wordData.first, loader);
                holder.image.setImageDrawable(null);
                return;
            }
            AnimationDrawable animation = wordData.second;
            // Identity check against this adapter's placeholder; a pending item keeps an empty
            // cell.
            if (animation.equals(placeholder)) {
                holder.image.setImageDrawable(null);
            } else {
                holder.image.setImageDrawable(animation);
                if (!animation.isRunning()) {
                    holder.image.post(new AnimationStarter(animation));
                }
            }
        }

        @NonNull @Override public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ImageView imageView = new ImageView(WordSuggestPopup.this.activity);
            // Cells are 80dp squares with 5dp padding, matching the 80dp height of the
            // RecyclerView built in showPopup.
            int padding = WordSuggestPopup.dpToPx(WordSuggestPopup.this.activity, 5);
            imageView.setPadding(padding, padding, padding, padding);
            int size = WordSuggestPopup.dpToPx(WordSuggestPopup.this.activity, 80);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(size, size));
            imageView.setBackground(WordSuggestPopup.this.highlight);
            ImageViewHolder vh = new ImageViewHolder(imageView);
            vh.itemView.setOnClickListener(new ClickHandler(0, WordSuggestPopup.SuggestionAdapter.this, vh));
            return vh;
        }

        private WordSuggestPopup getOuter() {
            return WordSuggestPopup.this;
        }
    }

    public interface ResultListener {
        void onResult(Object result);
    }

    public interface WordHost {
        File resolveFile(String filename, String fmt);
    }

    public WordSuggestPopup(Activity activity, View anchor, EditText input, WordHost host) {
        this.activity = activity;
        this.anchor = anchor;
        this.input = input;
        this.host = host;
        liveWords = new WordLiveData(new PopupQuerySource(WordSuggestPopup.this, host));
        // The activity must be a LifecycleOwner or this cast throws; suggestions reach showPopup
        // only while its lifecycle is active.
        liveWords.observe((LifecycleOwner) activity, list -> WordSuggestPopup.showPopup(WordSuggestPopup.this, list));
    }

    public static void showPopup(WordSuggestPopup panel, List<String> suggestions) {
        // A null or empty list closes a showing popup; this is how a query without matches hides
        // the suggestions.
        if (suggestions == null || suggestions.size() <= 0) {
            if (panel.popup != null && panel.popup.isShowing()) {
                panel.popup.dismiss();
            }
            return;
        }
        Activity act = panel.activity;
        if (act.isDestroyed() || act.isFinishing()) return;
        // The popup sits 100dp above the input's top on screen: with the input at y 1500px and
        // density 2, y is 1500 - 200 = 1300.
        int panelHeight = dpToPx(act, 100);
        int[] output = new int[2];
        View selector = panel.input;
        selector.getLocationOnScreen(output);
        // Built once per instance; later calls reuse the window, the adapter and the layout
        // listener.
        if (panel.popup == null) {
            RecyclerView recyclerView = new RecyclerView(act, null);
            recyclerView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    dpToPx(act, 80)));
            recyclerView.setBackground(panel.background);
            recyclerView.setLayoutManager(new LinearLayoutManager(act, RecyclerView.HORIZONTAL, false));
            // The window is not focusable, so the input keeps focus and the keyboard; the
            // transparent background goes with setOutsideTouchable so taps outside close it.
            panel.popup = new PopupWindow(recyclerView,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, false);
            panel.popup.setBackgroundDrawable(new ColorDrawable(0));
            panel.popup.setOutsideTouchable(true);
            panel.adapter = panel.new SuggestionAdapter();
            recyclerView.setAdapter(panel.adapter);
            if (panel.anchor != null) {
                // Registered once with the popup and acts only while the popup is showing.
                panel.anchor.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
                    if (panel.popup != null && panel.popup.isShowing()) {
                        View rootView = panel.anchor.getRootView();
                        int heightDiff = rootView.getHeight() - panel.anchor.getHeight();
                        // At density 2: root 2400px, anchor 1500px and content top 80px give 900 -
                        // 80 = 820, above the 400px limit, so the popup stays.
                        View contentView = panel.activity.getWindow().findViewById(android.R.id.content);
                        // The popup stays while the keyboard is open and closes once it hides.
                        if (heightDiff - contentView.getTop()
                                > dpToPx(panel.activity, 200)) {
                            return;
                        } else {
                            try {
                                panel.popup.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }
                });
            }
        }
        // Three or more stamps get a fixed 220dp width, under three 80dp cells, with scrolling for
        // the rest; fewer stamps wrap their content.
        if (suggestions.size() >= 3) {
            panel.popup.setWidth(dpToPx(act, 220));
        } else {
            panel.popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // The popup keeps to the end side, 20dp from the right edge in left-to-right layouts and
        // from the left edge in right-to-left ones.
        int gravity = act.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL
                ? Gravity.LEFT : Gravity.RIGHT;

        try {
            panel.popup.showAtLocation(selector, gravity | Gravity.TOP,
                    dpToPx(act, 20), output[1] - panelHeight);
            panel.adapter.setWords(suggestions);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void setDrawables(Drawable bg, Drawable hl) {
        background = bg;
        highlight = hl;
    }

    static Activity getActivity(WordSuggestPopup panel) {
        return panel.activity;
    }

    static EditText getInput(WordSuggestPopup panel) {
        return panel.input;
    }

    static Drawable getHighlight(WordSuggestPopup panel) {
        return panel.highlight;
    }

    static PopupWindow getPopup(WordSuggestPopup panel) {
        return panel.popup;
    }

    /**
     * Loads the shared index once and reports it synchronously to listener; while this instance is
     * already loading, the call returns without reporting. The default locale is tried first, then
     * US English; if both fail an empty map is stored, so later calls report it and never load
     * again.
     */
    public static void loadWords(WordSuggestPopup panel, ResultListener listener) {
        if (panel.loading) return;
        if (wordIndex == null) {
            panel.loading = true;
            HashMap<String, List<String>> wordMap = panel.loadWordMap(Locale.getDefault());
            if (wordMap == null) {
                wordMap = panel.loadWordMap(Locale.US);
            }
            if (wordMap != null) {
                wordIndex = wordMap;
            } else {
                wordIndex = new HashMap<>();
            }
            panel.loading = false;
        }
        listener.onResult(wordIndex);
    }

    public final void filter(CharSequence query) {
        if (query.length() > 0) {
            // The text is lowercased under the default locale while index keys stay as written in
            // the word file, so only lowercase keys can match.
            String lower = query.toString().toLowerCase();
            liveWords.setQuery(lower);
        }
    }

    static void fetchWord(WordSuggestPopup panel, String searchWord, ResultListener callback) {
        // The stamp lookup runs as a FileCopyTask of kind 0 on SessionManager.executor rather than
        // on the calling thread.
        SessionManager.executor.execute(new FileCopyTask(panel, searchWord, callback, 0));
    }

    /**
     * With no host nothing is sent. The host must be a CachedFileResolver.
     */
    static void requestWord(WordSuggestPopup panel, String newWord) {
        WordHost wordHost = panel.host;
        if (wordHost != null) {
            ((CachedFileResolver) wordHost).activity.showStatus(newWord);
        }
    }

    /**
     * The part of the stamp name before the first '_' picks the plugin folder, so "cat_3" uses
     * "com.renlevik.plugin.cat". A name without '_' returns without calling the callback. Any failure
     * reports a null drawable.
     */
    public static void loadStamp(WordSuggestPopup panel, String stampName, ResultListener callback) {
        AnimationDrawable animation = null;
        try {
            int underscoreIdx = stampName.indexOf('_');
            if (underscoreIdx == -1) return;
            String folderName = "com.renlevik.plugin." + stampName.substring(0, underscoreIdx);
            CachedFileResolver wordHost = (CachedFileResolver) panel.host;
            // The pack comes from the folder under GiftAnimController.getDir for the host's
            // parentRef, and the drawable is looked up by the full stamp name.
            AnimPack pack = new AnimPack(GiftAnimController.getDir(wordHost.parentRef), folderName);
            pack.load();
            animation = pack.getAnimationDrawable(stampName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The pair keeps the requested name even on failure, so ListUpdateTask can match it to the
        // pending item.
        callback.onResult(new Pair<>(stampName, animation));
    }

    public static int dpToPx(Activity act, int i) {
        // The result is truncated toward zero: 5dp at density 2.75 is 13.75, giving 13px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, i,
                act.getResources().getDisplayMetrics());
    }

    /**
     * Picks the word file for a locale, reads its JSON from the zip and inverts it from
     * stamp-to-words into word-to-stamps; any missing piece or failure returns null so loadWords
     * can try the next locale.
     */
    private HashMap<String, List<String>> loadWordMap(Locale sysLang) {

        String[] LANGS = new String[] { "zh-rCN", "zh", "ar", "pt", "ko", "ja", "en" };

        String zipName = null, sysLangName = sysLang.getLanguage(), country = sysLang.getCountry();
        // The first entry whose first two letters equal the language wins, and longer entries also
        // need their last two letters to equal the country. zh_CN gives words_zh-rCN_v0, zh_TW
        // passes it and gives words_zh_v0, and fr finds nothing.
        for (String lang : LANGS) {
            if (lang.substring(0, 2).equals(sysLangName)) {
                if (lang.length() <= 2) {
                    zipName = "words_" + sysLangName + "_v0";
                    break;
                } else if (lang.substring(lang.length() - 2, lang.length()).equals(country)) {
                    zipName = "words_" + lang + "_v0";
                    break;
                }
            }
        }

        if (TextUtils.isEmpty(zipName)) return null;

        try {
            String wordZipFileName = "0WORD/" + zipName + ".zip";

            // The host must be a CachedFileResolver; it gets the bare name and the path under
            // 0WORD, and a null or absent file means this locale has no word list.
            File file = ((CachedFileResolver) host).resolveFile(zipName, wordZipFileName);

            if (file == null || !file.exists()) return null;

            StringBuilder sb = new StringBuilder();
            try (ZipFile zipFile = new ZipFile(file)) {
                ZipEntry entry = zipFile.getEntry(zipName + ".json");
                if (entry == null) return null;
                BufferedReader reader = new BufferedReader(new InputStreamReader(zipFile.getInputStream(entry)));
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                reader.close();
            }
            JSONObject wordMap = new JSONObject(sb.toString());
            HashMap<String, List<String>> reverseIndex = new HashMap<>();
            // Example: {"cat_1":["cat","kitty"],"cat_3":["cat"]} becomes cat -> [cat_1, cat_3] and
            // kitty -> [cat_1], in key reading order; stamps whose value is not an array are
            // skipped.
            Iterator<String> stamps = wordMap.keys();
            while (stamps.hasNext()) {
                String stamp = stamps.next();
                JSONArray words = wordMap.optJSONArray(stamp);
                if (words == null) continue;
                for (int i = 0; i < words.length(); i++) {
                    String word = words.getString(i);
                    if (!reverseIndex.containsKey(word)) {
                        reverseIndex.put(word, new ArrayList<>());
                    }
                    reverseIndex.get(word).add(stamp);
                }
            }
            return reverseIndex;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
