/*
 * Main settings screen. The activity hosts a preference fragment, builds the country-code dialog,
 * listens for two app broadcasts while started, and handles results from the quiet-hours and
 * account screens. The fragment wires each preference to a click or change handler and fills the
 * summaries for quiet hours and blur mode. On API 26 and above it opens the system ringtone
 * picker, seeded with the sound of the "aha_notif" channel, which is created first if missing.
 * Static helpers format the quiet hours, show the logout dialog and route preference keys to their
 * screens or dialogs.
 */
package com.velbetro.sayhi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.MutableLiveData;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import app.banner.ChatItemBinder;
import app.chat.AboutPreferenceListener;
import app.chat.ChatDialogClickListener;
import app.chat.EmptyDialogClickListener;
import app.chat.PreferenceClickHandler;
import app.chat.RingtonePickerHandler;
import app.chat.RingtonePickerResultCallback;
import app.chat.SettingsDialogClickListener;
import app.chat.SettingsDialogNoOpListener;
import app.chat.SettingsEntryClickHandler;
import app.chat.SettingsResultHandler;
import app.chat.UserPrefs;
import app.listeners.ActivityNavigator;
import app.theme.ThemeManager;
import app.util.AnimHelper;
import app.util.AppUtils;
import app.util.NotificationUtils;

import com.velbetro.sayhi.profile.SilentPeriodActivity;

import common.customview.CustomAlertBuilder;

import live.aha.ui.AboutActivity;
import live.aha.ui.BlockListActivity;
import live.aha.ui.R;

@SuppressLint("NewApi")
public class SettingsNewActivity extends SwipeActionBarActivity {

    /** Read by the settings handlers (the same pattern as UserPrefs.DEFAULT_VALUE); no behaviour hangs on it. */
    public static final int DEFAULT_VALUE = 0;


