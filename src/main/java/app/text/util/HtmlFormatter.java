package app.text.util;

import app.text.util.function.BiFunction;

public final class HtmlFormatter {

    /**
     * Appends {@code text}, wrapped in tags or, without tags, in line breaks.
     * @param out where to write
     * @param text text to write
     * @param startTag    tag written before the text
     * @param endTag   tag written after the text
     * @param linesBefore   line breaks written before the text when no tags are used
     * @param linesAfter    line breaks written after the text when no tags are used
     */
    public static void appendWrapped(final StringBuilder out, final String text, final String startTag, final String endTag,
                                     final int linesBefore, final int linesAfter, final boolean withTags) {
        if (withTags) {
            out.append(startTag);
        } else {
            // A count of zero or less writes no line breaks.
            for (int i = linesBefore; i > 0; i--) {
                out.append("\n");
            }
        }
        out.append(text);
        if (withTags) {
            out.append(endTag);
        } else {
            for (int i = linesAfter; i > 0; i--) {
                out.append("\n");
            }
        }
    }

    /**
     * @param toBold target
     * @return target in bold
     */
    public static String bold(final String toBold, final boolean withTags) {
        // The extra 10 leaves room for the tags around the text.
        final StringBuilder out = new StringBuilder(((toBold.length() + 10)));
        appendBold(out, toBold, withTags);
        return out.toString();
    }

    public static void appendBold(final StringBuilder out, final String text, final boolean withTags) {
        appendWrapped(out, text, "<b>", "</b>", 0, 0, withTags);
    }

    public static String div(final String text, final String attributes, final boolean withTags) {
        final StringBuilder out = new StringBuilder(((text.length() + 10)));
        appendDiv(out, text, attributes, withTags);
        return out.toString();
    }

    public static void appendDiv(final StringBuilder out, final String text, final String attributes, final boolean withTags) {
        // In plain mode a div ends with one line break, standing in for the block.
        appendWrapped(out, text, openTag("<div", attributes), "</div>", 0, 1, withTags);
    }

    public static void appendHeading2(final StringBuilder out, final String text, final boolean withTags) {
        appendWrapped(out, text, "<h2>", "</h2>", 1, 2, withTags);
    }

    public static void appendHeading3(final StringBuilder out, final String text, final boolean withTags) {
        appendWrapped(out, text, "<h3>", "</h3>", 1, 2, withTags);
    }

    public static void appendItalic(final StringBuilder out, final String text, final boolean withTags) {
        appendWrapped(out, text, "<i>", "</i>", 0, 0, withTags);
    }

    public static final BiFunction<String, String, String> imageTagFunction = ImageTagFunction.instance;

    public static String imageTag(final String source, final String attributes) {
        // Source and attributes are inserted as given, with no escaping.
        return "<img src=\"" + source + "\" " + attributes + "/>";
    }

    public static void appendLineBreak(final StringBuilder out, final boolean withTags) {
        out.append(withTags ? "<br/>" : "\n");
    }

    public static String openTag(final String tagName, final String attributes) {
        final StringBuilder t = new StringBuilder(10);
        t.append(tagName);
        // A null attribute string yields a bare tag such as "<div>".
        if (attributes != null) {
            t.append(" ");
            t.append(attributes);
        }
        return t.append(">").toString();
    }

    public static String span(final String text, final boolean withTags) {
        final StringBuilder out = new StringBuilder(((text.length() + 10)));
        appendWrapped(out, text, "<span>", "</span>", 0, 0, withTags);
        return out.toString();
    }

    // For SenderController: the cart mail's blocks.
    /** {@link #imageTag(String, String)} as a function, under the name the mail writer calls. */
    public static final BiFunction<String, String, String> imageTag = imageTagFunction;

    /** A title: a second-level heading, or in plain text set off by blank lines. */
    public static void appendTitle(final StringBuilder out, final String text, final boolean withTags) {
        appendHeading2(out, text, withTags);
    }

    /** A line break: {@code <br/>} in HTML, a new line in plain text. */
    public static void appendNewLine(final StringBuilder out, final boolean withTags) {
        appendLineBreak(out, withTags);
    }

    /** {@code text} followed by a line break. */
    public static void appendLine(final StringBuilder out, final String text, final boolean withTags) {
        out.append(text);
        appendLineBreak(out, withTags);
    }

    /** {@code text} in bold in HTML; plain text as it is. */
    public static String emphasize(final String text, final boolean withTags) {
        return bold(text, withTags);
    }
}
