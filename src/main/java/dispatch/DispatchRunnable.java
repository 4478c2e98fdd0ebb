package dispatch;

import call.UpdateCallback;

import chatroom.join.ServerTimeSync;

import com.velbetro.sayhi.chatroom.CrystalActivity;

/**
 * Crystal-count jobs; kind picks the job and the types of the two arguments. Kind 6 (UI thread):
 * shows the fetched counts (long[] left, total) on CrystalActivity. Kind 7 (worker thread):
 * fetches the counts for ServerTimeSync and reports them to the callback.
 */
public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    public DispatchRunnable(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public void run() {
        if (kind == 6) {
            CrystalActivity.updateCrystals((CrystalActivity) first, second);
        } else {
            ServerTimeSync.fetchServerTimes((ServerTimeSync) first, (UpdateCallback) second);
        }
    }
}
