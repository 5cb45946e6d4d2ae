/*
 * initialize must store the atlas regions before build is called. The constructor centres the
 * image on x, y at scale 0 and runs a timeline: scale to 1 over .3 s, hold for .5 s, fade to 0
 * over .3 s, then remove itself from its parent, 1.1 s in all. Scale and alpha go through
 * FeedbackAccessor.
 */
package org.norreria.core.entities;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.equations.Back;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import org.norreria.core.MainGame;
import org.norreria.core.others.FeedbackAccessor;

/**
 * A random word of the atlas, popping up centred on a kill, fading and removing itself.
 */
public class WordFeedback extends Image {

    /**
     * Shared by every instance and null until initialize runs.
     */
    private static Array<TextureAtlas.AtlasRegion> regions;

    public static void initialize(TextureAtlas atlas) {
        regions = atlas.getRegions();
    }

    public static Actor build(float x, float y) {
        // Each call picks a new random region.
        return new WordFeedback(regions.random(), x, y);
    }

    protected WordFeedback(TextureRegion region, float x, float y) {
        super(region);
        // A centred origin makes the pop grow from the middle of the word.
        setOrigin(Align.center);
        setPosition(x, y, Align.center);
        setScale(0);
        Timeline.createSequence()
                .push(Tween.to(this, FeedbackAccessor.SCALE, .3f).target(1f).ease(Back.OUT))
                .pushPause(.5f)
                .push(Tween.to(this, FeedbackAccessor.ALPHA, .3f).target(0f))
                .setCallback(new TweenCallback() {
                    @Override
                    public void onEvent(int type, BaseTween<?> source) {
                        // Detaches the image from its parent once the fade has ended.
                        remove();
                    }
                })
                .start(MainGame.tweenManager);
    }
}
