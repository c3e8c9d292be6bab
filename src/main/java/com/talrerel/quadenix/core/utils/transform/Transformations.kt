package com.talrerel.quadenix.core.utils.transform

/** Where an object stands in a scene: its [position] and its [rotation]. */
data class Transformations(val position: Translation, val rotation: Rotation)
