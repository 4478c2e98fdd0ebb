/*
 * Fades out the history button once the user has scrolled away from the first item of a chat list
 * holding at least 300 items.
 */
package com.velbetro.sayhi;

import android.view.View;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

final class ChatOfficialScrollListener extends RecyclerView.OnScrollListener {
final ChatOfficialActivity activity;
final LinearLayoutManager layoutManager;

ChatOfficialScrollListener(final ChatOfficialActivity activity,
		final LinearLayoutManager lm) {
	this.activity = activity;
	this.layoutManager = lm;
}

@Override
public final void onScrollStateChanged(@NonNull RecyclerView recyclerView,
		int newState) {
	// A first fully visible position above 0 means the top item is partly or wholly off screen;
	// for example, position 4 with 320 items hides the button, while 250 items leaves it shown.
	if (layoutManager.findFirstCompletelyVisibleItemPosition() > 0) {
		if (ChatOfficialActivity.getAdapter(activity).getItemCount() >= 300
				&& ChatOfficialActivity.getHistoryButton(activity).getVisibility() == View.VISIBLE) {
			// The VISIBLE check above keeps the fade from replaying on later scroll state changes
			// once the button is GONE.
			ChatOfficialActivity.getHistoryButton(activity).setVisibility(View.GONE);
			ChatOfficialActivity.getHistoryButton(activity).startAnimation(
					AnimationUtils.loadAnimation(
					activity, android.R.anim.fade_out));
		}
	}
}

}
