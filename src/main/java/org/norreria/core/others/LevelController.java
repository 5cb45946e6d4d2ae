package org.norreria.core.others;

import org.norreria.core.system.DatabaseGame;

/**
 * Level, meters and kills of the current run, and the best runs kept in DatabaseGame.
 */
public class LevelController {

    private static final float METERS_PER_SECOND = 10f;
    private static final String BEST_METERS = "best_meters", BEST_KILLED = "best_killed";

    private static LevelController instance;

    public int level, meters, killed;

    private float distance;
    private int bestMeters, bestKilled;
    private boolean recordPassed;

    public static LevelController getInstance() {
        if (instance == null) {
            instance = new LevelController();
            instance.reset();
        }
        return instance;
    }

    /**
     * Meters at which the level ends: 100, 300, 600, 1000...
     */
    private static int threshold(int level) {
        return 50 * level * (level + 1);
    }

    /**
     * Returns true on the tick the level rises.
     */
    public boolean tick(float delta) {
        distance += delta * METERS_PER_SECOND;
        meters = (int) distance;
        if (meters >= threshold(level)) {
            level++;
            return true;
        }
        return false;
    }

    /**
     * True once per run, when the meters first pass the best run so far (none before the first).
     */
    public boolean checkRecord() {
        if (!recordPassed && bestMeters > 0 && meters > bestMeters) {
            recordPassed = true;
            return true;
        }
        return false;
    }

    public void reset() {
        level = 1;
        meters = 0;
        killed = 0;
        distance = 0;
        recordPassed = false;
        bestMeters = DatabaseGame.getInstance().findValue(BEST_METERS, 0);
        bestKilled = DatabaseGame.getInstance().findValue(BEST_KILLED, 0);
    }

    public boolean isNewKilledRecord() {
        return saveRecord(BEST_KILLED, killed, bestKilled);
    }

    public int getBestKilled() {
        return Math.max(killed, bestKilled);
    }

    public boolean isNewMetersRecord() {
        return saveRecord(BEST_METERS, meters, bestMeters);
    }

    public int getBestMeters() {
        return Math.max(meters, bestMeters);
    }

    /**
     * A value above the best at the run's start is a record; it is stored unless already stored.
     */
    private boolean saveRecord(String key, int value, int best) {
        if (value <= best) {
            return false;
        }
        if (value > DatabaseGame.getInstance().findValue(key, 0)) {
            DatabaseGame.getInstance().updateOrInsert(key, value);
        }
        return true;
    }
}
