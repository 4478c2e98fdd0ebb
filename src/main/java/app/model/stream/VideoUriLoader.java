/*
 * Produces thumbnail streams for media store video Uris through ThumbFetcher. It serves only small
 * requests whose VideoDecoder.TARGET_FRAME option is -1. Construction mirrors ThumbnailUriLoader:
 * the Factory carries a Context, and each loader keeps the application context.
 */
package app.model.stream;

import android.content.Context;
import android.net.Uri;

import bitmap.VideoDecoder;

import common.imageoption.Options;

import mediastore.ThumbFetcher;

import loader.uri.ModelLoader;
import loader.uri.ModelLoaderFactory;
import loader.uri.MultiModelLoaderFactory;

import signature.ObjectKey;

import java.io.InputStream;

/**
 * Serves video thumbnails for Uris accepted by MediaStoreUtil.isMediaStoreVideoUri.
 */
public final class VideoUriLoader implements ModelLoader<Uri, InputStream> {
    private final Context context;

    public static final class Factory implements ModelLoaderFactory<Uri, InputStream> {
        private final Context context;

        public Factory(Context context) {
            this.context = context;
        }

        @Override
        public ModelLoader<Uri, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new VideoUriLoader(this.context);
        }
    }

    public VideoUriLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public boolean handles(Uri model) {
        return com.bumptech.glide.load.data.mediastore.MediaStoreUtil.isMediaStoreVideoUri(model);
    }

    @Override
    public LoadData<InputStream> buildLoadData(Uri model, int width, int height, Options options) {
        // Uses the same size gate as the image loader. A width above 512, a height above 384, or
        // Integer.MIN_VALUE in either dimension gives null.
        if (width == Integer.MIN_VALUE || height == Integer.MIN_VALUE || width > 512 || height > 384) {
            return null;
        }
        // The null test comes first so that unboxing cannot throw. An unset option, or any frame
        // time other than exactly -1 (such as 0 or 1000000), returns null; only -1 reaches the
        // fetcher.
        Long frameTimeMicros = options.get(VideoDecoder.TARGET_FRAME);
        if (frameTimeMicros == null || frameTimeMicros.longValue() != -1) {
            return null;
        }
        // Keyed by the Uri alone, as in the image loader.
        return new LoadData<>(new ObjectKey(model), ThumbFetcher.buildVideoFetcher(this.context, model));
    }
}
