/*
 * Lets the tween engine scale a Sprite uniformly: scaleX is the one value read, and it is written
 * back to both axes whatever the tween type.
 */
package org.norreria.core.others;

import aurelienribon.tweenengine.TweenAccessor;

import com.badlogic.gdx.graphics.g2d.Sprite;

public class SpriteAccessor implements TweenAccessor<Sprite> {

    public static final int SCALE = 1;

    @Override
    public int getValues(Sprite target, int tweenType, float[] returnValues) {
        returnValues[0] = target.getScaleX();
        return 1;
    }

    @Override
    public void setValues(Sprite target, int tweenType, float[] newValues) {
        target.setScale(newValues[0]);
    }
}
