package app.room;

public final class LottieResultHandler implements com.airbnb.lottie.j_2 {

    public final com.airbnb.lottie.h animation;
    public LottieResultHandler(com.airbnb.lottie.h animation) {
        this.animation = animation;
    }

    @Override
    public final void onResult(Object result) {
        // A result of another type fails the cast; that and any other exception is printed and
        // ignored.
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
