/*
 * Account settings screen. The activity sets up a themed toolbar, loads the stored
 * account-deletion flag into a shared view model, and hosts a preference fragment. The view model
 * keeps that flag both in the "rxs" preferences under "aCcDel" and in LiveData. The fragment
 * observes the flag to set the delete entry's title and reads it on click to choose between
 * resending the pending request and showing confirm dialog 33. The activity's onCreateDialog
 * builds dialogs 33 and 1932.
 */
package com.velbetro.sayhi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import app.chat.DeleteAccountTitleObserver;
import app.chat.DialogChoiceListener;
import app.chat.DismissClickListener;
import app.chat.SettingsDialogClickListener;
import app.theme.ThemeManager;
import app.util.AnimHelper;

import live.aha.ui.R;

@SuppressLint("NewApi")
public class SettingsAccountNewActivity extends SwipeActionBarActivity {

    /** Read by the settings handlers; no behaviour hangs on it. */
    public static final int DEFAULT_VALUE = 0;


    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeManager.inflateThemedView(this, R.layout.layout_settings_new, true);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(toolbar.getContext().getText(R.string.action_settings));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        // The flag is posted, not set, so its value stays null until the main thread delivers the
        // post, and until then handleDeleteClick ignores clicks.
        AccountViewModel.getInstance(this).loadDeleteState(this);
        // On recreation the fragment manager restores the existing fragment, so a new one is added
        // only on first creation.
        if (getSupportFragmentManager().findFragmentById(R.id.content) == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.content, new AccountPreferenceFragment());
            ft.commit();
        }
    }




    /**
     * Both showDialog forms reach the same switch (as in SettingsNewActivity).
     */
    @Override
    protected final Dialog onCreateDialog(int id) {
        return onCreateDialog(id, null);
    }

    @Override
    @SuppressLint("NewApi")
    protected final Dialog onCreateDialog(int id, Bundle b) {

        // Ids other than 33 and 1932 return null, so showDialog shows nothing for them.
        return switch (id) {
            // Yes hands the choice to SettingsDialogClickListener in mode 0; No only dismisses the
            // dialog.
            case 33 -> // delete account
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.delete_account)
                            .setMessage(R.string.delete_account_warning)
                            .setPositiveButton(R.string.yes, new SettingsDialogClickListener(0,this))
                            .setNegativeButton(R.string.no, new DismissClickListener())
                            .create();
            // Yes on the clear-all-data confirmation goes to DialogChoiceListener in mode 1.
            case 1932 -> new AlertDialog.Builder(this)
                    .setTitle(R.string.title_clear_all_data)
                    .setPositiveButton(R.string.yes, new DialogChoiceListener(1,this))
                    .setNegativeButton(R.string.no, new DismissClickListener())
                    .create();
            default -> null;
        };
    }


    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow finishes the activity through AnimHelper and consumes the event.
        if (item.getItemId() == android.R.id.home) {
            AnimHelper.finishWithTransition(this, false);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }




    /**
     * Holds the account-deletion flag. ViewModelProvider scopes it to the activity, so the
     * fragment and the callbacks given the same activity share one instance.
     */
    public static final class AccountViewModel extends ViewModel {
        /**
         * Starts with no value; null means the stored flag has not been delivered yet.
         */
        private MutableLiveData<Boolean> deleteRequested = new MutableLiveData<>();

        /**
         * Each call builds a new provider but returns the instance kept in the activity's
         * ViewModelStore, creating it on first use.
         */
        public static AccountViewModel getInstance(FragmentActivity activity) {
            ViewModelProvider vmp = new ViewModelProvider(activity);
            return vmp.get(AccountViewModel.class);
        }

        public MutableLiveData<Boolean> getDeleteRequested() {
            return deleteRequested;
        }

        public final void loadDeleteState(Activity activity) {
            // A missing preference reads as false.
            deleteRequested.postValue(activity.getSharedPreferences("rxs", Context.MODE_PRIVATE)
                    .getBoolean("aCcDel", false));
        }

        /**
         * Writes the preference first and then posts the value, so the stored flag and the
         * LiveData agree once the post is delivered; apply() writes to disk asynchronously.
         */
        public final void setDeleteRequested(FragmentActivity activity, boolean value) {
            activity.getSharedPreferences("rxs", Context.MODE_PRIVATE).edit()
                    .putBoolean("aCcDel", value)
                    .apply();
            deleteRequested.postValue(value);
        }
    }

    public static class AccountPreferenceFragment extends PreferenceFragmentCompat {

        /** Read by DeleteAccountTitleObserver; no behaviour hangs on it. */
        public static final int NO_FLAG = 0;


        @Override
        public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.preferences_account, rootKey);
        }


        /**
         * A true flag resends the pending request with no reason and lets DeleteAccountCallback
         * handle the answer. A false flag opens dialog 33. A null flag ignores the click.
         */
        public static void handleDeleteClick(AccountPreferenceFragment fragment,
                                             AccountViewModel model) {
            if (model.getDeleteRequested().getValue() == null) {
                return;
            }
            if (model.getDeleteRequested().getValue()) {
                FriendManager.getInstance().sendPendingRequest(fragment.getContext(),
                        new DeleteAccountCallback(fragment, model), null);
            } else {
                fragment.getActivity().showDialog(33);
            }
        }

        @Override
        public final void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // The entry must exist in preferences_account, or the listener calls below throw
            // NullPointerException.
            final Preference pre = findPreference("pre_delete_account");
            AccountViewModel model =
                    AccountViewModel.getInstance(getActivity());
            // Observing with the view lifecycle owner stops updates when the view is destroyed, so
            // a recreated view does not keep an old observer alive.
            model.getDeleteRequested()
                    .observe(getViewLifecycleOwner(), new DeleteAccountTitleObserver(this, pre));

            pre.setOnPreferenceClickListener(preference -> {
                handleDeleteClick(this, model);
                // Returning false leaves the click unconsumed for further preference handling.
                return false;
            });

            findPreference("pre_clear_all_data").setOnPreferenceClickListener(preference -> {
                getActivity().showDialog(1932);
                return false;
            });

            // Logout here uses SettingsPreferenceListener in mode 2.
            findPreference("pre_logout").setOnPreferenceClickListener(new SettingsPreferenceListener(this, 2));
        }
    }
}
