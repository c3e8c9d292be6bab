package com.talrerel.quadenix.android.activities.fragments.camera

/** The camera fragments' view holder, under the top-level name the camera2 steps (app/camera) use. */
typealias CameraViewHolder = _CameraFragmentBase.CameraViewHolder
