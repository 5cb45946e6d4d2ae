package org.norreria.core.system;

/**
 * A timed mode: once started it runs for the given seconds of ticks, then modeOver() is called.
 */
public class GameMode {

    private final int seconds;
    private float left;
    private boolean running, paused;

    public GameMode(int seconds) {
        this.seconds = seconds;
    }

    public void start() {
        left = seconds;
        running = true;
        paused = false;
    }

    public void tick(float delta) {
        if (!running || paused) {
            return;
        }
        left -= delta;
        if (left <= 0) {
            running = false;
            modeOver();
        }
    }

    public void modeOver() {
    }

    public boolean isRunning() {
        return running;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }
}
