/*
 * Base for coroutines with restricted suspension. The constructor throws IllegalArgumentException
 * for a non-null completion whose context is not the EmptyCoroutineContext instance, and
 * getContext always returns that instance.
 */
package coroutines.restricted;

import coroutines.Continuation;
import coroutines.CoroutineContext;
import coroutines.EmptyCoroutineContext;

public abstract class RestrictedCoroutine extends BaseContinuation {

    public RestrictedCoroutine(final Continuation<Object> completion) {
        super(completion);
        if (completion != null && completion.getContext() != EmptyCoroutineContext.INSTANCE) {
            throw new IllegalArgumentException("Coroutines with restricted suspension must have EmptyCoroutineContext".toString());
        }
    }

    @Override
    public final CoroutineContext getContext() {
        return EmptyCoroutineContext.INSTANCE;
    }
}
