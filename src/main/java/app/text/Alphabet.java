/*
 * A shared array of the 62 ASCII letters and digits, uppercase letters first.
 */
package app.text;

/**
 * The characters generated ids are drawn from.
 */
public final class Alphabet {
    public static final char[] characters =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789".toCharArray();

    private Alphabet() {
    }
}
