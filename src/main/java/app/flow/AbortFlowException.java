package app.flow;

import java.util.concurrent.CancellationException;

/*
 * Cancellation thrown to stop collecting a flow; it records no stack trace.
 */
public final class AbortFlowException extends CancellationException {
   public final transient bd.f_2<?> owner;

   public AbortFlowException(bd.f_2<?> owner) {
      super("Flow was aborted, no more elements needed");
      this.owner = owner;
   }

   @Override
   public Throwable fillInStackTrace() {
      this.setStackTrace(new StackTraceElement[0]);
      return this;
   }
}
