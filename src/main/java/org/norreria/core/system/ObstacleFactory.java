/*
 * Keeps one pool of Obstacles built from an atlas's regions, and initialize must set those regions
 * before addObstacle. Each active obstacle is given the factory's speed before every update and
 * releases itself to the pool when its onOutOfScreen runs. destroy empties the pool and drops the
 * singleton, so a later getInstance() yields a factory that needs initialize again.
 */
package org.norreria.core.system;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;

import org.norreria.core.entities.Obstacle;
import org.norreria.core.interfaces.IColidable;
import org.norreria.core.interfaces.IMovingObstacle;
import org.norreria.core.system.utils.Lanes;
import org.norreria.libs.config.GameConfig;

/**
 * Obstacles of random regions that scroll down with the street and go back to the pool below it.
 */
public class ObstacleFactory extends PooledGroup<Obstacle> implements IMovingObstacle {

    private static ObstacleFactory instance;

    private Array<TextureAtlas.AtlasRegion> regions;
    private float speed;

    private ObstacleFactory() {
        super(Obstacle.class);
    }

    public static ObstacleFactory getInstance() {
        if (instance == null) {
            instance = new ObstacleFactory();
        }
        return instance;
    }

    @Override
    protected Obstacle create() {
        // Each obstacle gets an anonymous subclass so that onOutOfScreen can hand it back to this
        // factory's pool.
        return new Obstacle() {
            @Override
            public void onOutOfScreen() {
                release(this);
            }
        };
    }

    public void initialize(TextureAtlas atlas) {
        regions = atlas.getRegions();
    }

    /**
     * Puts a random obstacle just above the screen. A two-lane one takes its lane and the next.
     */
    public void addObstacle(int level) {
        TextureAtlas.AtlasRegion region = regions.random();
        Obstacle obstacle = pool.obtain();
        obstacle.id = region.name;
        obstacle.initialize(region);
        // MathUtils.random(n) includes n, so the lane lies in 0..COUNT-usesLanes: with usesLanes 2
        // it is 0..3, which keeps lane+1 within lane 4.
        obstacle.lane = MathUtils.random(Lanes.COUNT - obstacle.usesLanes);
        Lanes lanes = Lanes.getInstance();
        // Centres the obstacle between the centres of its first and last lane; for a one-lane
        // obstacle both centres are the same.
        obstacle.setX((lanes.getLane(obstacle.lane) + lanes.getLane(obstacle.lane + obstacle.usesLanes - 1)) / 2f
                - obstacle.getWidth() / 2f);
        obstacle.setY(GameConfig.CAMERA_HEIGHT);
        obstacle.run = true;
        // a step of 0 only places the bounds
        obstacle.update(0);
        active.add(obstacle);
    }

    public Obstacle isHit(IColidable colidable) {
        // Returns the first active obstacle whose hit test passes against the collider's bounds,
        // or null when none does.
        for (int i = 0; i < active.size; i++) {
            if (active.get(i).isHit(colidable.getBounds())) {
                return active.get(i);
            }
        }
        return null;
    }

    @Override
    public void setSpeed(float speed) {
        this.speed = speed;
    }

    @Override
    public void update(float delta) {
        // Walks the snapshot from begin(), with the size taken before the loop, so an item
        // released during the loop does not shift the ones still to be visited.
        Obstacle[] obstacles = begin();
        for (int i = 0, size = active.size; i < size; i++) {
            obstacles[i].setSpeed(speed);
            obstacles[i].update(delta);
        }
        end();
    }

    public void resetAll() {
        releaseAll();
    }

    public void destroy() {
        dispose();
        instance = null;
    }
}
