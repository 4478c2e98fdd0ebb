/*
 * Supplies a new BitmapStore on each get. The supplier itself is a lazily created single instance.
 */
package app.provider;

import di.InstanceProvider;

public final class ListenerSupplier implements InstanceProvider {
  public static ListenerSupplier getInstance() {
    return ListenerHolder.INSTANCE;
  }

  @Override
  public final Object get() {
    return new app.provider.BitmapStore();
  }

  private static final class ListenerHolder {
    /**
     * Created when the holder class first loads, on the first getInstance call.
     */
    private static final ListenerSupplier INSTANCE = new ListenerSupplier();
  }
}
