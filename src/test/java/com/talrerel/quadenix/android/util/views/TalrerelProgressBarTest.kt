/*
 * Checks the progress bar's setter on a horizontal bar. Progress stays at 0 until the main
 * looper's clock advances, while disabling animation makes the assignment take effect at once.
 */
package com.talrerel.quadenix.android.util.views

import android.os.Looper
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The download screen's progress bar animates to each new value, or jumps when animation is off. */
@RunWith(RobolectricTestRunner::class)
class TalrerelProgressBarTest {

    /**
     * The horizontal style makes the bar determinate, with the ProgressBar default range of 0 to
     * 100.
     */
    private val bar = TalrerelProgressBar(
        RuntimeEnvironment.getApplication(),
        Robolectric.buildAttributeSet().setStyleAttribute("@android:style/Widget.ProgressBar.Horizontal").build()
    )

    @Test
    fun progressAnimatesToTheNewValue() {
        bar.progress = 40
        assertEquals(0, bar.progress)
        // Advancing the paused main looper by one second ends the animation; the test relies on
        // the animation lasting at most that long.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(40, bar.progress)
    }

    @Test
    fun progressIsSetAtOnceWhenAnimationIsDisabled() {
        bar.setAnimationEnabled(false)
        bar.progress = 70
        assertEquals(70, bar.progress)
    }
}
