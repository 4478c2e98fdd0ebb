/*
 * Offers three ways to add a friend: by username, by an SMS invitation or through the app share
 * flow. onClick opens AddBuddyActivity only when TrackingInstant reports a login and
 * SessionManager.systemMessage holds the user's own username; otherwise it shows a dialog or a
 * toast. Every click is wrapped in one try/catch, so a failure, such as no app accepting the send
 * intent, is printed and leaves the screen open.
 */
package live.aha.ui;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Telephony;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import app.util.AnimHelper;
import app.util.AppUtils;
import app.vip.VipActionClickListener;

import com.velbetro.sayhi.ChatDataHelper;
import com.velbetro.sayhi.SessionManager;
import com.velbetro.sayhi.SwipeActionBarActivity;

import common.customview.CustomAlertBuilderNew;

import java.util.concurrent.ExecutorService;

public class AddBuddyZeroActivity extends SwipeActionBarActivity implements
        View.OnClickListener {

    public static final int RESULT_NONE = 0;

    @Override
    public final void onClick(final View v) {
        try {
            int id = v.getId();
            if (id == R.id.bt_by_username) {
                ExecutorService executor = SessionManager.executor;
                if (TrackingInstant.isLoggedIn()) {

                    String systemMessage = SessionManager.systemMessage;
                    // A null or empty own username means the user cannot yet be found by name, so
                    // a dialog asks them to set one first instead of opening the search screen.
                    if (systemMessage != null && systemMessage.length() > 0) {
                        startActivityForResult(new Intent(this, AddBuddyActivity.class), 1001);
                        AnimHelper.applyBackTransition(this);
                    } else {

                        CustomAlertBuilderNew builder = new CustomAlertBuilderNew(this, 1);
                        builder.setTopIcon(R.drawable.img_points_big)
                                .setBanner(R.drawable.alert_dialog_banner_bkg, R.drawable.alert_dialog_banner_img);
                        final AlertDialog dialog = builder.setTitle(R.string.add_friend).setMessage(getString(R.string.set_username_first))
                                .show();
                        // The OK action is attached after show(), handing VipActionClickListener
                        // the dialog already on screen together with code 3.
                        builder.setOnActionListener(R.string.ok, new VipActionClickListener(3, dialog, this));
                    }
                } else {
                    AppUtils.showLongToast(this, R.string.error_not_connected);
                }
            } else if (id == R.id.bt_by_sms) {

                String text = this.getString(R.string.promption_text_aha);
                // getDefaultSmsPackage can return null when no default SMS app is set. The intent
                // is then left without a package, so any app that handles ACTION_SEND with plain
                // text can receive it.
                String packageName = Telephony.Sms.getDefaultSmsPackage(this);
                Intent smsIntent = new Intent(Intent.ACTION_SEND);
                // The plain-text extra carries the promotion string followed by a link.
                smsIntent.setType("text/plain");
                smsIntent.putExtra(Intent.EXTRA_TEXT, text + " https://rs.chatapp.example/prompt?channel=webpage");
                if (packageName != null) {
                    smsIntent.setPackage(packageName);
                }
                this.startActivity(smsIntent);
            } else if (id == R.id.bt_by_app) {
                ChatDataHelper.shareApp(this);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_buddy_zero);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.add_friend);
        findViewById(R.id.bt_by_username).setOnClickListener(this);
        findViewById(R.id.bt_by_sms).setOnClickListener(this);
        findViewById(R.id.bt_by_app).setOnClickListener(this);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // No menu of its own is inflated; the toolbar carries only the up arrow, handled below.
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            AnimHelper.finishWithTransition(this, false);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
