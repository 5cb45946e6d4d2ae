package org.norreria.core.entities;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;

/**
 * The shade a wall casts on the street: a strip of the one "shadow" region, scrolling with the
 * walls. A positive x is its right edge; rotated (the left wall's) is mirrored.
 */
public class Shadows extends Tribunes {

    public Shadows(TextureAtlas atlas, float x, boolean rotated) {
        super(atlas, x, rotated, levels());
    }

    private static Array<Array<String>> levels() {
        Array<Array<String>> levels = new Array<>();
        levels.add(Array.with("shadow"));
        return levels;
    }
}
