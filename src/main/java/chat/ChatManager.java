package chat;

import android.content.ContentResolver;
import android.content.Context;

import app.effect.UserProfile;

import com.melrabex.chatroulette.structs.ChatBuddy;
import com.velbetro.sayhi.ChatDataHelper;
import com.velbetro.sayhi.FriendManager;
import com.velbetro.sayhi.SessionManager;

/**
 * Chat partners and the signed-in user for the Wear data layer (AHADataLayerListenerService):
 * partners come from the stored profiles (the users table, ChatDataHelper.loadUser).
 */
public final class ChatManager {
    private static ChatManager instance;

    private ChatManager() {
    }

    public static synchronized ChatManager getInstance() {
        if (instance == null) {
            instance = new ChatManager();
        }
        return instance;
    }

    /** The stored partner with this user id, or null when no profile is stored for it. */
    public ChatBuddy queryBuddy(ContentResolver resolver, String id) {
        final UserProfile profile = ChatDataHelper.loadUser(resolver, id);
        return profile == null ? null : new ChatBuddy(profile);
    }

    /** Never null: an id with no stored profile gives a placeholder with no name. */
    public static ChatBuddy getBuddy(Context context, String id) {
        final ChatBuddy buddy = getInstance().queryBuddy(context.getContentResolver(), id);
        return buddy != null ? buddy : new ChatBuddy(id, "", 0);
    }

    /** The signed-in user's avatar file name (under CdnConfig.rootDir), "" for none. */
    public static String getMyIcon() {
        return SessionManager.imageList;
    }

    /** The signed-in user's id, "" when nobody is signed in. */
    public static String getMyId() {
        return FriendManager.getCurrentUserId();
    }
}
