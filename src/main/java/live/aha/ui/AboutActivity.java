/*
 * Shows an About screen with four buttons. Terms and help open SafetyTipsActivity with a page
 * address and a title in extras, share hands off to ChatDataHelper, and feedback to
 * ActivityNavigator. A caller can override the toolbar title and the name line through the dt and
 * dt2 extras. Otherwise default text and the installed version name are shown. The up arrow
 * finishes the screen with a transition.
 */
package live.aha.ui;

import app.util.AnimHelper;
import app.listeners.ActivityNavigator;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.velbetro.sayhi.ChatDataHelper;
import com.velbetro.sayhi.SwipeActionBarActivity;
import com.velbetro.sayhi.profile.SafetyTipsActivity;

public class AboutActivity extends SwipeActionBarActivity implements View.OnClickListener {

    @Override
    public final void onClick(final View v) {
        final Intent intent;
        final int id = v.getId();
        // Terms and help share one target, differing only in the address under dt and the title
        // under dt2. AnimHelper's back transition is applied right after startActivity.
        if (id == R.id.bt_terms) {
            intent = new Intent(this, SafetyTipsActivity.class);
            intent.putExtra("live.aha.dt", "http://www.app.example/privacy_policy.html");
            intent.putExtra("live.aha.dt2", getString(R.string.sign_up_term_button));
            startActivity(intent);
            AnimHelper.applyBackTransition(this);
        }else if (id == R.id.bt_help) {
            intent = new Intent(this, SafetyTipsActivity.class);
            intent.putExtra("live.aha.dt", "http://www.app.example/help.html");
            intent.putExtra("live.aha.dt2", getString(R.string.plugin_sayhihelp));
            startActivity(intent);
            AnimHelper.applyBackTransition(this);
        }else if (id == R.id.bt_share) {
            ChatDataHelper.shareApp(this);
        }else if (id == R.id.bt_feedback) {
            ActivityNavigator.sendFeedback(this);
        }
    }

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.about_activity);

        // All four buttons route to onClick, which tells them apart by view id.
        findViewById(R.id.bt_terms).setOnClickListener(this);
        findViewById(R.id.bt_help).setOnClickListener(this);
        findViewById(R.id.bt_share).setOnClickListener(this);
        findViewById(R.id.bt_feedback).setOnClickListener(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar is installed first, so getSupportActionBar below returns this toolbar.
        setSupportActionBar(toolbar);

        final Intent intent = getIntent();
        if (intent.hasExtra("live.aha.dt")) {
            toolbar.setTitle(intent.getStringExtra("live.aha.dt"));
        } else {
            toolbar.setTitle(toolbar.getContext().getText(R.string.about_aha));
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // getPackageInfo declares NameNotFoundException, so the whole name step sits in a try. On
        // failure the name view keeps its layout text.
        try {
            if (intent.hasExtra("live.aha.dt2")) {
                ((TextView) findViewById(R.id.tv_name)).setText(intent.getStringExtra("live.aha.dt2"));
            } else {
                ((TextView) findViewById(R.id.tv_name)).setText(getString(R.string.app_name_aha) + ' ' + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        // Only the home/up item is handled here; every other item goes to the superclass.
        if (item.getItemId() == android.R.id.home) {
            AnimHelper.finishWithTransition(this, false);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
