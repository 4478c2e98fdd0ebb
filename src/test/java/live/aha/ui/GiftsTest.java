/*
 * Robolectric tests of gifts sent from a chat: a gift's cost is taken from the points total, and
 * the receiving user sees crystals on the server. chatWithPoints credits points and opens a real
 * chat screen, sendGift opens the gift dialog by a touch and taps one gift, and findList searches
 * a dialog's views for its list. The second test reaches the points shop twice: once when the app
 * already knows the points are short, and once when points were spent elsewhere and only the
 * server refuses.
 */
package live.aha.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.chat.action.SessionGuardRequest;
import app.network.call.GetMembershipRequest;
import app.util.ProfileNavigator;

import com.velbetro.sayhi.ChatActivity;
import com.velbetro.sayhi.ChatDataHelper;
import com.velbetro.sayhi.points.BuyPointsActivity;

import live.aha.AppTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Seed;

/** Gifts in a chat: points are spent and the peer earns crystals; short of points, the buy-points path. */
@RunWith(RobolectricTestRunner.class)
public class GiftsTest extends AppTestBase {

    /**
     * Signs in, credits points on the stub server, signs in again so the login reports them, then
     * builds the chat screen from the intent that openChat started.
     */
    private static ChatActivity chatWithPoints(String peer, int points) throws Exception {
        signIn();
        Seed.credit(server, me(), points, 0);
        MainActivity main = signIn();
        ProfileNavigator.openChat(main, new app.effect.UserProfile(peer, "", 1));
        Intent open = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(ChatActivity.class, open).setup().get();
    }

    /** Opens the gift dialog from the chat's menu and taps gift number n (1-based). */
    private static void sendGift(ChatActivity chat, int n) throws Exception {
        // The arc menu's items answer a touch (down, then up), not a click.
        View item = chat.findViewById(192342);
        // Down and up come 50 ms apart at the same spot, dispatched straight to the view.
        long t = android.os.SystemClock.uptimeMillis();
        item.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        item.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        RecyclerView[] list = new RecyclerView[1];
        // Every shown dialog is scanned for a list backed by a GiftAdapter with at least n items;
        // if several match, the last one scanned is kept.
        assertTrue(waitUntil(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                RecyclerView r = d.isShowing() ? findList(d.getWindow().getDecorView()) : null;
                if (r != null && r.getAdapter() instanceof app.adapter.GiftAdapter && r.getChildCount() >= n) {
                    list[0] = r;
                }
            }
            return list[0] != null;
        }));
        RecyclerView gifts = list[0];
        // n is 1-based, so gift 2 is child 1.
        gifts.getChildAt(n - 1).performClick();
    }

    /**
     * Depth-first in child order: the root itself if it is a list, else the first list found below
     * it, else null.
     */
    private static RecyclerView findList(View root) {
        if (root instanceof RecyclerView) {
            return (RecyclerView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                RecyclerView hit = findList(((ViewGroup) root).getChildAt(i));
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    @Test
    public void giftSpendsPointsAndThePeerEarnsCrystals() throws Exception {
        String bob = asOther("fb-gift-bob", "Bob", null);
        ChatActivity chat = chatWithPoints(bob, 30);
        // badgeCount is the app's points total; it may exceed 30 if earlier tests left points.
        int before = ChatDataHelper.badgeCount;
        assertTrue(before >= 30);
        sendGift(chat, 2);
        // Gift 2 costs 20 points, so 30 points become 10.
        assertTrue(waitUntil(() -> ChatDataHelper.badgeCount == before - 20));
        asOther("fb-gift-bob", "Bob", login -> {
            GetMembershipRequest crystals = new GetMembershipRequest();
            assertEquals(0, crystals.getJSONResult());
            // The peer's membership answer must report 2 in its d field, the crystals that gift
            // earned.
            assertEquals(2, crystals.response.getInt("d"));
        });
    }

    @Test
    public void shortOfPointsLeadsToBuyPoints() throws Exception {
        String cid = asOther("fb-gift-cid", "Cid", null);
        ChatActivity chat = chatWithPoints(cid, 10);
        // Known short before sending (gift 5 costs 80): the not-enough dialog offers the points shop.
        sendGift(chat, 5);
        assertTrue(waitUntil(() -> shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                chat.getString(R.string.title_not_enough_points))));
        ShadowDialog.getLatestDialog().dismiss();

        // Spent on another phone meanwhile (gifts of 10): the server answers 120 and the app opens the shop.
        for (int i = 0; i < ChatDataHelper.badgeCount / 10; i++) {
            assertEquals(0, new SessionGuardRequest(app(), cid, "g-st_1", 0, System.currentTimeMillis() + i).getJSONResult());
        }
        // The app still counts enough points for gift 1, so only the server's answer reveals the
        // shortage.
        sendGift(chat, 1);
        String shortText = chat.getString(R.string.title_not_enough_points);
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()),
                waitUntil(() -> shortText.equals(ShadowToast.getTextOfLatestToast())));
        // After the toast, the points shop is the next screen started.
        Intent shop = shadowOf(chat).getNextStartedActivity();
        assertEquals(BuyPointsActivity.class.getName(), shop.getComponent().getClassName());
    }
}
