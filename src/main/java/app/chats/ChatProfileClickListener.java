/*
 * Handles a tap on a chat row's profile area by reading the tapped row's user id from the
 * adapter's items. If that user's profile is cached, it opens the profile screen through the
 * handler's activity-result launcher. If not, it requests a load (only while connected) and shows
 * a try-later toast. It relies on the adapter's click target being a ProfileClickHandler, which
 * supplies both the hosting fragment and the launcher.
 */
package app.chats;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.chats.ChatSheet.ChatListAdapter;
import app.chats.ChatSheet.ChatViewHolder;
import app.util.AnimHelper;
import app.util.AppUtils;

import com.velbetro.sayhi.SessionManager;
import com.velbetro.sayhi.profile.ProfileOthersNewActivity;

import live.aha.ui.R;
import live.aha.ui.TrackingInstant;

final class ChatProfileClickListener implements View.OnClickListener {
    final ChatListAdapter adapter;
    final ChatViewHolder holder;

    ChatProfileClickListener(ChatListAdapter adapter, ChatViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // With no click target there is nowhere to route the tap, so it is ignored.
        if (ChatListAdapter.getClickTarget(adapter) == null) return;
        final int position = holder.getBindingAdapterPosition();
        // NO_POSITION means the holder is no longer bound to a row, for example during removal, so
        // there is no item to read an id from.
        if (position != RecyclerView.NO_POSITION) {
            ProfileClickHandler handler = (ProfileClickHandler) ChatListAdapter.getClickTarget(adapter);
            String userId = ChatListAdapter.getItems(adapter).get(holder.getBindingAdapterPosition()).id;
            Fragment fragment = handler.fragment;
            // The profile screen opens only for users whose profile is already cached; otherwise a
            // load is requested and the user is told to try later.
            if (TrackingInstant.getCachedProfile(fragment.getActivity(), userId) == null) {
                // Profile not available locally: request it and ask the user to retry
                if (TrackingInstant.isConnected()) {
                    SessionManager.getInstance().loadUserProfile(fragment.getActivity(), new ProfileLoadCallback(), userId);
                }
                // This toast is shown whether or not a load was started, so a tap made while
                // offline still gets feedback.
                AppUtils.showToast(fragment.getActivity(), R.string.error_try_later);
            } else {
                Intent intent = new Intent(fragment.getActivity(), ProfileOthersNewActivity.class);
                intent.putExtra("live.aha.dt", userId);
                intent.putExtra("live.aha.dt8", 6);
                handler.launcher.launch(intent);
                AnimHelper.applyEnterTransition(fragment.getActivity());
            }
        }
    }
}
