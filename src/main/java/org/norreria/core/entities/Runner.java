/*
 * A pooled lane runner drawn as a Spine skeleton or, in coin mode, as its Coin. Each act() moves
 * it down the screen by the SpeedController's step, refreshes its hit rectangle, nudges it to a
 * neighbouring lane when it has stood still, and sends it back to the pool once it leaves the
 * screen or its collect tween ends. The public state and run fields, coinEnabled, isCollectedCoin
 * and the single tween slot decide which branch of act() and draw() runs. reset() returns every
 * field to its RECYCLED defaults, and a Coin must be set before coin mode is switched off.
 */
package org.norreria.core.entities;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.equations.Linear;
import aurelienribon.tweenengine.equations.Quad;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Pool;
import com.esotericsoftware.spine.SkeletonRenderer;

import org.norreria.core.MainGame;
import org.norreria.core.interfaces.IColidable;
import org.norreria.core.interfaces.IDrawable;
import org.norreria.core.others.RunnerAccessor;
import org.norreria.core.spine.SpineActor;
import org.norreria.core.spine.SpineAnimationInfo;
import org.norreria.core.system.RunnersFactory;
import org.norreria.core.system.SpeedController;
import org.norreria.core.system.utils.Lanes;
import org.norreria.libs.config.GameConfig;

public class Runner extends SpineActor implements Pool.Poolable, IColidable, IDrawable {

    /**
     * Ids under which the constructor registers the four Spine animations; setState takes these
     * ids.
     */
    protected static int ANIM_RUN = 0;
    protected static int ANIM_DEAD_1 = 1;
    protected static int ANIM_DEAD_2 = 2;
    protected static int ANIM_MORPH = 3;

    private final SpeedController speedController;
    /**
     * Distance travelled from the top edge, not a screen coordinate: act() turns it into y =
     * CAMERA_HEIGHT - position.y, so the start value of -100 places the runner 100 units above
     * CAMERA_HEIGHT.
     */
    private final Vector2 position;
    public final Rectangle bounds;
    /**
     * Y at or above which draw(Batch) skips drawing; it equals CAMERA_HEIGHT + 120 because the
     * size is set first.
     */
    private final float topLimit;

    public boolean run = false;
    public States state = States.RECYCLED;

    private float speedBooster = 1f;
    private int dodging = 0;
    private float dodgeIn = 0f;
    /**
     * Lane index of the last dodge, 0 at start; dodgeToLane ignores a request for this same lane.
     */
    private int lastDodge = 0;
    /**
     * Seconds accumulated toward the 2 s stand-still check in act().
     */
    private float lastStaticCheck = 0f;
    /**
     * X seen at the last stand-still check; 0 means no X has been recorded yet.
     */
    private float lastStaticPos = 0f;
    private boolean coinEnabled = false;
    private Coin coin;
    /**
     * Y from the previous frame, used in the tween branch of act() to notice that the runner
     * stopped moving.
     */
    private float lastY = 0;
    /**
     * The only tween this runner owns; killTween frees it before a new one is stored.
     */
    private Timeline tween;
    private boolean isCollectedCoin = false;
    /**
     * Seconds left before dodgeToLane accepts another move that is not forced.
     */
    private float dodgeCooldown = 0f;

    public Runner(SkeletonRenderer skeletonRenderer, TextureAtlas textureAtlas, FileHandle file, SpeedController speedController) {
        super(skeletonRenderer, textureAtlas, file);
        this.setSize(120, 120);
        this.addAnimation(SpineAnimationInfo.build(ANIM_RUN, "run", true));
        this.addAnimation(SpineAnimationInfo.build(ANIM_DEAD_1, "dead01", true));
        this.addAnimation(SpineAnimationInfo.build(ANIM_DEAD_2, "dead02", true));
        this.addAnimation(SpineAnimationInfo.build(ANIM_MORPH, "morph", false));

        bounds = new Rectangle();
        state = States.RECYCLED;
        this.speedController = speedController;
        position = new Vector2(0, -100);
        this.setState(ANIM_RUN, true);
        this.setScale(1f);

        this.updateBounds();
        // topLimit reads getHeight, so it must follow setSize.
        topLimit = GameConfig.CAMERA_HEIGHT + this.getHeight();
    }

