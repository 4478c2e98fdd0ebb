/*
 * Decides when to ask the user to rate the app and shows the prompt dialog. The constructor loads
 * all state (dates, counters, version, rated and declined flags) from the package-named
 * SharedPreferences, and saveState writes it back. checkAndShowRating is meant to run once per
 * use: it updates and saves the counters, then builds the dialog only if every gate passes. The
 * static accessors expose the activity and the flag setters to the listener classes wired into
 * that dialog.
 */
package app.util;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.theme.ThemeManager;

import java.util.Date;

import live.aha.ui.MainActivity;
import live.aha.ui.R;

@SuppressLint("CommitPrefEdits")
public final class AppRater {

    private AppCompatActivity activity;

    private Date firstUseDate;
    private Date reminderDate;
    private int useCount;
    private int sigEventCount;
    private int currentVersion;

    private boolean ratedCurrentVersion;
    private boolean declinedToRate;

    static AppCompatActivity getActivity(AppRater self) {
        return self.activity;
    }

    /**
     * Sets the flag only; it reaches storage the next time saveState runs.
     */
    static void markDeclined(AppRater self) {
        self.declinedToRate = true;
    }

    static void markRated(AppRater self) {
        self.ratedCurrentVersion = true;
    }

    static void saveStateStatic(AppRater self) {
        self.saveState();
    }

    /**
     * Dates are stored as epoch milliseconds, with -1 for an unset date; the constructor maps -1
     * back to null.
     */
    private void saveState() {
        final SharedPreferences.Editor editor =
                activity.getSharedPreferences(activity.getPackageName(), 0).edit();
        editor.putLong("APPIRATER_FIRST_USE_DATE"     , firstUseDate  == null ? -1 : firstUseDate.getTime());
        editor.putLong("APPIRATER_REMINDER_REQUEST_DATE", reminderDate == null ? -1 : reminderDate.getTime());
        editor.putInt ("APPIRATER_USE_COUNT"          , useCount);
        editor.putInt ("APPIRATER_SIG_EVENT_COUNT"    , sigEventCount);
        editor.putInt ("APPIRATER_CURRENT_VERSION"    , currentVersion);
        editor.putBoolean("APPIRATER_RATED_CURRENT_VERSION", ratedCurrentVersion);
        editor.putBoolean("APPIRATER_DECLINED_TO_RATE"     , declinedToRate);
        editor.apply();
    }

    public AppRater(MainActivity x) {
        activity = x;

        final SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName(), 0);
        // Stored values are read only once the first-use key exists. On a fresh install every
        // field keeps its Java default (null dates, zero counts, false flags) until the first
        // save.
        if (prefs.contains("APPIRATER_FIRST_USE_DATE")) {
            long timeInMillis = prefs.getLong("APPIRATER_FIRST_USE_DATE", -1);
            if (-1 != timeInMillis) firstUseDate = new Date(timeInMillis);

            timeInMillis = prefs.getLong("APPIRATER_REMINDER_REQUEST_DATE", -1);
            if (-1 != timeInMillis) reminderDate = new Date(timeInMillis);

            useCount              = prefs.getInt("APPIRATER_USE_COUNT", 0);
            sigEventCount         = prefs.getInt("APPIRATER_SIG_EVENT_COUNT", 0);
            currentVersion        = prefs.getInt("APPIRATER_CURRENT_VERSION", 0);
            ratedCurrentVersion   = prefs.getBoolean("APPIRATER_RATED_CURRENT_VERSION", false);
            declinedToRate        = prefs.getBoolean("APPIRATER_DECLINED_TO_RATE", false);
        }
    }

    public final void checkAndShowRating() {
        final AppCompatActivity activity = this.activity;
        // The version code stays -1 if the package lookup fails.
        int version = -1;
        try {
            version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        currentVersion = version;

        final Date now = new Date();
        if (firstUseDate == null) firstUseDate = now;
        // The counter and first-use date are saved before any gate, so every call is counted even
        // when no dialog appears.
        ++useCount;
        // Example: first use on day 0 and the tenth call on day 4 pass both checks below, since
        // 259,200,000 ms is three days. The ninth call returns, because useCount is then 9.
        saveState();

        // Ask only after three days since first use and at least ten uses.
        if (now.getTime() - firstUseDate.getTime() < 259_200_000L
           || useCount < 10) return;

        if (sigEventCount < -1) return;

        // Either flag stops the prompt for as long as it stays set.
        if (declinedToRate) return;
        if (ratedCurrentVersion) return;
        // When a reminder date is stored, the dialog goes on only if that date lies at least one
        // day (86,400,000 ms) after now.
        if (reminderDate != null && reminderDate.getTime() - now.getTime() < 86_400_000L) return;


        final Dialog dialog = new Dialog(activity, R.style.dialog_special);
        AppUtils.setDialogDim(dialog, 0.75f);
        final WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.windowAnimations = R.style.anim_shake;

        final Resources res = activity.getResources();

        dialog.setContentView(R.layout.zappirater);
        TextView tv = dialog.findViewById(R.id.appirater_title);
		ThemeManager.applyHintTint(tv);
		tv = dialog.findViewById(R.id.appirater_message_area);
        tv.setText(res.getString(R.string.APPIRATER_MESSAGE));

        Button b = dialog.findViewById(R.id.appirater_rate_button);
		ThemeManager.applyViewTint(b);
        b.setText(res.getString(R.string.APPIRATER_RATE_BUTTON));


        b = dialog.findViewById(R.id.appirater_cancel_button);
		ThemeManager.applyViewTint(b);
        dialog.setCanceledOnTouchOutside(false);
        b.setOnClickListener(new RateListClickListener(this,dialog));

        b = dialog.findViewById(R.id.appirater_rate_button);
        b.setOnClickListener(new MarketClickListener(this,dialog));

        dialog.setOnCancelListener(new RatingCancelListener(this));
        dialog.show();
    }

}
