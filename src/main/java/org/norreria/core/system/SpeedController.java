package org.norreria.core.system;

/**
 * Scroll speed of the street: the base at level 1, then the base plus 20% of it per level, the
 * rule RecordFlag follows too.
 */
public class SpeedController {

    /** Share of the street's speed the runners make up by running up it. */
    private static final float RUN_SHARE = .4f;

    private final float base;
    private float speed;
    private int level = 1;

    public SpeedController(float base) {
        this.base = base;
        this.speed = base;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float getSpeed() {
        return speed;
    }

    public void update(int level, float delta) {
        if (level != this.level) {
            this.level = level;
            speed = level > 1 ? base + level * .2f * base : base;
        }
    }

    public void reset() {
        level = 1;
        speed = base;
    }

    /**
     * Distance a runner moves down the screen in this step; a negative step moves it back up.
     */
    public float getY(float step) {
        return speed * (1 - RUN_SHARE) * step;
    }
}
