/*
 * A global mutable indent level shared by every logger; the private constructor keeps the class
 * from being instantiated.
 */
package app.log;

/**
 * How the engine's log lines are laid out: the nesting depth they are indented to, two spaces a
 * level, raised by whoever logs a nested step.
 */
public final class LogConfig {
    public static int indent;

    private LogConfig() {
    }
}
