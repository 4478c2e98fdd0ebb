/*
 * Produces thumbnail streams for media store image Uris through ThumbFetcher, keyed by the Uri
 * itself. The Factory only carries a Context, and each loader keeps the application context taken
 * from it.
 */
package app.model.stream;

import android.content.Context;
import android.net.Uri;

import common.imageoption.Options;

import mediastore.ThumbFetcher;

import loader.uri.ModelLoader;
import loader.uri.ModelLoaderFactory;
import loader.uri.MultiModelLoaderFactory;

import signature.ObjectKey;

import java.io.InputStream;

/**
 * Serves thumbnails for Uris accepted by MediaStoreUtil.isMediaStoreImageUri.
 */
public final class ThumbnailUriLoader implements ModelLoader<Uri, InputStream> {
    private final Context context;

    public static final class Factory implements ModelLoaderFactory<Uri, InputStream> {
        private final Context context;

        public Factory(Context context) {
            this.context = context;
        }

        @Override
        public ModelLoader<Uri, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new ThumbnailUriLoader(this.context);
        }
    }

    public ThumbnailUriLoader(Context context) {
        // Storing the application context keeps the loader from holding on to whatever
        // shorter-lived Context was passed in.
        this.context = context.getApplicationContext();
    }

    @Override
    public boolean handles(Uri model) {
        return com.bumptech.glide.load.data.mediastore.MediaStoreUtil.isMediaStoreImageUri(model);
    }

    @Override
    public LoadData<InputStream> buildLoadData(Uri model, int width, int height, Options options) {
        // Only small requests are served. 512x384 passes, while 513x100 or 100x385 returns null,
        // as does Integer.MIN_VALUE in either dimension. Other negative sizes pass this check.
        if (width == Integer.MIN_VALUE || height == Integer.MIN_VALUE || width > 512 || height > 384) {
            return null;
        }
        // ObjectKey wraps the Uri, so the key follows the Uri alone and not the requested size.
        return new LoadData<>(new ObjectKey(model), ThumbFetcher.buildImageFetcher(this.context, model));
    }
}
