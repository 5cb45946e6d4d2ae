package org.norreria.core.entities;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;

import org.norreria.core.interfaces.IMovingObstacle;
import org.norreria.libs.config.GameConfig;

/**
 * Strings of flags hung across the street, scrolling down with it and waving through the atlas
 * frames. The record flag's region is left out.
 */
public class Flags implements IMovingObstacle {

    private static final float FRAME_TIME = .12f;

    private final Array<TextureAtlas.AtlasRegion> frames = new Array<>();
    private final float[] positions;
    private final float x, height, spacing;
    private float speed = 350f;
    private float time = 0;

    /**
     * count strings are spread evenly over the screen height and one flag height, at x.
     */
    public Flags(Array<TextureAtlas.AtlasRegion> regions, int count, int x, String recordRegion) {
        for (TextureAtlas.AtlasRegion region : regions) {
            if (!region.name.equals(recordRegion)) {
                frames.add(region);
            }
        }
        this.x = x;
        height = frames.first().getRegionHeight();
        spacing = (GameConfig.CAMERA_HEIGHT + height) / count;
        positions = new float[count];
        reset();
    }

    public void draw(SpriteBatch batch) {
        TextureAtlas.AtlasRegion frame = frames.get((int) (time / FRAME_TIME) % frames.size);
        for (float y : positions) {
            batch.draw(frame, x, y);
        }
    }

    /**
     * The speed comes from the group through setSpeed, so a level change leaves the flags as
     * they are.
     */
    public void onLevelChange(int level) {
    }

    public void reset() {
        for (int i = 0; i < positions.length; i++) {
            positions[i] = GameConfig.CAMERA_HEIGHT / 2f + i * spacing;
        }
    }

    @Override
    public void setSpeed(float speed) {
        this.speed = speed;
    }

    @Override
    public void update(float delta) {
        time += delta;
        for (int i = 0; i < positions.length; i++) {
            positions[i] -= speed * delta;
            if (positions[i] < -height) {
                positions[i] += spacing * positions.length;
            }
        }
    }
}
