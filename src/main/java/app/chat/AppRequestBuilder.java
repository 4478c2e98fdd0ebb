/*
 * Narrows the return type of inherited builder methods to AppRequestBuilder, so chained calls keep
 * this subclass's type. Each override calls the superclass method and casts its result. A few
 * methods with readable names (applyOptions, placeholder, loadString and others) forward to the
 * same inherited calls as the short-named overrides. AppRequestManager.a creates these builders by
 * passing its own fields and the requested resource class to the package-private constructor.
 */
package app.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.File;

import v3.a_2;

public final class AppRequestBuilder<TranscodeType> extends com.bumptech.glide.j_2<TranscodeType> {

    /**
     * Package-private, so only code in app.chat can create one; all four arguments go to the
     * superclass unchanged.
     */
    AppRequestBuilder(com.bumptech.glide.c_2 glide, com.bumptech.glide.k_2 requestManager,
                      Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Same call as a and f0_3 below; all three forward to super.f0_3.
     */
    public AppRequestBuilder<TranscodeType> applyOptions(a_2<?> options) {
        return (AppRequestBuilder<TranscodeType>) super.f0_3(options);
    }

    /**
     * Alias of S below; both end in super.S.
     */
    public AppRequestBuilder<TranscodeType> placeholder(Drawable drawable) {
        return (AppRequestBuilder<TranscodeType>) super.S(drawable);
    }

    /**
     * Alias of c below.
     */
    public AppRequestBuilder<TranscodeType> cloneBuilder() {
        return (AppRequestBuilder<TranscodeType>) super.c();
    }

    /**
     * Use this instead of r0 to get an AppRequestBuilder back: both call super.r0, but r0's
     * declared return type is the superclass.
     */
    public AppRequestBuilder<TranscodeType> loadString(String string) {
        return (AppRequestBuilder<TranscodeType>) super.r0(string);
    }

    /**
     * Alias of f below; both end in super.f.
     */
    public AppRequestBuilder<TranscodeType> cacheStrategy(f3.l_2 strategy) {
        return (AppRequestBuilder<TranscodeType>) super.f(strategy);
    }

    /**
     * Alias of h below.
     */
    public AppRequestBuilder<TranscodeType> errorDrawable(Drawable drawable) {
        return (AppRequestBuilder<TranscodeType>) super.h(drawable);
    }

    /**
     * Goes to l0, not e0, though both take the same listener type.
     */
    public AppRequestBuilder<TranscodeType> withListener(v3.g_2<TranscodeType> listener) {
        return (AppRequestBuilder<TranscodeType>) super.l0(listener);
    }

    /**
     * Each cast below assumes the superclass call returns an AppRequestBuilder, normally this one;
     * any other object would make the cast throw ClassCastException.
     */
    @Override
    public AppRequestBuilder<TranscodeType> h0_3() {
        return (AppRequestBuilder<TranscodeType>) super.h0_3();
    }

    /**
     * Calls super.h0_3, so d_5, h0_3 and clone all end in the same superclass call.
     */
    @Override
    public AppRequestBuilder<TranscodeType> d_5() {
        return (AppRequestBuilder<TranscodeType>) super.h0_3();
    }

    @Override
    public AppRequestBuilder<TranscodeType> N() {
        return (AppRequestBuilder<TranscodeType>) super.N();
    }

    @Override
    public AppRequestBuilder<TranscodeType> M() {
        return (AppRequestBuilder<TranscodeType>) super.M();
    }

    /**
     * Returns this directly and discards the superclass result, so unlike its neighbours it has no
     * cast that could fail.
     */
    @Override
    public AppRequestBuilder<TranscodeType> K() {
        super.K();
        return this;
    }

    @Override
    public AppRequestBuilder<TranscodeType> L() {
        return (AppRequestBuilder<TranscodeType>) super.L();
    }

    /**
     * Passes size as both width and height, so P(64) becomes Q(64, 64).
     */
    @Override
    public AppRequestBuilder<TranscodeType> P(int size) {
        return (AppRequestBuilder<TranscodeType>) super.Q(size, size);
    }

    @Override
    public AppRequestBuilder<TranscodeType> Q(int width, int height) {
        return (AppRequestBuilder<TranscodeType>) super.Q(width, height);
    }

    @Override
    public AppRequestBuilder<TranscodeType> T() {
        return (AppRequestBuilder<TranscodeType>) super.T();
    }

    @Override
    public AppRequestBuilder<TranscodeType> Y(d3.m_2 transformation) {
        return (AppRequestBuilder<TranscodeType>) super.Y(transformation);
    }

    @Override
    public AppRequestBuilder<TranscodeType> X(boolean isTransform) {
        return (AppRequestBuilder<TranscodeType>) super.X(isTransform);
    }

    @Override
    public AppRequestBuilder<TranscodeType> h(Drawable errorDrawable) {
        return (AppRequestBuilder<TranscodeType>) super.h(errorDrawable);
    }

    @Override
    public AppRequestBuilder<TranscodeType> d0() {
        return (AppRequestBuilder<TranscodeType>) super.d0();
    }

    @Override
    public AppRequestBuilder<TranscodeType> R() {
        return (AppRequestBuilder<TranscodeType>) super.R();
    }

    @Override
    public AppRequestBuilder<TranscodeType> V(d3.h option, Object value) {
        return (AppRequestBuilder<TranscodeType>) super.V(option, value);
    }

    @Override
    public AppRequestBuilder<TranscodeType> W(d3.f_2 key) {
        return (AppRequestBuilder<TranscodeType>) super.W(key);
    }

    /**
     * Forwards to super.f0_3 rather than super.a, matching applyOptions.
     */
    @Override
    public AppRequestBuilder<TranscodeType> a(a_2 options) {
        return (AppRequestBuilder<TranscodeType>) super.f0_3(options);
    }

    @Override
    public AppRequestBuilder<TranscodeType> c() {
        return (AppRequestBuilder<TranscodeType>) super.c();
    }

    @Override
    public AppRequestBuilder<TranscodeType> c0(d3.m_2... transformations) {
        return (AppRequestBuilder<TranscodeType>) super.c0(transformations);
    }

    /**
     * Covariant clone that delegates to super.h0_3 and casts the result, the same path as h0_3 and
     * d_5.
     */
    @Override
    public AppRequestBuilder<TranscodeType> clone() {
        return (AppRequestBuilder<TranscodeType>) super.h0_3();
    }

    @Override
    public AppRequestBuilder<TranscodeType> f(f3.l_2 strategy) {
        return (AppRequestBuilder<TranscodeType>) super.f(strategy);
    }

    @Override
    public AppRequestBuilder<TranscodeType> e(Class resourceClass) {
        return (AppRequestBuilder<TranscodeType>) super.e(resourceClass);
    }

    @Override
    public AppRequestBuilder<TranscodeType> e0(v3.g_2<TranscodeType> listener) {
        return (AppRequestBuilder<TranscodeType>) super.e0(listener);
    }

    @Override
    public AppRequestBuilder<TranscodeType> S(Drawable drawable) {
        return (AppRequestBuilder<TranscodeType>) super.S(drawable);
    }

    @Override
    public AppRequestBuilder<TranscodeType> f0_3(a_2 toApply) {
        return (AppRequestBuilder<TranscodeType>) super.f0_3(toApply);
    }

    @Override
    public AppRequestBuilder<TranscodeType> g(m3.m_2 strategy) {
        return (AppRequestBuilder<TranscodeType>) super.g(strategy);
    }
    @Override
    public AppRequestBuilder<TranscodeType> l0(v3.g_2<TranscodeType> listener) {
        return (AppRequestBuilder<TranscodeType>) super.l0(listener);
    }

    @Override
    public AppRequestBuilder<TranscodeType> m0() {
        return (AppRequestBuilder<TranscodeType>) super.m0();
    }

    @Override
    public AppRequestBuilder<TranscodeType> n0(Drawable drawable) {
        return (AppRequestBuilder<TranscodeType>) super.n0(drawable);
    }

    @Override
    public AppRequestBuilder<TranscodeType> o0(Uri uri) {
        return (AppRequestBuilder<TranscodeType>) super.o0(uri);
    }

    @Override
    public AppRequestBuilder<TranscodeType> p0(c3.a_2 value) {
        return (AppRequestBuilder<TranscodeType>) super.p0(value);
    }

    @Override
    public AppRequestBuilder<TranscodeType> q0(File file) {
        return (AppRequestBuilder<TranscodeType>) super.q0(file);
    }

    /**
     * The only override here whose declared type stays the superclass. The cast inside checks the
     * result, but callers still see the superclass type.
     */
    @Override
    public com.bumptech.glide.j_2<TranscodeType> r0(String string) {
        return (AppRequestBuilder<TranscodeType>) super.r0(string);
    }

    @Override
    public AppRequestBuilder<TranscodeType> u0(o3.d_2 transitionOptions) {
        return (AppRequestBuilder<TranscodeType>) super.u0(transitionOptions);
    }
}
