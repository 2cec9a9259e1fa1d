package android.common.db.sqlite;

/**
 * SQLite storage class of a column; toString gives its SQL text.
 */
public enum ColumnDbType {
    INTEGER("INTEGER"), TEXT("TEXT");

    private final String value;

    ColumnDbType(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
