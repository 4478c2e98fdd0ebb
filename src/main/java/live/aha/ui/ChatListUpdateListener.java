package live.aha.ui;

import call.UpdateCallback;
import app.util.IntBox;
import sd.c_2;

final class ChatListUpdateListener implements UpdateCallback {
    @Override
    public final void onUpdate(int eventType, Object eventData) {
        // Only event 0 is handled. It passes a new IntBox(2) to c_2.b().f, and eventData is
        // ignored.
        if (eventType == 0) {
            IntBox event = new IntBox(2);
            c_2.b().f(event);
        }
    }

    public ChatListUpdateListener() {}
}
