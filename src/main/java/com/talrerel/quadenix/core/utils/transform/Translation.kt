package com.talrerel.quadenix.core.utils.transform

/** A position or move in 3D space; the default is no move. */
data class Translation(val x: Float = 0f, val y: Float = 0f, val z: Float = 0f)
