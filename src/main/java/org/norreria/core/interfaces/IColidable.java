/*
 * Objects that give their bounds and test overlap with a rectangle.
 */
package org.norreria.core.interfaces;

import com.badlogic.gdx.math.Rectangle;

public interface IColidable {
    Rectangle getBounds();

    boolean isHit(Rectangle rectangle);
}
