/*
 * Base for the factories. The pool builds new items through the subclass's create(); subclasses
 * add obtained items to active, and release or releaseAll return them. draw and the begin()/end()
 * pair both walk active, and iterations counts the begin() calls still open.
 */
package org.norreria.core.system;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.SnapshotArray;

import org.norreria.core.interfaces.IDrawable;

/**
 * The items a factory has taken from its pool. begin()/end() iterate them as SnapshotArray does,
 * so items can be released meanwhile.
 */
abstract class PooledGroup<T extends Pool.Poolable & IDrawable> {

    protected final SnapshotArray<T> active;
    /**
     * Pool.free resets a Poolable item, so a reused item comes out of obtain() already reset.
     */
    protected final Pool<T> pool = new Pool<T>() {
        @Override
        protected T newObject() {
            return create();
        }
    };
    private int iterations = 0;

    PooledGroup(Class<T> type) {
        // Unordered, so a removal may reorder items; it is typed by the class so begin() can
        // return a T[].
        active = new SnapshotArray<>(false, 16, type);
    }

    protected abstract T create();

    public T[] begin() {
        iterations++;
        return active.begin();
    }

    public void end() {
        // An end() with no open begin() is ignored, so it cannot unbalance the SnapshotArray.
        if (iterations > 0) {
            iterations--;
            active.end();
        }
    }

    /**
     * Closes the iterations left open.
     */
    public void clearIteration() {
        while (iterations > 0) {
            end();
        }
    }

    public SnapshotArray<T> getActive() {
        return active;
    }

    public void draw(Batch batch) {
        for (int i = 0; i < active.size; i++) {
            active.get(i).draw(batch);
        }
    }

    protected void release(T item) {
        // Matches by identity, so only this exact item is removed.
        active.removeValue(item, true);
        pool.free(item);
    }

    protected void releaseAll() {
        clearIteration();
        pool.freeAll(active);
        active.clear();
    }

    public void dispose() {
        releaseAll();
        // Also drops the free items, so the next obtain() builds fresh ones through create().
        pool.clear();
    }
}
