/*
 * Exercises the watch data-layer service without Play services by putting Link, a GoogleApiClient
 * that records each enqueued call instead of running it, into the service's private client field.
 * Tests feed MessageEvents built by event, then read what the service sent by scanning the
 * recorded calls' fields with reflection. answer completes pending capability lookups as if node
 * watch-1 had the capability. Each request that needs a lookup (/update_chat, /recent_session, a
 * toast) is followed by answer before the test waits for the sent data.
 */
package com.velbetro.sayhi.receiver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import app.effect.UserProfile;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BaseImplementation;
import com.google.android.gms.common.api.internal.BasePendingResult;
import com.google.android.gms.wearable.CapabilityApi;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.melrabex.chatroulette.request.Poll;
import com.velbetro.sayhi.ChatDataHelper;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import live.aha.AppTestBase;
import live.aha.n.AHADataLayerListenerService;
import live.aha.ui.TrackingInstant;

import logging.Logger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The watch's requests: version, recent chats, a chat's messages, pictures, toasts, and a reply
 * typed on the watch ("/send/ID"), which goes out through the quick-reply screen. Play services
 * can't run here: the service's client is a recording one, and the watch's node answers the
 * capability lookups.
 */
@RunWith(RobolectricTestRunner.class)
public class WearTest extends AppTestBase {

    /**
     * Request id 1 and source node watch-1 are fixed; the data is encoded with the platform's
     * default charset.
     */
    private static MessageEvent event(String path, String data) {
        return new MessageEvent() {
            @Override
            public int getRequestId() {
                return 1;
            }

            @Override
            public String getPath() {
                return path;
            }

            @Override
            public byte[] getData() {
                return data.getBytes();
            }

            @Override
            public String getSourceNodeId() {
                return "watch-1";
            }
        };
    }

    /** Records what the service hands to the data layer. */
    static final class Link extends GoogleApiClient {
        /**
         * Every enqueued call in order, whether a lookup or a send.
         */
        final List<Object> calls = new ArrayList<>();

        @Override
        public <A extends Api.AnyClient, R extends Result, T extends BaseImplementation.ApiMethodImpl<R, A>> T enqueue(T call) {
            calls.add(call);
            return call;
        }

        @Override
        public Looper getLooper() {
            return Looper.getMainLooper();
        }

        /** The data sent to path, or null. */
        byte[] sent(String path) throws IllegalAccessException {
            // The first call holding a field equal to path wins. Its last byte[] field is the
            // data, and an empty array stands for a match with none, so null means nothing was
            // sent to path.
            for (Object call : calls) {
                byte[] data = null;
                boolean to = false;
                for (Field f : call.getClass().getDeclaredFields()) {
                    f.setAccessible(true);
                    Object v = f.get(call);
                    to |= path.equals(v);
                    // With several byte[] fields, the last one read wins, and getDeclaredFields
                    // returns fields in no fixed order.
                    data = v instanceof byte[] ? (byte[]) v : data;
                }
                if (to) {
                    return data == null ? new byte[0] : data;
                }
            }
            return null;
        }

        /** Whether the call sends something (it holds a path). */
        private static boolean sends(Object call) throws IllegalAccessException {
            // A String field starting with "/" marks a send; lookups name capabilities such as
            // "chat_active", which have no slash, so they are not counted.
            for (Field f : call.getClass().getDeclaredFields()) {
                f.setAccessible(true);
                if (f.get(call) instanceof String && ((String) f.get(call)).startsWith("/")) {
                    return true;
                }
            }
            return false;
        }

        /** The watch (node "watch-1") answers the pending capability lookups with the capability. */
        @SuppressWarnings({"unchecked", "rawtypes"})
        void answer(String capability) throws IllegalAccessException {
            Node watch = new Node() {
                @Override
                public String getDisplayName() {
                    return "Watch";
                }

                @Override
                public String getId() {
                    return "watch-1";
                }

                @Override
                public boolean isNearby() {
                    return true;
                }
            };
            CapabilityInfo info = new CapabilityInfo() {
                @Override
                public String getName() {
                    return capability;
                }

                @Override
                public Set<Node> getNodes() {
                    return Collections.singleton(watch);
                }
            };
            // One class answers both the single and the all-capabilities lookup, so either kind of
            // pending call accepts it.
            class Found implements CapabilityApi.GetCapabilityResult, CapabilityApi.GetAllCapabilitiesResult {
                @Override
                public Status getStatus() {
                    return Status.RESULT_SUCCESS;
                }

                @Override
                public CapabilityInfo getCapability() {
                    return info;
                }

                @Override
                public Map<String, CapabilityInfo> getAllCapabilities() {
                    return Collections.singletonMap(capability, info);
                }
            }
            // Every recorded call is cast to BasePendingResult. Calls already answered are
            // skipped, and each unready lookup gets this capability, whatever name it asked for.
            for (Object call : calls) {
                BasePendingResult pending = (BasePendingResult) call;
                if (!pending.isReady() && !sends(call)) {
                    pending.setResult(new Found());
                }
            }
        }

        // Connection members the service doesn't call.
        @Override
        public ConnectionResult blockingConnect() {
            return null;
        }

        @Override
        public ConnectionResult blockingConnect(long time, TimeUnit unit) {
            return null;
        }

        @Override
        public ConnectionResult getConnectionResult(Api<?> api) {
            return null;
        }

        @Override
        public PendingResult<Status> clearDefaultAccountAndReconnect() {
            return null;
        }

