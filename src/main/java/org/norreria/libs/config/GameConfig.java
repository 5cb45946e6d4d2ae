package org.norreria.libs.config;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;

public class GameConfig {
    public static final int CAMERA_WIDTH = 720;
    public static final int CAMERA_HEIGHT = 1280;

    /** Below this y the record flag fades. */
    public static final float START_GHOST_FLAGS_AT = 400f;
    public static final Color LOADING_SCREEN_COLOR = new Color(0.12f, 0.1f, 0.1f, 1f);

    /** Inner edges of the walls; GameScreen sets them from the walls' widths. */
    public static float GAME_LEFT_LIMIT = 80f;
    public static float GAME_RIGHT_LIMIT = CAMERA_WIDTH - 80f;

    /** Every this many kills a word or effect feedback is shown. */
    public static final int FEEDBACK_CREATION_INTERVAL = 5;

    /** Atlas region names for each level, from level 0 up. */
    public static final Array<Array<String>> WALLS_BY_LEVEL = levels(
            new String[]{"wall01"}, new String[]{"wall01"}, new String[]{"wall02", "wall03"}, new String[]{"wall04"});
    public static final Array<Array<String>> FLOORS_BY_LEVEL = levels(
            new String[]{"floor01"}, new String[]{"floor01"}, new String[]{"floor02", "floor03"}, new String[]{"floor04"});

    public static final String[] ACHIEVEMENTS_TYPES = {"games", "coins", "meters", "kills"};

    public static final String[] PLAYER_UNLOCK_IMAGES = {
            "gfx/shop/unlocked_bull0.png", "gfx/shop/unlocked_bull1.png", "gfx/shop/unlocked_bull2.png"};

    private static Array<Array<String>> levels(String[]... names) {
        Array<Array<String>> levels = new Array<>();
        for (String[] level : names) {
            levels.add(new Array<>(level));
        }
        return levels;
    }
}
