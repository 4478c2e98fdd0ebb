/*
 * Builds and dispatches the intent that opens a call screen. joinRoom checks network and login,
 * marks a launch pending and runs a DelayedRequestRunnable with a ProfileResponseHandler;
 * startCall picks the target class, adds profile extras and either ends the call or calls
 * launchActivity, which fills in room, camera and codec settings from resource defaults and
 * delivers the intent. The launchPending flag links these calls: joinRoom sets it and
 * resetLaunchPending clears it.
 */
package app.listeners;

import app.chat.CdnConfig;
import app.chat.UserPrefs;
import app.chat.action.DelayedRequestRunnable;
import app.effect.UserProfile2;
import app.network.call.EndCallRequest;
import app.util.AppUtils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.melrabex.chatroulette.request.BaseRequest;
import com.velbetro.sayhi.ChatDataHelper;

import live.aha.ui.MainActivityInstant;
import live.aha.ui.MatchFlipActivity;
import live.aha.ui.R;
import live.aha.ui.TrackingInstant;

import org.webrtc.Camera2Enumerator;

public final class VideoCallLauncher {

    /**
     * While set, joinRoom sends no second request, and startCall on a MainActivityInstant proceeds
     * instead of ending the call.
     */
    private boolean launchPending;

    /**
     * Routes by launchType: type 0 goes to a running MatchFlipActivity through initMatch or is
     * started with request code 1, and any other type is started with request code 2.
     */
    public static void launchActivity(
            Activity activity, String roomId, int launchType,
            boolean videoCall, Uri uri, Intent intent) {

        String serverUrl = CdnConfig.euServerUrl;

        boolean useCamera2 = false;
        // Camera2 is used only when WebRTC reports support and the device runs API 23 or later;
        // any Error or Exception thrown here leaves it false.
        try {
            useCamera2 = Camera2Enumerator.isSupported(activity) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        } catch (Error e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Exception ee) {
        }

        // Call settings come from the bundled defaults.
        String videoCodec = activity.getString(R.string.pref_videocodec_default);
        String audioCodec =  activity.getString(R.string.pref_audiocodec_default);
        // Boolean.valueOf gives true only for the text "true" in any case, so any other resource
        // text turns the option off.
        boolean hwCodec = Boolean.valueOf( activity.getString(R.string.pref_hwcodec_default));
        boolean captureToTexture = Boolean.valueOf( activity.getString(R.string.pref_capturetotexture_default));
        boolean noAudioProcessing = Boolean.valueOf( activity.getString(R.string.pref_noaudioprocessing_default));
        boolean aecDump = Boolean.valueOf(activity.getString(R.string.pref_aecdump_default));
        boolean useOpenSLES = Boolean.valueOf(activity.getString(R.string.pref_opensles_default));
        boolean disableBuiltInAEC = Boolean.valueOf(activity.getString( R.string.pref_disable_built_in_aec_default));
        boolean disableBuiltInAGC =  Boolean.valueOf(activity.getString( R.string.pref_disable_built_in_agc_default));
        boolean disableBuiltInNS =  Boolean.valueOf(activity.getString( R.string.pref_disable_built_in_ns_default));
        boolean enableLevelControl = Boolean.valueOf( activity.getString( R.string.pref_enable_level_control_default));

        String resolution = activity.getString(R.string.pref_resolution_default);
        // Splits on runs of spaces and the letter x, so "1280 x 720" gives width 1280 and height
        // 720; any other part count or a non-number leaves both at 0.
        String[] dimensions = resolution.split("[ x]+");
        int videoWidth = 0;
        int videoHeight = 0;
        if(dimensions.length == 2) {
            try {
                videoWidth = Integer.parseInt(dimensions[0]);
                videoHeight = Integer.parseInt(dimensions[1]);
            } catch (NumberFormatException e) {
                videoWidth = 0;
                videoHeight = 0;
            }
        }

        String fps = activity.getString(R.string.pref_fps_default);
        // Uses the same split, but only the first of exactly two parts is read, so "30 fps" gives
        // 30, while one part or a non-number gives 0.
        String[] fpsValues = fps.split("[ x]+");
        int cameraFps = 0;
        if(fpsValues.length == 2) {
            try {
                cameraFps = Integer.parseInt(fpsValues[0]);
            } catch (NumberFormatException e) {
                cameraFps = 0;
            }
        }

        boolean captureQualityController = Boolean.valueOf( activity.getString( R.string.pref_capturequalityslider_default));

        String startBitrate = activity.getString(R.string.pref_startvideobitrate_default);

        int videoStartBitrate = 0;
        if (!startBitrate.equals(activity.getString(R.string.pref_startvideobitrate_default))) {
            String bitrateValue =  activity.getString(R.string.pref_startvideobitratevalue_default);
            videoStartBitrate = Integer.parseInt(bitrateValue);
        }

        String audioBitratePref =  activity.getString(R.string.pref_startaudiobitrate_default);
        int audioStartBitrate = 0;
        if (!audioBitratePref.equals(activity.getString(R.string.pref_startaudiobitrate_default))) {
            String bitrateValue =  activity.getString(R.string.pref_startaudiobitratevalue_default);
            audioStartBitrate = Integer.parseInt(bitrateValue);
        }

        boolean displayHud =   Boolean.valueOf(activity.getString(R.string.pref_displayhud_default));

        boolean tracing = Boolean.valueOf( activity.getString( R.string.pref_tracing_default));

        // The server URL becomes the data Uri; loopback, command-line mode, runtime and the data
        // channel are set off or to 0 whatever the input.
        intent.setData(Uri.parse(serverUrl));
        intent.putExtra("org.appspot.apprtc.ROOMID", roomId);
        intent.putExtra("org.appspot.apprtc.LOOPBACK", false);
        intent.putExtra("org.appspot.apprtc.VIDEO_CALL", videoCall);
        intent.putExtra("org.appspot.apprtc.CAMERA2", useCamera2);
        intent.putExtra("org.appspot.apprtc.VIDEO_WIDTH", videoWidth);
        intent.putExtra("org.appspot.apprtc.VIDEO_HEIGHT", videoHeight);
        intent.putExtra("org.appspot.apprtc.VIDEO_FPS", cameraFps);
        intent.putExtra("org.appsopt.apprtc.VIDEO_CAPTUREQUALITYSLIDER",
                captureQualityController);
        intent.putExtra("org.appspot.apprtc.VIDEO_BITRATE", videoStartBitrate);
        intent.putExtra("org.appspot.apprtc.VIDEOCODEC", videoCodec);
        intent.putExtra("org.appspot.apprtc.HWCODEC", hwCodec);
        intent.putExtra("org.appspot.apprtc.CAPTURETOTEXTURE", captureToTexture);
        intent.putExtra("org.appspot.apprtc.NOAUDIOPROCESSING", noAudioProcessing);
        intent.putExtra("org.appspot.apprtc.AECDUMP", aecDump);
        intent.putExtra("org.appspot.apprtc.OPENSLES", useOpenSLES);
        intent.putExtra("org.appspot.apprtc.DISABLE_BUILT_IN_AEC", disableBuiltInAEC);
        intent.putExtra("org.appspot.apprtc.DISABLE_BUILT_IN_AGC", disableBuiltInAGC);
        intent.putExtra("org.appspot.apprtc.DISABLE_BUILT_IN_NS", disableBuiltInNS);
        intent.putExtra("org.appspot.apprtc.AUDIO_BITRATE", audioStartBitrate);
        intent.putExtra("org.appspot.apprtc.AUDIOCODEC", audioCodec);
        intent.putExtra("org.appspot.apprtc.DISPLAY_HUD", displayHud);
        intent.putExtra("org.appspot.apprtc.TRACING", tracing);
        intent.putExtra("org.appspot.apprtc.CMDLINE", false);
        intent.putExtra("org.appspot.apprtc.RUNTIME", 0);
        intent.putExtra("org.appspot.apprtc.DATA_CHANNEL_ENABLED", false);

        // The uri extra is added only when uri is non-null, as its string form.
        intent.putExtra("live.aha.dt2", launchType);
        if (uri != null) {

            intent.putExtra("live.aha.dt3", uri.toString());
        }
        if (launchType == 0) {


            if (activity instanceof MatchFlipActivity) {


                // The new intent replaces the running MatchFlipActivity's intent before either
                // branch below runs.
                activity.setIntent(intent);
                // A finishing or destroyed activity does not open the call; an EndCallRequest is
                // sent for roomId instead.
                if (activity.isFinishing() || activity.isDestroyed()) {
                    EndCallRequest.send(activity, roomId, 0, false, false, null);
                } else {
                    MatchFlipActivity matchFlipActivity = (MatchFlipActivity) activity;

                    // Handle new intent
                    matchFlipActivity.initMatch(intent);
                }
            } else {
                if (activity.isFinishing() || activity.isDestroyed()) {
                    EndCallRequest.send(activity, roomId, 0, false, false, null);
                } else {
                    // Request code 1 for type 0 and 2 for other types lets a returned result be
                    // told apart by launch type.
                    activity.startActivityForResult(intent, 1);
                }
            }

        } else {
            activity.startActivityForResult(intent, 2);
        }
    }

