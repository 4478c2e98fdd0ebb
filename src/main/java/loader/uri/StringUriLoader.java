package loader.uri;

import common.imageoption.Options;

import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.File;
import java.io.InputStream;

/**
 * Loads data from {@link String Strings} using
 * available {@link ModelLoader}s for {@link Uri Uris}.
 *
 * <p>The {@link String} is first parsed into a {@link Uri} and then the parsed
 * {@link Uri} is passed to the given wrapped {@link ModelLoader}.
 *
 * @param <Data> The type of data that will be loaded for the parsed {@link Uri}
 *              (eg {@link java.io.InputStream}).
 */
public final class StringUriLoader<Data> implements ModelLoader<String, Data> {

    /**
     * Wrapped loader that receives the parsed Uri. It decides which schemes are supported.
     */
    private final ModelLoader<Uri, Data> loader;

    public StringUriLoader(ModelLoader<Uri, Data> modelLoader) {
        loader = modelLoader;
    }

    @Override
    public LoadData<Data> buildLoadData(String model, int width, int height, Options options) {
        final LoadData<Data> loadData;
        Uri uri;

        // A null or empty string yields no Uri, so buildLoadData returns null for it.
        if (TextUtils.isEmpty(model)) {
            uri = null;
        } else if (model.charAt(0) == '/') {
            uri = Uri.fromFile(new File(model));
        } else {
            uri = Uri.parse(model);

            final String scheme = uri.getScheme();

            // A string with no scheme, such as a relative path, is also treated as a file path.
            if (scheme == null) {
                uri = Uri.fromFile(new File(model));
            }
        }

        // Returns null when the wrapped loader rejects the Uri's scheme.
        if (uri != null && loader.handles(uri)) {
            loadData = loader.buildLoadData(uri, width, height, options);
        } else {
            loadData = null;
        }

        return loadData;
    }

    @Override
    public boolean handles(String model) {
        return true;
    }

    /**
     * Factory class for creating {@link StringUriLoader}s that
     * load {@link ParcelFileDescriptor}s for {@link Uri}s.
     */
    public final static class ParcelFileDescriptorFactory
            implements ModelLoaderFactory<String, ParcelFileDescriptor> {

        @Override
        public ModelLoader<String, ParcelFileDescriptor> build(
                MultiModelLoaderFactory multiFactory) {
            return new StringUriLoader<>(multiFactory.build(Uri.class,
                    ParcelFileDescriptor.class));
        }
    }

    /**
     * Factory class for creating {@link StringUriLoader}s that
     * load {@link android.content.res.AssetFileDescriptor}s for {@link Uri}s.
     */
    public static final class AssetFileDescriptorFactory
            implements ModelLoaderFactory<String, AssetFileDescriptor> {
        @Override
        public ModelLoader<String, AssetFileDescriptor> build(
                MultiModelLoaderFactory multiFactory) {
            return new StringUriLoader<>(multiFactory.build(Uri.class,
                    AssetFileDescriptor.class));
        }
    }

    /**
     * Factory class for creating {@link StringUriLoader}s that
     * load {@link java.io.InputStream}s for {@link Uri}s.
     */
    public final static class InputStreamFactory implements
            ModelLoaderFactory<String, InputStream> {

        @Override
        public ModelLoader<String, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new StringUriLoader<>(multiFactory.build(Uri.class, InputStream.class));
        }
    }
}
