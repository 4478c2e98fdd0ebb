/*
 * Loader run for SignInHubActivity. onStartLoading drains the semaphore and forces a load.
 * loadInBackground then checks the client set, calls tryAcquire on the semaphore with a
 * five-second timeout, and always returns null.
 */
package app.signin;

import app.loader.BackgroundLoader;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public final class SignInWaitLoader extends BackgroundLoader
{
  private final Set apiClients;
  private final Semaphore semaphore = new Semaphore(0);

  public SignInWaitLoader(SignInHubActivity signInHubActivity, Set set)
  {
    super(signInHubActivity);
    this.apiClients = set;
  }

  @Override
  public final Object loadInBackground()
  {
    Iterator localIterator = this.apiClients.iterator();
    // A non-empty client set throws, so only an empty set reaches the semaphore.
    if (localIterator.hasNext())
    {
      com.google.android.gms.common.api.e_2 client = (com.google.android.gms.common.api.e_2)localIterator.next();
      throw new UnsupportedOperationException();
    }
    try
    {
      this.semaphore.tryAcquire(0, 5L, TimeUnit.SECONDS);
    }
    catch (InterruptedException localInterruptedException)
    {
      // Restores the interrupt flag that was cleared when InterruptedException was caught, so
      // later code on this thread can still see it.
      Thread.currentThread().interrupt();
    }
    return null;
  }

  @Override
  protected final void onStartLoading()
  {
    this.semaphore.drainPermits();
    forceLoad();
  }
}
