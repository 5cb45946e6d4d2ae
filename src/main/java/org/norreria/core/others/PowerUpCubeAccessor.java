/*
 * Lets the tween engine move a PowerUpCube vertically: getValues reads y and returns a count of 1,
 * and setValues writes it back, whatever the tween type.
 */
package org.norreria.core.others;

import aurelienribon.tweenengine.TweenAccessor;

import org.norreria.core.entities.PowerUpCube;

public class PowerUpCubeAccessor implements TweenAccessor<PowerUpCube> {

    public static final int Y = 1;

    @Override
    public int getValues(PowerUpCube target, int tweenType, float[] returnValues) {
        returnValues[0] = target.getY();
        return 1;
    }

    @Override
    public void setValues(PowerUpCube target, int tweenType, float[] newValues) {
        target.setY(newValues[0]);
    }
}