    /**
     * Builds a two-digit skin name, e.g. 7 gives "runner07" and 12 gives "runner12".
     */
    public void setType(int id) {
        String type = "runner";
        if (id < 10) {
            type += "0";
        }
        this.setSkin(type + id);
    }

    /**
     * Picks a random lane from the Lanes singleton and returns its x plus half the runner width.
     */
    private float getRandomXPos() {
        int r = Lanes.getInstance().getRandomLane();
        return Lanes.getInstance().getLane(r) + this.getWidth() / 2f;
    }

    /**
     * Speed comes from speedController in updatePosition, so the value passed here is not kept.
     */
    @Override
    public void setSpeed(float speed) {
    }

    @Override
    public void update(float step) {
        this.act(step);
    }

    /**
     * Skips drawing once y reaches topLimit; otherwise defers to draw(Batch, float) at full alpha.
     */
    @Override
    public void draw(Batch spriteBatch) {
        if (!state.equals(States.RECYCLED)) {
            if (this.getY() >= topLimit || this.getHeight() <= -this.getHeight()) {
                return;
            }
            draw(spriteBatch, 1);
        }
    }

    /**
     * The booster adds (speedBooster - 1) to the step, so 1 adds nothing and the dead-runner value
     * 3.5 adds 2.5 units per frame.
     */
    private void updatePosition(float step) {
        float y = speedController.getY(step);

        position.add(0, y + (speedBooster - 1f));
    }

    @Override
    public void act(float delta) {

        // Pooled runners do no work until they are reused.
        if (state.equals(States.RECYCLED)) {
            return;
        }
        // The absolute delta keeps skeleton animation and actions moving forward when time runs
        // backward with a negative delta.
        super.act(Math.abs(delta));

        if(dodgeCooldown > 0) {
            dodgeCooldown -= Math.abs(delta);
        }

        if (state.equals(States.RUNNING)) {
            updateBounds();

            // fix para 120px max
            if (this.getScaleX() > 1f) {
                this.setScale(1f);
            }

            if (dodging > 0) {
                dodgeIn += delta;
                if (dodgeIn > 2f) {
                    dodgeIn = 0f;
                    dodgeToLane(-1, false);
                }
            } else if (!this.hasActions()) {
                // With no move action in progress, the first frame records X; after that, while
                // lastDodge is 0 or less, every 2 s of elapsed time compares X with the recorded
                // value.
                if (lastStaticPos == 0) {
                    lastStaticPos = getX();
                } else if (lastDodge <= 0) {
                    lastStaticCheck += Math.abs(delta);
                    if (lastStaticCheck >= 2f) {
                        lastStaticCheck = 0f;
                        if (this.getX() == lastStaticPos) {
                            // An unchanged X picks a lane one either side of lastDodge, clamped to
                            // 0..4; from lane 0 that is -1, clamped to 0, or 1, and 0 is then
                            // dropped by dodgeToLane because it equals lastDodge.
                            int lane = MathUtils.randomBoolean() ? lastDodge - 1 : lastDodge + 1;
                            lane = Math.max(lane, 0);
                            lane = Math.min(lane, 4);
                            dodgeToLane(lane, false);
                        } else {
                            lastStaticPos = getX();
                        }
                    }
                }
            }
        }

        // A dead runner that is not being collected is recycled at once when its y is above 200;
        // below that it keeps falling with the 3.5 booster.
        if (state == States.DEAD && !isCollectedCoin) {
            if (getY() > 200f) {
                recycle();
                reset();
                return;
            } else {
                speedBooster = 3.5f;
            }
        }

        if (run) {

            // The coin animates both while the runner is a coin and while it flies toward a
            // collect target.
            if (coinEnabled || isCollectedCoin) {
                coin.act(Math.abs(delta));
            }

            // Position comes from the speed controller for a plain runner, dead or alive, and for
            // a live coin; a collected runner or a dead coin goes to the tween branch below.
            if (!coinEnabled && !isCollectedCoin || coinEnabled && !state.equals(States.DEAD)) {

                updatePosition(delta);

                // In reverse, a runner pushed back above CAMERA_HEIGHT + height is recycled too.
                boolean reverse = delta < 0;

                float y = GameConfig.CAMERA_HEIGHT - position.y;

                // si salió o está por arriba se envía a reciclar al pool
                if (y < -this.getHeight() || (reverse && y > GameConfig.CAMERA_HEIGHT + this.getHeight())) {
                    killTween();
                    recycle();
                    reset();
                } else {
                    lastY = y;
                    setY(y);
                }
            } else {

                // A tween that has finished, or was never started nor initialized, ends the
                // collect flight and sends the runner to the pool.
                if (tween != null) {
                    if (tween.isFinished() || (!tween.isStarted() && !tween.isInitialized())) {
                        killTween();
                        recycle();
                        reset();
                        return;
                    }
                }

                // A dead coin with no tween has not moved since lastY was stored next to setY, so
                // it is recycled on its first frame here.
                if (lastY == this.getY()) {
                    killTween();
                    recycle();
                    reset();
                } else {
                    lastY = this.getY();
                }
            }
        }

    }

