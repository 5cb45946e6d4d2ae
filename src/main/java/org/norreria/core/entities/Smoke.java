/*
 * Loops 22 textures from the asset manager, one second per cycle. Its clock advances only while
 * running, so it resumes where it stopped.
 */
package org.norreria.core.entities;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * Dust the run raises at the bottom of the street, looping frames f01 to f22. Drawn only while
 * running.
 */
public class Smoke {

    public float x, y;
    public final float width;
    public boolean running = false;

    private final Animation<Texture> animation;
    private float time = 0;

    public Smoke(AssetManager manager) {
        Texture[] frames = new Texture[22];
        for (int i = 0; i < frames.length; i++) {
            // %02d gives f01 to f22; the manager must already have loaded these textures.
            frames[i] = manager.get(String.format("gfx/background/Smoke/f%02d.png", i + 1), Texture.class);
        }
        // 1/22 s per frame makes each loop last exactly one second.
        animation = new Animation<>(1 / 22f, frames);
        animation.setPlayMode(Animation.PlayMode.LOOP);
        width = frames[0].getWidth();
    }

    public void render(SpriteBatch batch, float delta) {
        if (running) {
            // Advanced only while drawn, so stopping pauses the loop rather than resetting it.
            time += delta;
            batch.draw(animation.getKeyFrame(time), x, y);
        }
    }
}
