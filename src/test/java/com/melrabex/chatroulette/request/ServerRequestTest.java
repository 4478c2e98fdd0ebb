/*
 * Runs the app's request classes against the test server. The tests log accounts in, send a
 * message from one account to another and read it back with the other account's poll, and check
 * the result code for an unknown session. BaseRequest holds the session id statically, so each
 * test sets the session its next request must carry.
 */
package com.melrabex.chatroulette.request;

import live.aha.AppTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.effect.JsonMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's request classes against the server replacement, through the aha.server setting. */
@RunWith(RobolectricTestRunner.class)
public class ServerRequestTest extends AppTestBase {
    /**
     * Logs in with a token built from the account name. loadKey runs only after a zero result, and
     * the first test then finds the key in EncryptedRequest.
     */
    private static LoginRequest login(String account, String name) {
        Context context = RuntimeEnvironment.getApplication();
        LoginRequest login = new LoginRequest(context, 2, "token-" + account, account, null, true, "",
                1, null, name, 0, null, null, null, null, null, 0L);
        assertEquals(0, login.getJSONResult(8000));
        login.loadKey();
        return login;
    }

    @Test
    public void loginGetsSessionAndKey() throws Exception {
        LoginRequest login = login("fb-alice", "Alice");
        assertFalse(login.response.getString("s").isEmpty());
        assertFalse(login.response.getString("h").isEmpty());
        assertFalse(EncryptedRequest.getKey().isEmpty());
    }

    @Test
    public void messageReachesTheOtherAccountThroughThePoll() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        LoginRequest bob = login("fb-bob", "Bob");
        String bobId = bob.response.getString("h");
        String bobSession = bob.response.getString("s");
        String bobCursor = bob.response.getString("l");
        String chatHost = "http://" + bob.response.getString("e") + "/";

        LoginRequest carol = login("fb-carol", "Carol");
        // Sending and polling both use whichever session was set last, so the sender's session is
        // set before the send and the recipient's before the poll.
        BaseRequest.setSessionId(carol.response.getString("s"));
        assertEquals(0, new MessageRequest(context, bobId, "hello bob", null, 7L).getJSONResult());

        BaseRequest.setSessionId(bobSession);
        ListRequest poll = new ListRequest(bobCursor, chatHost);
        assertEquals(0, poll.getJSONResult());
        boolean found = false;
        for (Object item : poll.items) {
            // The poll may bring other items too, so every item is checked rather than only the
            // first.
            found |= "hello bob".equals(((JsonMessage) item).getText());
        }
        assertTrue(found);
    }

    @Test
    public void unknownSessionGets103() {
        Context context = RuntimeEnvironment.getApplication();
        // An unknown session must get result code 103 instead of a sent message.
        BaseRequest.setSessionId("no-such-session");
        assertEquals(103, new MessageRequest(context, "20000001", "hi", null, 1L).getJSONResult());
    }
}
