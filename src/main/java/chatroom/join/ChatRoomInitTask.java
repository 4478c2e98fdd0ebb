/*
 * Runnable whose only action is calling ChatDataHelper.dismissProgress.
 */
package chatroom.join;

import com.velbetro.sayhi.ChatDataHelper;

public final class ChatRoomInitTask implements Runnable {
    @Override // java.lang.Runnable
    public final void run() {
        ChatDataHelper.dismissProgress();
    }
}
