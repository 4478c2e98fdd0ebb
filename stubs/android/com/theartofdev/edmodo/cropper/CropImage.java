// Stand-in for Android Image Cropper (com.theartofdev.edmodo:android-image-cropper, not served by Maven Central): the builder that opens CropImageActivity and the result it returns, with only the members the app calls.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Keeps only the crop builder and a result that holds just a Uri; the library's CropImageOptions,
 * its fuller CropResult and helpers such as getActivityResult are absent, so callers read
 * CROP_IMAGE_EXTRA_RESULT themselves.
 */
public final class CropImage {

    public static final String CROP_IMAGE_EXTRA_SOURCE = "CROP_IMAGE_EXTRA_SOURCE";
    public static final String CROP_IMAGE_EXTRA_RESULT = "CROP_IMAGE_EXTRA_RESULT";
    static final String EXTRA_ASPECT_X = "CROP_IMAGE_EXTRA_ASPECT_X";
    static final String EXTRA_ASPECT_Y = "CROP_IMAGE_EXTRA_ASPECT_Y";
    static final String EXTRA_FIX_ASPECT = "CROP_IMAGE_EXTRA_FIX_ASPECT";
    static final String EXTRA_WIDTH = "CROP_IMAGE_EXTRA_WIDTH";
    static final String EXTRA_HEIGHT = "CROP_IMAGE_EXTRA_HEIGHT";
    static final String EXTRA_TITLE = "CROP_IMAGE_EXTRA_TITLE";

    private CropImage() {
    }

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /** Collects the crop options; getIntent builds the intent that starts CropImageActivity. */
    public static final class ActivityBuilder {
        private final Uri source;
        private int aspectX = 1;
        private int aspectY = 1;
        private boolean fixAspectRatio;
        private int width;
        private int height;
        private CharSequence title;

        ActivityBuilder(Uri source) {
            this.source = source;
        }

        public ActivityBuilder setCropMenuCropButtonTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public ActivityBuilder setAspectRatio(int aspectRatioX, int aspectRatioY) {
            aspectX = aspectRatioX;
            aspectY = aspectRatioY;
            fixAspectRatio = true;
            return this;
        }

        public ActivityBuilder setFixAspectRatio(boolean fixAspectRatio) {
            this.fixAspectRatio = fixAspectRatio;
            return this;
        }

        public ActivityBuilder setRequestedSize(int reqWidth, int reqHeight) {
            width = reqWidth;
            height = reqHeight;
            return this;
        }

        /**
         * The library validates its options here, throwing IllegalArgumentException for example
         * for a non-positive aspect ratio, and packs source and options into one bundle extra.
         * This stub checks nothing and puts each option in its own flat extra.
         */
        public Intent getIntent(Context context) {
            Intent intent = new Intent(context, CropImageActivity.class);
            intent.putExtra(CROP_IMAGE_EXTRA_SOURCE, source);
            if (fixAspectRatio) {
                intent.putExtra(EXTRA_ASPECT_X, aspectX);
                intent.putExtra(EXTRA_ASPECT_Y, aspectY);
            }
            intent.putExtra(EXTRA_FIX_ASPECT, fixAspectRatio);
            intent.putExtra(EXTRA_WIDTH, width);
            intent.putExtra(EXTRA_HEIGHT, height);
            if (title != null) {
                intent.putExtra(EXTRA_TITLE, title.toString());
            }
            return intent;
        }
    }

    /** What the crop screen returns under CROP_IMAGE_EXTRA_RESULT: the Uri of the cropped image. */
    public static final class ActivityResult implements Parcelable {
        private final Uri uri;

        public ActivityResult(Uri uri) {
            this.uri = uri;
        }

        ActivityResult(Parcel in) {
            uri = in.readParcelable(Uri.class.getClassLoader());
        }

        public Uri getUri() {
            return uri;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(uri, flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ActivityResult> CREATOR = new Creator<ActivityResult>() {
            @Override
            public ActivityResult createFromParcel(Parcel in) {
                return new ActivityResult(in);
            }

            @Override
            public ActivityResult[] newArray(int size) {
                return new ActivityResult[size];
            }
        };
    }
}
