package app.chat;

import com.velbetro.sayhi.ChatService;

/**
 * On completion, schedules ChatService.retrySend on ChatService.executor instead of running it on
 * the calling thread.
 */
public final class LoadTask implements call.DoneListener {

    public final ChatService owner;
    public final String name;
    public final long currtime;
    public final String path;

    public LoadTask(final ChatService cs, final String id, final long currt, final String newName) {
        this.owner = cs;
        this.name = id;
        this.currtime = currt;
        this.path = newName;
    }

    @Override
    public void onDone() {
        ChatService.executor.execute(
                () -> ChatService.retrySend(owner, name, currtime, path)
        );
    }
}
