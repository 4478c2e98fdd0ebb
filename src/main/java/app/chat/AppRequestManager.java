/*
 * A request manager subclass that makes every request it creates an AppRequestBuilder and every
 * default options object an AppRequestOptions. The method a builds the builder directly. The other
 * factory methods call the superclass and cast, and the named helpers at the end repeat b, d, i
 * and j.
 */
package app.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.io.File;

public final class AppRequestManager extends com.bumptech.glide.k_2 {

    public AppRequestManager(
            com.bumptech.glide.c_2 glide,
            s3.k_2 lifecycle,
            s3.p_2 treeNode,
            Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    protected void n(v3.h defaultOptions) {
        // Options that are already AppRequestOptions go straight through. Anything else is applied
        // onto a fresh AppRequestOptions, so both branches hand the superclass an
        // AppRequestOptions.
        if (defaultOptions instanceof AppRequestOptions) {
            super.n(defaultOptions);
        } else {
            super.n(new AppRequestOptions().applyOptions(defaultOptions));
        }
    }

    @Override
    public <ResourceType> AppRequestBuilder<ResourceType> a(Class<ResourceType> resourceClass) {
        // Passes the inherited fields a and b, plus this manager as the requestManager argument,
        // so each builder made here is tied to this manager.
        return new AppRequestBuilder<>(this.a, this, resourceClass, this.b);
    }

    @Override
    public AppRequestBuilder<Bitmap> b() {
        return (AppRequestBuilder<Bitmap>) super.b();
    }

    @Override
    public AppRequestBuilder<Drawable> c() {
        // Goes through this class's a rather than the superclass, so the result is an
        // AppRequestBuilder without relying on a superclass cast.
        return (AppRequestBuilder<Drawable>) a(Drawable.class);
    }

    @Override
    public AppRequestBuilder<File> d() {
        return (AppRequestBuilder<File>) super.d();
    }

    @Override
    public AppRequestBuilder<File> e() {
        return (AppRequestBuilder<File>) super.e();
    }

    @Override
    public AppRequestBuilder<Drawable> i(File file) {
        return (AppRequestBuilder<Drawable>) super.i(file);
    }

    @Override
    public AppRequestBuilder<Drawable> j(String path) {
        return (AppRequestBuilder<Drawable>) super.j(path);
    }

    @Override
    public AppRequestBuilder<Drawable> k() {
        return (AppRequestBuilder<Drawable>) super.k();
    }

    public AppRequestBuilder<Bitmap> bitmapRequest() {
        return (AppRequestBuilder<Bitmap>) super.b();
    }

    public AppRequestBuilder<File> fileRequest() {
        return (AppRequestBuilder<File>) super.d();
    }

    public AppRequestBuilder<Drawable> loadFile(File file) {
        return (AppRequestBuilder<Drawable>) super.i(file);
    }

    public AppRequestBuilder<Drawable> loadPath(String path) {
        return (AppRequestBuilder<Drawable>) super.j(path);
    }
}
