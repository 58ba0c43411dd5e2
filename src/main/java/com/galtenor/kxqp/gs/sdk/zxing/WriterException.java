package com.galtenor.kxqp.gs.sdk.zxing;

/**
 * A base class which covers the range of exceptions which may occur when encoding a barcode using
 * the Writer framework.
 */
public final class  WriterException extends Exception {

  /**
   * Thrown when a barcode cannot be encoded; it carries only a message or a cause.
   */
  public WriterException() {
    super();
  }

  public WriterException(String message) {
    super(message);
  }

  public WriterException(Throwable cause) {
    super(cause);
  }
}
