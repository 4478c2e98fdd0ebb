/*
 * Runnable that opens the system share chooser for a JPEG image; the stored uri must be an
 * android.net.Uri because it is cast both for the data and for the stream extra.
 */
package profileui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class ShareImageTask implements Runnable {
    public final Object uri;
    public final Activity activity;

    public ShareImageTask(final Object uri, final Activity activity) {
        this.uri = uri;
        this.activity = activity;
    }

    @Override
    public final void run() {
        final Object uri = this.uri;
        final Activity activity = this.activity;
        // Any failure, such as a failed cast or a failed start, is only printed, so sharing then
        // does nothing visible.
        try {
            final Intent intent = new Intent("android.intent.action.SEND");
            intent.setDataAndType((Uri)uri, "image/jpeg");
            intent.putExtra("android.intent.extra.SUBJECT", "Check out ChatNow!");
            intent.putExtra("android.intent.extra.TEXT", "Taken with ChatNow! for Android");
            intent.putExtra("android.intent.extra.STREAM", (Uri)uri);
            activity.startActivity(Intent.createChooser(intent, "Share Image"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
