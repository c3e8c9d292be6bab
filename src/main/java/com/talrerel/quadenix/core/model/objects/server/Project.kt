/*
 * Holds no settings itself; it only scopes the enum of home shortcut layouts, in which CLASSIC is
 * the titled default.
 */
package com.talrerel.quadenix.core.model.objects.server

/**
 * The server's project settings; only its home navigation layouts are read by the app.
 */
class Project {
    /**
     * Layout of the home page shortcuts.
     */
    enum class ProjectNavigationType {
        HORIZONTAL,
        VERTICAL_LUISSILVA,
        MAISONS_DU_MONDE,
        LISTING,
        IMAGE_ONLY,
        IMAGE_ONLY_LOW,
        STRESSLESS,
        /** The classic look: titled shortcuts (SlideHomepageFragment's default branches). */
        CLASSIC,
    }
}
