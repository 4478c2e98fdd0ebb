/*
 * Runs a GIF picker over the Tenor API and a per-user SQLite table. GifPagerAdapter shows a search
 * page, a history page and a favourites page, and each one renders TenorGif items through
 * GifAdapter in a three-span staggered grid. Search keeps a [query, cursor] LiveData: each value
 * starts a GifTask on the shared executor, SearchPage results are appended, and binding the last
 * item posts the next cursor. FavouriteGifViewModel loads both stored lists from GifTable on the
 * executor and reposts a freshly read list after each write. GifPickerViewModel downloads one GIF,
 * looks up its stored row to tell whether it is a favourite, and toggles that.
 */
package com.velbetro.sayhi.viewhelper;

import app.chat.CdnConfig;
import app.banner.CursorObserver;
import app.banner.DialogButtonClickListener;
import app.banner.DialogOrDeleteClickListener;
import app.banner.DismissDialogClickListener;
import app.banner.GifClickListener;
import app.banner.GifTask;
import app.banner.TenorGifConfirmClickListener;
import app.banner.TenorGifSelectClickListener;
import com.velbetro.sayhi.SessionManager;
import data.DbSchema;
import app.chat.UserPrefs;
import app.util.AppUtils;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifDrawable;

import common.customview.CustomAlertBuilder;
import common.customview.CustomAlertBuilderNew;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;

