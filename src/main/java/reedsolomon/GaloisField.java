package reedsolomon;

/**
 * This class contains utility methods for performing mathematical operations over
 * the Galois Fields. Operations use a given primitive polynomial in calculations.
 *
 * <p>Throughout this package, elements of GF are represented as an {@code int}
 * for convenience and speed (but at the cost of memory).</p>
 *
 * @see reedsolomon.GaloisPoly
 */

public final class GaloisField {
  /**
   * The third argument is the generator base; only FIELD_256_BASE0 uses 0, the others use 1.
   */
  public static final GaloisField FIELD_4096 = new GaloisField(0x1069, 4096, 1); // x^12 + x^6 + x^5 + x^3 + 1
  public static final GaloisField FIELD_1024 = new GaloisField(0x409, 1024, 1);  // x^10 + x^3 + 1
  public static final GaloisField FIELD_64 = new GaloisField(0x43, 64, 1);  // x^6 + x + 1
  public static final GaloisField FIELD_16 = new GaloisField(0x13, 16, 1);  // x^4 + x + 1
  public static final GaloisField FIELD_256_BASE0 = new GaloisField(0x11D, 256, 0);  // x^8 + x^4 + x^3 + x^2 + 1
  public static final GaloisField FIELD_256 = new GaloisField(0x12D, 256, 1);  // x^8 + x^5 + x^3 + x^2 + 1
  private final int size;
  private final int primitive;
  private final int generatorBase;
  private final int[] expTable;
  private final int[] logTable;
  private final GaloisPoly zero;

  /**
   * Builds the exponent and logarithm tables of the field.
   *
   * @param primitive irreducible polynomial whose coefficients are represented by the bits of an int
   * @param size the number of elements in the field
   * @param b offset added to the exponent of each root of a generator polynomial
   */
  public GaloisField(final int primitive, final int size, final int b) {
    this.primitive = primitive;
    this.size = size;
    generatorBase = b;

    expTable = new int[size];
    logTable = new int[size];
    int x = 1;
    for (int i = 0; i < size; i++) {
      expTable[i] = x;
      x <<= 1; // multiply by 2
      // expTable[i] holds 2^i in the field. Reducing by the primitive polynomial clears the bit at
      // size. For example, in FIELD_16, 8 doubles to 16, and 16 ^ 0x13 = 3, so expTable[4] = 3.
      if (x >= size) {
        x ^= primitive;
        x &= size - 1;
      }
    }

    // Stops before size - 1 because powers repeat with period size - 1. expTable[size - 1] is 1
    // again, and including it would overwrite logTable[1] with size - 1.
    for (int i = 0; i < size - 1; i++) {
      logTable[expTable[i]] = i;
    }
    // logTable[0] == 0 but this should never be used
    zero = new GaloisPoly(this, new int[]{0});
    new GaloisPoly(this, new int[]{1});
  }

  final GaloisPoly monomial(final int degree, final int coefficient) {
    if (degree < 0) {
      throw new IllegalArgumentException();
    }
    if (coefficient == 0) {
      return zero;
    }
    final int[] coefficients = new int[degree + 1];
    coefficients[0] = coefficient;
    return new GaloisPoly(this, coefficients);
  }

  /**
   * There is no range check, so a must lie in 0..size - 1.
   */
  final int exp(final int a) {
    return expTable[a];
  }

  public final int getGeneratorBase() {
    return generatorBase;
  }

  final GaloisPoly getZero() {
    return zero;
  }

  final int inverse(final int a) {
    if (a == 0) {
      throw new ArithmeticException();
    }
    // a^-1 = 2^(size - 1 - log a). Since log a is at most size - 2, the index stays within 1..size
    // - 1.
    return expTable[size - logTable[a] - 1];
  }

  final int log(final int a) {
    if (a == 0) {
      throw new IllegalArgumentException();
    }
    return logTable[a];
  }

  final int multiply(final int a, final int b) {
    if (a == 0 || b == 0) {
      return 0;
    }
    // Log sums can reach 2(size - 2), so they are reduced mod size - 1. In FIELD_16, logs 10 + 12
    // = 22 reduce to 7.
    return expTable[(logTable[a] + logTable[b]) % (size - 1)];
  }

  @Override
  public final String toString() {
    return "GF(0x" + Integer.toHexString(primitive) + ',' + size + ')';
  }
}
