package app.suite.shared.visual.engine.lighting.setup

/** A lighting set-up of the 3D scene, chosen by the configurator implementation. */
interface LightingPreset
