package com.talrerel.quadenix.android.util.panels.items

/**
 * An item the configurator's side panels show, such as a point of information.
 */
interface PanelItem
