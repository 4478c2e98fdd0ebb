/*
 * Runnable that dispatches one stored int and one argument object to one of five handlers picked
 * by kind: a room update, AudioMixer start or file info, a daily-dialog reward request, or an
 * announcement update. Target and args are held as Object and cast when run, so their types must
 * match the kind.
 */
package app.room;

import com.dorraro.voice.BaseChatRoomActivity;
import com.dorraro.voice.RoomRtcManager;

import common.customview.ChatRoomDailyDialog;
import common.customview.ChatRoomEditDialog;

import io.agora.rtc.IRtcEngineEventHandler;

public final class MultiActionTask implements Runnable {

    private final int value;
    private final Object target;
    private final Object args;
    private final int kind;

    /**
     * Fixes kind to 1, so run calls AudioMixer.startMixing with this string array.
     */
    public MultiActionTask(RoomRtcManager.AudioMixer target, String[] args, int value) {
        this.kind = 1;
        this.target = target;
        this.args = args;
        this.value = value;
    }

    public MultiActionTask(Object target, int value, int kind, Object args) {
        this.kind = kind;
        this.target = target;
        this.value = value;
        this.args = args;
    }

    @Override
    public final void run() {
        // Kinds 0 to 3 match exactly; any other value, such as 4, takes the ChatRoomEditDialog
        // branch.
        switch (kind) {
            case 0: BaseChatRoomActivity.onRoomUpdated(value, (BaseChatRoomActivity) target, args); break;
            case 1: RoomRtcManager.AudioMixer.startMixing((RoomRtcManager.AudioMixer) target, (String[]) args, value); break;
            case 2: RoomRtcManager.AudioMixer.onAudioFileInfo((RoomRtcManager.AudioMixer) target, value, (IRtcEngineEventHandler.AudioFileInfo) args); break;
            // The generic cast is unchecked, so a LiveData holding another element type only fails
            // later, when its value is read as long[].
            case 3: ((ChatRoomDailyDialog) target).requestVideoReward(value, (androidx.lifecycle.MutableLiveData<long[]>) args); break;
            default: ((ChatRoomEditDialog) target).updateAnnouncementFromResult(value, (String) args); break;
        }
    }
}
