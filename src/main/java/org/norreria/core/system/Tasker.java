/*
 * Runs a job after delay seconds, then repeat more times, each delay apart: repeat 0 runs it once.
 */
package org.norreria.core.system;

import com.badlogic.gdx.utils.Timer;

/**
 * Runs jobs later, on the render thread.
 */
public class Tasker {

    public static void add(final Runnable job, float delay, int repeat) {
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                job.run();
            }
        }, delay, delay, repeat);
    }
}
