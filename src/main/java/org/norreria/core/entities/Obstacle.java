/*
 * Pooled falling obstacle: when run is true and a region has been set, it moves down at its speed
 * and keeps a collision box that is smaller than its image. Set id before calling initialize.
 * Leaving the bottom of the screen resets the obstacle, which parks it above the screen and clears
 * its region, so update and draw do nothing until initialize is called again. onOutOfScreen is an
 * empty hook called after that reset.
 */
package org.norreria.core.entities;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Pool;

import org.norreria.core.interfaces.IColidable;
import org.norreria.core.interfaces.IDrawable;
import org.norreria.core.interfaces.IMovingObstacle;
import org.norreria.libs.config.GameConfig;

public class Obstacle implements Pool.Poolable, IColidable, IDrawable, IMovingObstacle {

    public final Rectangle bounds = new Rectangle();
    public boolean run = false;

    private float x = 0;
    private float y = 0;

    private float speed = 0;

    private float width = 0;
    private float height = 0;

    public int lane = -1;
    /**
     * Set to 2 by initialize for wide regions; otherwise 1.
     */
    public int usesLanes = 1;

    public String id;

    @Override
    public void setSpeed(float speed) {
        this.speed = speed;
    }

    @Override
    public void update(final float delta) {
        // Obstacles that are not running or have no region do not move.
        if (!run || region == null) {
            return;
        }

        //--- update obstacle y position ---//
        y -= Math.round(speed * delta);

        //--- item is out of screen ---//
        if (y < -height) {
            // Reset happens before the hook runs, so onOutOfScreen sees the obstacle already
            // parked with run false.
            reset();
            onOutOfScreen();
        }

        //--- update obstacle bounding box ---//
        updateBounds();
    }

    public void onOutOfScreen() {

    }

    public void onGameFinish(){
        run = false;
    }

    @Override
    public void draw(Batch batcher) {
        if (region != null && y < GameConfig.CAMERA_HEIGHT + height && y > -height) {
            batcher.draw(region, x, y, width, height);
        }
    }

    public float getY() {
        return y;
    }

    public void setY(final float y) {
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public void setX(final float x) {
        this.x = x;
    }

    private void updateBounds() {
        // The box is inset 10 px on the left and right, 20 px at the bottom and 30 px at the top;
        // for example, a 100x120 image gets an 80x70 box.
        bounds.set(x + 10, y + 20, width - 20, height - 50); // adjust to your needs.
    }

    private TextureRegion region;

    public void initialize(final TextureAtlas.AtlasRegion region) {
        // id must be set before initialize is called, otherwise it throws.
        if (id == null) {
            throw new NullPointerException("Missing Obstacle Region Id");
        }

        this.region = region;

        this.width = this.region.getRegionWidth();
        this.height = this.region.getRegionHeight();

        this.usesLanes = 1;

        // Regions wider than 150 px take up two lanes.
        if (this.width > 150) {
            Gdx.app.log("this.width", "this.width: " + this.width + " - this.id: " + this.id);
            this.usesLanes = 2;
        }
    }

    private float getResetY() {
        if (region != null) {
            // Parks the obstacle one image height above the top of the camera; without a region,
            // 150 px is used instead.
            return GameConfig.CAMERA_HEIGHT + height;
        }

        return GameConfig.CAMERA_HEIGHT + 150f;
    }

    @Override
    public Rectangle getBounds() {
        return bounds;
    }

    @Override
    public boolean isHit(final Rectangle rectangle) {
        // A parked or stopped obstacle never reports a hit.
        return run && bounds.overlaps(rectangle);
    }

    @Override
    public void reset() {
        run = false;
        y = getResetY();
        speed = 0;

        // The bounds are refreshed at the parked y and the size is taken from the region before it
        // is cleared, so getWidth and getHeight keep returning the last size.
        if (region != null) {
            updateBounds();
            width = region.getRegionWidth();
            height = region.getRegionHeight();
            region = null;
        }
    }

    public float getHeight() {
        return height;
    }

    public float getWidth() {
        return width;
    }
}
