/*
 * Bridges the engine's MaskSaver.ErrorCallback to an onFailure method, so part loaders implement
 * only onFailure.
 */
package app.core.client.util.callbacks.async.errors;

import command.MaskSaver;

/**
 * An engine request's error callback under the name the part loaders implement: the engine
 * reports through {@link MaskSaver.ErrorCallback#onError}, which goes to {@link #onFailure}.
 */
public interface ErrorCallback extends MaskSaver.ErrorCallback {
    void onFailure(Exception e);

    @Override
    default void onError(Exception e) {
        // Every engine error goes straight to onFailure; an implementer that overrides onError
        // skips it.
        onFailure(e);
    }
}
