package org.norreria.core.system;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.esotericsoftware.spine.SkeletonRenderer;

import org.norreria.core.entities.Coin;
import org.norreria.core.entities.Runner;
import org.norreria.core.system.utils.Lanes;
import org.norreria.libs.config.GameConfig;

/**
 * Pooled runners of six skins, spawned above the screen in a free lane. Recycled runners go back to
 * the pool.
 */
public class RunnersFactory extends PooledGroup<Runner> {

    private static final int SKINS = 6;

    private static RunnersFactory instance;

    private final SpeedController speedController = new SpeedController(350f);
    private SkeletonRenderer renderer;
    private TextureAtlas atlas, coins;
    private FileHandle skeleton;
    private boolean reverse = false;

    private RunnersFactory() {
        super(Runner.class);
    }

    public static RunnersFactory getInstance() {
        if (instance == null) {
            instance = new RunnersFactory();
        }
        return instance;
    }

    /**
     * Moves the actor's x to the given value, leaving y to the actor.
     */
    public static Action getAction(final float x, float secs) {
        return new TemporalAction(secs) {
            private float startX;

            @Override
            protected void begin() {
                startX = target.getX();
            }

            @Override
            protected void update(float percent) {
                target.setX(startX + (x - startX) * percent);
            }
        };
    }

    @Override
    protected Runner create() {
        Runner runner = new Runner(renderer, atlas, skeleton, speedController);
        runner.setCoin(new Coin(coins));
        return runner;
    }

    public void setSpine(SkeletonRenderer renderer, TextureAtlas atlas, FileHandle skeleton) {
        this.renderer = renderer;
        this.atlas = atlas;
        this.skeleton = skeleton;
    }

    public void initialize(TextureAtlas coins) {
        this.coins = coins;
    }

    /**
     * Does nothing when every lane near the top is taken.
     */
    public void addRunner(int level, boolean coinMode) {
        int lane = getFreeLane();
        if (lane < 0) {
            return;
        }
        Runner runner = pool.obtain();
        runner.setType(MathUtils.random(1, SKINS));
        runner.restart();
        runner.state = Runner.States.RUNNING;
        runner.initialPosition(Lanes.getInstance().getLane(lane) - runner.getWidth() / 2f);
        runner.dodgeToLane(lane, true);
        runner.run = true;
        if (coinMode) {
            runner.setCoinMode(true, false);
        }
        active.add(runner);
    }

    private int getFreeLane() {
        int first = Lanes.getInstance().getRandomLane();
        for (int i = 0; i < Lanes.COUNT; i++) {
            int lane = (first + i) % Lanes.COUNT;
            if (isFree(Lanes.getInstance().getLane(lane))) {
                return lane;
            }
        }
        return -1;
    }

    /**
     * No runner still within its height of the top covers x.
     */
    private boolean isFree(float x) {
        for (int i = 0; i < active.size; i++) {
            Runner runner = active.get(i);
            if (runner.getY() > GameConfig.CAMERA_HEIGHT - runner.getHeight()
                    && runner.getX() < x && runner.getX() + runner.getWidth() > x) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reversed, the step is negative, so the runners run back up the screen.
     */
    public void update(int level, float delta) {
        speedController.update(level, delta);
        float step = reverse ? -delta : delta;
        Runner[] runners = begin();
        for (int i = 0, size = active.size; i < size; i++) {
            runners[i].update(step);
            if (runners[i].isRecycled()) {
                release(runners[i]);
            }
        }
        end();
    }

    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }

    /**
     * The runners on the street take the new level's speed at once.
     */
    public void onLevelChange(int level) {
        speedController.update(level, 0);
    }

    public int size() {
        return active.size;
    }

    public void recycleAll() {
        releaseAll();
    }

    /**
     * Drops the skeleton and atlases, whose screen is gone.
     */
    public void free() {
        renderer = null;
        atlas = null;
        coins = null;
        skeleton = null;
    }

    public void destroy() {
        dispose();
        free();
        instance = null;
    }
}