    /**
     * Registered in onStart and unregistered in onStop, so broadcasts arrive only while the screen
     * is visible. "live.aha.emsg" intents go to ChatItemBinder, and "aha.asdnm" shows its
     * "live.aha.dt" extra as a toast. Any exception, including one from a null action, is printed
     * and dropped.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context c, Intent intent) {
            try {
                final String action = intent.getAction();
                if (action.equals("live.aha.emsg")) {
                    ChatItemBinder.handleLaunchIntent(SettingsNewActivity.this, intent);
                } else if (action.equals("aha.asdnm")) {
                    String msg = intent.getStringExtra("live.aha.dt");
                    AppUtils.showLongToast(SettingsNewActivity.this, msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 1501 and 1502 are the request codes used by handlePreferenceClick; other codes,
        // and result codes not handled here, go to the superclass.
        switch (requestCode) {
            case 1501:
                if (resultCode == RESULT_OK) {
                    // The quiet hours were saved: the entry's summary shows them again.
                    final androidx.fragment.app.Fragment f = getSupportFragmentManager().findFragmentById(R.id.content);
                    // The summary is refreshed only if a SettingsFragment is in the content
                    // container; otherwise it is left as it was.
                    if (f instanceof SettingsFragment) {
                        ((SettingsFragment) f).findPreference("pre_silent_period").setSummary(getSilentPeriodText(this));
                    }
                } else {
                    super.onActivityResult(requestCode, resultCode, data);
                }
                break;
            case 1502:
                // RESULT_FIRST_USER from the account screen is passed on to this screen's caller
                // and closes this screen too.
                if (resultCode == Activity.RESULT_FIRST_USER) {
                    this.setResult(Activity.RESULT_FIRST_USER);
                    finish();
                } else if (resultCode == 167) {
                    // The delete-account dialog's feedback button (see DialogFinishListener).
                    ActivityNavigator.sendFeedback(this);
                } else {
                    super.onActivityResult(requestCode, resultCode, data);
                }
                break;
            case 5:// ring tone
                // The call makes sure the "aha_notif" channel exists, creating it if absent.
                if (ensureNotificationSound(this) != null) {
                    try {
                        throw new NullPointerException();
                    } catch (Exception ignored) {
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }




    @Override
    public final void onBackPressed() {
        // Right-to-left layouts slide the next screen in from the right and the current one out to
        // the left; other layouts use the opposite direction.
        super.onBackPressed();
        if (AppUtils.isRtl(this)) {
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else {
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeManager.inflateThemedView(this, R.layout.layout_settings_new, true);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(toolbar.getContext().getText(R.string.action_settings));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        // The fragment is added with tag "settings" only on first creation; after recreation the
        // fragment manager restores it.
        if (getSupportFragmentManager().findFragmentById(R.id.content) == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.content, new SettingsFragment(), "settings");
            ft.commit();
        }

    }

    @Override
    protected final Dialog onCreateDialog(int id) {
        return this.onCreateDialog(id, null);
    }

    @Override
    protected final void onDestroy() {
        // The broadcast receiver is already unregistered in onStop, so nothing more is released
        // here.
        super.onDestroy();
    }

    @Override
    protected final Dialog onCreateDialog(int id, Bundle b) {

        return switch (id) {
            // Item clicks go to SettingsDialogClickListener in mode 1, which receives the index of
            // the chosen entry from the country-code array.
            case 2 -> // select country code
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.select_country_code)
                            .setItems(R.array.entryvalues_country_code, new SettingsDialogClickListener(1,this))
                            .create();

            default -> null;
        };
    }


    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes the screen with a transition and returns true; other items go to
        // the superclass.
        if (item.getItemId() == android.R.id.home) {
            AnimHelper.finishWithTransition(this, false);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }


    /**
     * Routes a preference key to its action; unknown keys do nothing, and key must be non-null
     * because equals is called on it. The quiet-hours and account screens are opened for results
     * 1501 and 1502, which onActivityResult handles.
     */
    static void handlePreferenceClick(Activity activity, String key) {

        if (key.equals("pre_clear_history")) {
            new CustomAlertBuilder(activity, 1)
                    .setTitle(R.string.title_select_action)
                    .setMessage(R.string.title_clear_history)
                    .setPositiveButton(R.string.yes, new ClearHistoryListener(activity))
                    .setNegativeButton(R.string.no, new EmptyDialogClickListener())
                    .show();
        } else if (key.equals("pre_logout")) {
            showLogoutDialog(activity);
        } else if (key.equals("pre_block_list")) {
            activity.startActivity(new Intent(activity, BlockListActivity.class));
        } else if (key.equals("pre_select_country_code")) {
            activity.showDialog(2);
        } else if (key.equals("pre_feedback")) {
            ActivityNavigator.sendFeedback(activity);
        } else if (key.equals("pre_silent_period")) {
            activity.startActivityForResult(new Intent(activity, SilentPeriodActivity.class), 1501);
        } else if (key.equals("pre_account")) {
            activity.startActivityForResult(new Intent(activity, SettingsAccountNewActivity.class), 1502);
            AnimHelper.applyBackTransition(activity);
        } else if (key.equals("pre_about")) {
            activity.startActivity(new Intent(activity, AboutActivity.class));
            AnimHelper.applyBackTransition(activity);
        }
    }

    /**
     * Package-level wrapper around the private ensureNotificationSound; the fragment uses it to
     * seed the ringtone picker.
     */
    static Uri getNotificationSound(Context context) {
        return ensureNotificationSound(context);
    }

