/*
 * Continuation whose context is ic.h.a and whose d ignores the value it is given; one shared
 * instance sits in INSTANCE.
 */
package app.flow;

final class EmptyContinuation implements ic.d_2<Object> {
    public static final EmptyContinuation INSTANCE = new EmptyContinuation();

    @Override
    public ic.f_2 f() {
        return ic.h.a;
    }

    @Override
    public void d(Object data) {

    }

    public EmptyContinuation() {

    }
}
