package com.talrerel.quadenix.android.activities

import app.activities.base.HomeActivityBase

/**
 * The home screen in portrait (HomeActivityBase.homeIntent picks it); the manifest fixes its
 * orientation, the screen itself is HomeActivityBase's.
 */
class HomeActivityPortrait : HomeActivityBase()
