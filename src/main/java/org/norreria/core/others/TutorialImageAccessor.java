/*
 * Lets the tween engine fade a TutorialImage: the alpha of the Color that getColor returns is the
 * one value read, and it is changed in place.
 */
package org.norreria.core.others;

import aurelienribon.tweenengine.TweenAccessor;

import org.norreria.core.entities.TutorialImage;

public class TutorialImageAccessor implements TweenAccessor<TutorialImage> {

    public static final int ALPHA = 1;

    @Override
    public int getValues(TutorialImage target, int tweenType, float[] returnValues) {
        returnValues[0] = target.getColor().a;
        return 1;
    }

    @Override
    public void setValues(TutorialImage target, int tweenType, float[] newValues) {
        target.getColor().a = newValues[0];
    }
}
