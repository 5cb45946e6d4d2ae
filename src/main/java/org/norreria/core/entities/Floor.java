/*
 * Scrolls a vertical column of floor tiles down the screen and moves each tile that drops off the
 * bottom back to the top of the column. On even level changes it also swaps the tile artwork,
 * using a transition sprite to mark where the old and new artwork meet. updatePosition moves the
 * tiles and recycles them, draw renders the visible tiles and the transition, and onLevelChange
 * and reset rewrite the shared state that both read: positions, textures, changeBg and
 * transitionIndex. Nothing moves until running is set to true.
 */
package org.norreria.core.entities;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;

import java.util.Arrays;

import org.norreria.core.interfaces.IMovingObstacle;
import org.norreria.core.interfaces.LevelListener;
import org.norreria.libs.config.GameConfig;

public class Floor extends ExchangeableTiles implements IMovingObstacle, LevelListener {

    private float posX = 0;

    private TextureAtlas.AtlasRegion texture;
    private final TextureRegion[] textures;
    private final float[] positions;

    private final float width, height;
    private final int total;

    private final boolean[] changeBg;

    private static final int TRANSITION_FIRST_CHANGE = -1;
    private static final int TRANSITION_NO_TRANSITION = -2;

    private int transitionIndex;
    private final Sprite transition;

    public float speed = 350f;
    public boolean running = true;

    private int currentTexture = 0;
    private int currentLevel = 1;

    private final boolean rotated;

    public Floor(TextureAtlas atlas, Texture transitionTexture, float posX, boolean rotated, Array<Array<String>> textureIds) {
        this.transitionIndex = TRANSITION_NO_TRANSITION;

        this.posX = posX;
        this.rotated = rotated;
        setAllTilesForLevels(textureIds, atlas);
        texture = getRegionByLevelAndIndex(0,0);

        width = texture.getRegionWidth();
        height = texture.getRegionHeight();


        // Enough tiles to cover the camera height plus five spare ones for recycling; for example,
        // a camera height of 800 with 128 px tiles gives ceil(6.25) + 5 = 12 tiles.
        total = (int) Math.ceil(GameConfig.CAMERA_HEIGHT / height) + 5;
        positions = new float[total];

        //--- texture array ---//
        textures = new TextureRegion[total];
        changeBg = new boolean[total];

        // flip changes the region object itself, and Arrays.fill below puts that same object in
        // every slot, so all tiles are mirrored.
        if(rotated) {
            texture.flip(true, false);
        }

        Arrays.fill(changeBg, false);
        Arrays.fill(textures, texture);

        for(int i = 0; i<total; i++) {
            // Tiles are stacked from one tile below zero upward: -height, 0, height, and so on.
            positions[i] = (height * i) - height;
        }

        // A positive posX is treated as the right edge of the column, so the column is shifted
        // left by one tile width.
        if(this.posX > 0) {
            this.posX -= width;
        }

        transition = new Sprite(transitionTexture);
        transition.setPosition(this.posX, GameConfig.CAMERA_HEIGHT);
    }

    @Override
    public void updatePosition(float delta) {
        if(!running) {
            return;
        }

        //--- change texture y position ---//
        for(int i = 0; i<total; i++) {
            // Every tile moves by the same whole number of pixels, so the spacing between
            // neighbouring tiles stays exact.
            positions[i] -=  Math.round(speed * delta);

            if(positions[i] < -height) {
                // The transition ends when the tile it is attached to leaves the screen.
                if(transitionIndex == i) {
                    transitionIndex = TRANSITION_NO_TRANSITION;
                }

                // The tile is placed directly above its predecessor in the ring. Index 0 wraps to
                // the last tile, which has not moved yet this frame, so the step is taken off here;
                // every other predecessor has already moved.
                final int prevIndex = i > 0 ? i - 1 : total - 1;
                positions[i] = (positions[prevIndex] + height) - (i > 0 ? 0 : Math.round(speed * delta));

                // Artwork is only swapped on a tile that has just been recycled off-screen, so new
                // artwork enters from the top.
                if(changeBg[i]) {
                    changeBg[i] = false;
                    textures[i] = getRegionByLevelAndIndex(currentLevel, currentTexture);
                }

                // The transition is attached to the first tile recycled after a level change,
                // which is the boundary between old and new artwork.
                if(transitionIndex == TRANSITION_FIRST_CHANGE) {
                    transitionIndex = i;
                }
            }
        }
    }

    @Override
    public void draw(SpriteBatch batcher) {
        for(int i = 0; i<total; i++) {
            // Tiles that are fully off-screen are skipped.
            if (positions[i] > -height && positions[i] < GameConfig.CAMERA_HEIGHT + height) {
                batcher.draw(textures[i], posX, positions[i], width, height);
            }
        }

        if(transitionIndex >= 0) {
            batcher.enableBlending();
            // The transition sprite is centred on the bottom edge of its tile.
            transition.setY(positions[transitionIndex] - (transition.getHeight() / 2));
            transition.draw(batcher);
            batcher.disableBlending();
        }
    }

    @Override
    public void onLevelChange(int level) {
        currentLevel = level;

        // Levels past lastLevel are replaced by a random level from 0 to lastLevel.
        if (currentLevel > lastLevel) {
            currentLevel = MathUtils.random(0, lastLevel);
        }

        // Only even levels change the artwork, although currentLevel is updated on every level
        // change.
        if (level % 2 == 0) {
            Arrays.fill(changeBg, true);
            currentTexture = getRandomTextureIndex(currentLevel, currentTexture);
            texture = getRegionByLevelAndIndex(currentLevel, currentTexture);

            // The region objects are shared, so a region that is already flipped is left alone;
            // flipping it again would undo the mirroring.
            if(rotated && !texture.isFlipX()) {
                texture.flip(true, false);
            }

            transitionIndex = TRANSITION_FIRST_CHANGE;
        }
    }

    @Override
    public void onGameFinish() {
        speed = 350f;
        running = false;
    }

    public void reset() {
        this.speed = 350f;
        // After reset the floor stays still until running is set to true again.
        this.running = false;
        currentLevel = 1;

        texture = getRegionByLevelAndIndex(1, 0);

        for(int i = 0; i<total; i++) {
            positions[i] = (height * i) - height;
        }

        Arrays.fill(changeBg, false);
        Arrays.fill(textures, texture);

        transitionIndex = TRANSITION_NO_TRANSITION;
        transition.setPosition(posX, GameConfig.CAMERA_HEIGHT);
    }

    @Override
    public void setSpeed(final float speed) {
        this.speed = speed;
    }

    @Override
    public boolean isListening() {
        return true;
    }

    @Override
    public void update(float delta) {
        updatePosition(delta);
    }
}
