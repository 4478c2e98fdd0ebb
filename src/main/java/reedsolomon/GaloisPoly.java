/*
 * Polynomial arithmetic over a GaloisField for Reed-Solomon encoding. The constructor normalizes
 * every coefficient array so the leading term is nonzero, which lets isZero and getDegree read the
 * array directly. divide performs long division by combining addOrSubtract, multiplyByMonomial and
 * the field's inverse, multiply and monomial. Operations on polynomials from different fields
 * throw IllegalArgumentException.
 */
package reedsolomon;

/**
 * Polynomial whose coefficients are elements of a {@link GaloisField}, stored from the
 * highest-degree term down to the constant term.
 *
 * @see GaloisField
 */
final class GaloisPoly {
  private final GaloisField field;
  private final int[] coefficients;

  /**
   * An empty array throws. Leading zeros are stripped: {0,0,3,1} becomes {3,1} (3x+1), and an
   * all-zero array such as {0,0} becomes {0}, the only form of zero.
   */
  GaloisPoly(final GaloisField field, final int[] coefficients) {
    if (coefficients.length == 0) {
      throw new IllegalArgumentException();
    }
    this.field = field;
    final int coefficientsLength = coefficients.length;
    if (coefficientsLength > 1 && coefficients[0] == 0) {
      // Leading term must be non-zero for anything except the constant polynomial "0"
      int firstNonZero = 1;
      while (firstNonZero < coefficientsLength && coefficients[firstNonZero] == 0) {
        firstNonZero++;
      }
      if (firstNonZero == coefficientsLength) {
        this.coefficients = new int[]{0};
      } else {
        this.coefficients = new int[coefficientsLength - firstNonZero];
        System.arraycopy(coefficients, firstNonZero, this.coefficients, 0, this.coefficients.length);
      }
    } else {
      // The caller's array is kept without a copy, so later writes to it change this polynomial,
      // and getCoefficients hands out the same array.
      this.coefficients = coefficients;
    }
  }

  // Addition and subtraction are both XOR in a field of characteristic 2
  final GaloisPoly addOrSubtract(final GaloisPoly other) {
    final GaloisField otherField = other.field;
    if (!field.equals(otherField)) {
      throw new IllegalArgumentException("GenericGFPolys do not have same GenericGF field");
    }
    // A zero operand returns the other operand object itself rather than a new polynomial.
    if (isZero()) {
      return other;
    }
    if (other.isZero()) {
      return this;
    }

    int[] smallerCoefficients = coefficients;
    int[] largerCoefficients = other.coefficients;
    if (smallerCoefficients.length > largerCoefficients.length) {
      final int[] temp = smallerCoefficients;
      smallerCoefficients = largerCoefficients;
      largerCoefficients = temp;
    }
    // The operands are aligned at the constant term. For {1,2,3} plus {5,6}, lengthDiff is 1 and
    // the result is {1, 2^5, 3^6} = {1,7,5}. When equal leading terms cancel, the constructor
    // strips the new leading zeros.
    final int[] sumDiff = new int[largerCoefficients.length];
    final int lengthDiff = largerCoefficients.length - smallerCoefficients.length;
    // Copy high-order terms
    System.arraycopy(largerCoefficients, 0, sumDiff, 0, lengthDiff);
    for (int i = lengthDiff; i < largerCoefficients.length; i++) {
      sumDiff[i] = smallerCoefficients[i - lengthDiff] ^ largerCoefficients[i];
    }
    return new GaloisPoly(field, sumDiff);
  }

