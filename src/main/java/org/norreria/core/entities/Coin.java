/*
 * Drives both animations from one clock. draw picks the reversed morph while a callback is
 * pending, the looping spin once the morph is over, and otherwise the forward morph. act advances
 * the clock and fires the pending callback once the morph's duration has passed.
 */
package org.norreria.core.entities;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * What a runner shows in coin mode: the "morph" frames turn it into a coin, then the "coin"
 * frames spin. setReverseMorphing plays the morph back and then calls back once.
 */
public class Coin {

    private static final float FRAME_TIME = .08f;

    private final Animation<TextureRegion> morph, spin;
    private float time = 0;
    private Runnable reversed;

    public Coin(TextureAtlas atlas) {
        morph = new Animation<TextureRegion>(FRAME_TIME, atlas.findRegions("morph"));
        spin = new Animation<TextureRegion>(FRAME_TIME, atlas.findRegions("coin"), Animation.PlayMode.LOOP);
    }

    public void act(float delta) {
        time += delta;
        if (reversed != null && morph.isAnimationFinished(time)) {
            // The field is cleared before the run, so a callback that calls setReverseMorphing
            // again keeps its new callback.
            Runnable callback = reversed;
            reversed = null;
            callback.run();
        }
    }

    public void draw(Batch batch, float x, float y) {
        TextureRegion frame;
        if (reversed != null) {
            // Plays the morph backwards by mirroring the clock: with 5 frames lasting .4 s, time
            // .1 shows the frame at .3. Math.max holds it on the first frame afterwards.
            frame = morph.getKeyFrame(Math.max(0, morph.getAnimationDuration() - time));
        } else if (morph.isAnimationFinished(time)) {
            // The spin loops on the same clock that started with the morph.
            frame = spin.getKeyFrame(time);
        } else {
            frame = morph.getKeyFrame(time);
        }
        batch.draw(frame, x, y);
    }

    public void reset() {
        time = 0;
        reversed = null;
    }

    public void setReverseMorphing(Runnable callback) {
        // Restarts the clock, because the reversed frame is counted from zero.
        time = 0;
        reversed = callback;
    }
}
