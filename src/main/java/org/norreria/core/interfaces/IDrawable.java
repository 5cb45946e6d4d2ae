/*
 * A single method for anything drawn with a Batch.
 */
package org.norreria.core.interfaces;

import com.badlogic.gdx.graphics.g2d.Batch;

public interface IDrawable {
    void draw(Batch batch);
}
