/*
 * Plays random-match actions between me and a second account whose side of the call the test
 * drives through Matching. match starts the call, partner.client sends the partner's events, and
 * partner.heard records the events that reach the partner. Effects on the server are read back by
 * running as the other account: poll collects the event kinds that account receives, and a
 * membership request reads its crystals. The After method leaves the match after every test, so
 * each test starts from a fresh call.
 */
package live.aha.ui;

import static live.aha.ui.Matching.partner;
import static live.aha.ui.Matching.partnerId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import app.chat.action.CallRequest;
import app.effect.JsonMessage;

import java.util.List;

import live.aha.AppTestBase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** During a random match: the match screen's actions, with the partner's side of the call played here (Matching). */
@RunWith(RobolectricTestRunner.class)
public class MatchActionsTest extends AppTestBase {

    @After
    public void leave() throws Exception {
        // JUnit runs this after each test, including failing ones, so a call left open does not
        // carry into the next test's match.
        Matching.leave();
    }

    private MatchFlipActivityApp match(String account, String name) throws Exception {
        return Matching.match(account, name, 0);
    }

    @Test
    public void chatPanelMessageReachesThePartnerAndTheirsShows() throws Exception {
        MatchFlipActivityApp a = match("fb-ida", "Ida");
        a.findViewById(R.id.bt_chat).performClick();
        ((EditText) a.findViewById(R.id.et)).setText("hello Ida");
        a.findViewById(R.id.bt_send).performClick();
        assertTrue(arrives(() -> partner.heard("m")));
        // A partner's chat message is an event whose e is m and whose d holds the text.
        partner.client.sendEvent(JsonMessage.wrap(new JSONObject().put("e", "m").put("d", "hi there")));
        assertTrue(arrives(() -> shows(a.getWindow().getDecorView(), "hi there")));
    }

    @Test
    public void likeReachesThePartnerAndTheServer() throws Exception {
        MatchFlipActivityApp a = match("fb-jon", "Jon");
        a.findViewById(R.id.bt_zan).performClick();
        assertTrue(arrives(() -> partner.heard("zan")));
        assertEquals("1", ((android.widget.TextView) a.findViewById(R.id.tv_zan)).getText().toString());
        List<String> heard = new java.util.ArrayList<>();
        // The like is also checked on the server, by polling as the liked account until a zan kind
        // appears; heard keeps growing across polls.
        assertTrue(waitUntil(() -> poll("fb-jon", "Jon", heard).contains("zan")));
    }

