/*
 * Builds compact JSON text by appending to one StringBuilder, while a stack of scope flags decides
 * where commas go. Each begin call pushes a flag and each end call pops it. name sets afterName so
 * that the next value follows the colon without a separator. Callers must pair begin and end calls
 * and put a name before each value inside an object, since the writer does not check structure.
 * close returns everything written so far and leaves the writer unchanged.
 */
package android.common.json;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Builds compact JSON text. Calls chain: writer.name("a").value(1); close() returns the text.
 */
public class JsonWriter {
    private final StringBuilder out = new StringBuilder();
    /** One entry per open object/array: whether it already holds an element. */
    private final Deque<Boolean> scopes = new ArrayDeque<Boolean>();
    /**
     * True between name() and the value that follows it, so that value gets no comma.
     */
    private boolean afterName;

    public JsonWriter beginObject() {
        beforeValue();
        out.append('{');
        scopes.push(Boolean.FALSE);
        return this;
    }

    public JsonWriter endObject() {
        // Pops without checking, so an unmatched end throws NoSuchElementException from
        // ArrayDeque.pop.
        scopes.pop();
        out.append('}');
        return this;
    }

    public JsonWriter beginArray() {
        beforeValue();
        out.append('[');
        scopes.push(Boolean.FALSE);
        return this;
    }

    public JsonWriter endArray() {
        scopes.pop();
        out.append(']');
        return this;
    }

    public JsonWriter name(String name) {
        separate();
        appendString(name);
        out.append(':');
        afterName = true;
        return this;
    }

    public JsonWriter value(String value) {
        beforeValue();
        if (value == null) {
            out.append("null");
        } else {
            appendString(value);
        }
        return this;
    }

    public JsonWriter value(long value) {
        beforeValue();
        out.append(value);
        return this;
    }

    public JsonWriter value(double value) {
        beforeValue();
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            // NaN and the infinities have no JSON form, so they are written as null.
            out.append("null");
        } else if (value == Math.rint(value) && Math.abs(value) < 1e15) {
            out.append((long) value);
        } else {
            out.append(value);
        }
        return this;
    }

    public String close() {
        return out.toString();
    }

    private void beforeValue() {
        // A value right after a name takes no separator; anywhere else it is a new element and
        // goes through separate.
        if (afterName) {
            afterName = false;
        } else {
            separate();
        }
    }

    /**
     * Outside any scope nothing is written. Inside a scope, the flag is popped and replaced with
     * TRUE, and a comma is written only if the scope already held an element. In [1,2] the first
     * value finds FALSE and the second finds TRUE.
     */
    private void separate() {
        if (!scopes.isEmpty()) {
            if (scopes.pop()) {
                out.append(',');
            }
            scopes.push(Boolean.TRUE);
        }
    }

    private void appendString(String s) {
        out.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"':
                    out.append("\\\"");
                    break;
                case '\\':
                    out.append("\\\\");
                    break;
                case '\n':
                    out.append("\\n");
                    break;
                case '\r':
                    out.append("\\r");
                    break;
                case '\t':
                    out.append("\\t");
                    break;
                case '\b':
                    out.append("\\b");
                    break;
                case '\f':
                    out.append("\\f");
                    break;
                default:
                    // Other control characters become a backslash, the letter u and four
                    // lower-case hex digits, so 0x1f ends in 001f. U+2028 and U+2029 are escaped
                    // the same way because JavaScript treats them as line ends.
                    if (c < 0x20 || c == '\u2028' || c == '\u2029') {
                        out.append(String.format("\\u%04x", (int) c));
                    } else {
                        out.append(c);
                    }
            }
        }
        out.append('"');
    }
}
