/*
 * An options subclass that re-declares inherited setters with AppRequestOptions as their return
 * type, so chained calls keep the subclass type. Each override calls the superclass and casts the
 * result, except K, which returns this. AppRequestManager.n converts any other options object into
 * one of these before handing it on.
 */
package app.chat;

import android.graphics.drawable.Drawable;

import v3.a_2;

public final class AppRequestOptions extends v3.h {

    /**
     * Casts throughout assume the superclass returns an AppRequestOptions; any other object would
     * throw ClassCastException.
     */
    @Override
    public AppRequestOptions b() {
        return (AppRequestOptions) super.b();
    }

    @Override
    public AppRequestOptions d_5() {
        return (AppRequestOptions) super.d_5();
    }

    @Override
    public AppRequestOptions N() {
        return (AppRequestOptions) super.N();
    }

    @Override
    public AppRequestOptions M() {
        return (AppRequestOptions) super.M();
    }

    /**
     * Returns this and ignores the superclass result, so no cast is needed.
     */
    @Override
    public AppRequestOptions K() {
        super.K();
        return this;
    }

    @Override
    public AppRequestOptions L() {
        return (AppRequestOptions) super.L();
    }

    /**
     * Width and height go through unchanged; unlike AppRequestBuilder, there is no single-size P
     * override here.
     */
    @Override
    public AppRequestOptions Q(int width, int height) {
        return (AppRequestOptions) super.Q(width, height);
    }

    @Override
    public AppRequestOptions T() {
        return (AppRequestOptions) super.T();
    }

    @Override
    public AppRequestOptions Y(d3.m_2 transformation) {
        return (AppRequestOptions) super.Y(transformation);
    }

    @Override
    public AppRequestOptions X(boolean isTransform) {
        return (AppRequestOptions) super.X(isTransform);
    }

    @Override
    public AppRequestOptions h(Drawable errorDrawable) {
        return (AppRequestOptions) super.h(errorDrawable);
    }

    @Override
    public AppRequestOptions d0() {
        return (AppRequestOptions) super.d0();
    }

    @Override
    public AppRequestOptions R() {
        return (AppRequestOptions) super.R();
    }

    @Override
    public AppRequestOptions V(d3.h option, Object value) {
        return (AppRequestOptions) super.V(option, value);
    }

    @Override
    public AppRequestOptions W(d3.f_2 key) {
        return (AppRequestOptions) super.W(key);
    }

    /**
     * Calls super.d_5, so clone and d_5 end in the same superclass call.
     */
    @Override
    public AppRequestOptions clone() {
        return (AppRequestOptions) super.d_5();
    }

    @Override
    public AppRequestOptions f(f3.l_2 strategy) {
        return (AppRequestOptions) super.f(strategy);
    }

    @Override
    public AppRequestOptions e(Class resourceClass) {
        return (AppRequestOptions) super.e(resourceClass);
    }

    @Override
    public AppRequestOptions S(Drawable drawable) {
        return (AppRequestOptions) super.S(drawable);
    }

    @Override
    public AppRequestOptions a(a_2 options) {
        return (AppRequestOptions) super.a(options);
    }

    /**
     * Makes the same super.a call as a above. The wildcard parameter is the form
     * AppRequestManager.n uses to convert foreign options.
     */
    public AppRequestOptions applyOptions(a_2<?> toApply) {
        return (AppRequestOptions) super.a(toApply);
    }

    @Override
    public AppRequestOptions g(m3.m_2 strategy) {
        return (AppRequestOptions) super.g(strategy);
    }
}
