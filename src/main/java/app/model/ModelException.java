/*
 * Unchecked, so parsers can throw it without declaring it. The message reads "source: message",
 * while the source field keeps the prefix alone for callers that need it apart.
 */
package app.model;

/**
 * Thrown when a model file cannot be read: the parser that failed and what went wrong.
 */
public class ModelException extends RuntimeException {

    /** The parser (or format) that raised the error, e.g. "Model Parser I3DB". */
    public final String source;

    public ModelException(String source, String message) {
        // The source is joined into the message as well as kept in its own field.
        super(source + ": " + message);
        this.source = source;
    }
}
