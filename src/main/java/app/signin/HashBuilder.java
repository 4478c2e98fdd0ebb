/*
 * Accumulates a hash code starting at 1, multiplying by 31 before adding each value, so the order
 * of calls changes the result. A null object contributes 0.
 */
package app.signin;

public final class HashBuilder
{
  private int hash;

  public HashBuilder()
  {
    this.hash = 1;
  }

  public final void addBoolean(boolean z)
  {
    this.hash = ((z ? 1 : 0) + this.hash * 31);
  }

  public final void addObject(Object object)
  {
    int i;
    if (object == null)
      i = 0;
    else
      i = object.hashCode();
    this.hash = i + this.hash * 31;
  }

  public final int getHash()
  {
    return this.hash;
  }
}
