/*
 * Turns a text string into a QR code bit matrix scaled to a requested pixel size. The public
 * encode checks its input, takes the error-correction level and quiet-zone width from the optional
 * hints, and lets ZXing's Encoder build the module grid. It then hands the grid to renderResult,
 * which draws each dark module as a square block centered in the output.
 */
package com.galtenor.kxqp.gs.sdk.qrcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import com.google.zxing.qrcode.encoder.QRCode;

import java.util.Map;

public final class QrCodeEncoder {


  public BitMatrix encode(String contents,
                                 BarcodeFormat format,
                                 int width, int height) throws WriterException {
    // Null hints keep the defaults of level L and a quiet zone of 4 modules.
    return encode(contents, format, width, height, null);
  }

  public BitMatrix encode(String contents,
                                 BarcodeFormat format,
                                 int width, int height,
                                 Map<EncodeHintType,?> hints) throws WriterException {

    if (contents.isEmpty()) {
      throw new IllegalArgumentException("Found empty contents");
    }

    if (format != BarcodeFormat.QR_CODE) {
      throw new IllegalArgumentException("Can only encode QR_CODE, but got " + format);
    }

    // Zero is accepted for either size; renderResult then grows the output to the smallest size
    // that holds the code plus its quiet zone.
    if (width < 0 || height < 0) {
      throw new IllegalArgumentException("Requested dimensions are too small: " + width + 'x' +
          height);
    }

    ErrorCorrectionLevel errorCorrectionLevel = ErrorCorrectionLevel.L;
    int quietZone = 4;
    if (hints != null) {
      // Hint values are cast directly, so an ERROR_CORRECTION hint must be an ErrorCorrectionLevel
      // and a MARGIN hint an Integer, or a ClassCastException is thrown.
      ErrorCorrectionLevel requestedECLevel = (ErrorCorrectionLevel) hints.get(EncodeHintType.ERROR_CORRECTION);
      if (requestedECLevel != null) {
        errorCorrectionLevel = requestedECLevel;
      }
      Integer quietZoneInt = (Integer) hints.get(EncodeHintType.MARGIN);
      if (quietZoneInt != null) {
        quietZone = quietZoneInt;
      }
    }

    // The same hints map reaches Encoder, so any other keys it reads also take effect.
    QRCode code = Encoder.encode(contents, errorCorrectionLevel, hints);
    return renderResult(code, width, height, quietZone);
  }


  private static BitMatrix renderResult(QRCode code, int width, int height, int quietZone) {
    ByteMatrix matrix = code.getMatrix();
    if (matrix == null) {
      throw new IllegalStateException();
    }
    int matrixWidth = matrix.getWidth();
    int matrixHeight = matrix.getHeight();
    // Doubling the quiet zone with a shift covers both sides, so the output is never smaller than
    // the code plus its margins.
    int outputWidth = Math.max(width, matrixWidth + (quietZone << 1));
    int outputHeight = Math.max(height, matrixHeight + (quietZone << 1));

    // Example: a 21-module code with a quiet zone of 4 at a requested 200x200 gives 200 / 29 = 6,
    // so each module becomes a 6x6 pixel block.
    int multiple = Math.min(outputWidth / (matrixWidth + (quietZone << 1)),
        outputHeight / (matrixHeight + (quietZone << 1)));
    // Continuing the example, (200 - 21 * 6) / 2 = 37 pixels on the left and top, which centers
    // the code; the leftover space makes the real margin at least as wide as the quiet zone.
    int leftPadding = (outputWidth - (matrixWidth * multiple)) / 2;
    int topPadding = (outputHeight - (matrixHeight * multiple)) / 2;

    BitMatrix output = new BitMatrix(outputWidth, outputHeight);

    for (int inputY = 0, outputY = topPadding; inputY < matrixHeight; inputY++, outputY += multiple) {
      for (int inputX = 0, outputX = leftPadding; inputX < matrixWidth; inputX++, outputX += multiple) {
        // Only cells equal to 1 are filled, and every other pixel stays unset in the new
        // BitMatrix.
        if (matrix.get(inputX, inputY) == 1) {
          output.setRegion(outputX, outputY, multiple, multiple);
        }
      }
    }

    return output;

  }

}
