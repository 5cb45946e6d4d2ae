package org.norreria.core.entities;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;

/**
 * A random burst of the atlas, popping like a WordFeedback (and tweened by its accessor).
 */
public class EffectFeedback extends WordFeedback {

    private static Array<TextureAtlas.AtlasRegion> regions;

    public static void initialize(TextureAtlas atlas) {
        regions = atlas.getRegions();
    }

    public static Actor build(float x, float y) {
        return new EffectFeedback(regions.random(), x, y);
    }

    private EffectFeedback(TextureRegion region, float x, float y) {
        super(region, x, y);
    }
}
