package app.util;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.velbetro.sayhi.RateListActivity;

final class RateListClickListener implements View.OnClickListener {

	final AppRater owner;
	final Dialog dlg;

	RateListClickListener(AppRater owner, Dialog dlg){
		this.owner = owner;
		this.dlg = dlg;
	}

	@Override
	public final void onClick(View v) {
		// The prompt is marked declined and saved before launching, so it stays hidden from then
		// on. The dialog is dismissed only after startActivity returns.
		final AppRater self = this.owner;
		// mark the dialog to not show again
		AppRater.markDeclined(self);
		// save the preferences
		AppRater.saveStateStatic(self);
		// start the activity
		final Intent rateList = new Intent(AppRater.getActivity(self), RateListActivity.class);
		rateList.putExtra("live.aha.dt", 3);
		AppRater.getActivity(self).startActivity(rateList);
		// dismiss the dialog
		try{dlg.dismiss();}catch(Exception e){}
	} 
}
