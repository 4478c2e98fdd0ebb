/*
 * A v_2 whose N override hands the cause to J and returns J's result.
 */
package app.flow;

import dd.v_2;

final class FlowCollectJob<T> extends v_2<T> {
    public FlowCollectJob(ic.d_2 continuation, ic.f_2 context) {
        super(continuation, context);
    }

    @Override
    public boolean N(Throwable cause) {
        return this.J(cause);
    }

}
