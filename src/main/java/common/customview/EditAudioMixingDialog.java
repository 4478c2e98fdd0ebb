/*
 * Bottom-anchored dialog for controlling a room's background music mixer: it shows the track name,
 * total length and current position, and offers pause/resume, seeking, closing the mixer, changing
 * the volume and picking another preset. It observes the mixer's source and state LiveData. A
 * Handler runs a self-reposting Runnable that polls the mixer position every mRefreshInterval
 * milliseconds, and it skips the update while the mixer is paused or the user is dragging the seek
 * bar. The view lifecycle stops that loop on ON_STOP and restarts it on ON_START. The fields are
 * shared among the observers, the poller and the seek bar listener.
 */
package common.customview;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import app.util.AppUtils;

import com.dorraro.voice.RoomController;
import com.dorraro.voice.RoomRtcManager;

import io.agora.chatroom.R;

/**
 * 编辑伴音
 */
public class EditAudioMixingDialog extends DialogFragment {

    /**
     * Set by updatePlayState from the mixer state: state 711 sets it true and 710 sets it false.
     * It decides whether polling runs.
     */
    private boolean isMixingPause = false;
    /**
     * True between the start and end of a seek bar drag, so the poller does not move the thumb
     * under the user's finger.
     */
    private boolean isTouchSeekBar = false;
    /**
     * Starts at 200 ms and is replaced by getRefreshInterval once a track's duration arrives.
     */
    private int mRefreshInterval = 200;
    /**
     * Kept so that a state change back to playing can restart the same poller.
     */
    private Runnable mRefreshRunnable;

    /**
     * Takes milliseconds and pads minutes and seconds to two digits. For example, 125000 gives min
     * 2 and second 5, so "02:05", while 6000000 gives "100:00". Zero or negative input gives an
     * empty string.
     */
    private static String formatDurationString(int duration) {
        if (duration <= 0) {
            return "";
        }
        int second = (duration % 60000) / 1000;
        int min = duration / 60000;


        StringBuilder t = new StringBuilder();
        if (min < 10) {
            t.append("0");
        }
        t.append(min);

        t.append(":");
        if (second < 10) {
            t.append(0);
        }
        t.append(second);
        return t.toString();
    }

    /**
     * Converts the track length in ms into a poll interval of one millisecond per second of track,
     * clamped to 50–500. For example, 180000 ms gives 180, 30000 gives 30 and then 50, and 0 gives
     * 500.
     */
    private static int getRefreshInterval(int duration) {
        if (duration <= 0) {
            return 500;
        }
        duration = duration / 1000;
        if (duration < 50) {
            return 50;
        }
        if (duration > 500) {
            return 500;
        }
        return duration;
    }

    private static int getEditDialogWidth(Activity activity) {
        return AppUtils.getScreenWidth(activity) - AppUtils.dpToPx(activity, 20);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    /**
     * Bottom sheet with a 0–100 seek bar bound to the mixer's publish volume.
     */
    public static class EditMixingVolumeDialog extends DialogFragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            return inflater.inflate(R.layout.dialog_edit_audio_mixing_volume, container, false);
        }

