package lib.support.text.builder;

/**
 * Builds a message from its parts, each written as String.valueOf writes it (null as "null").
 */
public final class StringConcat {

    private StringConcat() {
    }

    public static String concat(final Object... parts) {
        final StringBuilder builder = new StringBuilder();
        for (final Object part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }
}