    /**
     * Holds the latest instance built with primary true; it stays null until one is built, and
     * non-primary instances never replace it.
     */
    private static VideoCallLauncher instance;

    public VideoCallLauncher(boolean primary){
        if (primary) {
            instance = this;
        }
    }

    public static VideoCallLauncher getInstance() {
        return instance;
    }

    public final void startCall(int launchType, Activity activity, Uri uri, UserProfile2 profile, String roomId, boolean videoCall) {
            // The application context must be a TrackingInstant, or this cast throws
            // ClassCastException.
            Class<?> clazz = launchType == 0
                    ? ((TrackingInstant) activity.getApplicationContext()).getNotificationActivityClass()
                    : ((TrackingInstant) activity.getApplicationContext()).getSettingsActivityClass();
            Intent intent = new Intent(activity, clazz);

                if (profile != null) {
                    intent.putExtra("live.aha.dt", profile.getSource().userId);
                }

        // The id, join time and verified extras need a non-null profile; tags are added only when
        // parseIntArray returns a non-empty array.
        int[] tags = ChatDataHelper.parseIntArray(profile);
        if (tags != null && tags.length > 0) {
            intent.putExtra("live.aha.dt4", tags);
        }
        if (profile != null) {
            intent.putExtra("live.aha.dt5", profile.joinTime);
            intent.putExtra("live.aha.dt6", profile.verified);
        }



        // A type-0 call on a MainActivityInstant with no pending launch from joinRoom is ended
        // rather than opened; every other case goes on to launchActivity.
        if (launchType == 0 && (activity instanceof MainActivityInstant)) {
                if (!launchPending) {
                    EndCallRequest.send(activity, roomId, 0, false, false, null);
                } else {
                    launchActivity(activity, roomId, launchType, videoCall, uri, intent);
                }
            } else {
                launchActivity(activity, roomId, launchType, videoCall, uri, intent);
            }
    }

