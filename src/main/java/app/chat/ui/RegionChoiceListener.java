package app.chat.ui;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import app.chat.UserPrefs;

import java.util.ArrayList;

import live.aha.ui.MainActivity;

/**
 * A row of the region picker (ChatDialogs.showRegionPicker). Row 0 goes back to the region of the
 * user's country, row 1 is the whole world, any other row is that region; the choice holds for the
 * matches that follow, and the picker closes.
 */
final class RegionChoiceListener implements DialogInterface.OnClickListener {
    final ArrayList<String> regions;
    final MainActivity activity;
    final AlertDialog dialog;

    RegionChoiceListener(ArrayList<String> regions, MainActivity activity, AlertDialog dialog) {
        this.regions = regions;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface unused, int which) {
        // A row being rebound has no position yet.
        if (which < 0 || which >= regions.size()) {
            return;
        }
        if (which == 0) {
            // The next UserPrefs.getRegion works it out from the country again.
            UserPrefs.setCachedRegion(null);
            dialog.dismiss();
        } else if (which == 1) {
            UserPrefs.setCachedRegion("region_Global");
            dialog.dismiss();
        } else {
            ChatDialogs.onPointsResult(0, activity, regions.get(which), dialog);
        }
    }
}
