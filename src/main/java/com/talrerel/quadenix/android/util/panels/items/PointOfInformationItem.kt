package com.talrerel.quadenix.android.util.panels.items

import com.talrerel.quadenix.core.model.objects.server.PointOfInformation

/**
 * A point of information shown in a panel.
 */
class PointOfInformationItem(val point: PointOfInformation) : PanelItem
