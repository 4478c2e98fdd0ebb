/*
 * Loads the follower page lazily for a member dialog, reacting to ViewPager2 page selection. The
 * first time position 1 is selected, it asks the dialog for its first follower page. If the
 * current user is the room owner or a speaker, it also starts a member fetch through
 * UserInfoCache. Later visits do nothing because the flag has been cleared.
 */
package common.customview;

import android.text.TextUtils;

import androidx.viewpager2.widget.ViewPager2;

import app.room.UserInfoCache;
import com.dorraro.voice.RoomController;

class MemberListDialog$1 extends ViewPager2.OnPageChangeCallback {
    boolean shouldload;
    final MemberListDialog this$0;
    final String val$roomId;
    final RoomController val$roomManager;

    MemberListDialog$1(MemberListDialog this$0, String val$roomId, RoomController val$roomManager) {
        this.this$0 = this$0;
        this.val$roomId = val$roomId;
        this.val$roomManager = val$roomManager;
        this.shouldload = true;
    }
    @Override
    public void onPageSelected(int position) {
        if (position == 1 && shouldload) {
            // The flag is cleared before loading, so coming back to page 1 starts no second
            // first-page load. Later pages are requested by scrolling the follower list.
            shouldload = false;
           MemberListDialog.triggerLoadFollowList(this.this$0, val$roomId);
            if (TextUtils.equals(val$roomId, UserInfoCache.currentUserId)
                    || val$roomManager.isSpeaker(UserInfoCache.currentUserId)) {
                UserInfoCache.fetchMembers(this.this$0.getActivity(), val$roomId, false, new MemberListStaticUpdater());
            }
        }
    }

    /** The member fetch on the first follower-page visit only warms the cache; its result is unused. */
    static void onPageEvent(int type, Object payload) {
    }
}
