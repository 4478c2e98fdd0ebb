/*
 * Click handler for the rating dialog that opens this app's store page and records the rating as
 * done.
 */
package app.util;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.velbetro.sayhi.ChatDataHelper;

final class MarketClickListener implements View.OnClickListener {
	
	final AppRater owner;
	final Dialog dlg;

	MarketClickListener(AppRater owner, Dialog dlg){
		this.owner = owner;
		this.dlg = dlg;
	}
	@Override
	public final void onClick(View v) {
		final Dialog dlg = this.dlg;
		final AppRater self = owner;
		try {
			final Uri uri = Uri.parse("market://details?id=" + AppRater.getActivity(self).getPackageName());
			final Intent goToMarket =  new Intent(Intent.ACTION_VIEW).setData(uri);
			// Pins the intent to the Play Store package when it is installed; otherwise any
			// handler of the market scheme may open it.
			if (ChatDataHelper.isPackageInstalled(AppRater.getActivity(self), "com.android.vending")) {
				goToMarket.setPackage("com.android.vending");
			}
			// If no activity can open the link this throws, and the catch still marks the app
			// rated and saves.
			AppRater.getActivity(self).startActivity(goToMarket);
			AppRater.markRated(self);
			AppRater.saveStateStatic(self);
			dlg.dismiss();
		} catch (Exception e) {
			// mark the dialog as not show again
			AppRater.markRated(self);
			// save the preferences
			AppRater.saveStateStatic(self);
			// dismiss the dialog (if it hasn't thrown)
			try{dlg.dismiss();}catch(Exception x){}
		}
	} 
}
