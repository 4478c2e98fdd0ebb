/*
 * Robolectric tests of the crystal screens: the balance from the profile to the crystals page, the
 * rules agreement that gates cash-out, cash-out options and their e-mail prompt, and the exchange
 * catalogue with its history. Each test first credits crystals to the account on the stub server
 * and signs in again so the login reports the balance. The last two tests break the session or the
 * network between loading the catalogue and tapping an item, and check that the wait dialog closes
 * or the e-mail prompt still appears.
 */
package live.aha.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.TextView;

import android.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import chatroom.join.ServerTimeSync;

import com.velbetro.sayhi.chatroom.CrystalActivity;
import com.velbetro.sayhi.chatroom.CrystalCashoutActivity;
import com.velbetro.sayhi.chatroom.CrystalRuleActivity;
import com.velbetro.sayhi.chatroom.ShowExchangeActivity;
import com.velbetro.sayhi.chatroom.ShowExchangeHistoryActivity;
import com.velbetro.sayhi.profile.MyProfileActivity;

import live.aha.AppTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Seed;
import stubs.server.Server;

/** Crystals: counts, the rules page, cash-out; the exchange catalogue and its history. */
@RunWith(RobolectricTestRunner.class)
public class CrystalsTest extends AppTestBase {

    /** Signs in with the given crystals on the server (the login hands out the balance). */
    private static MainActivity signInWithCrystals(int crystals) throws Exception {
        // The first sign-in makes sure me() names the account before Seed.credit adds crystals to
        // it; the second sign-in brings the new balance back with its login.
        signIn();
        Seed.credit(server, me(), 0, crystals);
        // The static ServerTimeSync.instance is cleared before the second sign-in, so that login
        // does not start from the earlier instance.
        ServerTimeSync.instance = null;
        return signIn();
    }

