package com.velbetro.sayhi.profile;

import android.view.View;

import app.effect.GiftItem;

import com.melrabex.chatroulette.request.GiftListRequest;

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
        ReceivedGiftsActivity.GiftClickHandler handler = (ReceivedGiftsActivity.GiftClickHandler) listener;
        GiftItem item = GiftListRequest.gifts.get(position);
        item.sender.prepare();
        ReceivedGiftsActivity activity = handler.activity;
        ReceivedGiftsActivity.setSelectedGift(activity, item.gift);
        ReceivedGiftsActivity.setSelectedSender(activity, item.sender);
        activity.showDialog(0);
    }

}
