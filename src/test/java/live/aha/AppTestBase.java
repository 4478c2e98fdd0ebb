package live.aha;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.melrabex.chatroulette.request.BaseRequest;
import com.melrabex.chatroulette.request.LoginRequest;
import com.velbetro.sayhi.SessionManager;

import java.util.function.BooleanSupplier;

import live.aha.ui.FirstTimeLoginActivity;
import live.aha.ui.MainActivity;
import live.aha.ui.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.server.Server;

/** Starts the server replacement for a test class; signs the test account in from the app's start. */
public abstract class AppTestBase {
    protected static Server server;

    @BeforeClass
    public static void startServer() {
        server = Server.start(0);
        System.setProperty("aha.server", "http://127.0.0.1:" + server.port());
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("aha.server");
        server.stop();
    }

    /**
     * Each test starts as a new process would: FileProvider forgets the folders of an earlier
     * test's Application (a later test's files are not under them), and the friend sync starts
     * fresh (one an earlier test left running, or that failed when it signed out, would drop this
     * test's sync and leave the friend requests without a sync key), and so do the voice room's
     * socket and caches when the server is another.
     */
    @org.junit.Before
    public void forgetEarlierApp() throws ReflectiveOperationException {
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        java.lang.reflect.Field sync = app.util.FriendSyncManager.class.getDeclaredField("instance");
        sync.setAccessible(true);
        sync.set(null, null);
        // Each Application start puts the scheme before CdnConfig's hosts, once a process.
        for (java.lang.reflect.Field host : app.chat.CdnConfig.class.getFields()) {
            while (host.get(null) instanceof String && ((String) host.get(null)).startsWith("https://https://")) {
                host.set(null, ((String) host.get(null)).substring("https://".length()));
            }
        }
        // Robolectric empties the main looper after each test: a static LiveData whose postValue
        // was still queued then keeps its value pending and drops every later post (the recent
        // stamps would never change again). The queued delivery is posted again.
        for (Object live : new Object[] {
                org.robolectric.util.ReflectionHelpers.getStaticField(com.velbetro.sayhi.viewhelper.SmileyPanel.SmileyViewModel.class, "RECENT"),
                com.velbetro.sayhi.viewhelper.SmileyPanel.SmileyViewModel.getStampTabs(),
                org.robolectric.util.ReflectionHelpers.getStaticField(app.room.UserInfoCache.class, "membersChanged"),
                org.robolectric.util.ReflectionHelpers.getStaticField(app.pagelist.GiftDialog.class, "giftList"),
                com.velbetro.sayhi.viewhelper.AnimListActivity.AnimViewModel.getRefreshSignal(),
                com.renlevik.plugin.voicemate.VoiceMateHelper.stateLiveData}) {
            if (org.robolectric.util.ReflectionHelpers.getField(live, "mPendingData")
                    != org.robolectric.util.ReflectionHelpers.getStaticField(androidx.lifecycle.LiveData.class, "NOT_SET")) {
                new android.os.Handler(Looper.getMainLooper()).post(
                        org.robolectric.util.ReflectionHelpers.<Runnable>getField(live, "mPostValueRunnable"));
            }
        }
        if (serverOfStatics != server.port()) {
            serverOfStatics = server.port();
            // The room socket and the profiles cached by id belong to an earlier class's server.
            org.robolectric.util.ReflectionHelpers.setStaticField(com.dorraro.voice.RoomClient.class, "instance", null);
            ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(app.room.UserInfoCache.class, "userCache")).clear();
            ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(common.customview.BlockUserListDialog.class, "mUserCaches")).clear();
        }
    }

    private static int serverOfStatics = -1;

    @After
    public void signOut() throws InterruptedException {
        BaseRequest.setSessionId(null);
        // The app's poll loop would outlive its Application (its statics stay) and take the next
        // test's messages; it ends here, as it would with the process.
        for (int i = 0; i < 40 && endPolls(); i++) {
            Thread.sleep(50);
        }
    }

    /** Interrupts each thread that is in the app's poll loop; whether there was one. */
    private static boolean endPolls() {
        boolean found = false;
        for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : t.getValue()) {
                if (frame.getMethodName().equals("pollLoop")) {
                    t.getKey().interrupt();
                    found = true;
                    break;
                }
            }
        }
        return found;
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds (up to 15 s of the test clock, about 10 s real, for a loaded machine); returns it. */
    protected static boolean waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(150));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(100);
        }
        return condition.getAsBoolean();
    }

    /** waitUntil with three times its budget, for what comes by the peer's message over a loaded machine. */
    protected static boolean arrives(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 2; i++) {
            if (waitUntil(condition)) {
                return true;
            }
        }
        return waitUntil(condition);
    }

    /** Facebook sign-in from the launcher screen; returns the main screen shown afterwards. */
    protected static MainActivity signIn() throws Exception {
        // A session left by an earlier test keeps that test's application; sign it out as the app does.
        SessionManager.getInstance(app()).logout();
        BaseRequest.setSessionId(null);
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent signIn = shadowOf(first).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(FirstTimeLoginActivity.class, signIn).setup().get();
        screen.findViewById(R.id.bt_login_facebook).performClick();
        assertTrue(waitUntil(screen::isFinishing));
        assertNotNull(BaseRequest.sSessionId);
        shadowOf(first.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Friend requests need the sync key that the first friend sync after sign-in stores.
        assertTrue(waitUntil(() -> app.chat.UserPrefs.getSyncKey(app()) != -1));
        return main;
    }

    /** Whether a visible text view under root shows the text. */
    protected static boolean shows(android.view.View root, String text) {
        return find(root, text) != null;
    }

    /** The first view under root whose text contains the given text, or null. */
    protected static android.view.View find(android.view.View root, String text) {
        if (root == null || root.getVisibility() != android.view.View.VISIBLE) {
            return null;
        }
        if (root instanceof android.widget.TextView
                && ((android.widget.TextView) root).getText().toString().contains(text)) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.view.View hit = find(group.getChildAt(i), text);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    /** The first view under root (itself included) of the given type, or null. */
    protected static android.view.View find(android.view.View root, Class<?> type) {
        if (type.isInstance(root)) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                android.view.View hit = find(((android.view.ViewGroup) root).getChildAt(i), type);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    /** All visible text under root, for failure messages. */
    protected static String text(android.view.View root) {
        StringBuilder sb = new StringBuilder();
        collect(root, sb);
        return sb.toString();
    }

    private static void collect(android.view.View root, StringBuilder sb) {
        if (root == null || root.getVisibility() != android.view.View.VISIBLE) {
            return;
        }
        if (root instanceof android.widget.TextView) {
            sb.append('[').append(((android.widget.TextView) root).getText()).append(']');
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
    }

    /** Builds and shows the activity that the given one started last. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertNotNull(started);
        org.junit.Assert.assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    /** My user id on the server, once signed in. */
    protected static String me() {
        return SessionManager.userId;
    }

    /**
     * Runs an action as another account (another phone): logs it in with the app's login request,
     * runs the action under its session, then puts back the app's session. Returns that account's id.
     */
    protected interface AsOther {
        void run(org.json.JSONObject login) throws Exception;
    }

    protected static String asOther(String account, String name, AsOther action) throws Exception {
        String mine = BaseRequest.sSessionId;
        // The app's poll loop would poll with the other account's session while it stands in, and
        // carry that account's cursor back into its own polls: it pauses meanwhile, and goes on
        // after its usual pause.
        for (int i = 0; i < 40 && endPolls(); i++) {
            Thread.sleep(50);
        }
        SessionManager session = org.robolectric.util.ReflectionHelpers.getStaticField(SessionManager.class, "instance");
        if (session != null) {
            // A loop that a queued restart would begin now returns at once, as while one runs.
            org.robolectric.util.ReflectionHelpers.setField(session, "polling", true);
        }
        try {
            LoginRequest login = new LoginRequest(app(), 2, "token-" + account, account, null, true, "",
                    1, null, name, 0, null, null, null, null, null, 0L);
            if (login.getJSONResult(8000) != 0) {
                throw new AssertionError("login of " + account + " failed");
            }
            if (com.melrabex.chatroulette.request.EncryptedRequest.getKey().isEmpty()) {
                login.loadKey();
            }
            BaseRequest.setSessionId(login.response.getString("s"));
            if (action != null) {
                action.run(login.response);
            }
            return login.response.getString("h");
        } finally {
            BaseRequest.setSessionId(mine);
            if (session != null) {
                org.robolectric.util.ReflectionHelpers.setField(session, "polling", false);
                if (mine != null) {
                    android.os.Handler polls = org.robolectric.util.ReflectionHelpers.getField(session, "handler");
                    polls.removeMessages(1);
                    polls.sendEmptyMessageDelayed(1, 1000);
                }
            }
        }
    }
}
