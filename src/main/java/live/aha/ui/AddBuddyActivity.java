/*
 * Lets the user look up another user by exact username and open that user's profile. onCreate
 * shows the user's own username from SessionManager.systemMessage. When that value is empty it
 * reveals a button that launches SetMyUsernameActivity with request 1242, and onActivityResult
 * handles the reply. A search starts from the keyboard submit or from the toolbar OK item; both go
 * through searchUser, which validates the name, queues a lookup on ChatDataHelper.executor and
 * handles the reply in an UpdateCallback. The searching flag keeps a second lookup from starting
 * while one is pending.
 */
package live.aha.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import call.UpdateCallback;
import app.dispatch.ArgRunnable;
import app.effect.UserProfile;
import app.util.AnimHelper;
import app.util.AppUtils;
import app.util.ProfileNavigator;

import com.melrabex.chatroulette.request.BaseRequest;
import com.velbetro.sayhi.ChatDataHelper;
import com.velbetro.sayhi.SessionManager;
import com.velbetro.sayhi.SwipeActionBarActivity;

import org.json.JSONObject;

public class AddBuddyActivity extends SwipeActionBarActivity implements
        SearchView.OnQueryTextListener, View.OnClickListener {

    TextView myUsernameView;
    public static final int RESULT_NONE = 0;
    /**
     * Set when a lookup is dispatched and cleared when its callback reports a failure; on success
     * the activity finishes instead of clearing it.
     */
    protected boolean searching = false;
    protected SearchView searchView;

    @Override
    protected final void onActivityResult(int requestCode, int resultCode,
                                          Intent data) {
        switch (requestCode) {
            case 1242:
                // Both branches break, so a cancelled username screen is not passed on to super.
                // On success the button is hidden and the new name, read back from
                // SessionManager.systemMessage, is shown.
                if (resultCode == RESULT_OK) {
                    findViewById(R.id.bt_set_user_name).setVisibility(View.GONE);
                    myUsernameView.setText(SessionManager.systemMessage);
                    break;
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final void onClick(View v) {
        if(v.getId() == R.id.bt_set_user_name){
            startActivityForResult(new Intent(this,SetMyUsernameActivity.class),1242);
            AnimHelper.applyBackTransition(this);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_buddy);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.add_friend);


        myUsernameView = findViewById(R.id.tv_my_username);
        if(!SessionManager.systemMessage.isEmpty()){
            myUsernameView.setText(SessionManager.systemMessage);
        }else {
            View btSetUserName = findViewById(R.id.bt_set_user_name);
            btSetUserName.setVisibility(View.VISIBLE);
            btSetUserName.setOnClickListener(this);
        }


        searchView = findViewById(R.id.search_view);
        searchView.setOnQueryTextListener(this);
        // Posted on the search view's queue, so the UiTaskRunnable runs about 200 ms after this
        // setup rather than inside onCreate.
        searchView.postDelayed(new UiTaskRunnable(2, this, searchView), 200);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_buddy, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            AnimHelper.finishWithTransition(this, false);
            return true;
        }
        if (itemId == R.id.action_ok) {
            // The toolbar OK item searches the current query text, the same path as pressing
            // submit on the keyboard.
            searchUser(searchView.getQuery().toString());
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final boolean onQueryTextChange(String newText) {
        // Returning true consumes each keystroke without searching; lookups happen only on submit.
        return true;
    }

    @Override
    public final boolean onQueryTextSubmit(String query) {

        searchUser(query);
        return true;
    }

    protected final void searchUser(String newText) {
        // Names are compared trimmed and lowercased, so "  Alice " becomes "alice" for the empty
        // check, the self check and the request alike.
        final String userName = newText.trim().toLowerCase();
        if (userName.length() == 0) {
            return;
        }
        // Searching for the user's own name stops here with a toast, before any network work.
        if (userName.equals(SessionManager.systemMessage)) {
            AppUtils.showLongToast(this, R.string.this_is_yourself);
            return;
        }
        if (!AppUtils.isValidUsername(userName)) {
            AppUtils.showLongToast(this, R.string.error_invalid);
            return;
        }

        // Runs when the lookup finishes. Only code 0 leads to a profile; every other outcome shows
        // a message and clears searching so the user can try again.
        UpdateCallback updatecallback = new UpdateCallback() {
            @Override
            public void onUpdate(final int errorCode, final Object result) {
                UserProfile user;
                try {
                    switch (errorCode) {
                        case 0:
                            // A result that is not a JSONObject or cannot be parsed lands in the
                            // catch below, which also clears searching.
                            user = UserProfile.fromJson((JSONObject) result);
                            break;
                        case 102:
                            AppUtils.showLongToast(AddBuddyActivity.this, R.string.error_no_user_found);

                            searching = false;
                            return;

                        default:
                            ChatDataHelper.handleError(AddBuddyActivity.this, errorCode);

                            searching = false;
                            return;
                    }

                } catch (final Exception e) {
                    e.printStackTrace();
                    searching = false;
                    return;
                }

                final String userId = user.userId;

                // The profile is stored in the in-memory tracking map and the content provider,
                // and its userId is mapped to the searched name in SessionManager.cache. Only then
                // does the profile screen open with source 4 and this screen close.
                try {
                    SessionManager.trackingMap.put(userId, user);
                    ChatDataHelper.saveUser(getContentResolver(), user);

                    SessionManager.cache.put(userId, userName);

                    ProfileNavigator.openProfileWithSource(AddBuddyActivity.this, user, 4);
                    finish();
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // Checked after the callback is built but before any request, so a double submit sends
        // only one lookup.
        if (searching) return;
        searching = true;

        // The lookup is queued off the UI thread only when the connectivity check passes;
        // ArgRunnable gets the normalized name, the callback and mode 1.
        if (BaseRequest.checkConnectivity(this, updatecallback)) {
            ChatDataHelper.executor.execute(new ArgRunnable(this, userName, updatecallback, 1));
        }

    }
}
