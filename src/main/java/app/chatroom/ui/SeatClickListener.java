/*
 * Forwards a tap on a seat avatar to SeatAdapter.onSeatClick with the adapter and holder given at
 * construction, so the seat position is read at tap time.
 */
package app.chatroom.ui;

import android.view.View;

public final class SeatClickListener implements View.OnClickListener {

    public final SeatAdapter.SeatViewHolder holder;
    public final SeatAdapter seatAdapter;

    public SeatClickListener(SeatAdapter seatAdapter, SeatAdapter.SeatViewHolder holder) {
        this.seatAdapter = seatAdapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        SeatAdapter.onSeatClick(seatAdapter, holder);
    }
}