        @Override
        public void connect() {
        }

        @Override
        public void disconnect() {
        }

        @Override
        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        }

        @Override
        public void reconnect() {
        }

        @Override
        public void registerConnectionCallbacks(ConnectionCallbacks callbacks) {
        }

        @Override
        public void registerConnectionFailedListener(OnConnectionFailedListener listener) {
        }

        @Override
        public void stopAutoManage(FragmentActivity activity) {
        }

        @Override
        public void unregisterConnectionCallbacks(ConnectionCallbacks callbacks) {
        }

        @Override
        public void unregisterConnectionFailedListener(OnConnectionFailedListener listener) {
        }

        /**
         * The client answers as connected and as having every API.
         */
        @Override
        public boolean hasConnectedApi(Api<?> api) {
            return true;
        }

        @Override
        public boolean isConnected() {
            return true;
        }

        @Override
        public boolean isConnecting() {
            return false;
        }

        @Override
        public boolean isConnectionCallbacksRegistered(ConnectionCallbacks callbacks) {
            return false;
        }

        @Override
        public boolean isConnectionFailedListenerRegistered(OnConnectionFailedListener listener) {
            return false;
        }
    }

    /**
     * Must run after setupService; the field is found by the name "client", so renaming it fails
     * with NoSuchFieldException.
     */
    private static Link link(AHADataLayerListenerService service) throws ReflectiveOperationException {
        Link link = new Link();
        Field client = AHADataLayerListenerService.class.getDeclaredField("client");
        client.setAccessible(true);
        client.set(service, link);
        return link;
    }

    @Test
    public void watchRequestsAreAnswered() throws Exception {
        // No sign-in here, only an account switch, so the data comes from the providers of account
        // 555.
        TrackingInstant.switchAccount(app(), "555");
        ContentResolver cr = app().getContentResolver();
        ChatDataHelper.saveUser(cr, new UserProfile("20000601", "Val", 1));
        ChatDataHelper.insertMessageIfAbsent(System.currentTimeMillis(), cr, "20000601", "see you", (short) 0);
        AHADataLayerListenerService service = Robolectric.setupService(AHADataLayerListenerService.class);
        Link link = link(service);

        service.onMessageReceived(event("/check_version", ""));
        // The version request is answered with Logger.getVersionData, compared byte for byte.
        assertArrayEquals(Logger.getVersionData(), link.sent("/check_version"));

        service.onMessageReceived(event("/update_chat", "20000601"));
        link.answer("chat_active");
        assertTrue(waitUntil(() -> sentText(link, "/update_chat").contains("see you")));

        service.onMessageReceived(event("/recent_session", ""));
        link.answer("recent_chat_active");
        // The recent-session reply is JSON in which the chat's entry has key, an empty i and the
        // last text.
        assertTrue(waitUntil(() -> sentText(link, "/recent_session").contains("\"k\":\"20000601\",\"i\":\"\",\"c\":\"see you\"")));

        // Creates an empty wear.jpg in the picture root; nothere.jpg is never created, so its name
        // goes back on /image_not_found.
        new java.io.File(app.chat.CdnConfig.rootDir, "wear.jpg").createNewFile();
        service.onMessageReceived(event("/image/", "[\"wear.jpg\", \"nothere.jpg\"]"));
        assertEquals("nothere.jpg", sentText(link, "/image_not_found"));
        // A picture the phone has goes over a channel of its own.
        assertTrue(link.sent("/image/wear.jpg") != null);

        AHADataLayerListenerService.showToast(app(), "hello watch");
        // showToast only starts the service; the test takes that intent from the shadow and
        // delivers it to onStartCommand by hand.
        Intent toast = shadowOf((android.app.Application) app()).getNextStartedService();
        service.onStartCommand(toast, 0, 1);
        link.answer("chat_active");
        assertTrue(waitUntil(() -> "hello watch".equals(sentText(link, "/toast_msg"))));
    }

    /**
     * An empty string when nothing was sent lets the contains checks fail and retry instead of
     * throwing; a reflective failure becomes an AssertionError usable inside lambdas.
     */
    private static String sentText(Link link, String path) {
        try {
            byte[] data = link.sent(path);
            return data == null ? "" : new String(data);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void replyFromTheWatchReachesThePeer() throws Exception {
        signIn();
        String wes = asOther("fb-wes", "Wes", null);
        // The watch reply names Wes by id, so Wes is saved as a user first.
        ChatDataHelper.saveUser(app().getContentResolver(), new UserProfile(wes, "Wes", 1));
        Robolectric.setupService(AHADataLayerListenerService.class).onMessageReceived(event("/send/" + wes, "from my watch"));
        Intent reply = shadowOf((android.app.Application) app()).getNextStartedActivity();
        assertEquals(DirectReplyActivity.class.getName(), reply.getComponent().getClassName());
        // The quick-reply screen gets an extra starting with the peer id followed by "_1_".
        assertTrue(reply.getStringExtra("live.aha.dt").startsWith(wes + "_1_"));
        Robolectric.buildActivity(DirectReplyActivity.class, reply).setup();
        List<String> got = new ArrayList<>();
        assertTrue(waitUntil(() -> {
            try {
                // Polls as Wes on each retry; got keeps every text seen so far until it holds the
                // watch's reply.
                asOther("fb-wes", "Wes", login -> got.addAll(Poll.texts(login)));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return got.contains("from my watch");
        }));
    }
}
