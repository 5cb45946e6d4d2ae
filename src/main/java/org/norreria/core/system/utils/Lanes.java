package org.norreria.core.system.utils;

import com.badlogic.gdx.math.MathUtils;

import org.norreria.libs.config.GameConfig;

/**
 * The street between the walls split into five lanes, 0 on the left. The limits are read on each
 * call, since GameScreen sets them after the first getInstance().
 */
public class Lanes {

    public static final int COUNT = 5;

    private static Lanes instance;

    public static Lanes getInstance() {
        if (instance == null) {
            instance = new Lanes();
        }
        return instance;
    }

    public int getRandomLane() {
        return MathUtils.random(COUNT - 1);
    }

    /**
     * Centre x of the lane.
     */
    public float getLane(int lane) {
        float width = (GameConfig.GAME_RIGHT_LIMIT - GameConfig.GAME_LEFT_LIMIT) / COUNT;
        return GameConfig.GAME_LEFT_LIMIT + width * (lane + .5f);
    }
}