    public final void resetLaunchPending() {
        launchPending = false;
    }

    /**
     * With no network or no login it only shows a toast; otherwise, if no launch is pending, it
     * marks one and runs the request on ChatDataHelper.executor once BaseRequest.checkConnectivity
     * passes.
     */
    public final void joinRoom(Activity activity) {

        // A not-ready user with a badgeCount under 8 is moved to state 2 first, so the state read
        // next already reflects the change.
        if (UserPrefs.isNotReady() && ChatDataHelper.badgeCount < 8) {
            UserPrefs.setState(2);
        }
        final int state = UserPrefs.getState();
        final String region = UserPrefs.getRegion(activity);
        final boolean notReady = UserPrefs.isNotReady();
        if (AppUtils.isNetworkConnected(activity)) {
            if (TrackingInstant.isLoggedIn()) {
                if (!launchPending) {
                    // The flag is set before the connectivity check and stays set even if that
                    // check fails, until resetLaunchPending runs.
                    launchPending = true;
                    final ProfileResponseHandler cb = new ProfileResponseHandler(this, activity);
                    if (BaseRequest.checkConnectivity(activity, cb)) {

                        ChatDataHelper.executor.execute(new DelayedRequestRunnable(
                                activity, state, region,
                                notReady,
                                cb));
                    }
                }

            } else {
                AppUtils.showLongToast(activity, R.string.error_not_connected);
            }
        } else {
            AppUtils.showLongToast(activity, R.string.error_network_not_available);
        }
    }
}
