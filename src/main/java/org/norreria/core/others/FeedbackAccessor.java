/*
 * Lets the tween engine read and write an Actor's scale or alpha as one value; WordFeedback tweens
 * through it.
 */
package org.norreria.core.others;

import aurelienribon.tweenengine.TweenAccessor;

import com.badlogic.gdx.scenes.scene2d.Actor;

public class FeedbackAccessor implements TweenAccessor<Actor> {

    public static final int SCALE = 1;
    public static final int ALPHA = 2;

    @Override
    public int getValues(Actor target, int tweenType, float[] returnValues) {
        // Scale is read from X only and written to both axes, so one value is enough.
        returnValues[0] = tweenType == SCALE ? target.getScaleX() : target.getColor().a;
        return 1;
    }

    @Override
    public void setValues(Actor target, int tweenType, float[] newValues) {
        if (tweenType == SCALE) {
            target.setScale(newValues[0]);
        } else {
            target.getColor().a = newValues[0];
        }
    }
}
