/*
 * Pairs a Throwable with a context. Each of the four context methods, h, p, t and x, forwards to
 * the wrapped delegate, so lookups and combining behave exactly as the delegate does.
 */
package app.flow;

import pc.p_2;

public final class ExceptionContext implements ic.f_2 {
    public final Throwable exception;

    private final ic.f_2 delegate;

    public ExceptionContext(ic.f_2 delegate, Throwable exception) {
        this.exception = exception;
        this.delegate = delegate;
    }

    @Override
    public <R> R h(R initial, p_2<? super R, ? super ic.f_2.a_2, ? extends R> operation) {
        return this.delegate.h(initial, operation);
    }

    @Override
    public ic.f_2 p(ic.f_2 context) {
        return this.delegate.p(context);
    }

    @Override
    public <E extends ic.f_2.a_2> E t(ic.f_2.b_2<E> key) {
        return this.delegate.t(key);
    }

    @Override
    public ic.f_2 x(ic.f_2.b_2<?> key) {
        return this.delegate.x(key);
    }
}
