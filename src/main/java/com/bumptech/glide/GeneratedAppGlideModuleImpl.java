/*
 * Every call is forwarded to the one GlideConfiguration made in the constructor, with two
 * differences. registerComponents first runs a new DocumentGlideModule, so the app module
 * registers after it. The exclusion set is always empty.
 */
package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.module.AppGlideModule;
import com.talrerel.quadenix.android.util.GlideConfiguration;

import java.util.Collections;
import java.util.Set;

import app.documents.cache.DocumentGlideModule;

/**
 * What Glide's annotation processor writes for an app (this build runs none): Glide finds the
 * app's module under this name, applies {@link GlideConfiguration}'s options, and registers the
 * library modules' components ({@link DocumentGlideModule}) before the app module's.
 */
@SuppressWarnings("unused")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final AppGlideModule appGlideModule;

    /**
     * The context is not needed here; the app module is created once and reused by every later
     * call.
     */
    GeneratedAppGlideModuleImpl(Context context) {
        appGlideModule = new GlideConfiguration();
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        // A new DocumentGlideModule is created for this call; this class keeps no reference to it.
        new DocumentGlideModule().registerComponents(context, glide, registry);
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @NonNull
    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        // Empty, so no module is left out.
        return Collections.emptySet();
    }
}
