/*
 * Holds a mutable float; only the constructor clamps it, so -3.5 becomes 0.0 while later writes
 * are stored as given.
 */
package app.measure;

public final class Dimension {
   public float value;

   public Dimension(float value) {
      this.value = Math.max(value, 0.0F);
   }
}
