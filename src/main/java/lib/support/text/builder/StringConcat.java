/*
 * Cannot be instantiated. concat appends each part's string form in order, so ("id ", 7, null)
 * gives "id 7null".
 */
package lib.support.text.builder;

/**
 * Joins the string forms of its parts into one message.
 */
public final class StringConcat {

    private StringConcat() {
    }

    /** The parts one after another, null parts written as "null". */
    public static String concat(final Object... parts) {
        final StringBuilder builder = new StringBuilder();
        for (Object part : parts) builder.append(part);
        return builder.toString();
    }
}
