package android.common.exception;

/**
 * Unchecked failure of the common library; the optional source names where it was raised.
 */
public class ApplicationException extends RuntimeException {

    public ApplicationException(String message) {
        super(message);
    }

    public ApplicationException(String source, String message) {
        super(source + ": " + message);
    }
}