import live.aha.ui.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TenorGifHelper {
    /**
     * Result of one request. status is -1 for a query-only placeholder, 0 when the "next" cursor
     * and the "results" array both parsed, and -2 when either is missing. Only status 0 guarantees
     * that results is non-null, which onSearchResult relies on.
     */
    public final static class SearchPage {
        public final int status;
        public ArrayList<TenorGif> results = null;
        public String nextPage = null;
        public final String query;

        public SearchPage(String query) {
            this.status = -1;
            this.query = query;
        }

        public SearchPage(@NonNull String query, JSONObject jobj) {
            this.query = query;
            int code = 0;
            try {
                // Read before the results, so a response without "next" leaves results null and
                // ends with status -2.
                nextPage = jobj.getString("next");


                JSONArray array = jobj.getJSONArray("results");

                results = new ArrayList<>(array.length());

                // A malformed entry is logged and skipped rather than failing the whole page, so
                // results can be shorter than the array.
                for (int i = 0; i < array.length(); i++) {
                    try {
                        results.add(new TenorGif(array.getJSONObject(i)));
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                    }
                }


            } catch (JSONException e) {
                e.printStackTrace();
                code = -2;
            }
            status = code;
        }

    }

    /**
     * One GIF as shown in the grid. Equality and hashing use previewUrl alone, so the remove and
     * contains calls in the view models match entries by preview URL, whatever their dbId or
     * source. dbId is the GifTable row id, or -1 when no row is known. displayHeight is computed
     * lazily by GifAdapter and cached here.
     */
    public final static class TenorGif {
        public long dbId = -1;
        public final String gifId;
        public final String previewUrl;
        public final String url;
        public final int width;
        public final int height;
        public int displayHeight = -1;

        public TenorGif(JSONObject obj) throws JSONException {
            gifId = obj.getString("id");
            // The preview comes from media[0].tinygif. The full GIF and its [width, height] dims
            // come from media[0].gif. Any missing key throws JSONException to the caller.
            previewUrl = obj.getJSONArray("media").getJSONObject(0).getJSONObject("tinygif").getString("url");
            JSONObject obj2 = obj.getJSONArray("media").getJSONObject(0).getJSONObject("gif");
            url = obj2.getString("url");
            JSONArray wh = obj2.getJSONArray("dims");
            width = wh.getInt(0);
            height = wh.getInt(1);
        }

        /**
         * Expects a cursor positioned on a GifTable row with all of the tid, tu, u, w, h and _id
         * columns selected.
         */
        public TenorGif(Cursor cursor) {
            gifId = cursor.getString(cursor.getColumnIndex("tid"));
            previewUrl = cursor.getString(cursor.getColumnIndex("tu"));
            url = cursor.getString(cursor.getColumnIndex("u"));
            width = cursor.getInt(cursor.getColumnIndex("w"));
            height = cursor.getInt(cursor.getColumnIndex("h"));
            dbId = cursor.getLong(cursor.getColumnIndex("_id"));
        }

        /**
         * Copies the media fields only. dbId stays -1 and displayHeight is recomputed, which lets
         * saveToList give the copy a new row id without touching the original object.
         */
        public TenorGif(TenorGif oldGif) {
            gifId = oldGif.gifId;
            previewUrl = oldGif.previewUrl;
            url = oldGif.url;
            width = oldGif.width;
            height = oldGif.height;
        }

        /**
         * Used by the picker for a GIF with no stored row. The given URL becomes previewUrl, so it
         * can later be matched against the tu column. The size comes from the decoded drawable.
         */
        public TenorGif(String gifUrl, int w, int h) {
            gifId = "";
            previewUrl = gifUrl;
            url = "";
            width = w;
            height = h;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }

            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }

            TenorGif that = (TenorGif) obj;

            return TextUtils.equals(previewUrl, that.previewUrl);
        }

        @Override
        public int hashCode() {
            return previewUrl != null ? previewUrl.hashCode() : 0;
        }
    }

    /**
     * Holds the history list (key 0) and the favourites list (key 1) as LiveData, plus the search
     * query shared with SearchFragment. Every table write runs on SessionManager.executor. Each
     * change posts a freshly read list instead of mutating the one observers already hold.
     */
    public final static class FavouriteGifViewModel extends AndroidViewModel {


        private final SparseArray<MutableLiveData<ArrayList<TenorGif>>> lists = new SparseArray<>();
        private final MutableLiveData<String> queryLiveData = new MutableLiveData<>();
        /**
         * Null until initTable has run on the executor; until then, updateList and the loads do
         * nothing.
         */
        private GifTable table = null;

        /**
         * Adds (save) or removes a GIF in list type 0 or 1. Both paths bail out while the list has
         * not been loaded yet, because the in-memory list is what decides whether any work is
         * needed.
         */
        private void updateList(TenorGif gif, boolean save, int type) {
            MutableLiveData<ArrayList<TenorGif>> listData = lists.get(type);
            ArrayList<TenorGif> list = listData.getValue();
            if (list == null || table == null) {
                return;
            }
            if (save) {
                // Re-saving the GIF already at the front would only bump its timestamp, so it is
                // skipped. Matching here is by gifId, not previewUrl.
                if (list.size() > 0 && TextUtils.equals(list.get(0).gifId, gif.gifId)) {
                    return;
                }

                SessionManager.executor.execute(() -> saveToList(this, gif, type, list, listData));

            } else {
                // contains uses previewUrl equality, so a GIF object built from another source
                // still matches the stored entry.
                if (!list.contains(gif)) {
                    return;
                }
                SessionManager.executor.execute(() -> {
                    // Under saveToList's lock, and the list is read back from the table, so a save
                    // still being posted is not dropped.
                    synchronized (FavouriteGifViewModel.class) {
                        // A GIF read from the table carries its row id; one built elsewhere is
                        // deleted by type and preview URL instead.
                        if (gif.dbId >= 0) {
                            table.deleteById(gif.dbId);
                        } else {
                            table.deleteGif(type, gif.previewUrl);
                        }
                        ArrayList<TenorGif> newlist = table.getGifsByType(type);
                        newlist.remove(gif);
                        listData.postValue(newlist);
                    }
                });

            }

        }

        /**
         * Runs on the executor and posts its result, so it also serves as the reload path that
         * refresh uses after the picker changes favourites.
         */
        public static void loadFavourites(FavouriteGifViewModel vm) {
            GifTable table = vm.table;
            if (table != null) {
                ArrayList<TenorGif> list = table.getGifsByType(1);
                vm.lists.get(1).postValue(list);
            }
        }

        /**
         * Being static synchronized, it holds the FavouriteGifViewModel.class lock that the delete
         * path also takes, so saves and deletes for either list are applied one at a time.
         * Deleting by type and previewUrl first keeps at most one row per preview in a list, and
         * the fresh insert gets the newest timestamp.
         */
        public static synchronized void saveToList(FavouriteGifViewModel vm, TenorGif gif, int type, ArrayList<TenorGif> list,
                                      MutableLiveData<ArrayList<TenorGif>> listData) {
            vm.table.deleteGif(type, gif.previewUrl);
            long dbId = vm.table.insertGif(gif, type);
            // A GIF that already has a row id may still be held in another list, so a copy carries
            // the new id instead.
            if (gif.dbId >= 0) {
                gif = new TenorGif(gif);
            }
            gif.dbId = dbId;
            // Read back from the table rather than edited in place, so the list reflects this
            // insert and every other committed write, newest first.
            ArrayList<TenorGif> newlist = vm.table.getGifsByType(type);
            // remove matches by previewUrl, so the stored entry for the same preview is dropped
            // before this one goes to the front.
            newlist.remove(gif);
            newlist.add(0, gif);
            // the history list (type 0) keeps at most 40 entries
            if (newlist.size() > 40 && type == 0) {
                // For example, with 40 stored history entries, saving a new GIF gives 41 after the
                // insert. The oldest entry at the tail is then removed from both the list and the
                // table.
                while (newlist.size() > 40) {
                    TenorGif removed = newlist.remove(newlist.size() - 1);
                    long removedId = removed.dbId;
                    if (removedId >= 0) {
                        vm.table.deleteById(removedId);
                        continue;
                    }
                    vm.table.deleteGif(type, removed.previewUrl);
                }
            }
            // Favourites (type 1) are not trimmed here; their cap of 40 is checked before saving,
            // in addFavouriteIfRoom.
            listData.postValue(newlist);
        }

        /**
         * Opens a table named "gif" plus the value of UserPrefs.getHiNo, so each account keeps its
         * own lists. It then queues loads of both lists on the executor behind this call.
         */
        public static void initTable(FavouriteGifViewModel vm, Application application) {
            SQLiteDatabase db = DbSchema.getHelper(application).getReadableDatabase();
            vm.table = new GifTable(db, "gif" + UserPrefs.getHiNo(vm.getApplication()));
            Executor executor = SessionManager.executor;
            executor.execute(() -> loadFavourites(vm));
            executor.execute(() -> {
                GifTable table = vm.table;
                if (table != null) {
                    ArrayList<TenorGif> list = table.getGifsByType(0);
                    vm.lists.get(0).postValue(list);
                }
            });
        }

        /**
         * Scoped to the activity, so the search, history and favourites fragments and the dialogs
         * they open all share one instance and its lists.
         */
        public static FavouriteGifViewModel of(FragmentActivity activity) {
            ViewModelProvider provider = new ViewModelProvider(activity,
                    new ViewModelProvider.AndroidViewModelFactory(activity.getApplication()));
            return provider.get(FavouriteGifViewModel.class);
        }

        /**
         * Both LiveData entries exist before any work starts, so getList(0) and getList(1) can be
         * observed at once. Their values stay null until the table has been read.
         */
        public FavouriteGifViewModel(@NonNull Application application) {
            super(application);
            lists.put(1, new MutableLiveData<>());
            lists.put(0, new MutableLiveData<>());
            SessionManager.executor.execute(() -> initTable(this, application));

        }

        public final void setHistory(TenorGif gif, boolean add) {
            updateList(gif, add, 0);
        }

        public final void setFavourite(TenorGif gif, boolean add) {
            updateList(gif, add, 1);
        }

        @NonNull
        public final MutableLiveData getQuery() {
            return queryLiveData;
        }

        /**
         * postValue lets callers on any thread set the query. Observers receive it on the main
         * thread, and only the latest of several rapid posts is delivered.
         */
        public final void setQuery(String query) {
            queryLiveData.postValue(query);
        }

        /**
         * Only keys 0 (history) and 1 (favourites) are populated.
         */
        @NonNull
        public final MutableLiveData<ArrayList<TenorGif>> getList(int index) {
            return lists.get(index);
        }

        @Override
        protected final void onCleared() {
            super.onCleared();
        }

        public final void refresh() {
            SessionManager.executor.execute(() -> loadFavourites(this));
        }
    }

    /**
     * Per-user SQLite table holding both lists, told apart by the type column (0 history, 1
     * favourites). The o column holds the insert time in milliseconds and orders every query
     * newest first. Methods run synchronously on the calling thread, which the view models here
     * keep on the shared executor.
     */
    public final static class GifTable {
        private final SQLiteDatabase db;
        private final String tableName;

        public GifTable(SQLiteDatabase db, @SuppressWarnings("SameParameterValue") String sayhiNo) {
            this.db = db;
            this.tableName = sayhiNo;
            // The name is concatenated into SQL, so it must be a valid identifier. "if not exists"
            // lets both view models construct the table object repeatedly.
            db.execSQL("create table if not exists " + sayhiNo + "(_id integer primary key," +
                    "tid text," +  //1 tenor_gif_id
                    "type tinyint," + //2 type
                    "tu text," + //3 tenor_url
                    "u text," + //4 gif_url,
                    "w integer," + //5 width
                    "h integer," + //6 height
                    "o integer," + //7 timestamp
                    "plus text)");


        }

        /**
         * Returns the new row id, or -1 when SQLite reports an error, as SQLiteDatabase.insert
         * does. Callers store the result as dbId.
         */
        public final long insertGif(@NonNull TenorGif result, int type) {
            ContentValues values = new ContentValues();
            values.put("tid", result.gifId);
            values.put("type", type);
            values.put("tu", result.previewUrl);
            values.put("u", result.url);
            values.put("w", result.width);
            values.put("h", result.height);
            values.put("o", System.currentTimeMillis());
            return db.insert(tableName, null, values);
        }

        /**
         * Returns at most one GIF per type for a preview URL, keyed 0 and 1. Rows arrive newest
         * first and put replaces an earlier entry, so when duplicates exist, the oldest row of
         * each type is the one kept.
         */
        public final SparseArray<TenorGif> getGifsByUrl(String url) {
            String whereClause = "tu=?";
            String[] whereArgs = new String[]{url};
            Cursor cursor = db.query(tableName, null, whereClause, whereArgs, null, null, "o DESC");
            SparseArray<TenorGif> list = new SparseArray<>(3);
            if (cursor != null) {
                if (cursor.getCount() != 0) {
                    cursor.moveToFirst();

                    while (!cursor.isAfterLast()) {
                        int type = cursor.getInt(cursor.getColumnIndex("type"));
                        if (type == 1) {
                            list.put(type, new TenorGif(cursor));
                        } else if (type == 0) {
                            list.put(type, new TenorGif(cursor));

                        }


                        cursor.moveToNext();
                    }
                }
                cursor.close();
            }
            return list;
        }

        /**
         * Builds the whole list newest first. No matching rows gives an empty list.
         */
        public final ArrayList<TenorGif> getGifsByType(int type) {
            String whereClause = "type=?";
            String[] whereArgs = new String[]{String.valueOf(type)};
            Cursor cursor = db.query(tableName, null, whereClause, whereArgs, null, null, "o DESC");
            ArrayList<TenorGif> list = new ArrayList<>();
            if (cursor != null) {
                if (cursor.getCount() != 0) {
                    cursor.moveToFirst();

                    while (!cursor.isAfterLast()) {
                        list.add(new TenorGif(cursor));
                        cursor.moveToNext();
                    }
                }
                cursor.close();
            }
            return list;
        }

        /**
         * Removes every row of that type sharing the preview URL, which is how saveToList keeps
         * one row per preview.
         */
        public final void deleteGif(int type, @NonNull String tu) {
            String whereClause = "tu=? and type=?";
            String[] whereArgs = new String[]{tu, String.valueOf(type)};
            db.delete(tableName, whereClause, whereArgs);
        }

        public final void deleteById(long dbId) {
            String whereClause = "_id=?";
            String[] whereArgs = new String[]{String.valueOf(dbId)};
            db.delete(tableName, whereClause, whereArgs);
        }
    }

    /**
     * First pager page: runs searches and appends each further page of the current query to one
     * growing list.
     */
    public static class SearchFragment extends Fragment {
        public static final int DEFAULT_INDEX = 0;
        /**
         * Last page received; loadMore reads its query and next cursor.
         */
        private SearchPage searchPage = null;
        /**
         * Accumulates the results of all pages of the current query, and the adapter is handed
         * this same list object.
         */
        private ArrayList<TenorGif> gifs = new ArrayList<>();

        /**
         * Requests the next page only when the last received page belongs to the current query and
         * its cursor has not already been posted. For example, with params [cat, 16] and a page
         * whose next cursor is 32, it posts [cat, 32]. Once that value is set, rebinding the last
         * item before the new page arrives sees the same cursor, so no duplicate request goes out.
         */
        public static void loadMore(SearchFragment fragment, MediatorLiveData<String[]> query_data) {
            if (fragment.searchPage != null) {
                String[] params = query_data.getValue();
                if (params != null && TextUtils.equals(params[0], fragment.searchPage.query)
                        && !TextUtils.equals(fragment.searchPage.nextPage, params[1])) {
                    SearchPage page = fragment.searchPage;
                    query_data.postValue(new String[]{page.query, page.nextPage});
                }
            }
        }

        /**
         * Status 0 appends the page to gifs and hands the grown list to the adapter. Any other
         * status keeps what is shown and reveals the hint.
         */
        public static void onSearchResult(SearchFragment fragment, ProgressBar progress, TextView hint,
                                          GifAdapter adapter, SearchPage page) {
            fragment.searchPage = page;
            progress.setVisibility(View.GONE);
            if (page.status == 0) {
                hint.setVisibility(View.GONE);
                ArrayList<TenorGif> gifs = fragment.gifs;
                gifs.addAll(page.results);
                adapter.updateData(gifs);

            } else {
                hint.setVisibility(View.VISIBLE);
            }
        }


        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_gif_search, container, false);
        }

        @Override
        public void onPause() {
            super.onPause();
            // getActivity() returns null once the fragment is detached, and the field belongs to
            // the host activity, so any failure here is ignored.
            try {
                AppUtils.hideKeyboard(getContext(), (EditText) getActivity().findViewById(R.id.et_gif_search));
            } catch (Exception ignore) {

            }
        }

