/*
 * Spine-animated player with two states: RUNNING plays the looping "run" animation, and DEAD plays
 * the one-shot "dead" animation. While running, the collision box follows the actor on every act
 * call and isHit can report collisions. Once dead, the box stops moving, hits are no longer
 * reported, and the animation advances in fixed 0.017 s steps instead of the frame delta. reset
 * returns the player to RUNNING.
 */
package org.norreria.core.entities;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Rectangle;
import com.esotericsoftware.spine.SkeletonRenderer;

import org.norreria.core.interfaces.IColidable;
import org.norreria.core.settings.PlayerBase;
import org.norreria.core.spine.SpineActor;
import org.norreria.core.spine.SpineAnimationInfo;

public class Player extends SpineActor implements IColidable {


    public enum States {
        RUNNING,
        DEAD
    }

    private static final int ANIM_RUN = 0;
    private static final int ANIM_DEAD = 1;

    public static final float VERTICAL_POSITION = 50f; // Player y - position during running

    private States state = States.RUNNING;

    private final PlayerBase settings;
    public final Rectangle bounds;

    public Player(final PlayerBase ps, SkeletonRenderer renderer, TextureAtlas textureAtlas, FileHandle assetHandle) {
        super(renderer, textureAtlas, assetHandle);
        // Skin names are looked up in lower case.
        setSkin(ps.getSpriteId().toLowerCase());
        addAnimation(SpineAnimationInfo.build(ANIM_RUN, "run", true));
        addAnimation(SpineAnimationInfo.build(ANIM_DEAD, "dead", false));

        setState(ANIM_RUN);

        this.settings = ps;
        this.bounds = new Rectangle();
    }

    public void setState(final States s) {
        // Setting the state it already has does nothing, so the animation is not selected again.
        if (this.state.equals(s)) {
            return;
        }

        this.state = s;

        if (this.state == States.DEAD) {
            setState(ANIM_DEAD);
            return;
        }

        setState(ANIM_RUN);
    }

    public void setDead() {
        setZIndex(3999);
        setState(States.DEAD); // player is now dead
    }

    public final boolean isDead() {
        return state.equals(States.DEAD);
    }


    @Override
    public void setX(float x) {
        setPosition(x, getY());
    }

    @Override
    public void setY(float y) {
        setPosition(getX(), y);
    }

    @Override
    public void act(float delta) {
        if (!state.equals(States.DEAD)) {
            updateBounds();
        }

        // A dead player advances by a fixed 0.017 s step whatever the frame delta is.
        super.act((state.equals(States.DEAD)) ? 0.017f : delta);
    }

    @Override
    public void draw(Batch batch, float alpha) {
        if (state.equals(States.DEAD)) {
            // advance the animation by a fixed 17ms step
            act(0.017f);
        }

        super.draw(batch, alpha);
    }

    public float getVelocity(final int difficulty) {
        // Each difficulty step adds 0.2; for example, a base speed of 5 at difficulty 10 gives 7.
        return settings.getSpeed() + (difficulty * 0.2f);
    }


    private void updateBounds() {
        // The box is 50 px narrower than the actor, centred horizontally on x, starts 10 px above
        // y and is half the actor's height; for example, a width of 150 gives a 100-wide box
        // starting at x - 50.
        float imageReduction = (getWidth() - 50f);
        float boundsHeight = getHeight() / 2f;
        bounds.set(getX() - (imageReduction / 2), getY() + 10, imageReduction, boundsHeight);
    }

    @Override
    public Rectangle getBounds() {
        return bounds;
    }

    @Override
    public boolean isHit(final Rectangle position) {
        // A dead player never registers a hit.
        return state.equals(States.RUNNING) && position.overlaps(bounds); // check if bounds are colliding
    }

    @Override
    public void reset() {
        setState(States.RUNNING);
    }
}
