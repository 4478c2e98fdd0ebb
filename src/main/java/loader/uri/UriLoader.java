/*
 * Model loader for local Uris with the file, android.resource and content schemes. Each of its
 * three nested factories implements both ModelLoaderFactory and FetcherFactory. When build is
 * called, a factory returns a UriLoader that uses that same factory as its fetcher source.
 * buildLoadData then keys the load by the Uri and asks the factory for a fetcher that opens the
 * Uri through the stored ContentResolver as a ParcelFileDescriptor, an InputStream or an
 * AssetFileDescriptor.
 */
package loader.uri;

import common.imageoption.Options;
import signature.ObjectKey;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.bumptech.glide.load.data.AssetFileDescriptorLocalUriFetcher;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.data.FileDescriptorLocalUriFetcher;
import com.bumptech.glide.load.data.StreamLocalUriFetcher;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Loads data from local {@link Uri}s (file, android.resource and content schemes) using a
 * {@link FetcherFactory}.
 *
 * @param <Data> The type of data that will be loaded for the {@link Uri}
 *              (eg {@link java.io.InputStream}).
 */
public final class UriLoader<Data> implements ModelLoader<Uri, Data> {
    /**
     * Only these three schemes are accepted. http, https and any other scheme are absent, so
     * handles returns false for them.
     */
    private static final Set<String> SCHEMES =
            Collections.unmodifiableSet(
                    new HashSet<>(
                            Arrays.asList(
                                    ContentResolver.SCHEME_FILE,
                                    ContentResolver.SCHEME_ANDROID_RESOURCE,
                                    ContentResolver.SCHEME_CONTENT)));

    /**
     * Supplies a fetcher for each Uri. In the nested factories this is the factory itself.
     */
    private final FetcherFactory<Data> resolver;

    public UriLoader(FetcherFactory<Data> modelLoader) {
        resolver = modelLoader;
    }

    @Override
    public LoadData<Data> buildLoadData(Uri model, int width, int height, Options options) {
        // The key is an ObjectKey of the Uri alone, so width, height and options are ignored.
        // Equal Uris share a key whatever size is asked for.
        return new LoadData<>(new ObjectKey(model), resolver.createFetcher(model));
    }

    @Override
    public boolean handles(Uri uri) {
        // A Uri without a scheme returns null from getScheme, and the HashSet does not contain
        // null, so handles returns false.
        return SCHEMES.contains(uri.getScheme());
    }

    /**
     * Allows opening different data types from {@link Uri}.
     *
     * @param <Data> The data type that can be opened from a {@link Uri}.
     */
    public interface FetcherFactory<Data> {
        /**
         * Called by buildLoadData once per load, with the Uri being loaded.
         */
        DataFetcher<Data> createFetcher(Uri uri);
    }

    /**
     * Implementation for {@link ParcelFileDescriptor}s.
     */
    public static final class ParcelFileDescriptorUriFactory
            implements ModelLoaderFactory<Uri, ParcelFileDescriptor>,
                       FetcherFactory<ParcelFileDescriptor> {
        /**
         * Passed to every fetcher this factory creates, and it opens the Uri's data for that
         * fetcher.
         */
        private final ContentResolver contentResolver;

        public ParcelFileDescriptorUriFactory(ContentResolver contentResolver) {
            this.contentResolver = contentResolver;
        }

        @Override
        public ModelLoader<Uri, ParcelFileDescriptor> build(MultiModelLoaderFactory multiFactory) {
            // multiFactory is not used. The factory passes itself as the FetcherFactory, so every
            // loader built shares this factory's ContentResolver.
            return new UriLoader<>(this);
        }

        @Override
        public DataFetcher<ParcelFileDescriptor> createFetcher(Uri uri) {
            // The fetcher opens the Uri as a ParcelFileDescriptor through the stored resolver.
            return new FileDescriptorLocalUriFetcher(contentResolver, uri);
        }
    }

    /**
     * Implementation for {@link java.io.InputStream}s.
     */
    public static final class StreamUriFactory
            implements ModelLoaderFactory<Uri, InputStream>,
                       FetcherFactory<InputStream> {
        /**
         * Passed to every stream fetcher this factory creates.
         */
        private final ContentResolver contentResolver;

        public StreamUriFactory(ContentResolver contentResolver) {
            this.contentResolver = contentResolver;
        }

        @Override
        public ModelLoader<Uri, InputStream> build(MultiModelLoaderFactory multiFactory) {
            // Like the other factories, it passes itself as the loader's FetcherFactory and
            // ignores multiFactory.
            return new UriLoader<>(this);
        }

        @Override
        public DataFetcher<InputStream> createFetcher(Uri uri) {
            // The fetcher opens the Uri as an InputStream through the stored resolver.
            return new StreamLocalUriFetcher(contentResolver, uri);
        }
    }

    /**
     * Implementation for {@link android.content.res.AssetFileDescriptor}s.
     */
    public static final class AssetFileDescriptorUriFactory
            implements ModelLoaderFactory<Uri, AssetFileDescriptor>,
                       FetcherFactory<AssetFileDescriptor> {
        private final ContentResolver contentResolver;

        public AssetFileDescriptorUriFactory(ContentResolver contentResolver) {
            this.contentResolver = contentResolver;
        }

        @Override
        public ModelLoader<Uri, AssetFileDescriptor> build(MultiModelLoaderFactory multiFactory) {
            // Passes itself as the FetcherFactory, so loaders built here create
            // AssetFileDescriptor fetchers.
            return new UriLoader<>(this);
        }

        @Override
        public DataFetcher<AssetFileDescriptor> createFetcher(Uri uri) {
            // The fetcher opens the Uri as an AssetFileDescriptor through the stored resolver.
            return new AssetFileDescriptorLocalUriFetcher(contentResolver, uri);
        }
    }
}
