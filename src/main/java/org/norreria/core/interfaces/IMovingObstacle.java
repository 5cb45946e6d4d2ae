/*
 * Flags and Tribunes implement it, taking their scroll speed and frame delta.
 */
package org.norreria.core.interfaces;

public interface IMovingObstacle {
    void setSpeed(float speed);

    void update(float delta);
}