        @Override
        public void onViewCreated(final View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            int w = getEditDialogWidth(getActivity());
            // -2 is WRAP_CONTENT, so the height fits the content while the width is the screen
            // width less 20 dp.
            getDialog().getWindow().setLayout(w, -2);
            getDialog().getWindow().setGravity(Gravity.BOTTOM);
            SeekBar seekBar = view.findViewById(R.id.progress_seek);
            seekBar.setMax(100);
            RoomController manager = RoomController.getInstance(getActivity(), false);
            // The initial value is set before the listener is attached, so it does not feed back
            // into setVolume.
            seekBar.setProgress(manager.getRtcManager().getMixer().getPublishVolume());
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only drags by the user change the mixer volume; programmatic progress
                    // changes are ignored.
                    if (fromUser) {
                        manager.getRtcManager().getMixer().setVolume(progress);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        }


    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_edit_audio_mixing, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final int w = getEditDialogWidth(getActivity());
        getDialog().getWindow().setLayout(w, -2);
        getDialog().getWindow().setGravity(Gravity.BOTTOM);

        final View actionView = view.findViewById(R.id.iv_action);
        // The no-argument Handler uses the looper of the thread running onViewCreated, so the
        // poller runs on that thread.
        final android.os.Handler handler = new Handler();
        final RoomController manager = RoomController.getInstance(getActivity(), false);
        // Both observers are bound to the view lifecycle owner, so they stop delivering when the
        // dialog's view is destroyed.
        manager.getRtcManager().getMixer().stateLiveData.observe(getViewLifecycleOwner(),
                states -> updatePlayState((ImageView) actionView, handler, states));
        final TextView nameView = view.findViewById(R.id.tv_name);

        final TextView totalView = view.findViewById(R.id.tv_progress_total);
        final SeekBar seekBar = view.findViewById(R.id.progress_seek);
        final TextView tvProgress = view.findViewById(R.id.tv_progress);
        // Periodically refreshes the playback position while mixing is playing
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Returning without reposting ends the polling loop once the fragment is detached.
                if (isDetached()) {
                    return;
                }
                if (!isTouchSeekBar && !isMixingPause) {
                    int duration = manager.getRtcManager().getMixer().getPosition();
                    // Only positions from 0 up to the current maximum are shown; the maximum is
                    // the track duration set in updateMusicInfo.
                    if (duration >= 0 && seekBar.getMax() >= duration) {
                        tvProgress.setText(formatDurationString(duration));
                        seekBar.setProgress(duration);
                    }
                }
                // All pending posts are cleared before reposting, so only one copy of the loop is
                // ever queued on this handler.
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(this, mRefreshInterval);
            }
        };
        mRefreshRunnable = runnable;
        manager.getRtcManager().getMixer().sourceLiveData.observe(getViewLifecycleOwner(),
                strings -> updateMusicInfo(nameView, totalView, seekBar, manager, tvProgress, handler, runnable, strings));
        // ON_STOP drops the queued poll and ON_START queues it again unless the mixer is paused,
        // so no polling happens while the dialog is not visible.
        getViewLifecycleOwner().getLifecycle().addObserver((LifecycleEventObserver) (owner, event) -> {
            if (event.equals(Lifecycle.Event.ON_START)) {
                if (!isMixingPause) {
                    handler.postDelayed(runnable, mRefreshInterval);
                }
            } else if (event.equals(Lifecycle.Event.ON_STOP)) {
                handler.removeCallbacksAndMessages(null);
            }
        });

        actionView.setOnClickListener(v -> togglePause(manager, v));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    tvProgress.setText(formatDurationString(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isTouchSeekBar = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The seek is sent once on release, and only after that is the drag flag cleared
                // so polling can resume.
                manager.getRtcManager().getMixer().notifyPosition(seekBar.getProgress());
                isTouchSeekBar = false;
            }
        });
        view.findViewById(R.id.close).setOnClickListener(
                v -> manager.getRtcManager().getMixer().release());
        view.findViewById(R.id.volume).setOnClickListener(
                v -> new EditMixingVolumeDialog().show(getParentFragmentManager(), "editvolume"));
        view.findViewById(R.id.iv_select_music).setOnClickListener(v -> showMusicPreset(manager, v));
    }

    void showMusicPreset(RoomController manager, View view) {

        // Choosing a preset is refused with a toast while the mixer's inForeground flag is set;
        // togglePause applies the same check.
        if (manager.getRtcManager().getMixer().inForeground) {
            AppUtils.showShortToast(getActivity(), R.string.error_need_take_mic);
            return;
        }

        new MusicPresetDialog().show(getParentFragmentManager(), "music_preset");
    }

    void togglePause(RoomController manager, View view) {
        if (manager.getRtcManager().getMixer().inForeground) {
            AppUtils.showShortToast(getActivity(), R.string.error_need_take_mic);
            return;
        }
        // Which call is made depends on isMixingPause, which changes only when the mixer reports a
        // new state, not here.
        if (isMixingPause) {
            RoomRtcManager.AudioMixer.resumeMixing(manager.getRtcManager().getMixer());
        } else {
            RoomRtcManager.AudioMixer.pauseMixing(manager.getRtcManager().getMixer());
        }
    }

    void updateMusicInfo(TextView nameView, TextView totalView, SeekBar seekBar, RoomController manager, TextView tvProgress, Handler handler, Runnable runnable, String[] strings) {
        // strings[0] is the track name and strings[1] the duration in ms as decimal text; a
        // non-numeric value makes Integer.parseInt throw NumberFormatException.
        int duration = Integer.parseInt(strings[1]);
        String name = strings[0];
        // A null name or a negative duration closes the dialog instead of showing the track.
        if (name == null || duration < 0) {
            dismiss();
            return;
        }
        nameView.setText(name);
        totalView.setText(formatDurationString(duration));
        seekBar.setMax(duration);
        // When paused, the current position is shown once and the poller is cancelled, so the
        // display stays still until playback resumes.
        if (isMixingPause) {
            duration = manager.getRtcManager().getMixer().getPosition();
            tvProgress.setText(formatDurationString(duration));
            seekBar.setProgress(duration);
            handler.removeCallbacksAndMessages(null);
        } else {
            // While playing, the interval is resized to the new track and the loop is restarted at
            // once; for example, a 240000 ms track polls every 240 ms.
            mRefreshInterval = getRefreshInterval(duration);
            handler.removeCallbacksAndMessages(null);
            handler.post(runnable);
        }
    }

    void updatePlayState(ImageView imageView, Handler handler, int[] strings) {
        // 710: mixing playing, 711: mixing paused
        switch (strings[0]) {
            case 710:
                imageView.setImageResource(R.drawable.ch_show_music_pause_small);
                isMixingPause = false;
                // The poller is restarted only once mRefreshRunnable has been set in
                // onViewCreated.
                if (mRefreshRunnable != null) {
                    handler.removeCallbacksAndMessages(null);
                    handler.post(mRefreshRunnable);
                }
                break;
            case 711:
                imageView.setImageResource(R.drawable.ch_show_music_play_small);
                isMixingPause = true;
                handler.removeCallbacksAndMessages(null);
                break;
            // Any state code other than the two handled above closes the dialog.
            default:
                dismiss();
                break;
        }
    }
}
