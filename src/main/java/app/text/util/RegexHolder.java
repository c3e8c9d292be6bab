/*
 * Compiles the given pattern once, at construction, and keeps it for reuse.
 */
package app.text.util;

import java.util.regex.Pattern;

public final class RegexHolder {

    public final Pattern pattern;

    public RegexHolder(final String patternString) {
        this.pattern = Pattern.compile(patternString);
    }

}