@Override
public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    ProgressBar progress = view.findViewById(R.id.gif_progress);
    TextView hint = view.findViewById(R.id.gif_hint);


    // Holds [query, cursor] pairs. Every new value triggers a request in the switchMap below, and
    // an empty cursor marks the first page of a query.
    final MediatorLiveData<String[]> query_data = new MediatorLiveData<>();
query_data.setValue(new String[]{"",""});

    // The search field lives in the host activity, not in this fragment's layout.
    EditText et = getActivity().findViewById(R.id.et_gif_search);
    RecyclerView view2 = view.findViewById(R.id.gif_list);
    view2.addItemDecoration(new SearchSpacingDecoration(AppUtils.dpToPx(getContext(), 2)));
    FavouriteGifViewModel vm = FavouriteGifViewModel.of(getActivity());
    query_data.addSource(vm.getQuery(), new CursorObserver(query_data, 0));

    ExpandStaggeredManager slm = new ExpandStaggeredManager();
    view2.setLayoutManager(slm);

    // Item width is a third of the screen to match the three spans, and it drives the tile heights
    // in onBindViewHolder.
    GifAdapter adapter = new GifAdapter(
            getActivity(), AppUtils.getScreenWidth(getActivity()) / 3,
            new GifSelectionEditCallback(this, et, vm, query_data),
            new GifActivityCallback(this, vm)
    );
    view2.setAdapter(adapter);

    // switchMap drops the LiveData of the previous request, so a page still loading for an older
    // query or cursor is not delivered once a newer value arrives.
    Transformations.switchMap(query_data, data -> {
        // A first page resets the grid, the accumulated list and searchPage, so the results of a
        // new query are not appended to the old ones.
        if (TextUtils.isEmpty(data[1])) {
            adapter.updateData(new ArrayList<>());
            gifs.clear();
            progress.setVisibility(View.VISIBLE);
            searchPage = null;
        }
        MutableLiveData<SearchPage> liveData = new MutableLiveData<>();
        SessionManager.executor.execute(new GifTask(1, data, liveData));
        return liveData;

    }).observe(getViewLifecycleOwner(), page -> onSearchResult(this, progress, hint, adapter, page));
    // Set after the adapter exists; onBindViewHolder calls loadMore through it when the last item
    // is bound.
    adapter.setLoadMoreListener(new GifCallbackAdapter(this, query_data));
}

    }

    /**
     * History and favourites pages. The "t" argument picks the tab: 3 shows list 0 (history) and 2
     * shows list 1 (favourites), as set by GifPagerAdapter.
     */
    public static class FindFragment extends Fragment {


        public static final int DEFAULT_TAB = 0;
        private int tabType;

        /**
         * Picks the long-press dialog from the tab type: 3 offers save and remove buttons, while 1
         * and 2 show a yes/no dialog. show() returns the dialog the listeners need to dismiss, so
         * the actions are wired after showing it.
         */
        public static void showGifOptions(FindFragment fragment, FavouriteGifViewModel vm, TenorGif gif) {
            FragmentActivity activity = fragment.getActivity();
            int type = fragment.tabType;
            if (type == 1) {
                CustomAlertBuilderNew cabn = new CustomAlertBuilderNew(activity, 0)
                        .setBanner(R.drawable.alert_dialog_banner_bkg, R.drawable.alert_dialog_banner_img)
                        .setTopIcon(R.drawable.img_rise_big);
                AlertDialog dialog = cabn.setMessage(R.string.favourite).show();
                cabn.setOnActionListener(R.string.yes, new GifClickListener(activity, vm, gif, dialog))
                        .setOnActionCancelListener(R.string.no, new DismissDialogClickListener(dialog));
            } else if (type == 3) {
                new CustomAlertBuilder(activity, 1, false).setMessage(R.string.group_choose)
                        .setPositiveButton(R.string.save, new TenorGifConfirmClickListener(activity, vm, gif))
                        .setNegativeButton(R.string.group_news_remove, new TenorGifSelectClickListener(vm, gif)).show();
            } else if (type == 2) {
                CustomAlertBuilderNew cabn = new CustomAlertBuilderNew(activity, 0)
                        .setBanner(R.drawable.alert_dialog_banner_bkg, R.drawable.alert_dialog_banner_img)
                        .setTopIcon(R.drawable.img_rise_big);
                AlertDialog dialog = cabn.setMessage(R.string.group_news_remove).show();
                cabn.setOnActionListener(R.string.yes, new DialogButtonClickListener(vm, gif, dialog, 0))
                        .setOnActionCancelListener(R.string.no, new DialogOrDeleteClickListener(dialog, 0));
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Arguments must contain "t"; GifPagerAdapter supplies them for every page it creates.
            tabType = getArguments().getInt("t");

        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_find, container, false);
        }

        @Override
        public void onResume() {
            super.onResume();
            // The static flag is set when the picker changes a favourite. Only the favourites tab
            // consumes it, reloading from the table and clearing the flag.
            if (GifPickerViewModel.refreshNeeded && tabType == 2) {
                FavouriteGifViewModel vm = FavouriteGifViewModel.of(getActivity());
                vm.refresh();
                GifPickerViewModel.refreshNeeded = false;
            }
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            FavouriteGifViewModel vm = FavouriteGifViewModel.of(getActivity());
            TextView empty = view.findViewById(android.R.id.empty);
            RecyclerView list = view.findViewById(android.R.id.list);
            list.addItemDecoration(new FindSpacingDecoration(AppUtils.dpToPx(getContext(), 2)));
            ExpandStaggeredManager slm = new ExpandStaggeredManager();
            list.setLayoutManager(slm);

            GifAdapter adapter = new GifAdapter(
                    getActivity(), AppUtils.getScreenWidth(getActivity()) / 3,
                    new GifSelectionCallback(this, vm),
                    new GifCallbackAdapter(this, vm)
            );
            list.setAdapter(adapter);
            LiveData<ArrayList<TenorGif>> liveData = null;
            // Other tab types observe nothing, and the grid stays empty.
            if (tabType == 2) {
                liveData = vm.getList(1);
            } else if (tabType == 3) {
                liveData = vm.getList(0);
            }
            if (liveData != null) {
                // Each posted list replaces the adapter's items and toggles the empty view.
                liveData.observe(getViewLifecycleOwner(),
                        item -> {
                            adapter.updateData(item);
                            empty.setVisibility(item.size()==0? View.VISIBLE:View.GONE);
                        });
            }
        }
    }

    public static final class SearchQueryViewModel extends ViewModel {
        public final MutableLiveData<String> query = new MutableLiveData<>();
    }

    public final static class GifViewHolder extends RecyclerView.ViewHolder {
        public final ImageView imageView;

        public GifViewHolder(ImageView view) {
            super(view);
            imageView = view;
        }
    }

    /**
     * Grid adapter shared by all three pages. Item ids are positions, and updateData swaps the
     * whole list, so every change rebinds all items.
     */
    public final static class GifAdapter extends RecyclerView.Adapter {
        private final OnGifClickListener clickListener;
        private final OnGifLongPressListener longClickListener;
        private final int itemWidth;
        private final Activity activity;
        /**
         * Replaced wholesale by updateData. The search page passes its own accumulating list, so
         * that list and this field can be the same object.
         */
        @NonNull
        private ArrayList<TenorGif> items = new ArrayList<>();

        private LoadMoreListener loadMoreListener = null;

        public GifAdapter(FragmentActivity activity, int itemWidth, OnGifClickListener cl, OnGifLongPressListener lpl) {
            this.activity = activity;
            this.itemWidth = itemWidth;
            this.clickListener = cl;
            this.longClickListener = lpl;
            this.setHasStableIds(true);
        }

        /**
         * A negative position is RecyclerView's NO_POSITION for a holder that is no longer bound,
         * so the click is dropped rather than indexing the list.
         */
        public static void dispatchClick(GifAdapter adapter, GifViewHolder holder) {
            int bindingAdapterPosition = holder.getBindingAdapterPosition();
            if (bindingAdapterPosition >= 0) {
                OnGifClickListener listener = adapter.clickListener;
                if (listener != null) {
                    listener.onGifClick(adapter.items.get(bindingAdapterPosition));
                }
            }
        }

        public static void dispatchLongClick(GifAdapter adapter, GifViewHolder holder) {
            int bindingAdapterPosition = holder.getBindingAdapterPosition();
            if (bindingAdapterPosition >= 0) {
                OnGifLongPressListener listener = adapter.longClickListener;
                if (listener != null) {
                    listener.onGifLongPress(adapter.items.get(bindingAdapterPosition));
                }
            }
        }

        public final void setLoadMoreListener(GifCallbackAdapter listener) {
            loadMoreListener = listener;
        }

        @NonNull
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView view = new ImageView(activity);
            // 80dp is only a starting height; onBindViewHolder sets the real height for each GIF.
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(parent.getContext(), 80)));
            GifViewHolder h = new GifViewHolder(view);
            view.setOnClickListener(new ViewActionClickListener(2, this, h));
            view.setOnLongClickListener(new ItemLongClickListener(this, h, 1));
            return h;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            GifViewHolder h = (GifViewHolder) holder;
            TenorGif gif = items.get(position);
            // The height keeps the GIF's aspect ratio at the column width and is cached on the
            // TenorGif. For example, an item width of 360 and a 220x124 GIF give 360 * 124 / 220 =
            // 202 after integer division. A zero width falls back to 80 pixels.
            if (gif.displayHeight <= 0) {
                if (gif.width > 0) {
                    gif.displayHeight = itemWidth * gif.height / gif.width;
                } else {
                    gif.displayHeight = 80;
                }
            }
            ViewGroup.LayoutParams lp = h.imageView.getLayoutParams();
            lp.height = gif.displayHeight;


            ImageView view = h.imageView;
            view.setLayoutParams(lp);

            // The grey background shows until Glide draws the preview. Loading into the view also
            // cancels any earlier Glide request on a recycled view.
            view.setBackgroundColor(0xff888888);
            Glide.with(view)
                    .load(gif.previewUrl)
                    .into(view);
            // Binding the last item is the scroll-to-bottom signal. Only the search page sets a
            // listener, and the cast assumes it is the GifCallbackAdapter carrying the fragment
            // and the query LiveData.
            if (position == items.size() - 1) {
                LoadMoreListener listener = loadMoreListener;
                if (listener != null) {
                    //go to the bottom
                    GifCallbackAdapter callback = (GifCallbackAdapter) listener;
                    SearchFragment.loadMore((SearchFragment) callback.first,
                            (MediatorLiveData<String[]>) callback.second);
                }
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            // With stable ids declared, an id is tied to a slot rather than to a GIF.
            return position;
        }

        public final void updateData(ArrayList<TenorGif> updatedList) {
            items = updatedList;
            this.notifyDataSetChanged();
        }
    }

    interface OnGifClickListener {
        void onGifClick(TenorGif selectedGif);
    }

    interface OnGifLongPressListener {
        void onGifLongPress(TenorGif selectedGif);
    }

    // Marker type of the adapter's load-more callback.
    interface LoadMoreListener {
    }

    /**
     * Three fixed pages: 0 is search, 1 is history (tab type 3) and 2 is favourites (tab type 2).
     * Ids are positions, which stay valid because the page set never changes.
     */
    public final static class GifPagerAdapter extends FragmentStateAdapter {

        public GifPagerAdapter(FragmentManager fm, Lifecycle lc) {
            super(fm, lc);
        }


        @NonNull
        @Override
        public final Fragment createFragment(int position) {
            if (position == 0) {
                return new SearchFragment();
            }
            int tab;
            if (position == 1) {
                tab = 3;
            } else {
                tab = 2;
            }

            Bundle bundle = new Bundle();
            bundle.putInt("t", tab);
            Fragment fragment = new FindFragment();
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final int getItemCount() {
            return 3;
        }
    }


    /**
     * Three spans in a vertically scrolling grid. Exceptions from the overridden layout calls are printed
     * and swallowed instead of being thrown.
     */
    public static class ExpandStaggeredManager extends StaggeredGridLayoutManager {

        /**
         * Constructor for layout XML inflation; the span count and orientation then come from the
         * attributes instead of the fixed three-column setup.
         */
        public ExpandStaggeredManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);

        }

        public ExpandStaggeredManager() {
            super(3, StaggeredGridLayoutManager.VERTICAL);
        }

        @Override
        public final void scrollToPosition(int position) {
            try {
                super.scrollToPosition(position);
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }

        }

        @Override
        public final void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }

        }
    }

    /**
     * Backs the single-GIF view: it downloads the file, works out whether the GIF is a favourite,
     * and toggles that. On the posted TenorGif, a dbId of 0 or more means a favourite, and -1
     * means not.
     */
    public final static class GifPickerViewModel extends AndroidViewModel {

        /**
         * Static, so it outlives this view model and is read by FindFragment.onResume in whichever
         * favourites fragment resumes next.
         */
        public static boolean refreshNeeded = false;
        private GifTable table = null;
        private MutableLiveData<Pair<File, TenorGif>> fileLiveData = new MutableLiveData<>();

        /**
         * Loading starts at once on the executor; observers of getGifState receive one pair when
         * it finishes.
         */
        public GifPickerViewModel(@NonNull Application application, @NonNull String gifUrl) {
            super(application);
            SessionManager.executor.execute(() -> loadGif(this, application, gifUrl));

        }

        /**
         * Runs on the executor. Favouring inserts a type 1 row and keeps its id; unfavouring
         * deletes by that id. The file part of the current value is reposted with the updated GIF,
         * so loadGif must have posted first.
         */
        public static void applyFavourite(GifPickerViewModel vm, boolean favour, TenorGif gif) {
            if (favour) {
                gif.dbId = vm.table.insertGif(gif, 1);
            } else {
                vm.table.deleteById(gif.dbId);
                gif.dbId = -1;
            }

            refreshNeeded = true;
            MutableLiveData<Pair<File, TenorGif>> fileLiveData = vm.fileLiveData;
            Pair<File, TenorGif> loaded = fileLiveData.getValue();

            fileLiveData.postValue(new Pair<>(loaded.first, gif));
        }

        public static void loadGif(GifPickerViewModel vm, Application application, String gifUrl) {
            MutableLiveData<Pair<File, TenorGif>> fileLiveData = vm.fileLiveData;
            SQLiteDatabase db = DbSchema.getHelper(application).getReadableDatabase();
            vm.table = new GifTable(db, "gif" + UserPrefs.getHiNo(vm.getApplication()));
            // Glide's submit().get() blocks until the download finishes, so this has to stay off
            // the main thread.
            try {
                File file = Glide.with(application)
                        .asFile().load(gifUrl).submit().get();
                SparseArray<TenorGif> list = vm.table.getGifsByUrl(gifUrl);
                TenorGif gif = null;
                // No stored row exists, so the GIF is decoded to learn its size and an unsaved
                // TenorGif is built.
                if (list.size() == 0) {
                    GifDrawable cdr = Glide.with(application).asGif().load(gifUrl).submit().get();
                    gif = new TenorGif(gifUrl, cdr.getIntrinsicWidth(), cdr.getIntrinsicHeight());
                } else {
                    // A favourite row wins and keeps its id. A history-only row gets dbId -1, so
                    // the view treats it as not favourited, and saving inserts a new favourite row
                    // rather than touching history.
                    gif = list.get(1);
                    if (gif == null) {
                        gif = list.get(0);
                        gif.dbId = -1;
                    }
                }


                fileLiveData.postValue(new Pair<>(file, gif));
                return;
            } catch (ExecutionException e) {
                e.printStackTrace();

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // An interrupted or failed Glide request posts a null pair, so the observer still
            // receives a result.
            fileLiveData.postValue(new Pair<>(null, null));
        }

        @NonNull
        public final MutableLiveData<Pair<File, TenorGif>> getGifState() {
            return fileLiveData;
        }

        public final void saveGif(TenorGif gif, boolean favour) {
            // Ignored until loadGif has created the table.
            if (table == null) {
                return;
            }
            SessionManager.executor.execute(() -> applyFavourite(this, favour, gif));

        }

        /**
         * Passes the GIF URL into the view model's constructor, which AndroidViewModelFactory
         * cannot do. The extras-based create delegates to the plain one.
         */
        public static final class GifPickerViewModelFactory implements ViewModelProvider.Factory {

            private final Application application;
            private final String url;

            public GifPickerViewModelFactory(@NonNull Application application, @NonNull String url) {
                this.application = application;
                this.url = url;
            }

            @NonNull
            @Override
            public final <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                //noinspection unchecked
                return (T) new GifPickerViewModel(application, url);
            }

            @NonNull
            @Override
            public final ViewModel create(@NonNull Class modelClass, @NonNull CreationExtras extras) {
                return create(modelClass);
            }
        }
    }

    public static void addFavouriteAndDismiss(Activity activity, FavouriteGifViewModel vm, TenorGif gif,
                                              AlertDialog dialog) {
        addFavouriteIfRoom(activity, vm, gif);
        // The dialog is dismissed whether or not the add happened.
        dialog.dismiss();
    }

    public static void addFavourite(Activity activity, FavouriteGifViewModel vm, TenorGif gif) {
        addFavouriteIfRoom(activity, vm, gif);
    }

    static void addFavouriteFor(FragmentActivity activity, FavouriteGifViewModel vm, TenorGif gif) {
        addFavouriteIfRoom(activity, vm, gif);
    }

    /**
     * Checks the in-memory favourites list, not the table. A null list means it has not been
     * loaded yet, and 40 is the cap. For example, with 39 favourites the add goes through and the
     * list reaches 40, after which every further add shows the error toast.
     */
    private static void addFavouriteIfRoom(Activity activity, FavouriteGifViewModel vm, TenorGif gif) {
        ArrayList<TenorGif> list = vm.getList(1).getValue();
        if (list != null) {
            if (list.size() >= 40) {
                AppUtils.showShortToast(activity, R.string.error_invalid);
            } else {
                vm.setFavourite(gif, true);
                AppUtils.showShortToast(activity, R.string.action_add_favourite);
            }
        } else {
            AppUtils.showShortToast(activity, R.string.error_try_later);
        }
    }

    /**
     * Sends a GET to the address returned by CdnConfig.route, forces the exchange with
     * getResponseCode and parses the body with readJson. Any exception, including a parse failure,
     * is logged and turns into null. The connection is disconnected either way.
     */
    private static JSONObject requestJson(String u) {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(CdnConfig.route(u));
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(false);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");

            conn.getResponseCode();
            return readJson(conn);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {

                conn.disconnect();

            }
        }
        return null;
    }

    /**
     * Builds a request for 16 results: the trending endpoint when the query is empty, otherwise
     * search with the query URL-encoded. A non-empty cursor, taken from the previous page's next
     * value, is appended unencoded as pos. For example, query "cat dog" with cursor "16" adds
     * q=cat+dog and pos=16, followed by the wide aspect-ratio, minimal media and device-language
     * parameters. Performs blocking network I/O.
     */
    public static JSONObject fetchGifs(String query, final String cursor) {
        StringBuilder sb = new StringBuilder();
        if (TextUtils.isEmpty(query)) {
            sb.append("https://g.tenor.com/v1/trending?key=YOUR_TENOR_API_KEY&limit=16");
        } else {
            sb.append("https://g.tenor.com/v1/search?key=YOUR_TENOR_API_KEY&limit=16&q=");
            try {
                sb.append(URLEncoder.encode(query, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // Java requires every platform to support UTF-8, so this raw fallback is not
                // expected to run.
                sb.append(query);
            }
        }
        if (!TextUtils.isEmpty(cursor)) {
            sb.append("&pos=");
            sb.append(cursor);

        }
        sb.append("&ar_range=wide&media_filter=minimal&locale=")
                .append(Locale.getDefault().getLanguage());
        return requestJson(sb.toString());
    }

    /**
     * Reads the whole response body as UTF-8 in 4096-character chunks, then parses it as one JSON
     * object. A body that is not a JSON object throws JSONException to requestJson.
     */
    private static JSONObject readJson(HttpURLConnection conn) throws JSONException {
        InputStream inputStream = null;
        char[] buffer = new char[4096];
        try {
            inputStream = new BufferedInputStream(conn.getInputStream());
            Reader input = new InputStreamReader(inputStream, "UTF-8");
            StringWriter writer = new StringWriter();

            int count;
            while (-1 != (count = input.read(buffer))) {
                writer.write(buffer, 0, count);
            }

            return new JSONObject(writer.toString());
        } catch (IOException ignore) {

        } finally {
            // Closing the buffered stream also closes the connection's input stream underneath it;
            // a failure to close is ignored.
            if (inputStream != null) {

                try {
                    inputStream.close();
                } catch (IOException ignore) {
                }
            }

        }
        return new JSONObject("");
    }

    /**
     * Reports a shared GIF and its search query to the registershare endpoint, and does nothing
     * when either is empty. The id is appended unencoded, the call is synchronous, and the
     * response is discarded.
     */
    public static void registerShare(final String id, final String query) {
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(query)) {
            return;
        }
        try {


            String surl = "https://g.tenor.com/v1/registershare?key=YOUR_TENOR_API_KEY&id=" +
                    id + "&q=" + URLEncoder.encode(query, "UTF-8");
            requestJson(surl);


        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
