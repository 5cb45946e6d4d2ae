/*
 * Falls by means of a Tween on the shared manager that drives Y from the current height down to
 * minus its height. The duration is distance over speed, so it moves at speed units a second. When
 * the fall ends, the callback calls onOutOfScreen, which resets the cube to the top and stops it.
 * pause and resume act on the fall in progress, and level events change the speed of the next
 * fall.
 */
package org.norreria.core.entities;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.equations.Linear;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;

import org.norreria.core.MainGame;
import org.norreria.core.interfaces.LevelListener;
import org.norreria.core.others.PowerUpCubeAccessor;
import org.norreria.libs.config.GameConfig;

/**
 * Power-up box launched from the top of the street; x is its centre. It falls at the street's
 * speed until it leaves the bottom (onOutOfScreen) or is hit.
 */
public class PowerUpCube extends Actor implements LevelListener {

    private final TextureAtlas.AtlasRegion region;
    private final Rectangle bounds = new Rectangle();
    private boolean run = false;
    private float speed = 350f;
    /**
     * The tween of the fall in progress, or null when none is running.
     */
    private Tween fall;

    public PowerUpCube(TextureAtlas atlas) {
        region = atlas.findRegion("powerUpCube");
        setSize(region.getRegionWidth(), region.getRegionHeight());
        reset();
    }

    public boolean isRunning() {
        return run;
    }

    public void setRun(boolean run) {
        // Any earlier fall is killed first, so two tweens never move Y at once.
        if (fall != null) {
            fall.kill();
            fall = null;
        }
        this.run = run;
        if (run) {
            // Duration = distance / speed. For example, at y 800 with height 64 and speed 350, the
            // fall takes 864 / 350 ≈ 2.47 s. A speed change during a fall does not affect it.
            fall = Tween.to(this, PowerUpCubeAccessor.Y, (getY() + getHeight()) / speed).target(-getHeight())
                    .ease(Linear.INOUT).setCallback(new TweenCallback() {
                        @Override
                        public void onEvent(int type, BaseTween<?> source) {
                            // fall is cleared before onOutOfScreen, whose reset calls
                            // setRun(false), so the tween that is finishing is not killed from
                            // inside its own callback.
                            fall = null;
                            onOutOfScreen();
                        }
                    }).start(MainGame.tweenManager);
        }
    }

    public void reset() {
        setRun(false);
        setY(GameConfig.CAMERA_HEIGHT);
    }

    public void pause() {
        if (fall != null) {
            fall.pause();
        }
    }

    public void resume() {
        if (fall != null) {
            fall.resume();
        }
    }

    public boolean isHit(Rectangle rectangle) {
        // x is the centre, so the box starts half a width to the left. A cube that is not running
        // is never hit.
        return run && bounds.set(getX() - getWidth() / 2, getY(), getWidth(), getHeight()).overlaps(rectangle);
    }

    public void onHit() {
        reset();
    }

    public void onOutOfScreen() {
        reset();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        batch.draw(region, getX() - getWidth() / 2, getY());
    }

    @Override
    public void onLevelChange(int level) {
        // The street's speed at that level, as RecordFlag has it.
        speed = 350f + level * .2f * 350f;
    }

    @Override
    public void onGameFinish() {
        // Back to the base speed and stopped, ready for the next game.
        speed = 350f;
        setRun(false);
    }

    @Override
    public boolean isListening() {
        return true;
    }
}
