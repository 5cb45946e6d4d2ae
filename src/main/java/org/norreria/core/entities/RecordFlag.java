/*
 * Marker sprite that scrolls down the screen while running is true, fading toward a 0.5 alpha
 * floor once it drops below GameConfig.START_GHOST_FLAGS_AT. When it falls two region heights
 * below zero, it stops, returns to its start point above the screen and gets full alpha back. Its
 * speed follows level changes and drops back to 350 when the game finishes.
 */
package org.norreria.core.entities;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

import org.norreria.core.interfaces.LevelListener;
import org.norreria.libs.config.GameConfig;

public class RecordFlag extends Sprite implements LevelListener {

    public boolean running = false;
    public float speed = 350f;

    private float position;

    public RecordFlag(final TextureAtlas.AtlasRegion region, final float x) {
        super(region);

        // Starts one region height above the top of the camera.
        this.position = (GameConfig.CAMERA_HEIGHT + region.getRegionHeight());
        setPosition(x, position);
    }

    public final void updatePosition(float delta) {
        if(!running) { return; }

        position -= (speed * delta);

        // The flag is parked only after falling a full two heights below the bottom, and its alpha
        // is restored here because draw only ever lowers it.
        if (position <= -(getRegionHeight() * 2)) {
            position = (GameConfig.CAMERA_HEIGHT + getRegionHeight());
            running = false;
            setAlpha(1f);
        }
    }

    public void draw(final SpriteBatch spriteBatch) {
        if(!running) { return; }

        setY(position);

        final float alpha = getAlphaForPosition();
        if(alpha < 1f) {
            setAlpha(alpha);
        }

        super.draw(spriteBatch);
    }

    private float getAlphaForPosition() {
        if(position < GameConfig.START_GHOST_FLAGS_AT) {
            // This works out to position / START_GHOST_FLAGS_AT; for example, with a threshold of
            // 400, a position of 300 gives 0.75, and any result below 0.5 is raised to 0.5.
            float alpha = (position * 100 / GameConfig.START_GHOST_FLAGS_AT) * 0.01f;
            return (alpha < 0.5f) ? 0.5f : alpha;
        }

        return 1f;
    }

    @Override
    public void onLevelChange(int newLevel) {
        // Each level adds 20% of the base 350; for example, level 5 gives 350 + 350 = 700.
        speed = 350f + ((newLevel * 0.2f) * 350f);
    }

    @Override
    public void onGameFinish() {
        speed = 350f;
    }

    @Override
    public boolean isListening() {
        return true;
    }
}
