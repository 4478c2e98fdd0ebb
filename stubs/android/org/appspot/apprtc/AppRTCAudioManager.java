// Stand-in for the AppRTC example client's AppRTCAudioManager (org.appspot.apprtc, never published as a library): routes call audio through android.media.AudioManager (mode, speakerphone, focus) and reports the proximity sensor, with the app's second callback for the sensor.
package org.appspot.apprtc;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;

import java.util.HashSet;
import java.util.Set;

/** Chooses between speaker, earpiece and wired headset for a call, and restores the audio state after. */
public class AppRTCAudioManager {

    /** Where call audio goes. */
    public enum AudioDevice { SPEAKER_PHONE, WIRED_HEADSET, EARPIECE, BLUETOOTH, NONE }

    /** Told when the selected device or the set of available devices changes. */
    public interface AudioManagerEvents {
        void onAudioDeviceChanged(AudioDevice selectedAudioDevice, Set<AudioDevice> availableAudioDevices);
    }

    /** Told when something comes near the proximity sensor or leaves it. */
    public interface ProximitySensorEvents {
        void onProximitySensorState(boolean isNear);
    }

    private final Context context;
    private final AudioManager audioManager;
    private AudioManagerEvents audioManagerEvents;
    private ProximitySensorEvents proximityEvents;
    private boolean running;
    private int savedAudioMode = AudioManager.MODE_INVALID;
    private boolean savedIsSpeakerPhoneOn;
    private boolean savedIsMicrophoneMute;
    private AudioDevice defaultAudioDevice = AudioDevice.SPEAKER_PHONE;
    private AudioDevice selectedAudioDevice = AudioDevice.NONE;
    private final Set<AudioDevice> audioDevices = new HashSet<>();
    private SensorManager sensorManager;
    private final SensorEventListener proximityListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // AppRTC's own proximity handling switches between earpiece and speaker when only
            // those two are available; this stub only passes the near state to the app's callback
            // and never changes the device.
            final boolean near = event.values[0] < event.sensor.getMaximumRange();
            if (proximityEvents != null) {
                proximityEvents.onProximitySensorState(near);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };
    private final AudioManager.OnAudioFocusChangeListener focusListener = focusChange -> { };

    private AppRTCAudioManager(Context context) {
        this.context = context;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static AppRTCAudioManager create(Context context) {
        return new AppRTCAudioManager(context);
    }

    /** Takes audio focus, switches to communication mode and selects a device. */
    public void start(AudioManagerEvents audioManagerEvents, ProximitySensorEvents proximityEvents) {
        if (running) {
            return;
        }
        running = true;
        this.audioManagerEvents = audioManagerEvents;
        this.proximityEvents = proximityEvents;
        savedAudioMode = audioManager.getMode();
        savedIsSpeakerPhoneOn = audioManager.isSpeakerphoneOn();
        savedIsMicrophoneMute = audioManager.isMicrophoneMute();
        audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_VOICE_CALL,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setMicrophoneMute(false);
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        final Sensor proximity = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        if (proximity != null) {
            sensorManager.registerListener(proximityListener, proximity, SensorManager.SENSOR_DELAY_NORMAL);
        }
        updateAudioDeviceState();
    }

    /** Gives back focus and restores the mode, speaker and microphone as they were. */
    public void stop() {
        if (!running) {
            return;
        }
        running = false;
        if (sensorManager != null) {
            sensorManager.unregisterListener(proximityListener);
        }
        audioManager.setSpeakerphoneOn(savedIsSpeakerPhoneOn);
        audioManager.setMicrophoneMute(savedIsMicrophoneMute);
        audioManager.setMode(savedAudioMode);
        audioManager.abandonAudioFocus(focusListener);
        audioManagerEvents = null;
        proximityEvents = null;
    }

    /** The device used when no headset is plugged in: SPEAKER_PHONE or EARPIECE. */
    public void setDefaultAudioDevice(AudioDevice defaultDevice) {
        if (defaultDevice == AudioDevice.EARPIECE && !hasEarpiece()) {
            defaultDevice = AudioDevice.SPEAKER_PHONE;
        }
        defaultAudioDevice = defaultDevice;
        if (running) {
            updateAudioDeviceState();
        }
    }

    private boolean hasEarpiece() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    @SuppressWarnings("deprecation")
    private void updateAudioDeviceState() {
        final Set<AudioDevice> available = new HashSet<>();
        // The headset is checked only when start or setDefaultAudioDevice runs, and BLUETOOTH is
        // never offered; AppRTC also listens for headset plug broadcasts and a Bluetooth manager
        // to re-select the device.
        final boolean headset = audioManager.isWiredHeadsetOn();
        if (headset) {
            available.add(AudioDevice.WIRED_HEADSET);
        } else {
            available.add(AudioDevice.SPEAKER_PHONE);
            if (hasEarpiece()) {
                available.add(AudioDevice.EARPIECE);
            }
        }
        final AudioDevice selected = headset ? AudioDevice.WIRED_HEADSET
                : (available.contains(defaultAudioDevice) ? defaultAudioDevice : AudioDevice.SPEAKER_PHONE);
        final boolean changed = !available.equals(audioDevices) || selected != selectedAudioDevice;
        audioDevices.clear();
        audioDevices.addAll(available);
        if (selected != selectedAudioDevice) {
            audioManager.setSpeakerphoneOn(selected == AudioDevice.SPEAKER_PHONE);
            selectedAudioDevice = selected;
        }
        if (changed && audioManagerEvents != null) {
            audioManagerEvents.onAudioDeviceChanged(selectedAudioDevice, new HashSet<>(audioDevices));
        }
    }
}
