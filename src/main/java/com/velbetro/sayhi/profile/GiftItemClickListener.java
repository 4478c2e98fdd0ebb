/*
 * Handles a tap on a received-gift row. It looks up the gift at the row's current adapter position
 * in the shared GiftListRequest.gifts list and resolves the gift's sender. It stores the gift
 * image and sender on the activity, then opens dialog 0. The adapter and view holder are kept so
 * the click listener and position are read at click time, not when this listener is built.
 */
package com.velbetro.sayhi.profile;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.effect.GiftItem;
import app.effect.UserProfile;

import com.melrabex.chatroulette.request.GiftListRequest;
import com.velbetro.sayhi.FriendManager;

final class GiftItemClickListener implements View.OnClickListener  {

    final ReceivedGiftsActivity.GiftAdapter group;
    final ReceivedGiftsActivity.GiftViewHolder holder;

    GiftItemClickListener(ReceivedGiftsActivity.GiftAdapter group, ReceivedGiftsActivity.GiftViewHolder holder) {
        this.group = group;
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        ReceivedGiftsActivity.GiftAdapter.OnGiftClickListener listener = ReceivedGiftsActivity.GiftAdapter.getClickListener(group);
        int position = holder.getAdapterPosition();
        // NO_POSITION means the row was removed or is not yet laid out; indexing the gift list
        // with it would throw, so the tap is dropped.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // The cast assumes the adapter's listener is a GiftClickHandler; any other listener type
        // throws ClassCastException here.
        ReceivedGiftsActivity.GiftClickHandler handler = (ReceivedGiftsActivity.GiftClickHandler) listener;
        GiftItem item = GiftListRequest.gifts.get(position);
        ReceivedGiftsActivity activity = handler.activity;
        // The sender is the gift's "f" id; its name ("n") stands in while no profile is stored, last
        // seen when the gift was sent.
        UserProfile sender = FriendManager.getFriendFromDb(activity, item.label);
        if (sender == null) {
            sender = new UserProfile(item.label, item.note, 0);
            sender.setLastSeen(item.timestamp);
        }
        ReceivedGiftsActivity.setSelectedGift(activity, item.image);
        ReceivedGiftsActivity.setSelectedSender(activity, sender);
        activity.showDialog(0);
    }

}