    @Test
    public void addFriendRequestReachesThePartnerWhoAccepts() throws Exception {
        MatchFlipActivityApp a = match("fb-kim", "Kim");
        a.findViewById(R.id.bt_add_buddy).performClick();
        assertTrue(arrives(() -> partner.heard("add")));
        JSONObject add = partner.heard.stream().filter(m -> "add".equals(m.optString("e"))).findFirst().get();
        // Accepting copies the partner's received add event and changes only e to addAccept, so
        // every other field goes back as it was sent.
        partner.client.sendEvent(JsonMessage.wrap(new JSONObject(add.toString()).put("e", "addAccept")));
        assertTrue(waitUntil(() -> a.getString(R.string.add_contact_request_accepted)
                .equals(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()))));
    }

    @Test
    public void partnersAddRequestAcceptedMakesThemAFriend() throws Exception {
        MatchFlipActivityApp a = match("fb-lea", "Lea");
        askToAdd(a).findViewById(R.id.bt_action).performClick();
        assertTrue(arrives(() -> partner.heard("addAccept")));
        assertTrue(waitUntil(() -> com.velbetro.sayhi.ChatDataHelper.hasRecord(a, partnerId)));
    }

    @Test
    public void partnersAddRequestDeclinedTellsThem() throws Exception {
        MatchFlipActivityApp a = match("fb-max", "Max");
        askToAdd(a).findViewById(R.id.bt_cancel).performClick();
        assertTrue(arrives(() -> partner.heard("addDecline")));
        assertTrue(!com.velbetro.sayhi.ChatDataHelper.hasRecord(a, partnerId));
    }

    /** The partner asks to add me; returns the dialog that asks me. */
    private android.app.Dialog askToAdd(MatchFlipActivityApp a) throws Exception {
        // Dialogs already shown are remembered, so the ask dialog is found as a new dialog that
        // has an action button.
        List<android.app.Dialog> before = new java.util.ArrayList<>(org.robolectric.shadows.ShadowDialog.getShownDialogs());
        partner.client.sendEvent(JsonMessage.wrap(new JSONObject().put("e", "add").put("d", a.getPanel().getPeerId())
                .put("h", partnerId).put("ts", System.currentTimeMillis())));
        android.app.Dialog[] ask = {null};
        assertTrue(arrives(() -> (ask[0] = org.robolectric.shadows.ShadowDialog.getShownDialogs().stream()
                .filter(d -> !before.contains(d) && d.findViewById(R.id.bt_action) != null).findFirst().orElse(null)) != null));
        return ask[0];
    }

    private static List<String> poll(String account, String name, List<String> heard) {
        try {
            // Runs as the given account, adds the event kinds its poll returns to heard, and
            // returns heard; repeated calls accumulate kinds, so a kind seen in any earlier poll
            // still counts.
            asOther(account, name, login -> heard.addAll(com.melrabex.chatroulette.request.Poll.kinds(login)));
        } catch (Exception e) {
            // A checked exception is rethrown as AssertionError, so poll can be called inside a
            // wait condition without a throws clause.
            throw new AssertionError(e);
        }
        return heard;
    }

    @Test
    public void giftSpendsPointsAndReachesThePartner() throws Exception {
        // This match passes 30 where the others pass 0. The gift then has to spend 20, so the
        // badge count must fall from before to before minus 20.
        MatchFlipActivityApp a = Matching.match("fb-ned", "Ned", 30);
        int before = com.velbetro.sayhi.ChatDataHelper.badgeCount;
        a.findViewById(R.id.bt_gift).performClick();
        androidx.recyclerview.widget.RecyclerView gifts = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.list);
        assertTrue(waitUntil(() -> gifts != null && gifts.getChildCount() >= 2));
        // Child 1 is the second gift in the list; the test expects it to cost 20 and to give the
        // partner 2 crystals, read as d from a membership request that must return 0.
        gifts.getChildAt(1).performClick();
        assertTrue(waitUntil(() -> com.velbetro.sayhi.ChatDataHelper.badgeCount == before - 20));
        asOther("fb-ned", "Ned", login -> {
            app.network.call.GetMembershipRequest crystals = new app.network.call.GetMembershipRequest();
            assertEquals(0, crystals.getJSONResult());
            assertEquals(2, crystals.response.getInt("d"));
        });
    }

    @Test
    public void reportSendsTheReportAndFlipsToTheNextPartner() throws Exception {
        MatchFlipActivityApp a = match("fb-ora", "Ora");
        a.findViewById(R.id.bt_report).performClick();
        androidx.recyclerview.widget.RecyclerView reasons = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.list);
        assertTrue(waitUntil(() -> reasons.getChildCount() > 0));
        reasons.getChildAt(0).performClick();
        String submitted = a.getString(R.string.abuse_submitted);
        assertTrue(waitUntil(() -> submitted.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
        // The reported partner is left for the next one: the server tells them the call ended.
        List<String> heard = new java.util.ArrayList<>();
        // Polling as the reported account until an exit kind appears shows that their call ended
        // on their side too.
        assertTrue(waitUntil(() -> poll("fb-ora", "Ora", heard).contains("exit")));
    }

    @Test
    public void endingTheMatchWritesAHistoryRow() throws Exception {
        MatchFlipActivityApp a = match("fb-pia", "Pia");
        // The exit does nothing (or asks to wait) till the match timer's phase has run its delay,
        // up to 5 s after the partner's answer arrives; it is pressed again till then.
        assertTrue(waitUntil(() -> {
            a.findViewById(R.id.bt_exit).performClick();
            return a.isFinishing();
        }));
        // Exactly one snapshot row must exist for the partner's id, looked up through the hino
        // column.
        try (android.database.Cursor c = a.getContentResolver().query(app.provider.SnapshotProvider.CONTENT_URI,
                null, "hino=?", new String[] {partnerId}, null)) {
            assertEquals(1, c.getCount());
        }
        List<String> heard = new java.util.ArrayList<>();
        assertTrue(waitUntil(() -> poll("fb-pia", "Pia", heard).contains("exit")));
    }

    @Test
    public void flipToTheNextPartner() throws Exception {
        MatchFlipActivityApp a = match("fb-quin", "Quin");
        String next = asOther("fb-rex", "Rex", login -> CallRequest.requestCall(a, 0, "", false, false, true, (code, r) -> { }));
        // Moving the pager one page forward is the flip. It must pair me with the waiting account
        // and also end the call with the first partner, which the exit in their poll shows.
        a.viewPager.setCurrentItem(a.viewPager.getCurrentItem() + 1);
        assertTrue(waitUntil(() -> a.getPanel().currentUser != null && next.equals(a.getPanel().currentUser.userId)));
        List<String> heard = new java.util.ArrayList<>();
        assertTrue(waitUntil(() -> poll("fb-quin", "Quin", heard).contains("exit")));
    }
}
