/*
 * Shows match history as a three-column grid. Unlike the chats screen, MatchHistoryAdapter is
 * created anew in onCreateView each time the view is built. onViewStateRestored subscribes a
 * CursorObserver to the ViewModel's cursor over SnapshotProvider. applyCursor is a static entry
 * that takes the fragment explicitly, toggles its empty-state view for a cursor and swaps that
 * cursor into its adapter. Because it reads emptyView and adapter, it needs the view to exist.
 */
package app.chats;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.MatchHistoryAdapter;
import app.banner.CursorObserver;
import app.cursor.CursorLiveData;
import app.cursor.CursorViewModel;
import app.provider.SnapshotProvider;

import live.aha.ui.MainActivity;
import live.aha.ui.R;

import org.jetbrains.annotations.NotNull;

public class HistoryFragment extends Fragment {
    private RecyclerView historyList;
    private MatchHistoryAdapter adapter;
    private View rootView;
    private View emptyView;
    public HistoryFragment() {
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_history, container, false);
        historyList = rootView.findViewById(R.id.list_history);
        // A span count of 3 places three cells in each row.
        historyList.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        // The host must be MainActivity; any other activity makes this cast throw
        // ClassCastException.
        adapter = new MatchHistoryAdapter(getActivity(), ((MainActivity) getActivity()).getController());
        historyList.setAdapter(adapter);
        emptyView = rootView.findViewById(R.id.tv_empty);
        return rootView;
    }

    public static final class HistoryCursorSource extends CursorLiveData.ContentQuery {

        @Override
        public final @NonNull String[] getProjection() {
            // The projection comes from the adapter, so the query returns the columns the adapter
            // declares.
            return MatchHistoryAdapter.PROJECTION;
        }

        @Override
        public final @NonNull Uri getContentUri() {
            return SnapshotProvider.CONTENT_URI.buildUpon().build();
        }

        public HistoryCursorSource(Application application) {
            super(application);
        }
    }

    public static final class HistoryViewModel extends CursorViewModel {
        public HistoryViewModel(@NotNull Application application) {
            super(application);
        }

        @Override
        protected final CursorLiveData createLiveData(@NotNull Application application) {
            return new HistoryCursorSource(getApplication());
        }

        public final CursorLiveData getDataSource() {
            return liveData;
        }
    }

    @Override
    public final void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        try {
            // Registered against the view lifecycle, so a recreated view gets a fresh observer and
            // the old one is removed with the old view.
            new ViewModelProvider(this).get(HistoryViewModel.class)
                    .getDataSource().observe(getViewLifecycleOwner(), new CursorObserver(this, 1));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null cursor is handled like an empty one, showing the empty view with the history
     * illustration; in either case the cursor, even null, goes to swapCursor.
     */
    public static void applyCursor(@NonNull HistoryFragment f, Cursor cursor) {
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                f.emptyView.setVisibility(View.GONE);
            } else {
                f.emptyView.setVisibility(View.VISIBLE);
                ((TextView)f.emptyView).setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.empty_history, 0, 0);
            }
        } else {
            f.emptyView.setVisibility(View.VISIBLE);
            ((TextView)f.emptyView).setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.empty_history, 0, 0);
        }
        f.adapter.swapCursor(cursor);
    }

    public final MatchHistoryAdapter getAdapter() {
        return adapter;
    }
}
