/*
 * Shows the recent-chats list. onCreateView builds the list with whatever adapter field exists,
 * which is null on first creation. onViewStateRestored then creates the CursorSelectAdapter once
 * per fragment instance from MainActivity's controller and subscribes it to a ViewModel-held
 * cursor over StatusProvider. Each delivered cursor toggles the empty-state view and is handed to
 * the adapter. onViewCreated separately wires the voice-mate header: a click action, an unread
 * indicator driven by ChatDataHelper.updateLiveData, and a looping Lottie icon.
 */
package app.chats;

import android.app.Application;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import app.action.ActionClickListener;
import app.adapter.CursorSelectAdapter;
import app.cursor.CursorLiveData;
import app.cursor.CursorViewModel;
import app.provider.StatusProvider;
import call.SplitterItemDecoration;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieListener;
import com.velbetro.sayhi.ChatDataHelper;
import com.velbetro.sayhi.PreferenceSummaryObserver;

import live.aha.ui.MainActivity;
import live.aha.ui.MainBottomController;
import live.aha.ui.R;
import live.aha.ui.TrackingInstant;

import org.jetbrains.annotations.NotNull;

public class ChatsFragment extends Fragment {
    public ChatsFragment() {
    }

    private RecyclerView chatList;
    private CursorSelectAdapter adapter;
    private View emptyView;
    /**
     * This stays null until the first onViewStateRestored, and that null is the test for whether
     * the adapter still has to be created.
     */
    private MainBottomController chatManager;
    /**
     * These are the columns ChatsCursorSource asks StatusProvider for.
     */
    public static final String[] PROJECTION = {
            "_id",
            "myself",
            "created",
    };

    /**
     * Returns null until onViewStateRestored has run once for this fragment instance.
     */
    public final CursorSelectAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_chats, container, false);
        chatList = rootView.findViewById(R.id.list_recent);
        chatList.setLayoutManager(MainBottomController.createLinearLayoutManager());
        chatList.addItemDecoration(new SplitterItemDecoration(getActivity()));
        chatList.setItemAnimator(new DefaultItemAnimator());
        // Null on the first pass; a view made again for this instance gets the existing adapter.
        chatList.setAdapter(adapter);
        emptyView = rootView.findViewById(R.id.tv_empty);
        return rootView;
    }

    @Override
    public final void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final var voiceMate = view.findViewById(R.id.voice_mate);
        voiceMate.setOnClickListener(new ActionClickListener(this, 1));
        final var updates = ChatDataHelper.updateLiveData;
        // Seeds the shared LiveData with a placeholder so the observer below has a value to
        // receive even if nothing else has posted yet; postValue is asynchronous, so the value
        // lands after this method returns.
        if (updates.getValue() == null) {
            updates.postValue(new Object());
        }
        final var unreadView = (ImageView) voiceMate.findViewById(R.id.iv_unread_view);
        updates.observe(getViewLifecycleOwner(),
                new PreferenceSummaryObserver(this, unreadView, 1));
        final var iconView = (ImageView) voiceMate.findViewById(android.R.id.icon);
        // The drawable is attached at once and stays blank until VoiceMateIconListener receives
        // the composition loaded from the raw resource and starts it.
        final var drawable = new LottieDrawable();
        LottieListener<LottieComposition> iconListener = new VoiceMateIconListener(drawable);
        LottieCompositionFactory.fromRawRes(getContext(), R.raw.voice_mate_icon).addListener(iconListener);
        iconView.setImageDrawable(drawable);
    }

    /**
     * Describes the chats query for CursorLiveData: which columns to read and which content URI to
     * read them from.
     */
    public static final class ChatsCursorSource extends CursorLiveData.ContentQuery {

        @Override
        public @NonNull final String[] getProjection() {
            return PROJECTION;
        }

        @Override
        public @NonNull final Uri getContentUri() {
            // buildUpon().build() returns an equal Uri as a new object.
            return StatusProvider.CONTENT_URI.buildUpon().build();
        }

        public ChatsCursorSource(@NonNull final Application application) {
            super(application);
        }
    }

    /**
     * Holds the chats cursor LiveData across configuration changes, supplying ChatsCursorSource
     * through createLiveData and exposing the inherited liveData field through getDataSource.
     */
    public static final class ChatsViewModel extends CursorViewModel {
        public ChatsViewModel(@NotNull Application application) {
            super(application);
        }

        @Override
        protected final CursorLiveData createLiveData(@NotNull Application application) {
            return new ChatsCursorSource(application);
        }

        public final CursorLiveData getDataSource() {
            return liveData;
        }
    }

    @Override
    public final void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        try {
            // This branch runs once per fragment instance; when the view is recreated,
            // onCreateView has already reattached the existing adapter, so only the observer below
            // is registered again.
            if (this.chatManager == null) {
                final MainActivity mainActivity = ((MainActivity) this.getActivity());
                this.chatManager = mainActivity.getController();
                adapter = new CursorSelectAdapter(mainActivity, chatManager);
                chatList.setAdapter(adapter);
                ((TrackingInstant) mainActivity.getApplicationContext()).onMainActivityReady(mainActivity);
            }
            // The observer is tied to getViewLifecycleOwner, so LiveData drops it when the view is
            // destroyed and each new view gets exactly one.
            new ViewModelProvider(this).get(ChatsViewModel.class)
                    .getDataSource().observe(getViewLifecycleOwner(), cursor -> {
                        // A null cursor is treated like an empty one: the empty view is shown with
                        // the chats illustration as its top drawable.
                        if (cursor != null) {
                            if (cursor.getCount() > 0) {
                                emptyView.setVisibility(View.GONE);
                            } else {
                                emptyView.setVisibility(View.VISIBLE);
                                ((TextView)emptyView).setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.empty_chats, 0, 0);
                            }
                        } else {
                            emptyView.setVisibility(View.VISIBLE);
                            ((TextView)emptyView).setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.empty_chats, 0, 0);
                        }
                        // The cursor is passed to the adapter in every case, including null.
                        adapter.setCursor(cursor);
                    });
        } catch (Exception e) {
        }
    }
}
