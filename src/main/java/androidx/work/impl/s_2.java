package androidx.work.impl;

import workmodel.WorkSpecId;

/**
 * Hands the held work spec id to {@link t_2} for processing.
 */
public final class s_2 implements Runnable {

    /**
     * Always false, and passed unchanged to t_2.b.
     */
    public final boolean c;
    public final t_2 a;

    public final WorkSpecId b;

    public s_2(t_2 processor, WorkSpecId workSpecId) {
        this.a = processor;
        this.b = workSpecId;
        c = false;
    }

    @Override
    public final void run() {
        t_2.b(a, b, c);
    }

}
