package loader.uri;

import common.imageoption.Options;

import android.net.Uri;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Loads {@link java.io.InputStream InputStreams} from {@link android.net.Uri Uris} for http/https
 * schemes.
 *
 * @param <Data> The type of data that will be loaded for the {@link Uri} (eg {@link
 *              java.io.InputStream}).
 */
public final class HttpUriLoader<Data> implements ModelLoader<Uri, Data> {

    /**
     * Matching is exact and case-sensitive, so a scheme written "HTTP" is rejected.
     */
    private static final Set<String> SCHEMES =
            Collections.unmodifiableSet(
                    new HashSet<>(
                            Arrays.asList(
                                    "http",
                                    "https")));

    private final ModelLoader<GlideUrl, Data> loader;

    public HttpUriLoader(ModelLoader<GlideUrl, Data> modelLoader) {
        loader = modelLoader;
    }

    @Override
    public LoadData<Data> buildLoadData(Uri model, int width, int height, Options options) {
        // Turns the Uri's string form into a GlideUrl and delegates. Size and options pass through
        // unchanged.
        return loader.buildLoadData(new GlideUrl(model.toString()), width, height, options);
    }

    @Override
    public boolean handles(Uri uri) {
        return SCHEMES.contains(uri.getScheme());
    }

    /**
     * Factory for loading {@link java.io.InputStream}s from http/https {@link Uri Uris}.
     */
    public static final class HttpUriLoaderFactory implements ModelLoaderFactory<Uri, InputStream> {

        @Override
        public ModelLoader<Uri, InputStream> build(MultiModelLoaderFactory multiFactory) {
            // Wraps whichever GlideUrl-to-InputStream loader the multiFactory builds.
            return new HttpUriLoader<>(multiFactory.build(GlideUrl.class, InputStream.class));
        }
    }
}
