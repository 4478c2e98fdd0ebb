package app.chats;

import android.app.Application;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.FriendListAdapter;
import app.cursor.CursorLiveData;
import app.cursor.CursorViewModel;
import app.effect.UserProfile;
import app.provider.ChatListProvider;
import app.util.ProfileNavigator;
import call.SplitterItemDecoration;

import com.velbetro.sayhi.ChatDataHelper;

import live.aha.ui.MainActivity;
import live.aha.ui.MainBottomController;
import live.aha.ui.R;

/**
 * The friends page of the main screen's panel (page 3): the friend list kept in the phonebook
 * table, newest first. A tap opens the chat with that friend; a long press enters the edit mode
 * of FriendListAdapter, where a row's remove button deletes the friend.
 */
public class MessageFragment extends Fragment implements View.OnClickListener {
    private RecyclerView friendList;
    private View emptyView;
    private FriendListAdapter adapter;

    public MessageFragment() {
    }

    public final FriendListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.layout_list, container, false);
        friendList = rootView.findViewById(android.R.id.list);
        friendList.setLayoutManager(MainBottomController.createLinearLayoutManager());
        friendList.addItemDecoration(new SplitterItemDecoration(getActivity()));
        emptyView = rootView.findViewById(android.R.id.empty);
        emptyView.setVisibility(View.GONE);
        // The host is MainActivity, whose controller shows the edit bar for this page.
        final MainActivity activity = (MainActivity) getActivity();
        adapter = new FriendListAdapter(activity, activity.getController(), this);
        friendList.setAdapter(adapter);
        return rootView;
    }

    @Override
    public final void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        new ViewModelProvider(this).get(FriendsViewModel.class).getDataSource()
                .observe(getViewLifecycleOwner(), cursor -> {
                    emptyView.setVisibility(cursor == null || cursor.getCount() == 0 ? View.VISIBLE : View.GONE);
                    adapter.swapCursor(cursor);
                });
    }

    /**
     * A row: outside the edit mode, opens the chat with the friend.
     */
    @Override
    public final void onClick(View row) {
        final int position = friendList.getChildAdapterPosition(row);
        if (position == RecyclerView.NO_POSITION || adapter.getState() != 0) {
            return;
        }
        final UserProfile friend = adapter.getFriend(position);
        if (friend != null) {
            ProfileNavigator.openChat(getActivity(), friend);
        }
    }

    /**
     * The phonebook table with the columns FriendListAdapter reads (0 the id, 2 the last update).
     */
    public static final class FriendsCursorSource extends CursorLiveData.ContentQuery {
        public FriendsCursorSource(@NonNull Application application) {
            super(application);
        }

        @NonNull
        @Override
        public String[] getProjection() {
            return ChatDataHelper.typeProjection;
        }

        @NonNull
        @Override
        public Uri getContentUri() {
            return ChatListProvider.CONTENT_URI;
        }
    }

    public static final class FriendsViewModel extends CursorViewModel {
        public FriendsViewModel(@NonNull Application application) {
            super(application);
        }

        @Override
        protected CursorLiveData createLiveData(@NonNull Application application) {
            return new FriendsCursorSource(application);
        }

        public CursorLiveData getDataSource() {
            return liveData;
        }
    }
}
