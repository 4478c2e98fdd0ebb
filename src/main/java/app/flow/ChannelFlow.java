/*
 * Base for a flow set up with a context, a capacity and an overflow policy, all held in final
 * fields. Collecting through b wraps the collector and this flow in a CollectBlock and runs it in
 * a v_2 built from the caller's continuation. Subclasses supply collectTo.
 */
package app.flow;

import ad.q_2;

import dd.v_2;

import java.util.ArrayList;
import java.util.List;

public abstract class ChannelFlow<T> implements bd.e_2 {

   public final ic.f_2 context;
   public final int capacity;
   public final ad.a_2 onBufferOverflow;

   public ChannelFlow(ic.f_2 context, int capacity, ad.a_2 onBufferOverflow) {
      this.context = context;
      this.capacity = capacity;
      this.onBufferOverflow = onBufferOverflow;
   }

   @Override
   public final Object b(bd.f_2 collector, ic.d_2 continuation) {
      CollectBlock coll = new CollectBlock(null, collector, this);
      v_2 coroutine = new v_2<>(continuation, continuation.f());
      Object result = y6.a_2.M(coroutine, coroutine, coll);
      return result != jc.a_2.COROUTINE_SUSPENDED ? fc.n_2.a : result;
   }

   @Override
   public String toString() {
      List items = new ArrayList(4);
      if (this.context != ic.h.a) {
         ic.f_2 context = this.context;
         String n = "context=" + context;
         items.add(n);
      }

      int capacity;
      if ((capacity = this.capacity) != -3) {
         String capacityText = "capacity=" + capacity;
         items.add(capacityText);
      }

      if (this.onBufferOverflow != ad.a_2.SUSPEND) {
         ad.a_2 overflow = this.onBufferOverflow;
         String overflowText = "onBufferOverflow=" + overflow;
         items.add(overflowText);
      }
      String elems = kotlin.collections.l_2.n(items, ", ", null, null, null, 62);
      return getClass().getSimpleName() + "[" + elems + "]";
   }

   protected abstract Object collectTo(q_2<? super T> collector, ic.d_2<? super fc.n_2> continuation);
}
