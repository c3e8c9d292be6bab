/*
 * Maps each theme in a stream to a chooser item built from that theme alone, one item per theme.
 */
package app.chooser.controller

import com.talrerel.quadenix.core.model.objects.runtime.PartChooserItem
import com.talrerel.quadenix.core.model.objects.server.Theme
import io.reactivex.rxjava3.functions.Function

/**
 * Wraps a dressing theme into its chooser item. It holds no state, so one object is enough.
 */
object ThemeItemMapper : Function<Theme, PartChooserItem> {
    override fun apply(theme: Theme): PartChooserItem = PartChooserItem(theme)
}
