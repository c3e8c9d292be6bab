/*
 * The owner writes running and startTime itself, startTime taken from TimeUtils.millis(). Example:
 * started 1500 ms ago, elapsedMillis gives 1500 and elapsed gives 1.5.
 */
package app.ui.picking;

import com.badlogic.gdx.utils.TimeUtils;

/**
 * Measures how long a press (or an idle spell) has lasted: the owner sets running and startTime
 * when it begins, reads the elapsed time, and resets it when it ends.
 */
public class LongPressTimer {

    public boolean running;
    public long startTime;

    /**
     * Milliseconds since startTime, or 0 when not running.
     */
    public long elapsedMillis() {
        return running ? TimeUtils.timeSinceMillis(startTime) : 0L;
    }

    /**
     * Seconds since startTime, or 0 when not running.
     */
    public float elapsed() {
        return elapsedMillis() / 1000f;
    }

    public void reset() {
        running = false;
        startTime = 0L;
    }
}
