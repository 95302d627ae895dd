package com.ralrelix.sdk.errors;

/**
 * An SDK Exception.
 */
public final class SdkException extends RuntimeException {

  ////////////////////////////////////////////////////////////////

  public int code;

  /**
   * Creates a new SDK exception.
   *
   * @param code the exception code.
   */
  public SdkException(int code) {
    // An unknown code makes getMessage throw before this exception is fully built.
    super(ErrorMessages.getMessage(code));
    this.code = code;
  }

  /**
   * Creates a new SDK exception.
   *
   * @param code the exception code.
   * @param ex   the underlying exception.
   */
  public SdkException(int code, Throwable ex) {
    super(ErrorMessages.getMessage(code), ex);
    this.code = code;
  }
}