    public void initialPosition(float x) {
        setX(x);
    }

    /**
     * Requests for the current lane and for dead runners are ignored. A cooldown of 0.15 s, longer
     * than the 0.1 s move, blocks another dodge unless force is set; clearActions cancels a move
     * in progress so the new target replaces it, and lastStaticCheck restarts the stand-still
     * timer.
     */
    public void dodgeToLane(int lane, boolean force) {
        if (lastDodge != lane && !state.equals(States.DEAD)) {
            if (dodgeCooldown <= 0 || force) {
                this.clearActions();
                dodgeCooldown = 0.15f;
                lastStaticCheck = 0f;
                lastDodge = lane;
                lastStaticPos = lane;
                this.addAction(RunnersFactory.getAction(Lanes.getInstance().getLane(lane) - getWidth() / 2f, 0.1f));
            }
        }
    }

    /**
     * Only a running runner turns into RUNAWAY, leaving coin mode at once without the reverse
     * morph; run is cleared for every runner so act() stops moving it.
     */
    public void onGameFinish() {
        if (run && state.equals(States.RUNNING)) {
            setCoinMode(false, false);
            state = States.RUNAWAY;
            killTween();
            clearActions();
        }
        run = false;
    }

    /**
     * free() follows kill() and the field is nulled, so this runner never touches the Timeline
     * again once it is freed.
     */
    private void killTween() {
        if (tween != null) {
            tween.kill();
            tween.free();
            tween = null;
        }
    }

    /**
     * Applies only on a real change. Entering DEAD stops dodging and any tween; a runner that is
     * not a coin plays a 1 s scale pulse from 1 to 2 and back plus one of the two death animations
     * picked at random, while a coin keeps its look.
     */
    private void changeState(States newState) {
        if (!state.equals(newState)) {
            state = newState;
            if (newState.equals(States.DEAD)) {
                this.lastStaticCheck = 0f;
                this.lastStaticPos = 0f;
                this.clearActions();
                killTween();
                if (!isCoinEnabled()) {
                    final Timeline t = Timeline.createSequence()
                            .push(Tween.set(this, RunnerAccessor.SCALE).target(1f))
                            .push(Tween.to(this, RunnerAccessor.SCALE, 0.5f).target(2f).ease(Quad.OUT))
                            .push(Tween.to(this, RunnerAccessor.SCALE, 0.5f).target(1f).ease(Quad.IN));
                    MainGame.tweenManager.add(t);
                    tween = t;
                    this.setState(MathUtils.randomBoolean() ? ANIM_DEAD_1 : ANIM_DEAD_2, true);
                }

            }
        }
    }

    /**
     * Draws only while y is below CAMERA_HEIGHT + height, the coin taking the runner's x and y in
     * place of the skeleton; bounds keep following the runner while run is set.
     */
    @Override
    public void draw(Batch spriteBatch, float parentAlpha) {
        if (!state.equals(States.RECYCLED)) {
            // si se salió de la pantalla con pisadas invisible
            if (this.getY() < GameConfig.CAMERA_HEIGHT + getHeight()) {
                if (!isCoinEnabled()) {
                    super.draw(spriteBatch, parentAlpha);
                } else {
                    coin.draw(spriteBatch, this.getX(), this.getY());
                }
            }
            if (run) {
                updateBounds();
            }

        }
    }

