package com.talrerel.quadenix.core.utils

/** Two values produced together by a reactive step, e.g. a chooser entry and its parts. */
data class ValuePair<A, B>(val first: A, val second: B)
