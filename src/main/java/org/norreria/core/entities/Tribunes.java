/*
 * Keeps a ring of tiles covering the camera height plus two. update moves every tile down by speed
 * * delta, and a tile that drops below minus its height goes on top of its predecessor in the ring
 * and takes the current region, so a new look scrolls in from the top. reset goes back to level
 * 0's first region, the base speed and the starting layout.
 */
package org.norreria.core.entities;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;

import java.util.Arrays;

import org.norreria.core.interfaces.IMovingObstacle;
import org.norreria.libs.config.GameConfig;

/**
 * Wall strip scrolling down beside the street, a ring of tiles like Floor. A positive x is the
 * strip's right edge. A rotated strip is drawn mirrored (the regions are shared, so they are not
 * flipped). On even levels the tiles that wrap take the new level's look.
 */
public class Tribunes extends ExchangeableTiles implements IMovingObstacle {

    public boolean running = true;

    private final float x, width, height;
    private final boolean rotated;
    private final TextureRegion[] tiles;
    private final float[] positions;
    /**
     * The region that wrapping tiles take; only onLevelChange and reset change it.
     */
    private TextureRegion current;
    private int currentTexture = 0;
    private float speed = 350f;

    public Tribunes(TextureAtlas atlas, float x, boolean rotated, Array<Array<String>> ids) {
        setAllTilesForLevels(ids, atlas);
        TextureRegion first = getRegionByLevelAndIndex(0, 0);
        width = first.getRegionWidth();
        height = first.getRegionHeight();
        // A positive x is the right edge: x 720 with a width of 100 puts the left edge at 620.
        this.x = x > 0 ? x - width : x;
        this.rotated = rotated;
        // Enough tiles to cover the screen plus two: a height of 800 with 256 px tiles gives
        // ceil(3.125) + 2 = 6.
        tiles = new TextureRegion[(int) Math.ceil(GameConfig.CAMERA_HEIGHT / height) + 2];
        positions = new float[tiles.length];
        reset();
    }

    public float getWidth() {
        return width;
    }

    @Override
    public void updatePosition(float delta) {
        if (!running) {
            return;
        }
        // All tiles move first, so the wrap below places tiles on positions already moved this
        // frame.
        for (int i = 0; i < positions.length; i++) {
            positions[i] -= speed * delta;
        }
        for (int i = 0; i < positions.length; i++) {
            if (positions[i] < -height) {
                // Goes one height above its predecessor, index 0 above the last. This works
                // because reset lays the tiles out in ascending order of index.
                positions[i] = positions[i > 0 ? i - 1 : positions.length - 1] + height;
                tiles[i] = current;
            }
        }
    }

    @Override
    public void draw(SpriteBatch batch) {
        for (int i = 0; i < positions.length; i++) {
            // Tiles at or above the top edge are not drawn.
            if (positions[i] < GameConfig.CAMERA_HEIGHT) {
                // A mirrored tile is drawn from its right edge with a negative width.
                batch.draw(tiles[i], rotated ? x + width : x, positions[i], rotated ? -width : width, height);
            }
        }
    }

    public void onLevelChange(int level) {
        // Odd levels keep the current look.
        if (level % 2 == 0) {
            // Past the last level with tiles of its own, a random level's list is used; the index
            // picked differs from the current one when that list has more than one entry.
            int tilesLevel = level > lastLevel ? MathUtils.random(0, lastLevel) : level;
            currentTexture = getRandomTextureIndex(tilesLevel, currentTexture);
            current = getRegionByLevelAndIndex(tilesLevel, currentTexture);
        }
    }

    public void reset() {
        speed = 350f;
        currentTexture = 0;
        current = getRegionByLevelAndIndex(0, 0);
        Arrays.fill(tiles, current);
        for (int i = 0; i < positions.length; i++) {
            // The first tile starts one height below the screen, so the bottom is covered as the
            // ring scrolls.
            positions[i] = height * (i - 1);
        }
    }

    @Override
    public void setSpeed(float speed) {
        this.speed = speed;
    }

    @Override
    public void update(float delta) {
        updatePosition(delta);
    }
}
