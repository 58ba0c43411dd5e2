/*
 * Computes Reed-Solomon check symbols over a GenericGF field and writes them in place into the
 * tail of the caller's array. Generator polynomials are built on demand and cached in a list
 * indexed by degree. That cache is shared by every call on the same instance, so each degree is
 * built only once.
 */
package com.galtenor.kxqp.gs.sdk.qrcode;

import java.util.ArrayList;
import java.util.List;

public final class ReedSolomonEncoder {

  private final GenericGF field;
  private final List<GenericGFPoly> generators;

  public ReedSolomonEncoder(GenericGF field) {
    this.field = field;
    this.generators = new ArrayList<>();
    // The degree-0 generator is the constant 1, and getGenerator extends the list from it.
    generators.add(new GenericGFPoly(field, new int[]{1}));
  }

  /**
   * Each new degree-d generator is the previous one multiplied by (x + exp(d - 1 + base)), so
   * degree 2 is degree 1 times (x + exp(1 + base)).
   */
  private GenericGFPoly getGenerator(int degree) {
    if (degree >= generators.size()) {
      GenericGFPoly lastGenerator = generators.get(generators.size() - 1);
      for (int d = generators.size(); d <= degree; d++) {
        GenericGFPoly nextGenerator = lastGenerator.multiply(
            new GenericGFPoly(field, new int[]{1, field.exp(d - 1 + field.getGeneratorBase())}));
        generators.add(nextGenerator);
        lastGenerator = nextGenerator;
      }
    }
    return generators.get(degree);
  }

  /**
   * toEncode holds the data symbols followed by ecBytes slots that are overwritten; its length
   * must exceed ecBytes.
   */
  public void encode(int[] toEncode, int ecBytes) {
    if (ecBytes == 0) {
      throw new IllegalArgumentException("No error correction bytes");
    }
    int dataBytes = toEncode.length - ecBytes;
    if (dataBytes <= 0) {
      throw new IllegalArgumentException("No data bytes provided");
    }
    GenericGFPoly generator = getGenerator(ecBytes);
    int[] infoCoefficients = new int[dataBytes];
    System.arraycopy(toEncode, 0, infoCoefficients, 0, dataBytes);
    GenericGFPoly info = new GenericGFPoly(field, infoCoefficients);
    // Shifting the data polynomial by x^ecBytes makes room for the check symbols, and the
    // remainder of dividing it by the generator gives them.
    info = info.multiplyByMonomial(ecBytes, 1);
    GenericGFPoly remainder = info.divide(generator)[1];
    int[] coefficients = remainder.getCoefficients();
    // The remainder has fewer than ecBytes coefficients when its leading terms are zero, so zeros
    // fill the gap first: with ecBytes 10 and 8 coefficients, two zeros come before the
    // coefficients.
    int numZeroCoefficients = ecBytes - coefficients.length;
    for (int i = 0; i < numZeroCoefficients; i++) {
      toEncode[dataBytes + i] = 0;
    }
    System.arraycopy(coefficients, 0, toEncode, dataBytes + numZeroCoefficients, coefficients.length);
  }

}
