/*
 * Builds the gift dialog's recipient list from the room's slots and a supplied user list. Flagged
 * slot user IDs come first, then remaining IDs from the argument. Duplicates and the current user
 * are skipped throughout. Each ID is then resolved through UserInfoCache, and the result wraps
 * {userId, name, avatarUrl, marker} arrays in GiftDialog.UserInfo2.
 */
package app.pagelist;

import android.text.TextUtils;

import app.chatroom2.ChatRoomOption;
import app.chatroom2.ChatUserInfo;
import app.room.UserInfoCache;
import com.dorraro.voice.RoomController;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public final class PageListBuilder implements kotlin.jvm.functions.Function1 {
    public final GiftDialog fragment;
    public final RoomController dataSource;

    public PageListBuilder(GiftDialog fragment, RoomController dataSource) {
        this.fragment = fragment;
        this.dataSource = dataSource;
    }

    @Override
    public final Object invoke(Object obj) {
        final ArrayList arrayList = (ArrayList) obj;
        int type = GiftDialog.TYPE_NONE;
        final GiftDialog fragment = this.fragment;
        fragment.getClass();
        ArrayList arrayList2 = new ArrayList();
        RoomController dataSource = this.dataSource;
        ChatRoomOption[] options = dataSource.getMessages().getSlots();
        ArrayList arrayList3 = new ArrayList();
        HashSet hashSet = new HashSet(10);
        for (ChatRoomOption option : options) {
            if (option != null && !TextUtils.isEmpty(option.getStringValue())) {
                // A slot ID is kept only if it is not the current user, is flagged by hasFlag, and
                // is not already listed. The hashSet records these IDs so they get the "1" marker
                // later.
                if (!TextUtils.equals(UserInfoCache.currentUserId, option.getStringValue()) && dataSource.getMessages().hasFlag(option.getStringValue()) && !arrayList3.contains(option.getStringValue())) {
                    arrayList3.add(option.getStringValue());
                    hashSet.add(option.getStringValue());
                }
            }
        }
        // A null argument leaves only the flagged slot users in the list.
        if (arrayList != null) {
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                ChatUserInfo chatUserInfo = (ChatUserInfo) it.next();
                if (!arrayList3.contains(chatUserInfo.getUserId()) && !TextUtils.equals(UserInfoCache.currentUserId, chatUserInfo.getUserId())) {
                    arrayList3.add(chatUserInfo.getUserId());
                }
            }
        }
        ArrayList arrayList4 = new ArrayList(arrayList3.size());
        Iterator it2 = arrayList3.iterator();
        while (it2.hasNext()) {
            String str = (String) it2.next();
            // IDs with no cached user are dropped, so the result can be shorter than the collected
            // ID list.
            ChatUserInfo cachedUser = UserInfoCache.getCachedUser(str);
            if (cachedUser != null) {
                // The fourth field is "1" only for users taken from flagged slots; users from the
                // argument get an empty string.
                String str2 = hashSet.contains(str) ? "1" : "";
                fragment.getContext();
                String avatarUrl = UserInfoCache.getAvatarUrl(cachedUser);
                String name = cachedUser.getName();
                String userId = cachedUser.getUserId();
                // Users reported by isCurrent are inserted at the front; if several match, the
                // last one reached ends up first.
                if (dataSource.getMessages().isCurrent(str)) {
                    arrayList4.add(0, new String[]{userId, name, avatarUrl, str2});
                } else {
                    arrayList4.add(new String[]{userId, name, avatarUrl, str2});
                }
            }
        }
        Iterator it3 = arrayList4.iterator();
        while (it3.hasNext()) {
            arrayList2.add(new GiftDialog.UserInfo2((String[]) it3.next()));
        }
        return arrayList2;
    }
}
