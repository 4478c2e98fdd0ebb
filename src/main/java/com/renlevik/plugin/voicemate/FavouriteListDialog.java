/*
 * Shows the user's favourited voice clips in a dialog and plays them on tap. loadFavourites reads
 * matching chat-provider rows, turns each row's JSON note into a FavouriteItem and posts the list
 * to favouriteList, whose observer hands it to the adapter. FavouriteAdapter binds the rows and
 * remembers which rows are expanded and which row carries the animated play icon.
 * PlaybackController owns one MediaPlayer, fetches each clip as a file through Glide, and reports
 * its integer play state through stateLiveData, which is observed together with the adapter.
 * Deleting a row is handed to ChatHistoryClearTask on CdnConfig.executor, and removeFavourite
 * reports it to the parent with a fragment result.
 */
package com.renlevik.plugin.voicemate;

import app.chat.CdnConfig;
import app.provider.ChatProvider2;
import app.theme.ThemeManager;
import app.ui.ClickDispatcher;
import app.ui.CropResultHandler;
import app.util.AppUtils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FavouriteListDialog extends DialogFragment {

    public static final int STATE_NONE = 0;

    /**
     * Selects rows whose title equals a fixed numeric value and whose myself column is 2, newest
     * _id first. A row whose note is not valid JSON is logged and skipped instead of failing the
     * whole load. The list goes out through postValue, so this can run on a worker thread and
     * observers still receive it on the main thread.
     */
    public static void loadFavourites(FavouriteListDialog dialog, Context context) {
        Cursor cursor = context.getContentResolver().query(ChatProvider2.CONTENT_URI, null, "title=? and myself=?", new String[]{String.valueOf(420456104), String.valueOf(2)}, "_id desc");

        ArrayList<FavouriteItem> arrayList = new ArrayList<>(cursor.getCount());
        // On an empty cursor moveToFirst fails and isAfterLast is already true, so the loop is
        // skipped and an empty list is posted.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            try {
                arrayList.add(new FavouriteItem(cursor));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            cursor.moveToNext();
        }
        dialog.favouriteList.postValue(arrayList);
        cursor.close();
    }

    public static final class FavouriteViewHolder extends RecyclerView.ViewHolder {

        public final TextView textView;
        public final SimpleExpandableViewGroup checkableGroup;
        public final ImageView iconView;
        public final ImageView audioIcon;
        public final View actionButton;

        public FavouriteViewHolder(View view) {
            super(view);
            textView = view.findViewById(android.R.id.text1);
            // The checkable group is taken as the text view's direct parent, so the item layout
            // must nest text1 straight inside a SimpleExpandableViewGroup or this cast fails.
            checkableGroup = (SimpleExpandableViewGroup) textView.getParent();
            iconView = view.findViewById(android.R.id.selectedIcon);
            audioIcon = view.findViewById(android.R.id.button1);
            actionButton = view.findViewById(android.R.id.button2);
        }
    }

    /**
     * Adapter over the favourite items. checkedItems, selectedItem and the indexOf lookups match
     * items by identity, because FavouriteItem does not override equals, so a list replaced
     * through updateList with freshly parsed items no longer matches earlier entries.
     */
    public static class FavouriteAdapter extends RecyclerView.Adapter<FavouriteViewHolder> {

        private final Fragment fragment;
        private ArrayList<FavouriteItem> items = new ArrayList<>();
        private final LayoutInflater inflater;

        private final PlaybackController playbackController;

        public FavouriteItem selectedItem = null;
        /**
         * 4 is the idle play state; while selectedState is 4 no row shows the animated icon.
         */
        public int selectedState = 4;
        /**
         * Items whose rows are expanded; onBindViewHolder restores each row's expanded state from
         * this set when the row is rebound.
         */
        public final HashSet<FavouriteItem> checkedItems = new HashSet<>();


        public FavouriteAdapter(Fragment fragment,
                         PlaybackController playbackController) {
            this.fragment = fragment;
            this.playbackController = playbackController;
            inflater = fragment.getLayoutInflater();
        }

        @NonNull
        @Override
        public final FavouriteViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Listeners are attached once per holder and read the position at click time, so a
            // recycled holder needs no new listeners in onBindViewHolder.
            View view = inflater.inflate(live.aha.n.voicemate.R.layout.item_favourite, parent, false);
            FavouriteViewHolder holder = new FavouriteViewHolder(view);
            // Kind 0 of ViewClickListener toggles this row's checkable group.
            holder.textView.setOnClickListener(new ViewClickListener(holder, 0));
            holder.checkableGroup.setOnExpandStateListener(new CropResultHandler(this, holder));
            // Kind 0 of TaggedClickListener calls onPlayClick with this adapter and holder.
            holder.audioIcon.setOnClickListener(new TaggedClickListener(0, this, holder));
            holder.actionButton.setOnClickListener(new ClickHandler(0, this, holder));
            return holder;
        }

        public static void onPlayClick(
                FavouriteAdapter adapter,
                FavouriteViewHolder holder) {
            // NO_POSITION (-1) comes back while the holder is being removed or awaits layout;
            // skipping it keeps items.get from throwing.
            final int pos = holder.getBindingAdapterPosition();
            if (pos >= 0) {
                final FavouriteItem item = adapter.items.get(pos);
                adapter.playbackController.togglePlay(item);
            }
        }

        /**
         * Passes the row's creation time and item to ChatHistoryClearTask on CdnConfig.executor;
         * nothing happens once the fragment has no activity.
         */
        public static void onActionClick(
                FavouriteAdapter adapter,
                FavouriteViewHolder holder) {
            final int pos = holder.getBindingAdapterPosition();
            if (pos >= 0) {
                final FavouriteItem item = adapter.items.get(pos);
                final long createTime = item.createdTime;
                final FragmentActivity activity = adapter.fragment.getActivity();
                if (activity != null) {
                    CdnConfig.executor.execute(new ChatHistoryClearTask(adapter, activity, createTime, item));
                }
            }
        }

        /**
         * State 1 clears the arrow, 2 shows the up arrow and 3 the down arrow. Only state 2 adds
         * the row's item to checkedItems; every other state, unknown ones included, removes it, so
         * only rows last reported as 2 come back expanded on rebind.
         */
        public static void onAudioStateChanged(
                FavouriteAdapter adapter,
                FavouriteViewHolder holder, int state) {
            if (state == 1) {
                holder.iconView.setImageDrawable(null);
            } else if (state == 2) {
                holder.iconView.setImageResource(live.aha.ui.R.drawable.arrow_up);
            } else if (state == 3) {
                holder.iconView.setImageResource(live.aha.ui.R.drawable.arrow_down);
            }
            final int pos = holder.getBindingAdapterPosition();
            if (pos >= 0) {
                final HashSet<FavouriteItem> set = adapter.checkedItems;
                if (state == 2) {
                    set.add(adapter.items.get(pos));
                } else {
                    set.remove(adapter.items.get(pos));
                }
            }
        }

        /**
         * Sends the creation time under EXTRA_REFERRER as the "rfav" fragment result, then removes
         * the item from the list by identity. Playback is stopped if this item was the one
         * playing, so the player does not keep going for a row that is gone.
         */
        public static void removeFavourite(
                FavouriteAdapter adapter,
                long createTime, FavouriteItem item) {
            final Bundle bundle = new Bundle();
            bundle.putLong(Intent.EXTRA_REFERRER, createTime);
            adapter.fragment.getParentFragmentManager().setFragmentResult("rfav", bundle);
            final int position = adapter.items.indexOf(item);
            if (position >= 0) {
                adapter.items.remove(position);
                adapter.notifyItemRemoved(position);
            }
            adapter.playbackController.stopIfCurrent(item);
            // The cast holds because onViewCreated builds an EmptyAwareFavouriteAdapter.
            if (adapter.getItemCount() == 0) {
                ((EmptyAwareFavouriteAdapter) adapter).emptyView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public final void onBindViewHolder(@NonNull FavouriteViewHolder holder, int position) {
            final FavouriteItem item = items.get(position);

            holder.textView.setText(item.content);

            boolean checked = checkedItems.contains(item);
            holder.checkableGroup.setExpanded(checked);

            final FavouriteItem currentSelectedItem = selectedItem;
            final ImageView audioIcon = holder.audioIcon;
            // Only the selected item, and only while its state is not 4, gets a freshly fetched
            // AnimationDrawable that is started here; every other row gets the static icon.
            if (item == currentSelectedItem && selectedState != 4) {
                final AnimationDrawable drawable = (AnimationDrawable) ThemeManager.getDrawableOrNull(fragment.getActivity(), live.aha.ui.R.drawable.chat_audio_play);
                audioIcon.setImageDrawable(drawable);
                drawable.start();
            } else {
                audioIcon.setImageResource(live.aha.ui.R.drawable.chat_audio_play_static);
            }
            String key = item.key;
            // INVISIBLE keeps the icon's space so the row layout does not shift; these are the
            // same null, empty and "0" keys that togglePlay refuses.
            if (key == null || key.isEmpty() || key.equals("0")) {
                audioIcon.setVisibility(View.INVISIBLE);
            } else {
                audioIcon.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Moves the playing marker and refreshes only the affected rows with payload "1", which
         * rebinds the icon alone. Example: A at position 0 is selected and B at 2 is tapped;
         * previousPosition is 0, selectedItem becomes B, rows 0 and 2 are notified, and row 0
         * rebinds with the static icon because A is no longer selected.
         */
        public final void updateSelection(FavouriteItem favouriteItem, int state) {
            if (favouriteItem == null) {
                // so it needs to update to none selected
                if (selectedItem != null) {
                    final int position = items.indexOf(selectedItem);
                    if (position >= 0) {
                        selectedItem = null;
                        notifyItemChanged(position, "1");
                    }
                }
            } else if (favouriteItem == selectedItem) {
                // no need to update if nothing changes
                if (state != selectedState) {
                    selectedState = state;
                    final int position = items.indexOf(selectedItem);
                    if (position >= 0) {
                        notifyItemChanged(position, "1");
                    }
                }
            } else {
                if (selectedItem != null) {
                    // has state changed, then clear&reset this
                    final int previousPosition = items.indexOf(selectedItem);
                    selectedItem = favouriteItem;
                    selectedState = state;
                    if (previousPosition >= 0) {
                        notifyItemChanged(previousPosition, "1");
                    }
                }
                selectedItem = favouriteItem;
                final int newPosition = items.indexOf(selectedItem);
                selectedState = state;
                if (newPosition >= 0) {
                    notifyItemChanged(newPosition, "1");
                }
            }
        }

        /**
         * Payload "1" swaps only the audio icon. Any other payload list, including the empty one
         * sent for a full change, goes to super, which calls the two-argument onBindViewHolder.
         * When several payloads are merged, only the first is checked.
         */
        @Override
        public final void onBindViewHolder(@NonNull FavouriteViewHolder holder, int position, @NonNull List<Object> payloads) {
            if (payloads.size() > 0 && payloads.get(0).equals("1")) {
                final FavouriteItem item = items.get(position);
                if (item == selectedItem && selectedState != 4) {
                    final AnimationDrawable drawable = (AnimationDrawable) ThemeManager.getDrawableOrNull(fragment.getActivity(), live.aha.ui.R.drawable.chat_audio_play);
                    holder.audioIcon.setImageDrawable(drawable);
                    drawable.start();
                } else {
                    holder.audioIcon.setImageResource(live.aha.ui.R.drawable.chat_audio_play_static);
                }
            } else {
                super.onBindViewHolder(holder, position, payloads);
            }
        }

        @Override
        public final int getItemCount() {
            return items.size();
        }

        /**
         * Keeps the given list object itself, so later removals in removeFavourite change the same
         * list that favouriteList holds; notifyDataSetChanged rebinds every row.
         */
        public final void updateList(ArrayList<FavouriteItem> itemList) {
            items = itemList;
            notifyDataSetChanged();
        }
    }

    /**
     * Plays one clip at a time through a single MediaPlayer. playState 4 means idle with
     * currentItem null, 1 is set while a clip is fetched, and 3 once the player starts; togglePlay
     * also treats 2 as active. Each change is posted to stateLiveData. released is set on the
     * view's ON_DESTROY so that stopIfCurrent and togglePlay then skip reset on the released
     * player.
     */
    final static class PlaybackController {

        int playState = 4;
        final MediaPlayer player;
        public MutableLiveData<Integer> stateLiveData = new MutableLiveData<>();
        private final Handler handler;
        public FavouriteItem currentItem = null;
        final Context context;
        private final Fragment fragment;
        boolean released = false;

        public PlaybackController(Fragment fragment) {
            this.fragment = fragment;
            // The no-argument Handler binds to the constructing thread's looper, the main thread
            // when built from onViewCreated; the Glide callbacks post their work to it.
            handler = new Handler();
            player = new MediaPlayer();
            context = fragment.getContext();
            // Reset returns the player to idle so that the next clip can set a new data source.
            player.setOnCompletionListener(mp -> {
                playState = 4;
                currentItem = null;
                mp.reset();
                stateLiveData.postValue(playState);
            });

            // Returning false makes MediaPlayer call the completion listener as well, which resets
            // again and posts 4.
            player.setOnErrorListener((mp, what, extra) -> {
                if (currentItem != null) {
                    resetPlaybackState(this);
                }
                return false;
            });
            // Fetching and preparing take time, so playback starts only if the fragment is still
            // resumed when preparation finishes.
            player.setOnPreparedListener(mp -> playWhenResumed(this, fragment, mp));
            // getViewLifecycleOwner works only once the view exists, so the controller must be
            // built in onViewCreated or later; the observer goes away with the view.
            fragment.getViewLifecycleOwner().getLifecycle().addObserver(new LifecycleEventObserver() {
                @Override
                public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                    onLifecycleEvent(PlaybackController.this, event);
                }
            });
        }

        /**
         * Forces idle: clears the item, resets the player and posts state 4. resetPlaybackState
         * runs the same steps.
         */
        public static void resetPlayback(PlaybackController controller) {
            controller.playState = 4;
            controller.currentItem = null;
            controller.player.reset();
            controller.stateLiveData.postValue(controller.playState);
        }

        public static void resetPlaybackState(PlaybackController controller) {
            controller.playState = 4;
            controller.currentItem = null;
            controller.player.reset();
            controller.stateLiveData.postValue(controller.playState);
        }

        /**
         * ON_PAUSE, when not already idle, clears the item, resets the player and posts 4, so no
         * audio runs while the dialog is not in front. ON_DESTROY releases the player, and
         * released then stops stopIfCurrent and togglePlay from resetting it.
         */
        public static void onLifecycleEvent(PlaybackController controller, Lifecycle.Event event) {
            if (event.equals(Lifecycle.Event.ON_PAUSE)) {
                if (controller.playState != 4) {
                    controller.playState = 4;
                    controller.currentItem = null;
                    controller.player.reset();
                    controller.stateLiveData.postValue(controller.playState);
                }
            } else if (event.equals(Lifecycle.Event.ON_DESTROY)) {
                controller.player.release();
                controller.released = true;
            }
        }

        /**
         * Example: a clip is tapped and the user leaves before preparation ends; isResumed is
         * false, so the state drops to 4 and the player is reset instead of started. The state is
         * posted in both branches.
         */
        public static void playWhenResumed(
                PlaybackController controller, Fragment fragment,
                MediaPlayer mp) {
            if (fragment.isResumed()) {
                controller.playState = 3;
                mp.start();

            } else {
                controller.playState = 4;
                controller.currentItem = null;
                controller.player.reset();
            }
            controller.stateLiveData.postValue(controller.playState);
        }

        /**
         * Acts only when this exact item is current and the state is not idle. Items with an empty
         * key are ignored, since togglePlay never makes them current.
         */
        public final void stopIfCurrent(FavouriteItem item) {
            if (item == null) {
                return;
            }
            final String key = item.key;
            if (TextUtils.isEmpty(key)) return;
            if (item == currentItem) {
                if (playState != 4) {
                    currentItem = null;
                    playState = 4;
                    if (!released) {
                        player.reset();
                    }
                    stateLiveData.postValue(playState);
                }
            }
        }

        /**
         * Tapping the current item while it is 1 just goes idle; while 2 or 3 it also resets the
         * player. Tapping another item while 1 makes it current and keeps 1; while 2 or 3 it
         * resets the player and sets 1; from idle it sets 1. A fetch starts only when the state
         * ends at 1, so each tap on another item starts a new fetch.
         */
        public final void togglePlay(FavouriteItem item) {
            if (item == null) {
                return;
            }
            final String key = item.key;
            if (TextUtils.isEmpty(key) || TextUtils.equals(key, "0")) {
                return;
            }
            final MediaPlayer mp = player;
            if (item == currentItem) {
                if (playState == 1) {
                    currentItem = null;
                    playState = 4;
                } else if (playState == 2 || playState == 3) {
                    currentItem = null;
                    playState = 4;
                    if (!released) {
                        mp.reset();
                    }
                }
            } else {
                if (playState == 1) {
                    currentItem = item;
                } else if (playState == 2 || playState == 3) {
                    currentItem = item;
                    playState = 1;
                    if (!released) {
                        mp.reset();
                    }
                } else {
                    currentItem = item;
                    playState = 1;
                }
            }
            stateLiveData.postValue(playState);
            // Fetches the clip as a file through Glide, then posts the result or failure to the
            // handler along with the item.
            if (playState == 1) {
                // Glide.with(fragment) ties the request to the fragment's lifecycle; the result
                // arrives only through the listener, not through the returned future.
                Glide.with(fragment).asFile()
                        .load(VoiceMateHelper.resolveUrl(key))
                        .listener(new DownloadCallback(this, item)).submit();
            }
        }

        /**
         * Glide listener for one item's clip. Both outcomes go to the controller's handler with the
         * item, and are dropped there if another item has become current meanwhile.
         */
        static final class DownloadCallback implements RequestListener<File> {
            final PlaybackController controller;
            final FavouriteItem item;

            DownloadCallback(PlaybackController controller, FavouriteItem item) {
                this.controller = controller;
                this.item = item;
            }

            /**
             * Posting moves both outcomes onto the controller's handler thread; returning false
             * leaves Glide's own handling of the request unchanged.
             */
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                controller.handler.post(new DispatchRunnable(0, this, item));
                return false;
            }

            @Override
            public boolean onResourceReady(File file, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                controller.handler.post(new MediaPrepareTask(this, item, file));
                return false;
            }
        }
    }

    /**
     * One favourite row parsed from its JSON note: "d" becomes content and "k" becomes the clip
     * key. optString gives "" for a missing field, so key is never null.
     */
    static final class FavouriteItem {

        public final String content, key;
        public final long createdTime;

        public FavouriteItem(Cursor cursor) throws JSONException {
            final String note = cursor.getString(cursor.getColumnIndex("note"));
            createdTime = cursor.getLong(cursor.getColumnIndex("created"));

            final JSONObject json = new JSONObject(note);
            content = json.optString("d");
            key = json.optString("k");
            json.optInt("gt");
            json.optString("n", "1");
        }
    }


    /**
     * Filled by loadFavourites with postValue and observed in onViewCreated; LiveData hands the
     * latest list to a new observer even if the load finished before the view existed.
     */
    private final MutableLiveData<ArrayList<FavouriteItem>>
            favouriteList = new MutableLiveData<>();


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run before the dialog is created, which is why it is called in onCreate.
        setStyle(STYLE_NO_FRAME, live.aha.ui.R.style.Theme_Transparent);
        final Context context = getContext();
        if (context != null) {
            CdnConfig.executor.execute(new DispatchRunnable(2, this, context));
        }
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A touch outside the dialog cancels it.
        AppUtils.setDialogDim(getDialog(), 0.65f);
        getDialog().setCanceledOnTouchOutside(true);
        View v = inflater.inflate(live.aha.n.voicemate.R.layout.voice_mate_layout_favourite_list, container, false);
        v.setBackgroundResource(live.aha.n.voicemate.R.drawable.bkg_voice_mate);
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Portrait: screen width minus 30dp wide and 600dp tall. Landscape: a square whose side is
        // the shorter display side minus 30dp, so a 2400x1080 display gives 1080 minus 30dp on
        // each side.
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            getDialog().getWindow().setLayout(AppUtils.getScreenWidth(getActivity()) - AppUtils.dpToPx(getActivity(), 30), AppUtils.dpToPx(getActivity(), 600));
        } else {
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int[] widthHeight = {size.x, size.y};
            getDialog().getWindow().setLayout(Math.min(widthHeight[0], widthHeight[1]) - AppUtils.dpToPx(getActivity(), 30), Math.min(widthHeight[0], widthHeight[1]) - AppUtils.dpToPx(getActivity(), 30));
        }
        TextView emptyView = view.findViewById(live.aha.n.voicemate.R.id.tv_empty_list);
        int emptyPadding = AppUtils.dpToPx(getActivity(), 80);
        VoiceMateHelper.stateLiveData.observe(getViewLifecycleOwner(), new EmptyStateObserver(this, emptyView, emptyPadding));

        final RecyclerView mListView = view.findViewById(live.aha.n.voicemate.R.id.list_hotlist);
        mListView.setLayoutManager(new LinearLayoutManager(getContext()));

        // The controller and adapter are built for each view, and their observers use the view
        // lifecycle owner, so they stop with the view.
        final PlaybackController playbackController = new PlaybackController(this);
        final EmptyAwareFavouriteAdapter adapter =
                new EmptyAwareFavouriteAdapter(this,
                        playbackController, emptyView);

        playbackController.stateLiveData.observe(getViewLifecycleOwner(),
                new CounterUpdater(0, adapter, playbackController));
        favouriteList.observe(getViewLifecycleOwner(), new FavouriteListObserver(emptyView, adapter));
        mListView.setAdapter(adapter);
        view.findViewById(live.aha.n.voicemate.R.id.bt_close).setOnClickListener(new ClickDispatcher(this, 0));
    }
}
