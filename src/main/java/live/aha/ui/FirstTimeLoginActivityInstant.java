/*
 * Shows a loading screen on first login, fetches the device location and waits for broadcasts that
 * decide how the screen closes. The receiver is registered in onStart and removed in onStop, so
 * broadcasts are handled only while the screen is visible. The resumed flag, set in onResume and
 * cleared in onPause, further limits the update prompt to the foreground. The result defaults to
 * RESULT_FIRST_USER and becomes RESULT_OK with a true "live.aha.dt" extra only when the "aha.lacd"
 * broadcast arrives.
 */
package live.aha.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.theme.ThemeManager;
import app.util.AnimHelper;
import app.util.AppUtils;
import app.util.PermissionResultHandler;

import com.velbetro.sayhi.ChatDataHelper;

public class FirstTimeLoginActivityInstant extends AppCompatActivity implements
        View.OnClickListener {


    /**
     * Cleared in onPause, so a version broadcast arriving between pause and stop only dismisses
     * the progress dialog.
     */
    private boolean resumed = true;

    private final BroadcastReceiver loginReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            try {
                final String action = intent.getAction();
                // For "live.aha.emsg", a "live.aha.dt" extra of 404 shows a toast, opens the
                // market page through ChatDataHelper.openMarket and closes this screen. The extra
                // defaults to -1 when absent, and the progress dialog is dismissed for this action
                // in every case.
                if (action.equals("live.aha.emsg")) {
                    if (resumed) {
                        if (intent.getIntExtra("live.aha.dt", -1) == 404) {
                            AppUtils.showLongToast(FirstTimeLoginActivityInstant.this, R.string.please_update_to_latest_version);
                            ChatDataHelper.openMarket(FirstTimeLoginActivityInstant.this);
                            finish();
                        }
                    }
                    ChatDataHelper.dismissProgress();
                } else if (action.equals("aha.asdnm")) {
                    AppUtils.showLongToast(FirstTimeLoginActivityInstant.this, intent.getStringExtra("live.aha.dt"));
                } else if (action.equals("aha.lacd")) {

                    ChatDataHelper.dismissProgress();

                    Intent data = new Intent();
                    data.putExtra("live.aha.dt", true);
                    FirstTimeLoginActivityInstant.this.setResult(RESULT_OK, data);
                    finish();
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Built in the constructor because the field is final; it lists the three actions that
     * loginReceiver handles.
     */
    private final IntentFilter receiverFilter;

    public FirstTimeLoginActivityInstant(){
        receiverFilter = new IntentFilter();
        receiverFilter.addAction("live.aha.emsg");
        receiverFilter.addAction("aha.asdnm");
        receiverFilter.addAction("aha.lacd");
    }
    @Override
    protected final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onClick(View v) {

    }

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        View contentView = ThemeManager.inflateThemedView(this, R.layout.first_time_login_instant, true);
        // Set before any work, so leaving by back or through the update path reports
        // RESULT_FIRST_USER to the caller.
        setResult(RESULT_FIRST_USER);
        AnimHelper.startLoadingAnim(this, contentView);

        com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this, com.google.android.gms.common.GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE);


        // The location result goes to a LocationUpdateListener that holds this activity.
        AppUtils.fetchLocation(this,new LocationUpdateListener(this));


    }




    @Override
    protected final Dialog onCreateDialog(final int id) {
        return null;
    }

    @Override
    protected final Dialog onCreateDialog(final int id, final Bundle args) {
        return null;
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected final void onPause() {
        resumed = false;
        super.onPause();
    }

    @Override
    public final void onRequestPermissionsResult(final int requestCode, final String[] permissions,
                                           final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results go through the default handling first and are then forwarded to
        // PermissionResultHandler.
        PermissionResultHandler.handlePermissionResult(this,requestCode,permissions,grantResults);
    }

    @Override
    protected final void onResume() {
        resumed = true;
        super.onResume();

    }

    @Override
    protected final void onStart() {
        super.onStart();
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app, and each registration
        // here is matched by the unregister in onStop.
        ContextCompat.registerReceiver(this, loginReceiver, receiverFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected final void onStop() {
        super.onStop();
        unregisterReceiver(loginReceiver);
        // Dismissing here keeps the progress dialog from outliving the screen when it stops before
        // a closing broadcast arrives.
        ChatDataHelper.dismissProgress();
    }

}
