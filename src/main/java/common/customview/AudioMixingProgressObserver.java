/*
 * Observes progress for the mixing dialog. Each delivered value is cast to a string array and
 * passed to EditAudioMixingDialog.updateMusicInfo, after the seven views and objects captured at
 * construction. The fields are final and nothing is stored between calls.
 */
package common.customview;

import android.os.Handler;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorraro.voice.RoomController;

/**
 * Passes each delivered string array, together with the captured views, handler and task, to
 * {@link EditAudioMixingDialog#updateMusicInfo}.
 */
public final class AudioMixingProgressObserver implements androidx.lifecycle.Observer {

    public final EditAudioMixingDialog dialog;
    public final TextView currentTime;
    public final TextView totalTime;
    public final SeekBar seekBar;
    public final RoomController roomInfo;
    public final TextView statusText;
    public final Handler handler;
    public final Runnable updateTask;

    /**
     * Parameter names differ from the fields they fill: elapsedText becomes currentTime, totalText
     * becomes totalTime, progressBar becomes seekBar, actionButton becomes statusText and
     * progressTask becomes updateTask. Callers must pass them in this order.
     */
    public AudioMixingProgressObserver(EditAudioMixingDialog dialog,
                                TextView elapsedText,
                                TextView totalText,
                                SeekBar progressBar,
                                RoomController roomInfo,
                                TextView actionButton,
                                Handler handler,
                                Runnable progressTask) {
        this.dialog = dialog;
        this.currentTime = elapsedText;
        this.totalTime = totalText;
        this.seekBar = progressBar;
        this.roomInfo = roomInfo;
        this.statusText = actionButton;
        this.handler = handler;
        this.updateTask = progressTask;
    }

    @Override
    public void onChanged(Object value) {
        Runnable runnable = updateTask;
        // A value that is not a String[] throws ClassCastException here. A null value passes the
        // cast and reaches the handler as null.
        String[] times = (String[]) value;
        dialog.updateMusicInfo(currentTime, totalTime, seekBar, roomInfo, statusText, handler, runnable, times);
    }
}
