/*
 * Read by ToolbarManager and DrawerManager: only DRAWER turns the drawer indicator on, and only
 * BACK makes the drawer title act as back.
 */
package app.activities.base

/**
 * What the toolbar's navigation icon does for the fragment on show: open the drawer, or go back.
 */
enum class ToolbarBehavior {
    DRAWER,
    BACK
}
