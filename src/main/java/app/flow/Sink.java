/*
 * Declares offer, which returns a boolean, and push, which returns nothing, for subclasses to
 * supply.
 */
package app.flow;

public abstract class Sink<F> {
   public abstract boolean offer(F value);

   public abstract void push(Object obj);
}
