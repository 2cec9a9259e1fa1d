package android.common;

import java.util.UUID;

/**
 * A globally unique id, shown in the canonical 8-4-4-4-12 form.
 */
public final class Guid {
    public static final Guid empty = new Guid(new UUID(0L, 0L));

    private final UUID value;

    private Guid(UUID value) {
        this.value = value;
    }

    public static Guid newGuid() {
        return new Guid(UUID.randomUUID());
    }

    /**
     * Throws IllegalArgumentException when the text is not a guid.
     */
    public static Guid parse(String text) {
        return new Guid(UUID.fromString(text.trim()));
    }

    @Override
    public String toString() {
        return value.toString();
    }
}
