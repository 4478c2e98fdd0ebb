/*
 * Adapts java.net.URL models by wrapping each in a GlideUrl and forwarding it to the
 * GlideUrl-to-InputStream loader that the MultiModelLoaderFactory supplies. The Factory resolves
 * that delegate at build time, so this class adds no fetching of its own.
 */
package app.model.stream;

import common.imageoption.Options;

import loader.uri.GlideUrl;
import loader.uri.ModelLoader;
import loader.uri.ModelLoaderFactory;
import loader.uri.MultiModelLoaderFactory;

import java.io.InputStream;
import java.net.URL;

public final class UrlLoader implements ModelLoader<URL, InputStream> {
    private final ModelLoader<GlideUrl, InputStream> delegate;

    public static final class Factory implements ModelLoaderFactory<URL, InputStream> {
        @Override
        public ModelLoader<URL, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new UrlLoader(multiFactory.buildModelLoader(GlideUrl.class, InputStream.class));
        }
    }

    public UrlLoader(ModelLoader<GlideUrl, InputStream> glideUrlLoader) {
        this.delegate = glideUrlLoader;
    }

    @Override
    public LoadData<InputStream> buildLoadData(URL model, int width, int height, Options options) {
        // Width, height and options pass through unchanged, and a null result from the delegate is
        // returned as is.
        return this.delegate.buildLoadData(new GlideUrl(model), width, height, options);
    }

    @Override
    public final boolean handles(URL model) {
        return true;
    }
}
