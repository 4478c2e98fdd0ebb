/*
 * Each kind casts target and payload to different types. Kind 0 loads the calling peer's avatar
 * file into an ImageView, kind 1 loads an EffectOption background into the video chat's local
 * frame, and any other kind dismisses a hint PopupWindow through VideoChatViewHelper. Each kind
 * touches views, so it has to run on the UI thread; SoloCallingUpdater posts kind 0 there.
 */
package live.aha.ui;

import android.widget.ImageView;
import android.widget.PopupWindow;

import app.chat.CdnConfig;
import app.effect.EffectOption;
import app.effect.UserProfile;

import java.io.File;

/**
 * Runs one of several deferred view actions; {@code kind} selects the action.
 */
public final class ViewUpdateRunnable implements Runnable {

    public final int kind;
    public final Object target;
    public final Object payload;

    public ViewUpdateRunnable(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                SoloCallingUpdater parent = (SoloCallingUpdater) target;
                ImageView imageView = (ImageView) payload;
                try {
                    SoloCallingActivity activity = parent.activity;
                    // The peer's avatar file has arrived: it is decoded and faded in. Exceptions
                    // from the load are printed and not rethrown.
                    final UserProfile peer = activity.peer;
                    // If peer is not set on the activity, the NullPointerException is caught and
                    // printed below.
                    peer.loadAvatarAsync(activity, imageView, new File(CdnConfig.rootDir, peer.imageFile));
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                break;
            }
            case 1: {
                VideoChatViewHelper.LoadCallback parent = (VideoChatViewHelper.LoadCallback) target;
                EffectOption item = (EffectOption) payload;
                VideoChatViewHelper helper = parent.outer;
                try {
                    // The third argument is true only when the helper's call type is 0, and null
                    // is passed as the last argument.
                    item.loadBackground(
                            VideoChatViewHelper.getActivity(helper),
                            VideoChatViewHelper.getLocalFrame(helper),
                            VideoChatViewHelper.getCallType(helper) == 0,
                            null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            default: {
                VideoChatViewHelper parent = (VideoChatViewHelper) target;
                PopupWindow pw = (PopupWindow) payload;
                // The target must be a VideoChatViewHelper and the payload the PopupWindow to
                // dismiss. Unlike the other kinds, nothing is caught here.
                VideoChatViewHelper.dismissHint(parent, pw);
                break;
            }
        }
    }
}