  /**
   * @return the quotient at index 0 and the remainder at index 1
   */
  final GaloisPoly[] divide(final GaloisPoly other) {
    if (!field.equals(other.field)) {
      throw new IllegalArgumentException("GenericGFPolys do not have same GenericGF field");
    }
    if (other.isZero()) {
      throw new IllegalArgumentException("Divide by 0");
    }

    // Each step cancels the remainder's leading term. The scale is leadRem × inverse(leadDivisor),
    // and the divisor is shifted by the degree gap. Dividing x^2 {1,0,0} by x+1 {1,1} gives
    // remainder x, then 1, with quotient x+1.
    GaloisPoly quotient = field.getZero();
    GaloisPoly remainder = this;

    final int denominatorLeadingTerm = other.getCoefficient(other.getDegree());
    final int inverseDenominatorLeadingTerm = field.inverse(denominatorLeadingTerm);

    // Normalization makes the degree fall each step, so the loop ends. The isZero test stops it
    // when dividing by a constant, since zero also has degree 0.
    while (remainder.getDegree() >= other.getDegree() && !remainder.isZero()) {
      final int degreeDifference = remainder.getDegree() - other.getDegree();
      final int scale = field.multiply(remainder.getCoefficient(remainder.getDegree()), inverseDenominatorLeadingTerm);
      final GaloisPoly term = other.multiplyByMonomial(degreeDifference, scale);
      final GaloisPoly iterationQuotient = field.monomial(degreeDifference, scale);
      quotient = quotient.addOrSubtract(iterationQuotient);
      remainder = remainder.addOrSubtract(term);
    }
    return new GaloisPoly[]{quotient, remainder};
  }

  final int[] getCoefficients() {
    return coefficients;
  }

  final int getDegree() {
    return coefficients.length - 1;
  }

  final boolean isZero() {
    // Correct only because the constructor strips leading zeros: {0} is the only normalized array
    // that starts with 0.
    return coefficients[0] == 0;
  }

  final GaloisPoly multiply(final GaloisPoly other) {
    if (!field.equals(other.field)) {
      throw new IllegalArgumentException("GenericGFPolys do not have same GenericGF field");
    }
    if (isZero() || other.isZero()) {
      return field.getZero();
    }
    final int[] aCoefficients = coefficients;
    final int aLength = aCoefficients.length;
    final int[] bCoefficients = other.coefficients;
    final int bLength = bCoefficients.length;
    // Term i+j accumulates with XOR, which is field addition, so the product has aLength+bLength-1
    // coefficients before normalization.
    final int[] product = new int[aLength + bLength - 1];
    for (int i = 0; i < aLength; i++) {
      final int aCoeff = aCoefficients[i];
      for (int j = 0; j < bLength; j++) {
        product[i + j] ^= field.multiply(aCoeff, bCoefficients[j]);
      }
    }
    return new GaloisPoly(field, product);
  }

  final GaloisPoly multiplyByMonomial(final int degree, final int coefficient) {
    if (degree < 0) {
      throw new IllegalArgumentException();
    }
    if (coefficient == 0) {
      return field.getZero();
    }
    final int[] aCoefficients = coefficients;
    final int size = aCoefficients.length;
    // Each coefficient is scaled and `degree` zero entries are left at the low end, which shifts
    // the polynomial up: {3,1} times 1·x^2 gives {3,1,0,0}.
    final int[] product = new int[size + degree];
    for (int i = 0; i < size; i++) {
      product[i] = field.multiply(aCoefficients[i], coefficient);
    }
    return new GaloisPoly(field, product);
  }

  @Override
  public final String toString() {
    // Terms are written from the highest degree down, with each coefficient shown as a power of a
    // through field.log, and a coefficient of 1 is dropped on non-constant terms. Because exp(1)
    // is 2, {1,0,2} prints "x^2 + a".
    final StringBuilder result = new StringBuilder(8 * getDegree());
    for (int degree = getDegree(); degree >= 0; degree--) {
      int coefficient = getCoefficient(degree);
      if (coefficient != 0) {
        if (coefficient < 0) {
          result.append(" - ");
          coefficient = -coefficient;
        } else {
          if (result.length() > 0) {
            result.append(" + ");
          }
        }
        if (degree == 0 || coefficient != 1) {
          final int alphaPower = field.log(coefficient);
          if (alphaPower == 0) {
            result.append('1');
          } else if (alphaPower == 1) {
            result.append('a');
          } else {
            result.append("a^");
            result.append(alphaPower);
          }
        }
        if (degree != 0) {
          if (degree == 1) {
            result.append('x');
          } else {
            result.append("x^");
            result.append(degree);
          }
        }
      }
    }
    return result.toString();
  }

  // Coefficient of the x^degree term
  private int getCoefficient(final int degree) {
    // Coefficients are stored high-first, so degree d sits at index length-1-d: for {3,1}, degree
    // 1 reads index 0 and returns 3. A degree above getDegree throws
    // ArrayIndexOutOfBoundsException.
    return coefficients[coefficients.length - 1 - degree];
  }
}
