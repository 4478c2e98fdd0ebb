/*
 * Turns any model into an InputStream load. Subclasses supply a URL string and headers, which are
 * wrapped in a GlideUrl and handed to the GlideUrl loader given at construction. Subclasses
 * implement getUrl and getHeaders, and buildLoadData is final, so every subclass follows the same
 * path. When a model cache is set, it is checked before the subclass is asked and filled
 * afterwards.
 */
package app.model.stream;

import android.text.TextUtils;

import common.imageoption.Key;
import common.imageoption.Options;

import loader.uri.GlideUrl;
import loader.uri.Headers;
import loader.uri.ModelCache;
import loader.uri.ModelLoader;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class BaseUrlLoader<Model> implements ModelLoader<Model, InputStream> {
    private final ModelLoader<GlideUrl, InputStream> urlLoader;
    private final ModelCache<Model, GlideUrl> modelCache;

    protected BaseUrlLoader(ModelLoader<GlideUrl, InputStream> urlLoader) {
        this.urlLoader = urlLoader;
        this.modelCache = null;
    }

    @Override
    public final LoadData<InputStream> buildLoadData(Model model, int width, int height, Options options) {
        GlideUrl url = null;
        if (this.modelCache != null) {
            url = this.modelCache.get(width, height, model);
        }
        if (url == null) {
            String stringUrl = getUrl(model);
            if (TextUtils.isEmpty(stringUrl)) {
                return null;
            }
            url = new GlideUrl(stringUrl, getHeaders(model));
            if (this.modelCache != null) {
                this.modelCache.put(model, width, height, url);
            }
        }
        // With an empty alternative list, the delegate's LoadData is returned unchanged. Otherwise
        // each alternative string becomes an extra GlideUrl key, kept alongside the original
        // source key and fetcher.
        List<String> alternativeUrls = Collections.emptyList();
        LoadData<InputStream> originalLoadData = this.urlLoader.buildLoadData(url, width, height, options);
        if (originalLoadData == null || alternativeUrls.isEmpty()) {
            return originalLoadData;
        }
        int alternativeUrlSize = alternativeUrls.size();
        List<Key> alternativeKeys = new ArrayList<>(alternativeUrlSize);
        for (String alternativeUrl : alternativeUrls) {
            alternativeKeys.add(new GlideUrl(alternativeUrl));
        }
        return new LoadData<>(originalLoadData.sourceKey, alternativeKeys, originalLoadData.fetcher);
    }

    protected abstract Headers getHeaders(Model model);

    protected abstract String getUrl(Model model);
}
