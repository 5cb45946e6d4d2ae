/*
 * start shows the starting number and zeroes the clock. act steps down once per second, and a full
 * second after 1 is shown it clears running and calls onFinish, an empty hook for subclasses. Each
 * number pops in: the sprite is re-centred at scale 1.6 and tweened back to 1 over .4 s.
 */
package org.norreria.core.entities;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.equations.Back;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;

import org.norreria.core.MainGame;
import org.norreria.core.others.SpriteAccessor;

/**
 * Countdown centred on the actor's position: from the given number down to 1, one a second, each
 * popping in ("count" regions, index = number). Then running drops and onFinish runs.
 */
public class Counter extends Actor {

    public boolean running = false;

    private final Array<TextureAtlas.AtlasRegion> numbers;
    private final int from;
    private final Sprite number = new Sprite();
    private int current;
    private float time;

    public Counter(TextureAtlas atlas, int from) {
        numbers = atlas.findRegions("count");
        this.from = from;
    }

    public void start() {
        running = true;
        time = 0;
        show(from);
    }

    public void onFinish() {
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // The clock runs even while stopped; start zeroes it again.
        time += delta;
        if (running && time >= 1) {
            // Subtracting keeps the overshoot: at time 1.03 it drops to .03, so the next step
            // comes .97 s later.
            time -= 1;
            if (current > 1) {
                show(current - 1);
            } else {
                running = false;
                onFinish();
            }
        }
    }

    private void show(int n) {
        current = n;
        // n picks the region at n - 1, so n must lie between 1 and the number of "count" regions.
        TextureAtlas.AtlasRegion region = numbers.get(n - 1);
        number.setRegion(region);
        number.setSize(region.getRegionWidth(), region.getRegionHeight());
        number.setOriginCenter();
        number.setCenter(getX(), getY());
        number.setScale(1.6f);
        // Kills the previous number's scale tween, so two tweens never drive the same sprite.
        MainGame.tweenManager.killTarget(number);
        Tween.to(number, SpriteAccessor.SCALE, .4f).target(1f).ease(Back.OUT).start(MainGame.tweenManager);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        number.draw(batch, parentAlpha);
    }
}
