/*
 * Core exception for decode failures, built from either an error type or a cause.
 */
package unnamed;

public class DecodeException extends CoreException {

  public DecodeException(String message, int errorType) {
    super(message, errorType);
  }

  public DecodeException(String message, Throwable cause) {
    super(message, cause);
  }
}
