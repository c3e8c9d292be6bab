package app.ralralix.listeners

import app.showcase.BaseViewHolder

/**
 * Holder step that never calls next; when the predicate accepts, nothing at all happens.
 */
class ConditionalAction(
    val predicate: (BaseViewHolder) -> Boolean,
    val fallback: () -> Unit
) : Function2<BaseViewHolder, () -> Unit, Unit> {

    override fun invoke(holder: BaseViewHolder, next: () -> Unit) {
        // The fallback only runs when the predicate rejects the holder.
        if (predicate(holder).not()) {
            fallback()
        }
    }

}
