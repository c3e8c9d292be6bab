package com.talrerel.quadenix.core.utils

/** Two values that are updated in place, e.g. a pending flag and the state saved with it. */
data class MutablePair<A, B>(var first: A, var second: B)
