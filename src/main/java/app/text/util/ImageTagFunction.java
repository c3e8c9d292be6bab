package app.text.util;

import app.text.util.function.BiFunction;

/**
 * A function building an HTML img tag from a source and its attributes.
 */
public final class ImageTagFunction implements BiFunction<String, String, String> {

    /**
     * Singleton.
     */
    public static final ImageTagFunction instance = new ImageTagFunction();

    /**
     * Private so that the shared instance is the only one.
     */
    private ImageTagFunction() {
        super();
    }

    @Override
    public final String apply(final String p1, final String p2) {
        // The first argument is the image source and the second the raw attribute text.
        return HtmlFormatter.imageTag(p1, p2);
    }

}
