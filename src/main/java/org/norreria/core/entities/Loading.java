/*
 * Loops the "loading" frames at .15 s each. act advances the clock, and draw stretches the current
 * frame over x, y, width and height.
 */
package org.norreria.core.entities;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * The loading screen's looping animation, from the "loading" frames of its atlas.
 */
public class Loading {

    /**
     * Public so the screen can place and resize it; the size starts as the first frame's.
     */
    public float x, y, width, height;
    private final Animation<TextureRegion> animation;
    private float time = 0;

    public Loading(TextureAtlas atlas) {
        animation = new Animation<TextureRegion>(0.15f, atlas.findRegions("loading"), Animation.PlayMode.LOOP);
        width = animation.getKeyFrame(0).getRegionWidth();
        height = animation.getKeyFrame(0).getRegionHeight();
    }

    public void act(float delta) {
        time += delta;
    }

    public void draw(Batch batch, float alpha) {
        batch.draw(animation.getKeyFrame(time), x, y, width, height);
    }
}
