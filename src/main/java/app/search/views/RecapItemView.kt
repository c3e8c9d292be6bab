package app.search.views

import app.search.panel.ProgressView
import com.talrerel.quadenix.core.model.objects.runtime.Configuration
import com.talrerel.quadenix.core.model.objects.runtime.SenderFormResult

/** The recap of one configuration (ToolRecapItem), as the recap's controller drives it. */
interface RecapItemView : ProgressView {
    /** The recapped configuration changed (saved from the recap). */
    fun onRecapChanged()

    /** The sender form filled for this recap, if any. */
    fun getSenderFormResult(): SenderFormResult?

    /** Opens the [configuration]'s furniture in the catalog. */
    fun openCatalog(configuration: Configuration)
}
