package com.talrerel.quadenix.core.utils

/** Two values passed together, e.g. a 3D target and the parent it belongs to. */
data class DataPair<A, B>(val first: A, val second: B)
