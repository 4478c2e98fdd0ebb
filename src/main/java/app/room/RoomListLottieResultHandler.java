/*
 * Lottie listener for the room list that sets the loaded composition on its drawable and plays it
 * in an endless loop. A failed cast or setup is printed and swallowed.
 */
package app.room;

import com.dorraro.voice.BaseChatRoomListActivity;

public final class RoomListLottieResultHandler implements com.airbnb.lottie.LottieListener {

    public final com.airbnb.lottie.LottieDrawable animation;
    public RoomListLottieResultHandler(com.airbnb.lottie.LottieDrawable animation) {
        this.animation = animation;
    }

    @Override
    public final void onResult(Object result) {
        int tab = BaseChatRoomListActivity.defaultTab;
        try {
            animation.setComposition(
                    (com.airbnb.lottie.LottieComposition) result);
            animation.setRepeatMode(1);
            animation.setRepeatCount(-1);
            // Merge paths are off by default in Lottie and render only on KitKat or newer; this
            // turns them on.
            animation.enableMergePathsForKitKatAndAbove(true);
            animation.playAnimation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
