package app.room;

import com.dorraro.voice.BaseChatRoomListActivity;

public final class RoomListLottieResultHandler implements com.airbnb.lottie.j_2 {

    public final com.airbnb.lottie.h animation;
    public RoomListLottieResultHandler(com.airbnb.lottie.h animation) {
        this.animation = animation;
    }

    @Override
    public final void onResult(Object result) {
        int tab = BaseChatRoomListActivity.defaultTab;
        // Same steps as LottieResultHandler: a result of another type fails the cast and, like any
        // exception, is only printed.
        try {
            animation.u(
                    (com.airbnb.lottie.d_2) result);
            animation.A(1);
            animation.z(-1);
            animation.h(true);
            animation.s();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
