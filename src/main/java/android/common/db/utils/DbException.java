/*
 * Checked exception for database failures, built from a message or a wrapped cause.
 */
package android.common.db.utils;

/**
 * A failed database operation.
 */
public class DbException extends Exception {

    public DbException(String message) {
        super(message);
    }

    public DbException(Throwable cause) {
        super(cause);
    }
}
