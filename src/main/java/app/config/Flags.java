/*
 * Holds one global, mutable switch for optional engine features.
 */
package app.config;

/**
 * Build-time switches of the engine.
 */
public final class Flags {
    /** Whether optional engine features are on; read when renderers are made. */
    public static boolean enabled = true;

    private Flags() {
    }
}
