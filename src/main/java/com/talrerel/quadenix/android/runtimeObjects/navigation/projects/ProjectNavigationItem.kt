/*
 * Describes a navigation target for project screens as a display mode plus an optional project id,
 * and carries it through Parcelable. The project itself is looked up from the data layer only when
 * first read. Equality and hashing use just the mode and the id, so two items that point at the
 * same project compare equal whether or not either has loaded it.
 */
package com.talrerel.quadenix.android.runtimeObjects.navigation.projects

import android.os.Parcel
import android.os.Parcelable
import app.navigation.NavigationFragmentFactory
import app.data.db.DataLayer
import app.data.db.DataLayer.DataType
import app.configuration.accessory.ProjectData
import app.text.util.CommonUtils
import com.talrerel.quadenix.core.model.objects.runtime.Project

class ProjectNavigationItem : NavigationFragmentFactory.NavigationItem, Parcelable {
    enum class DisplayMode {
        PROJECT_LIST,
        SEARCH_RESULT,
        SINGLE_PROJECT,
        ;
    }

    val displayMode: DisplayMode
    /**
     * Resolved on first access through the projects data set, and null when no id is set. Reading
     * it needs DataLayer.instance to be set, or the !! throws.
     */
    val project: Project? by lazy {
        projectId?.let {
            (DataLayer.instance!!.get(DataType.PROJECTS) as ProjectData).getProjectById(it)
        }
    }
    val projectId: Long?

    constructor(displayMode: DisplayMode, projectId: Long? = null) {
        this.displayMode = displayMode
        this.projectId = projectId
    }

    val isSelectable: Boolean
        get() = false

    override fun equals(other: Any?): Boolean {
        val o: ProjectNavigationItem? = other as? ProjectNavigationItem
        if (o == null || false == CommonUtils.equalsNullable(displayMode, o.displayMode)) {
            return false
        }
        return CommonUtils.equalsNullable(projectId, o.projectId)
    }

    override fun hashCode(): Int {
        var hash = 0
        hash = CommonUtils.combineHash(hash, displayMode)
        hash = CommonUtils.combineHash(hash, projectId)
        return hash
    }

    override fun writeToParcel(
        parcel: Parcel,
        flags: Int,
    ) {
        // createFromParcel must read in this same order: the enum name, then a 0/1 presence flag,
        // then the long only when the flag is 1. For example, SINGLE_PROJECT with id 42 writes
        // "SINGLE_PROJECT", 1, 42, and PROJECT_LIST with no id writes "PROJECT_LIST", 0.
        parcel.writeString(displayMode.name)
        projectId?.let {
            parcel.writeInt(1)
            parcel.writeLong(it)
        } ?: run { parcel.writeInt(0) }
    }

    override fun describeContents(): Int = 0

    class ParcelCreator : Parcelable.Creator<ProjectNavigationItem> {
        override fun createFromParcel(`in`: Parcel): ProjectNavigationItem =
            ProjectNavigationItem(
                DisplayMode.valueOf(`in`.readString()!!),
                if (`in`.readInt() != 0) `in`.readLong() else null,
            )

        override fun newArray(size: Int): Array<ProjectNavigationItem?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ProjectNavigationItem> = ParcelCreator()
    }
}
