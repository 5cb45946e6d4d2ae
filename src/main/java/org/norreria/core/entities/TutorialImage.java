package org.norreria.core.entities;

import aurelienribon.tweenengine.Tween;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;

import org.norreria.core.MainGame;
import org.norreria.core.others.TutorialImageAccessor;
import org.norreria.libs.config.GameConfig;

/**
 * Control tutorial, faded in by start(). Type 0 (keys) alternates its textures, type 1 (tilt)
 * rocks its one texture from side to side. It ends after DURATION seconds or on stop(), and then
 * runs onFinish once.
 */
public class TutorialImage extends Actor {

    private static final float DURATION = 6f;
    private static final float FRAME_TIME = .5f;

    public Runnable onFinish;

    private final int type;
    private final Texture[] textures;
    private boolean running = false;
    private float time = 0;

    public TutorialImage(int type, Texture... textures) {
        this.type = type;
        this.textures = textures;
        setSize(textures[0].getWidth(), textures[0].getHeight());
        setOrigin(getWidth() / 2, getHeight() / 2);
    }

    /**
     * Centres the image on x and on the screen's height.
     */
    public void center(float x) {
        setPosition(x - getWidth() / 2, (GameConfig.CAMERA_HEIGHT - getHeight()) / 2);
    }

    public void start() {
        running = true;
        time = 0;
        getColor().a = 0;
        Tween.to(this, TutorialImageAccessor.ALPHA, .5f).target(1f).start(MainGame.tweenManager);
    }

    public void stop() {
        if (running) {
            running = false;
            MainGame.tweenManager.killTarget(this);
            if (onFinish != null) {
                onFinish.run();
            }
        }
    }

    /**
     * GameScreen draws it outside any stage and passes the frame's delta, which runs the clock.
     */
    @Override
    public void draw(Batch batch, float delta) {
        time += delta;
        if (running && time > DURATION) {
            stop();
        }
        Texture texture = textures[type == 0 ? (int) (time / FRAME_TIME) % textures.length : 0];
        float rotation = type == 1 ? 15 * MathUtils.sin(time * 3) : 0;
        batch.setColor(getColor());
        batch.draw(texture, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), 1, 1, rotation,
                0, 0, texture.getWidth(), texture.getHeight(), false, false);
        batch.setColor(Color.WHITE);
    }
}
