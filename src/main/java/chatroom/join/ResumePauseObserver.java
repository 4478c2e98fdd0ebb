/*
 * Observes the dialog's view lifecycle and passes every event to JoinRoomDialog.updateListening.
 * That method reacts only to ON_RESUME and ON_PAUSE, attaching and detaching the install listener.
 */
package chatroom.join;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

public final class ResumePauseObserver implements LifecycleEventObserver {
    public final JoinRoomDialog owner;

    public ResumePauseObserver(JoinRoomDialog joinRoomDialog) {
        this.owner = joinRoomDialog;
    }

    @Override // androidx.lifecycle.LifecycleEventObserver
    public final void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        JoinRoomDialog.updateListening(this.owner, event);
    }
}
