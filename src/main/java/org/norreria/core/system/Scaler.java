package org.norreria.core.system;

import com.badlogic.gdx.scenes.scene2d.Actor;

import org.norreria.libs.config.GameConfig;

/**
 * Scales the interface from the 720 units wide the art is made for to the camera's width.
 */
public class Scaler {

    private static final float SCALE = GameConfig.CAMERA_WIDTH / 720f;

    public static void applyScale(Actor actor) {
        actor.setScale(SCALE);
    }

    public static float applyScale(float value) {
        return value * SCALE;
    }

    public static float getRealHeight(Actor actor) {
        return actor.getHeight() * actor.getScaleY();
    }
}
