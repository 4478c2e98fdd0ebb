package app.util;

import android.content.Context;

/**
 * What the face detector holds while a match screen uses it: the application context, kept from
 * init until the helper is released.
 */
final class FaceDetectResource {
    private Context context;

    FaceDetectResource(Context context) {
        this.context = context.getApplicationContext();
    }

    Context getContext() {
        return context;
    }

    void release() {
        context = null;
    }
}
