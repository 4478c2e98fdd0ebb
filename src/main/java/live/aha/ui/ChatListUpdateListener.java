package live.aha.ui;

import call.UpdateCallback;
import app.util.IntBox;
import org.greenrobot.eventbus.EventBus;

final class ChatListUpdateListener implements UpdateCallback {
    @Override
    public final void onUpdate(int eventType, Object eventData) {
        // Only event 0 is handled. It posts a new IntBox(2) on the EventBus, and eventData is
        // ignored.
        if (eventType == 0) {
            IntBox event = new IntBox(2);
            EventBus.getDefault().post(event);
        }
    }

    public ChatListUpdateListener() {}
}
