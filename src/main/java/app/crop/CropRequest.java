package app.crop;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.yalantis.ucrop.UCrop;

/**
 * The app's crop request on uCrop: crops the source image into the destination file. The room
 * cover uses a square crop of at most 720 px, saved as a JPEG of quality 90.
 */
public final class CropRequest {
    private final UCrop crop;

    private CropRequest(UCrop crop) {
        this.crop = crop;
    }

    public static CropRequest of(Uri source, Uri destination) {
        return new CropRequest(UCrop.of(source, destination));
    }

    /** A square crop. */
    public CropRequest applyDefaultAspect() {
        crop.withAspectRatio(1f, 1f);
        return this;
    }

    /** At most 720 x 720 px, JPEG quality 90. */
    public CropRequest applyDefaultOptions() {
        UCrop.Options options = new UCrop.Options();
        options.setCompressionQuality(90);
        crop.withOptions(options);
        crop.withMaxResultSize(720, 720);
        return this;
    }

    public Intent getIntent(Context context) {
        return crop.getIntent(context);
    }
}
