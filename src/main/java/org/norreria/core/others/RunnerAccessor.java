/*
 * Lets the tween engine animate a Runner: POSITION reads and writes x and y as two values, and any
 * other type, SCALE included, reads scaleX and sets a uniform scale.
 */
package org.norreria.core.others;

import aurelienribon.tweenengine.TweenAccessor;

import org.norreria.core.entities.Runner;

public class RunnerAccessor implements TweenAccessor<Runner> {

    public static final int POSITION = 3;
    public static final int SCALE = 4;

    @Override
    public int getValues(Runner target, int tweenType, float[] returnValues) {
        if (tweenType == POSITION) {
            returnValues[0] = target.getX();
            returnValues[1] = target.getY();
            return 2;
        }
        // Scale is tweened as one value, so a runner with uneven scale ends up even.
        returnValues[0] = target.getScaleX();
        return 1;
    }

    @Override
    public void setValues(Runner target, int tweenType, float[] newValues) {
        if (tweenType == POSITION) {
            target.setPosition(newValues[0], newValues[1]);
        } else {
            target.setScale(newValues[0]);
        }
    }
}
