/*
 * Supplies a new ExecutionListener on each get. The supplier itself is a lazily created single
 * instance.
 */
package app.provider;

import di.InstanceProvider;

public final class EngineSupplier implements InstanceProvider {
  public static EngineSupplier getInstance() {
    return EngineHolder.INSTANCE;
  }

  @Override
  public final Object get() {
    return new app.provider.ExecutionListener();
  }

  private static final class EngineHolder {
    /**
     * Created when the holder class first loads, on the first getInstance call.
     */
    private static final EngineSupplier INSTANCE = new EngineSupplier();
  }
}
