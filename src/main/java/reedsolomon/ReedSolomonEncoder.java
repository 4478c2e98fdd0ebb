package reedsolomon;

import java.util.ArrayList;

/**
 * Implements Reed-Solomon encoding, as the name implies.
 */
public final class ReedSolomonEncoder {

  private final GaloisField field;
  /**
   * Entry d holds the degree-d generator, and entry 0 is the constant 1.
   */
  private final ArrayList cachedGenerators;

  public ReedSolomonEncoder(final GaloisField field) {
    this.field = field;
    cachedGenerators = new ArrayList();
    cachedGenerators.add(new GaloisPoly(field, new int[]{1}));
  }

  /**
   * Computes the error correction bytes and writes them into the tail of {@code toEncode}.
   * Generator polynomials are cached by their number of error correction bytes.
   *
   * @param ecBytes number of error correction bytes
   * @param toEncode data bytes with space for ecBytes
   */
  public final void encode(final int ecBytes, final int[] toEncode) {

    if (ecBytes == 0) {
      throw new IllegalArgumentException("No error correction bytes");
    }
    final int dataBytes = toEncode.length - ecBytes;
    if (dataBytes <= 0) {
      throw new IllegalArgumentException("No data bytes provided");
    }

    final ArrayList<GaloisPoly> cachedGenerators = this.cachedGenerators;
    // Grows the cache one factor at a time, starting from the largest generator built so far.
    if (ecBytes >= cachedGenerators.size()) {
      GaloisPoly lastGenerator = cachedGenerators.get(cachedGenerators.size() - 1);
      for (int d = cachedGenerators.size(); d <= ecBytes; d++) {
        // Multiplies by x + 2^(d - 1 + base), which equals x - root in characteristic 2. The
        // exponent must stay below the field size.
        final GaloisPoly nextGenerator = lastGenerator.multiply(
                new GaloisPoly(field, new int[]{1, field.exp(d - 1 + field.getGeneratorBase())})
        );
        cachedGenerators.add(nextGenerator);
        lastGenerator = nextGenerator;
      }
    }
    final GaloisPoly generator = (GaloisPoly) cachedGenerators.get(ecBytes);
    final int[] infoCoefficients = new int[dataBytes];
    System.arraycopy(toEncode, 0, infoCoefficients, 0, dataBytes);
    GaloisPoly info = new GaloisPoly(field, infoCoefficients);
    // Shifting by ecBytes leaves room for the remainder, so the output is the data followed by the
    // check values.
    info = info.multiplyByMonomial(ecBytes, 1);
    final GaloisPoly[] results = info.divide(generator);
    final int[] coefficients = results[1].getCoefficients();
    // Pad with leading zeros when the remainder has fewer than ecBytes coefficients
    final int numZeroCoefficients = ecBytes - coefficients.length;
    for (int i = 0; i < numZeroCoefficients; i++) {
      toEncode[dataBytes + i] = 0;
    }
    System.arraycopy(coefficients, 0, toEncode, dataBytes + numZeroCoefficients, coefficients.length);
  }
}