    @Test
    public void countsRulesAndCashOut() throws Exception {
        // 600 crystals cover the 5 USD option but not the 950 one tapped below.
        MainActivity main = signInWithCrystals(600);
        main.findViewById(R.id.head_line).performClick();
        MyProfileActivity profile = next(main, MyProfileActivity.class);
        String mine = String.valueOf(com.velbetro.sayhi.SessionManager.getLatestCount());
        // At least 600, because other tests of this class may have credited the same account
        // already.
        assertTrue(mine, com.velbetro.sayhi.SessionManager.getLatestCount() >= 600);
        assertEquals(mine, ((TextView) profile.findViewById(R.id.tv_crystals)).getText().toString());
        profile.findViewById(R.id.bt_crystals).performClick();
        CrystalActivity crystals = next(profile, CrystalActivity.class);
        TextView left = crystals.findViewById(R.id.tv_crystals_left);
        // CrystalActivity fills its count asynchronously, so the text is awaited.
        assertTrue(waitUntil(() -> mine.contentEquals(left.getText())));

        crystals.findViewById(R.id.bt_cash_out).performClick();
        // peek leaves the intent queued for next() and keeps it so the result can be delivered
        // against it below.
        Intent rulesIntent = shadowOf(crystals).peekNextStartedActivity();
        CrystalRuleActivity rules = next(crystals, CrystalRuleActivity.class);
        rules.findViewById(R.id.bt_agree).performClick();
        assertTrue(rules.isFinishing());
        // Robolectric does not send the finished rules page's result back by itself; receiveResult
        // hands RESULT_OK to the crystals page, which then starts cash-out.
        shadowOf(crystals).receiveResult(rulesIntent, Activity.RESULT_OK, null);
        CrystalCashoutActivity cashOut = next(crystals, CrystalCashoutActivity.class);
        RecyclerView options = cashOut.findViewById(R.id.list);
        // Three cash-out options are expected; on failure the message shows the list's text.
        assertTrue(waitUntil(() -> options.getChildCount() == 3));
        assertTrue(text(options), shows(options.getChildAt(0), "5 USD"));

        // 950 crystals: more than I have.
        options.getChildAt(1).performClick();
        // The toast names 950, the cost of the second option, which is more than the 600 held.
        assertEquals(cashOut.getString(R.string.show_error_crystals_not_enough, "950"), ShadowToast.getTextOfLatestToast());
        options.getChildAt(0).performClick();
        // The affordable first option opens a dialog with an e-mail field.
        Dialog email = ShadowDialog.getLatestDialog();
        ((EditText) email.findViewById(R.id.et)).setText("not-an-email");
        email.findViewById(R.id.bt_action).performClick();
        // A malformed address is refused with a toast, and the same dialog stays usable for the
        // second try.
        assertEquals(cashOut.getString(R.string.error_invalid_email), ShadowToast.getTextOfLatestToast());
        ((EditText) email.findViewById(R.id.et)).setText("nora@example.com");
        email.findViewById(R.id.bt_action).performClick();
        String done = cashOut.getString(R.string.action_succeed);
        // Success arrives only after the server answers, so it is awaited; a failure reports the
        // last toast seen.
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), waitUntil(() -> done.equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void exchangeAnItemThenItsHistory() throws Exception {
        signInWithCrystals(60);
        // The catalogue is opened directly, without going through the profile.
        ShowExchangeActivity exchange = Robolectric.buildActivity(ShowExchangeActivity.class).setup().get();
        RecyclerView items = exchange.findViewById(R.id.list);
        TextView balance = exchange.findViewById(R.id.tv_crystals);
        // The failure message joins the item count with the whole screen's text.
        assertTrue(items.getChildCount() + text(exchange.getWindow().getDecorView()),
                waitUntil(() -> items.getChildCount() == 3 && balance.getText().toString().contains("60")));

        // The third item's 150 is more than the 60 held, so only a toast follows.
        items.getChildAt(2).performClick();
        String short150 = exchange.getString(R.string.show_error_crystals_not_enough, "150");
        assertTrue(waitUntil(() -> short150.equals(ShadowToast.getTextOfLatestToast())));
        // The second item is affordable and opens an AlertDialog asking for an e-mail.
        items.getChildAt(1).performClick();
        assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()));
        AlertDialog email = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) email.findViewById(R.id.et)).setText("nora@example.com");
        email.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        String sent = exchange.getString(R.string.show_apply_request_sent);
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), waitUntil(() -> sent.equals(ShadowToast.getTextOfLatestToast())));
        // The balance, re-read after the request, must now show 10 instead of 60.
        assertTrue(balance.getText().toString(), waitUntil(() -> balance.getText().toString().contains("10")));

        exchange.findViewById(R.id.bt_exchange_history).performClick();
        ShowExchangeHistoryActivity history = next(exchange, ShowExchangeHistoryActivity.class);
        RecyclerView rows = history.findViewById(R.id.list);
        // The history screen must list the exchanged item by its name.
        assertTrue(text(history.getWindow().getDecorView()), waitUntil(() -> shows(rows, "Profile frame")));
    }

    /** Taps an item after the server restarted (my session gone, the counts not loaded): the wait dialog stayed up. */
    @Test
    public void exchangeAfterTheServerForgotMySession() throws Exception {
        signInWithCrystals(60);
        // Loading the catalogue once under the first session fills the counts before the session
        // is lost.
        RecyclerView loaded = Robolectric.buildActivity(ShowExchangeActivity.class).setup().get().findViewById(R.id.list);
        assertTrue(waitUntil(() -> loaded.getChildCount() == 3));
        signInWithCrystals(60);
        // Restarting the stub server on the same port drops its sessions, while the app keeps the
        // same address.
        server.stop();
        server = Server.start(server.port());
        RecyclerView items = Robolectric.buildActivity(ShowExchangeActivity.class).setup().get().findViewById(R.id.list);
        assertTrue(waitUntil(() -> items.getChildCount() == 3));
        // The tap happens with the server no longer knowing the session; the test only demands
        // that the wait dialog goes away.
        items.getChildAt(1).performClick();
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(text(wait.getWindow().getDecorView()), waitUntil(() -> !wait.isShowing()));
    }

    /** Opens the exchange offline, the network comes back, taps an item: the e-mail prompt never showed. */
    @Test
    public void exchangeAfterTheNetworkCameBack() throws Exception {
        signInWithCrystals(60);
        RecyclerView loaded = Robolectric.buildActivity(ShowExchangeActivity.class).setup().get().findViewById(R.id.list);
        assertTrue(waitUntil(() -> loaded.getChildCount() == 3));
        signInWithCrystals(60);
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The live network info is saved so the same object can be restored below.
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, the new catalogue screen opens offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        RecyclerView items = Robolectric.buildActivity(ShowExchangeActivity.class).setup().get().findViewById(R.id.list);
        assertTrue(waitUntil(() -> items.getChildCount() == 3));
        // The network returns before the tap, and the e-mail prompt must still appear.
        shadowOf(cm).setActiveNetworkInfo(network);
        items.getChildAt(1).performClick();
        assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()));
    }
}
