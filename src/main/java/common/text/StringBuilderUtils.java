/*
 * Holds a helper that appends an int and then a string to a libGDX StringBuilder in one chained
 * call.
 */
package common.text;

import com.badlogic.gdx.utils.StringBuilder;

/**
 * Appends to libGDX string builders without boxing.
 */
public final class StringBuilderUtils {

    private StringBuilderUtils() {
    }

    /** Appends value then text, e.g. a define's number and its line end. */
    public static StringBuilder appendIntAndString(final int value, final StringBuilder builder, final String text) {
        // Returns the same builder so calls can be chained; for value 3 and text ";" it appends
        // "3;".
        return builder.append(value).append(text);
    }
}
