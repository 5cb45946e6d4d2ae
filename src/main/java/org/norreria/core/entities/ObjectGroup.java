/*
 * Holds a set of moving obstacles and drives them at a shared speed. On each update the
 * SpeedController is advanced for the current level, and its speed is then pushed to every item
 * before that item is updated. The SnapshotArray begin/end pair lets the list be changed while it
 * is being iterated.
 */
package org.norreria.core.entities;

import com.badlogic.gdx.utils.SnapshotArray;

import org.norreria.core.interfaces.IMovingObstacle;
import org.norreria.core.system.SpeedController;

public class ObjectGroup {

    public final SnapshotArray<IMovingObstacle> objects;

    private final SpeedController speedController;

    public ObjectGroup(float baseSpeed, int max) {
        objects = new SnapshotArray<>(false, max,
                IMovingObstacle.class);
        speedController = new SpeedController(baseSpeed);
        speedController.setSpeed(350f);
    }

    public void addItem(final IMovingObstacle item) {
        objects.add(item);
    }

    public void update(int level, float delta) {
        speedController.update(level, delta);

        float speed = speedController.getSpeed();

        // setSpeed is called before update, so each item moves at this frame's speed.
        for (IMovingObstacle item : objects.begin()) {
            item.setSpeed(speed);
            item.update(delta);
        }

        objects.end();
    }

    public void reset() {
        speedController.reset();
        speedController.setSpeed(350f);
    }
}
