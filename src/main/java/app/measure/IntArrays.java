/*
 * Shares one zero-length int array as EMPTY.
 */
package app.measure;

public final class IntArrays {
   public static final int[] EMPTY = new int[0];
}
