package app.base.shared.util.hash

import app.text.util.CommonUtils

/**
 * [CommonUtils.combineHash] as an infix extension: `0.combineHash(a).combineHash(b)` folds the
 * hash codes of the values that make an object's identity (null counts as 0).
 */
infix fun Int.combineHash(extra: Any?): Int = CommonUtils.combineHash(this, extra)
