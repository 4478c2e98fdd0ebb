/*
 * Bundles the onStart and onCatch handlers, the collector and the flows into a CombineBlock. It
 * runs the block through y6.a_2.M in a FlowCollectJob made from the caller's continuation and
 * context.
 */
package app.flow;

import g2.e_2$b$a;
import g2.e_2$b$b;

public final class FlowCollect {
   public static final Object collectFlows(ic.d_2 continuation
         , final e_2$b$a onStart
         , final e_2$b$b onCatch
         , final bd.f_2 collector
         , final bd.e_2[] flows) {
      CombineBlock coll = new CombineBlock(null, onStart, onCatch, collector, flows);
      FlowCollectJob job = new FlowCollectJob<>(continuation, continuation.f());
      Object result = y6.a_2.M(job, job, coll);
      // The suspension marker is passed through as is; any other result becomes fc.n_2.a.
      if (result == jc.a_2.COROUTINE_SUSPENDED) {
         return result;
      }
      return fc.n_2.a;
   }

}
