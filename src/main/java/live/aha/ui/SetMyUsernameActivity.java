/*
 * Lets the user set a username, which is trimmed, lowercased and checked locally before it is sent
 * as the "sn" profile field. On success the new name is stored in SessionManager.systemMessage and
 * the screen closes with RESULT_OK. On failure a UsernameResultTask built from the result code and
 * payload runs on the UI thread.
 */
package live.aha.ui;

import app.util.AnimHelper;
import app.util.AppUtils;
import app.chat.action.ProfileUpdateRequest;
import app.listeners.UsernameResultTask;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.velbetro.sayhi.SessionManager;
import com.velbetro.sayhi.SwipeActionBarActivity;

import java.util.ArrayList;

public class SetMyUsernameActivity extends SwipeActionBarActivity implements View.OnClickListener {

    private EditText usernameEdit;

    @Override
    public final void onClick(final View v) {
        int id = v.getId();
        if (id == R.id.bt_set_user_name) {
            // Normalising first means "  Bob1 " becomes "bob1", which passes both checks at length
            // 4.
            final String username = usernameEdit.getText().toString().trim().toLowerCase();
            // The character check runs before the length check, so "ab!" reports an invalid
            // username rather than a name that is too short.
            if (!AppUtils.isAlphanumeric(username)) {
                AppUtils.showLongToast(this, R.string.error_invalid_username);
                return;
            }
            if (username.length()  < 4) {
                AppUtils.showLongToast(this, R.string.error_set_my_username_too_short);
                return;
            }
            final ArrayList<String> fieldNames = new ArrayList<>();
            final ArrayList<String> fieldValues = new ArrayList<>();
            fieldNames.add("sn");
            fieldValues.add(username);
            // Result 0 is success. Every other code is left to UsernameResultTask to report.
            ProfileUpdateRequest.enqueueProfileUpdate(this,fieldNames,fieldValues,(result, obj) -> {
                if (result == 0) {
                    setResult(RESULT_OK);
                    AppUtils.showLongToast(this, R.string.action_succeed);
                    // Caches the accepted name locally so that it is available without reloading
                    // the profile.
                    SessionManager.systemMessage=username;
                    AnimHelper.finishWithTransition(this, false);
                } else {
                    runOnUiThread(new UsernameResultTask(result,this,obj));
                }
            });

        }
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_my_username);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.set_my_username);

        this.usernameEdit = findViewById(R.id.et);
        findViewById(R.id.bt_set_user_name).setOnClickListener(this);
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            AnimHelper.finishWithTransition(this, false);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