    /**
     * Returns the sound of the "aha_notif" channel, creating and registering the channel first if
     * it does not exist. Any exception is printed and yields null.
     */
    private static Uri ensureNotificationSound(Context context) {
        try {
            NotificationManager nm = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel mChannel = nm.getNotificationChannel("aha_notif");
            if (mChannel == null) {
                NotificationUtils.warmUp();
                // Create the channel object
                mChannel = NotificationUtils.createAhaChannel(context.getString(R.string.app_name_aha));
                // Configure the notification channel.
                mChannel.setDescription(context.getString(R.string.notif_new_msg));

                // Lights and their color are set before createNotificationChannel registers the
                // channel.
                mChannel.enableLights(true);
                mChannel.setLightColor(android.graphics.Color.GREEN);
                nm.createNotificationChannel(mChannel);
                return mChannel.getSound();
            } else {
                return mChannel.getSound();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Formats four quiet-hour values as two "HH:MM" times joined by " - ", padding values below 10
     * with a zero. Example: {9, 5, 22, 30} gives "09:05 - 22:30". Returns an empty string when
     * loadQuietHours returns null.
     */
    public static String getSilentPeriodText(Context context) {
        int[] timeTab = UserPrefs.loadQuietHours(context);
        if (timeTab != null) {
            final StringBuilder sb = new StringBuilder();
            if (timeTab[0] < 10) {
                sb.append("0");
            }
            sb.append(timeTab[0]).append(":");
            if (timeTab[1] < 10) {
                sb.append("0");
            }
            sb.append(timeTab[1]).append(" - ");
            if (timeTab[2] < 10) {
                sb.append("0");
            }
            sb.append(timeTab[2]).append(":");
            if (timeTab[3] < 10) {
                sb.append("0");
            }
            sb.append(timeTab[3]);
            return sb.toString();
        }
        return "";
    }

    /**
     * Yes goes to SettingsDialogListener in mode 2, and No to a no-op listener.
     */
    static public void showLogoutDialog(Activity a) {
        AlertDialog adb = new AlertDialog.Builder(a)
                .setTitle(R.string.logout_account)
                .setPositiveButton(R.string.yes, new SettingsDialogListener(a, 2))
                .setNegativeButton(R.string.no, new SettingsDialogNoOpListener(0))
                .create();

        adb.show();
    }

    @Override
    protected final void onStart() {
        super.onStart();
        final IntentFilter filter = new IntentFilter();
        filter.addAction("live.aha.emsg");
        filter.addAction("aha.asdnm");
        // RECEIVER_NOT_EXPORTED restricts delivery to broadcasts sent from within this app.
        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected final void onStop() {
        super.onStop();
        // Pairs with the registration in onStart; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        unregisterReceiver(receiver);
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {

        /** Read by the preference handlers; no behaviour hangs on them. */
        public static final int DEFAULT_VALUE = 0;
        public static final int NO_FLAG = 0;

        @Override
        public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.preferences_compat, rootKey);
        }

        @Override
        public final void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            // What TabAndTaskCallback mode 7 does (that class implements only the shortened listener name).
            findPreference("pre_hide_keyboard").setOnPreferenceChangeListener((preference, value) -> {
                // The new value is cast to Boolean; returning true lets the preference store it.
                UserPrefs.setSessionActive((Boolean) value);
                return true;
            });
            // feedback
            findPreference("pre_feedback").setOnPreferenceClickListener(new SettingsEntryClickHandler(this, 1));

            // notify
            findPreference("pre_notify").setOnPreferenceChangeListener(new SettingsResultHandler(this));

            final Preference sPeriod = findPreference("pre_silent_period");
            sPeriod.setSummary(getSilentPeriodText(getContext()));
            // registerForActivityResult must run before the fragment is started, which calling it
            // in onViewCreated satisfies. PreferenceClickHandler in mode 1 launches the picker,
            // and RingtonePickerResultCallback in mode 1 receives the result together with this
            // preference.
            ActivityResultLauncher mPeriodLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new RingtonePickerResultCallback(this, sPeriod, 1));
            sPeriod.setOnPreferenceClickListener(new PreferenceClickHandler(1,this,mPeriodLauncher));


            // chat
            final Preference pre = findPreference("pre_sound_new");
            // Below API 26 the sound entry uses ChatDialogClickListener and RingtonePickerHandler;
            // from API 26 on it launches the system ringtone picker directly.
            if (Build.VERSION.SDK_INT < 26) {
                ActivityResultLauncher mRingtoneLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new RingtonePickerHandler(this, pre));
                pre.setOnPreferenceClickListener(new ChatDialogClickListener(2, this,mRingtoneLauncher));
            } else {
                MutableLiveData<Object> mRingtoneActivityResult= new MutableLiveData<>();
                // The placeholder value makes the PreferenceSummaryObserver registered below run
                // once when the view becomes active; SettingsEntryClickHandler in mode 2 receives
                // the same LiveData.
                mRingtoneActivityResult.postValue(new Object());
                final ActivityResultLauncher mRingtoneLauncher =
                        registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new SettingsEntryClickHandler(mRingtoneActivityResult, 2));

                pre.setOnPreferenceClickListener(preference -> {
                    try {
                        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
                        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
                        // The channel's current sound, which may be null, is passed in as the
                        // existing selection.
                        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, getNotificationSound(getContext()));
                        mRingtoneLauncher.launch(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Returning true consumes the click, even when launching the picker failed.
                    return true;
                });
                mRingtoneActivityResult.observe(getViewLifecycleOwner(), new PreferenceSummaryObserver(this, pre, 0));
            }
            
            
            
            // single chat
            final Preference pre3 = findPreference("solo_sound");

            // The solo sound entry works like quiet hours, but with mode 0 for both the click
            // handler and the result callback.
            ActivityResultLauncher mSoloRingtoneLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new RingtonePickerResultCallback(this, pre3, 0));

            pre3.setOnPreferenceClickListener(new PreferenceClickHandler(0,this,mSoloRingtoneLauncher));
            // vibrate


            if (Build.VERSION.SDK_INT >= 26) {
                final Preference prv = findPreference("pre_vibrate");
                prv.setVisible(false);
            } else {
                final Preference prv = findPreference("pre_vibrate");
                prv.setOnPreferenceChangeListener(new SettingsPreferenceListener(this, 0));
            }
            
            // blur mode summary: 0 enable, 2 remove, otherwise description
            final Preference preA = (PreferenceScreen) findPreference("pre_blur_aha");
            final FragmentActivity act = getActivity();
            // The mode is stored per user under "v2blur" followed by UserPrefs.getHiNo; a missing
            // value reads as 1, which shows the description.
            final int blurMode = PreferenceManager.getDefaultSharedPreferences(act)
                    .getInt("v2blur" + UserPrefs.getHiNo(act), 1);
            if (blurMode == 0) {
                preA.setSummary(act.getString(R.string.enable_blur_mode));
            } else if (blurMode == 2) {
                preA.setSummary(act.getString(R.string.remove_blur_mode));
            } else {
                preA.setSummary(act.getString(R.string.blur_mode_desc));
            }
            // ChatDialogClickListener in mode 1 receives the blur preference itself.
            preA.setOnPreferenceClickListener(new ChatDialogClickListener(1,this,preA));
            findPreference("pre_block_list").setOnPreferenceClickListener(new SettingsEntryClickHandler(this, 0));

            // Results from this launch come back under a code assigned by the activity result
            // registry, so they reach SettingsResultHandler rather than case 1502 of
            // onActivityResult.
            ActivityResultLauncher mAccountInfoResultLauncher = registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    new SettingsResultHandler(this));

            findPreference("pre_account").setOnPreferenceClickListener(preference -> {
                Intent intent = new Intent(getContext(), SettingsAccountNewActivity.class);
                mAccountInfoResultLauncher.launch(intent);


                return false;
            });

            // Shows the same dialog as the "pre_clear_history" branch of handlePreferenceClick.
            findPreference("pre_clear_history").setOnPreferenceClickListener(preference -> {
                Activity activity = getActivity();
                new CustomAlertBuilder(activity, 1)
                        .setTitle(R.string.title_select_action)
                        .setMessage(R.string.title_clear_history)
                        .setPositiveButton(R.string.yes,new ClearHistoryListener(activity))
                        .setNegativeButton(R.string.no, new EmptyDialogClickListener())
                        .show();
                return false;
            });


            // Logout here uses SettingsPreferenceListener in mode 1, unlike mode 2 on the account
            // screen.
            findPreference("pre_logout").setOnPreferenceClickListener(new SettingsPreferenceListener(this, 1));


            findPreference("pre_about").setOnPreferenceClickListener(new AboutPreferenceListener(this));


        }
    }
}