    /**
     * The rectangle starts half a height above y and is 100 units taller than the runner: with
     * height 120 it spans y + 60 to y + 280.
     */
    private void updateBounds() {
        bounds.set(this.getX(), this.getY() + this.getHeight() / 2f, this.getWidth(), this.getHeight() + 100f);
    }

    public void setCoin(Coin coin) {
        this.coin = coin;
    }

    /**
     * Puts back the run animation and leaves coin mode without changing state or run.
     */
    public void restart() {
        this.setState(ANIM_RUN, true);
        updateBounds();
        coinEnabled = false;
        if (coin != null) {
            coin.reset();
        }
    }

    /**
     * Needs coin to be set, since coin.reset() is called unconditionally.
     */
    private void disableCoinMode() {
        coinEnabled = false;
        coin.reset();
        if (tween != null) {
            killTween();
        }
        this.setState(ANIM_RUN);
    }

    /**
     * Switching off with reverse true waits for the coin's reverse morph and then runs
     * disableCoinMode through the callback; without reverse it happens at once. Switching on plays
     * the one-shot morph animation.
     */
    public void setCoinMode(boolean value, boolean reverse) {
        if (!value) {
            if (reverse) {
                coin.setReverseMorphing(new Runnable() {
                    @Override
                    public void run() {
                        disableCoinMode();
                    }
                });
            } else {
                disableCoinMode();
            }
        } else {
            this.setState(ANIM_MORPH);
            coinEnabled = true;
        }
    }

    public boolean isCoinEnabled() {
        return coinEnabled;
    }

    @Override
    public void setX(float x) {
        this.setPosition(x, this.getY());
    }

    @Override
    public void setY(float y) {
        this.setPosition(this.getX(), y);
    }

    public void dead() {
        changeState(States.DEAD);
    }

    /**
     * Sets DEAD directly rather than through changeState, so no scale pulse or death animation
     * plays; the runner flies from its current position to the target in 0.5 s, and act() recycles
     * it when that Timeline finishes.
     */
    public void collect(float targetX, float targetY) {
        this.isCollectedCoin = true;
        this.state = States.DEAD;
        this.lastStaticCheck = 0f;
        this.lastStaticPos = 0f;
        this.clearActions();
        killTween();
        final Timeline t = Timeline.createSequence()
                .push(Tween.set(this, RunnerAccessor.POSITION).target(getX(), getY()))
                .push(Tween.to(this, RunnerAccessor.POSITION, 0.5f).target(targetX, targetY).ease(Linear.INOUT));
        MainGame.tweenManager.add(t);
        tween = t;
    }

    /**
     * Only marks the state; act() follows it with reset() to clear everything else.
     */
    public void recycle() {
        state = States.RECYCLED;
    }

    public boolean isRecycled() {
        return state.equals(States.RECYCLED);
    }

    @Override
    public Rectangle getBounds() {
        return bounds;
    }

    /**
     * Recycled runners never report a hit even though their rectangle keeps its last values.
     */
    @Override
    public boolean isHit(Rectangle bounds) {
        return !state.equals(States.RECYCLED) && this.bounds.overlaps(bounds);
    }

    @Override
    public void reset() {
        super.reset();

        this.state = States.RECYCLED;
        this.coinEnabled = false;
        this.run = false;
        this.isCollectedCoin = false;
        this.speedBooster = 1f;
        this.dodging = 0;
        this.dodgeIn = 0f;
        this.lastDodge = 0;
        this.lastStaticCheck = 0f;
        this.lastStaticPos = 0f;
        this.dodgeCooldown = 0f;
        this.position.set(0, -100);
        // Moves the rectangle to CAMERA_HEIGHT until updateBounds next runs.
        this.bounds.setY(GameConfig.CAMERA_HEIGHT);
        this.clearActions();
        killTween();
        // Detaching keeps a pooled runner from being acted on or drawn by its former parent group.
        if (hasParent()) {
            this.remove();
        }
        this.lastY = -100f;
        this.setScale(1f);
        this.setState(ANIM_RUN);
    }

    /**
     * RUNNING moves and dodges, DEAD falls out or is collected, RUNAWAY is set by onGameFinish,
     * and RECYCLED sits idle in the pool.
     */
    public enum States {
        RUNNING,
        DEAD,
        RUNAWAY,
        RECYCLED
    }
}
