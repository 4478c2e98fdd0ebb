package chatroom.join;

import app.di.ExecutionListener;
import app.di.FabShowAnimTaskC;

public final class ResultListener implements FabShowAnimTaskC {
    public final JoinRoomDialog owner;

    public ResultListener(JoinRoomDialog joinRoomDialog) {
        this.owner = joinRoomDialog;
    }

    @Override // app.di.FabShowAnimTaskC
    public final void onStateUpdate(Object obj) {
        JoinRoomDialog.onStatusUpdate(this.owner, (ExecutionListener) obj);
    }
}
