/*
 * Loads a GlideUrl as an InputStream by pairing it with an HttpUrlFetcher that reads the TIMEOUT
 * option. The Factory owns one ModelCache and passes it to every loader it builds, so all of those
 * loaders share lookups.
 */
package app.model.stream;

import com.bumptech.glide.load.data.HttpUrlFetcher;

import common.imageoption.Option;
import common.imageoption.Options;

import loader.uri.GlideUrl;
import loader.uri.ModelCache;
import loader.uri.ModelLoader;
import loader.uri.ModelLoaderFactory;
import loader.uri.MultiModelLoaderFactory;

import java.io.InputStream;

public final class HttpGlideUrlLoader implements ModelLoader<GlideUrl, InputStream> {
    /**
     * Defaults to 2500 when the caller's Options leave it unset; the value is passed to
     * HttpUrlFetcher as its timeout argument.
     */
    public static final Option<Integer> TIMEOUT = Option.of(2500, "com.bumptech.glide.load.model.stream.HttpGlideUrlLoader.Timeout");
    private final ModelCache<GlideUrl, GlideUrl> modelCache;

    public static final class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {
        private final ModelCache<GlideUrl, GlideUrl> modelCache = new ModelCache<>();

        @Override
        public ModelLoader<GlideUrl, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new HttpGlideUrlLoader(this.modelCache);
        }
    }

    public HttpGlideUrlLoader(ModelCache<GlideUrl, GlideUrl> modelCache) {
        this.modelCache = modelCache;
    }

    @Override
    public LoadData<InputStream> buildLoadData(GlideUrl model, int width, int height, Options options) {
        GlideUrl url = model;
        if (this.modelCache != null) {
            url = this.modelCache.get(0, 0, model);
            if (url == null) {
                this.modelCache.put(model, 0, 0, model);
                url = model;
            }
        }
        return new LoadData<>(url, new HttpUrlFetcher(url, options.get(TIMEOUT).intValue()));
    }

    @Override
    public final boolean handles(GlideUrl model) {
        return true;
    }
}
